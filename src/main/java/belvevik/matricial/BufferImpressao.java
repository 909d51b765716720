package belvevik.matricial;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Responsável por criar um buffer para ser impresso.
 * 
 */
public class BufferImpressao {

    private StringBuffer buffer;

    public BufferImpressao() {
        buffer = new StringBuffer(1024);
    }

    /** Adiciona o texto como nova linha. */
    public void addLinha(String linha) {
        if (buffer.length() == 0) {
            addString(linha.replaceAll("\n", "\n"));
        } else {
            addString("\n" + linha.replaceAll("\n", "\n"));
        }
    }

    public void addLinhaHorizontal() {

        StringBuffer sb = new StringBuffer(80);
        for (int i = 0; i < 80; i++) {
            sb.append('-');
        }

        addLinha(new String(sb));
    }

    /**
     * Adiciona o texto, na mesma linha, do último texto inserido com o.
     * addString.
     */
    public void addString(String str) {
        buffer.append(TirarAcento.removerAcentuacao(str));
    }

    /**
     * Esse status será válido para esse texto enviado e para os textos enviados
     * a seguir.
     */
    public void addStatus(String status) {
        addString(status);
    }

    /**
     * Adiciona o texto, em uma nova linha, informando o status que deverá ser
     * mostrado na impressão. Podendo ser menor, maior ou o texto normal, na
     * linha que deve ser mostrado.
     */
    public void addLinha(String status, String linha) {
        addLinha(status + linha);
    }

    /**
     * Adiciona o texto, na mesma linha, do último texto inserido com o.
     * addString, informando o status que deverá ser mostrado na impressão.
     * Podendo ser menor, maior ou o texto normal, na linha que deve ser
     * mostrado.
     */
    public void addString(String status, String str) {
        addStatus(status);
        addString(str);
    }

    public StringBuffer getBuffer() {
        return buffer;
    }

    public void salvar(String caminho) throws IOException {
        FileWriter fw = new FileWriter(new File(caminho));
        fw.append(buffer);
        fw.close();
    }

    public byte[] getByteArray() {
        return new String(buffer).getBytes();
    }
    
    
}
