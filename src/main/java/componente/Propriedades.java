/*
 * Properties bound to one file path: carregar reads the file and salvar writes it back, and both
 * create a blank file through Util when the file is missing.
 */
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
            FileInputStream entrada = new FileInputStream(caminho);
            try {
                load(entrada);
            } finally {
                entrada.close();
            }
        } catch (FileNotFoundException ex) {
            Util.criarArquivoBranco(caminho);
        }
    }

    private void salvar_() throws FileNotFoundException, IOException {
        FileOutputStream saida = new FileOutputStream(caminho);
        try {
            store(saida, "");
        } finally {
            saida.close();
        }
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
