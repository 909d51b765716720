/*
 * Checks the dot-matrix printing helpers. BufferImpressao builds text without accents and saves it
 * to a file. Colunas pads or cuts values to fixed widths within 80 characters. Impressao sends a
 * file or buffer to a port by writing to a file named after the port plus a trailing colon, with
 * ESC/P commands written first.
 */
package belvevik.matricial;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ImpressaoTest {

    @Test
    public void bufferSemAcentosELinhaHorizontal() throws Exception {
        BufferImpressao b = new BufferImpressao();
        b.addLinha("Ação é pão");
        b.addLinhaHorizontal();
        b.addString(" Çedilha");
        String[] linhas = b.getBuffer().toString().split("\n");
        assertEquals("Acao e pao", linhas[0]);
        // The dashed rule fills 80 characters and the string added after it continues on the same
        // line, so the first space sits at index 80.
        assertEquals(80, linhas[1].indexOf(' '));
        assertTrue(linhas[1].startsWith("-----"));
        assertTrue(linhas[1].endsWith(" Cedilha"));
        File f = new File("buffer.txt");
        b.salvar(f.getPath());
        assertEquals(b.getBuffer().toString(), new String(Files.readAllBytes(f.toPath())));
        assertEquals("AEIOUCaeiouc", TirarAcento.removerAcentuacao("ÁÊÍÕÜÇáêíõüç"));
    }

    @Test
    public void colunasAlinhadasECortadas() {
        Colunas c = new Colunas();
        c.addColuna(6, Colunas.Alinhamento.ESQUERDO);
        c.addColuna(6, Colunas.Alinhamento.DIREITO);
        c.addColuna(7, Colunas.Alinhamento.CENTRO);
        // Widths 6, 6 and 7: left gives ab plus four spaces, right gives four spaces then cd, and
        // center puts ef with three spaces before and two after.
        assertEquals("ab        cd   ef  ", c.criarLinha(new String[]{"ab", "cd", "ef"}));
        // Values longer than their width are cut to it, so abcdefgh becomes abcdef.
        assertEquals("abcdef123456   x   ", c.criarLinha(new String[]{"abcdefgh", "123456", "x"}));
        try {
            // The three columns already take 19 characters, and 62 more would make 81, past the 80
            // allowed.
            c.addColuna(62, Colunas.Alinhamento.ESQUERDO);
            fail("mais de 80 colunas");
        } catch (IllegalArgumentException esperado) {
        }
        try {
            c.criarLinha(new String[]{"a"});
            fail("número de elementos");
        } catch (IllegalArgumentException esperado) {
        }
    }

    @Test
    public void mainEnviaArquivoParaAPortaComComandosEscP() throws Exception {
        File arq = new File("relatorio.txt");
        Files.write(arq.toPath(), "Linha 1\nLinha 2".getBytes());
        new File("LPT9:").delete();
        Impressao.main(new String[]{"LPT9", arq.getPath()});
        byte[] porta = Files.readAllBytes(new File("LPT9:").toPath());
        // ESC @ resets the printer and ESC C followed by the byte 0x21 sets a 33-line page before
        // the file text.
        assertEquals("\u001b@\u001bC\u0021Linha 1\nLinha 2", new String(porta, "ISO-8859-1"));
        // porta que abre mas não grava
        File cheia = new File("CHEIA:");
        cheia.delete();
        // /dev/full can be opened but fails every write, so imprimir must raise IOException.
        Files.createSymbolicLink(cheia.toPath(), new File("/dev/full").toPath());
        try {
            new Impressao(33, "CHEIA").imprimir(new StringBuffer("Linha 1"));
            fail("impressão sem erro");
        } catch (java.io.IOException esperado) {
        }

        // o Teste do pacote imprime na porta "" (arquivo ":") com página de 10 linhas
        new File(":").delete();
        Teste.main(new String[0]);
        String impresso = new String(Files.readAllBytes(new File(":").toPath()), "ISO-8859-1");
        // The byte after ESC C here is the newline character, whose value is 10.
        assertTrue(impresso.startsWith("\u001b@\u001bC\nLinha 1\nLinha 2"));
    }
}
