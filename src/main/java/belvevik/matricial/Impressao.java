/*
 * Sends text to a printer reached as a device file whose name is the port plus a colon. Each
 * imprimir call opens the device and writes RESET, then the page-length prefix with the length as
 * one character, then the text. It closes the streams and only afterwards reports write errors.
 * main reads a file byte by byte and prints it with a page length of 33.
 */
package belvevik.matricial;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class Impressao {

    private int tamanhoPagina;
    private String portaImpressao;

    public Impressao(int tamanhoPagina, String portaImpressao) {
        this.tamanhoPagina = tamanhoPagina;
        this.portaImpressao = portaImpressao + ":";
    }

    public void imprimir(StringBuffer buffer) throws FileNotFoundException, IOException {

        FileOutputStream outputFile = new FileOutputStream(portaImpressao);

        PrintWriter out = new PrintWriter(outputFile);

        out.print(Constantes.RESET);
        // The page length goes out as a single character code, not as digits: 33 becomes the
        // character whose code is 33.
        out.print(Constantes.TAMANHO_DA_PAGINA + (char) tamanhoPagina);

        out.print(new String(buffer));

        out.close();
        outputFile.close();
        // PrintWriter swallows IOExceptions, so checkError after close turns any of them into one
        // IOException naming the port.
        if (out.checkError()) {
            throw new IOException("Falha ao imprimir em " + portaImpressao);
        }
    }

    public void imprimir(BufferImpressao bufferImpressao) throws FileNotFoundException, IOException {

        FileOutputStream outputFile = new FileOutputStream(portaImpressao);

        PrintWriter out = new PrintWriter(outputFile);

        out.print(Constantes.RESET);
        out.print(Constantes.TAMANHO_DA_PAGINA + (char) tamanhoPagina);

        out.print(new String(bufferImpressao.getBuffer()));

        out.close();
        outputFile.close();
        if (out.checkError()) {
            throw new IOException("Falha ao imprimir em " + portaImpressao);
        }
    }

    public static void main(String[] args) {
        if (args != null && args.length != 0) {
            if (args.length < 2) {
                System.out.println("Parâmetro 1: porta\nParâmetro 2: caminho do arquivo a ser impresso");
            } else {
                try {
                    Impressao imp = new Impressao(33, args[0]);
                    FileInputStream fis = new FileInputStream(args[1]);
                    StringBuffer b = new StringBuffer (1024);
                    int c;
                    while ( (c = fis.read()) != -1) {
                        // Each byte becomes a char of the same value, with no charset decoding.
                        b.append( (char) c);
                    }
                    fis.close();
                    imp.imprimir(b);
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();

                }
            }

        }
    }
}
