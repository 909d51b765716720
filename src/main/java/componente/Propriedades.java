package componente;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Propriedades extends Properties {

    private String caminho;

    public Propriedades(String caminho) {
        this.caminho = caminho;
    }

    public void carregar() throws IOException {
        try {
            load(new FileInputStream(caminho));
        } catch (FileNotFoundException ex) {
            Util.criarArquivoBranco(caminho);
        }
    }

    private void salvar_() throws FileNotFoundException, IOException {
        store(new FileOutputStream(caminho), "");
    }

    public void salvar() throws FileNotFoundException, IOException {
        try {
            salvar_();
        } catch (FileNotFoundException ex) {
            Util.criarArquivoBranco(caminho);
            salvar_();
        }
    }
}
