/*
 * Exercises the Swing components of the componente package and a few helpers, mostly without
 * showing any window. The tecla helper fires a key by looking up its action in the component's
 * WHEN_IN_FOCUSED_WINDOW input map and running it directly, so hotkey tests need neither focus nor
 * real keyboard events. Other tests cover typing filters and masks, the directory chooser driven
 * from a second thread, image stretching and hover styles, and the printing-period dialog. The
 * rest cover usage statistics written to PostgreSQL, the byte buffer, the process list, list model
 * events and the component version.
 */
package componente;

import static org.junit.Assert.*;

import belvevik.Processo;
import belvevik.Processos;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

import org.junit.Test;

import teste.Bancos;
import teste.Dialogos;

public class ControlesTest {

    /** Aciona a tecla pelo mapa de atalhos do componente, como o Swing faz ao pressioná-la. */
    static void tecla(JComponent c, int codigo) {
        Object acao = c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(codigo, 0));
        assertNotNull("sem atalho para " + KeyEvent.getKeyText(codigo), acao);
        // The action is invoked with a null ActionEvent, so an action that read its event would
        // fail here.
        c.getActionMap().get(acao).actionPerformed(null);
    }

    @Test
    public void atalhosDeTecladoChamamOsEventos() {
        final StringBuilder chamados = new StringBuilder();
        // The anonymous subclasses override only some hooks and record each call, so the final
        // string shows which keys reached which hook and in what order.
        HotkeyPanel painel = new HotkeyPanel() {
            protected void eventoF3() { chamados.append("P3 "); }
            protected void eventoF12() { chamados.append("P12 "); }
            protected void eventoEnter() { chamados.append("Penter "); }
        };
        HotkeyFrame janela = new HotkeyFrame() {
            protected void eventoF5() { chamados.append("J5 "); }
        };
        HotkeyDialog dialogo = new HotkeyDialog() {
            protected void eventoF6() { chamados.append("D6 "); }
        };
        tecla(painel, KeyEvent.VK_F3);
        tecla(painel, KeyEvent.VK_F12);
        tecla(painel, KeyEvent.VK_ENTER);
        tecla(janela.getRootPane(), KeyEvent.VK_F5);
        tecla(dialogo.getRootPane(), KeyEvent.VK_F6);
        // tecla fails unless F1 has a binding on the dialog, but this subclass leaves that hook
        // alone, so F1 adds nothing to the record.
        tecla(dialogo.getRootPane(), KeyEvent.VK_F1);
        assertEquals("P3 P12 Penter J5 D6 ", chamados.toString());
        janela.dispose();
        dialogo.dispose();
    }

    @Test
    public void campoNumericoEFormatado() {
        EddyNumericField inteiro = new EddyNumericField();
        inteiro.setIntegerOnly(true);
        // o que se digita passa pelo filtro; o texto que o programa define, não
        inteiro.replaceSelection("12a,3");
        assertEquals("", inteiro.getText());
        inteiro.replaceSelection("123");
        assertEquals("123", inteiro.getText());
        inteiro.setText("-5");
        assertEquals("-5", inteiro.getText());
        EddyNumericField decimal = new EddyNumericField();
        decimal.replaceSelection("x");
        assertEquals("", decimal.getText());
        decimal.setValue(new java.math.BigDecimal("1234.5"));
        // setValue formats with pt-BR grouping and two decimals, so 1234.5 becomes 1.234,50.
        assertEquals("1.234,50", decimal.getText());

        EddyFormattedTextField cpf = new EddyFormattedTextField();
        cpf.setMask("###.###.###-##");
        // The eleven digits fill the # slots of the mask in order; Util.desmascarar with the same
        // mask strips the punctuation back out.
        cpf.setText("12345678900");
        assertEquals("123.456.789-00", cpf.getText());
        assertEquals("12345678900", Util.desmascarar(cpf.getMask(), cpf.getText()));
    }

    @Test
    public void seletorDeDiretorioDevolveODiretorioEscolhido() throws Exception {
        final JDirectoryChooser seletor = new JDirectoryChooser();
        assertTrue(seletor.getUI() instanceof DirectoryChooserUI);
        assertEquals(JFileChooser.DIRECTORIES_ONLY, seletor.getFileSelectionMode());
        final File dir = new File("escolhido").getAbsoluteFile();
        dir.mkdirs();
        seletor.setCurrentDirectory(dir.getParentFile());
        seletor.setSelectedFile(dir);
        // -5 is not a JFileChooser return code, so if the dialog never answers, the assert on
        // APPROVE_OPTION fails.
        final int[] resposta = {-5};
        // showOpenDialog blocks until the dialog closes, so it runs on its own thread while the
        // test polls isShowing and then approves the selection on the event thread through
        // Dialogos.noEdt.
        Thread t = new Thread() {
            public void run() {
                resposta[0] = seletor.showOpenDialog(null);
            }
        };
        t.start();
        while (!seletor.isShowing()) {
            Thread.sleep(50);
        }
        Thread.sleep(300); // fechado logo que aparece, o show() modal pode não voltar mais
        Dialogos.noEdt(new Runnable() {
            public void run() {
                seletor.approveSelection();
            }
        });
        // The join waits at most five seconds; a dialog that never returned leaves resposta at -5.
        t.join(5000);
        assertEquals(JFileChooser.APPROVE_OPTION, resposta[0]);
        assertEquals(dir, seletor.getSelectedFile());
    }

    @Test
    public void imagemEsticadaERotulosDestacados() throws Exception {
        // A 2×2 red image is stretched to 40×30. Pixel (38,28) turns red only if the image is
        // scaled up to fill the component.
        BufferedImage vermelho = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 2; y++) {
                vermelho.setRGB(x, y, Color.RED.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(vermelho, "png", png);
        EddyImagem img = new EddyImagem();
        img.setEsticar(true);
        img.setImageBytes(png.toByteArray());
        img.setSize(40, 30);
        BufferedImage tela = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        img.paint(tela.getGraphics());
        assertEquals(Color.RED.getRGB(), tela.getRGB(1, 1));
        assertEquals(Color.RED.getRGB(), tela.getRGB(38, 28));

        EddyLinkLabel link = new EddyLinkLabel();
        link.setText("Belvevik");
        Color antes = link.getForeground();
        // The mouse events are dispatched straight to the label, so hover styling is tested
        // without a visible window. Entering must change the colour and set the hand cursor;
        // exiting must restore the colour.
        link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        assertNotEquals(antes, link.getForeground());
        assertEquals(Cursor.HAND_CURSOR, link.getCursor().getType());
        link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
        assertEquals(antes, link.getForeground());
        EddyMenuLabel menu = new EddyMenuLabel("Menu", null);
        Color m = menu.getForeground();
        menu.dispatchEvent(new MouseEvent(menu, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        assertNotEquals(m, menu.getForeground());
    }

    @Test
    public void periodoDeImpressao() throws Exception {
        final StringBuilder chamados = new StringBuilder();
        // Built for the year 2024, the dialog's two dates default to the first and last day of
        // that year.
        ModeloImprimirData d = new ModeloImprimirData(2024) {
            protected void imprimir() { chamados.append("imprimir "); }
            protected void visualizar() { chamados.append("visualizar "); }
        };
        assertEquals("01/01/2024", d.getData1());
        assertEquals("31/12/2024", d.getData2());
        d.setVisible(false);
        tecla(d.getRootPane(), KeyEvent.VK_F6);
        tecla(d.getRootPane(), KeyEvent.VK_F7);
        assertEquals("imprimir visualizar ", chamados.toString());
        // The Imprimir and Visualizar buttons, found by their text, must not share a mnemonic.
        assertNotEquals(Dialogos.botao(d.getContentPane(), "F6 - Imprimir").getMnemonic(),
                Dialogos.botao(d.getContentPane(), "F7 - Visualizar").getMnemonic());
        // Made non-modal so that setVisible(true) returns; F5 must then dispose the dialog, which
        // isDisplayable confirms.
        d.setModal(false);
        d.setVisible(true);
        tecla(d.getRootPane(), KeyEvent.VK_F5);
        assertFalse(d.isDisplayable());
    }

    @Test
    public void estatisticaFluxoDeBytesProcessosEVersao() throws Exception {
        Acesso a = Bancos.conectar("postgresql");
        a.executarSQLbd("delete from USUARIO_ESTATISTICA where SISTEMA = 'EST'");
        Estatistica est = new Estatistica(a);
        est.gerarEstatistica("EST", "Relatório", new Date());
        est.gerarEstatistica("EST", "Consulta", new Date()); // logo em seguida, na mesma instância
        // Polls up to 50 times, 100 ms apart (about five seconds), committing on each pass until
        // both rows are visible. The asserts then require exactly one row per module, the first
        // dated today.
        for (int i = 0; i < 50 && a.nItens("USUARIO_ESTATISTICA", "SISTEMA = 'EST'") < 2; i++) {
            a.getConexao().commit();
            Thread.sleep(100);
        }
        assertEquals(1, a.nItens("USUARIO_ESTATISTICA", "SISTEMA = 'EST' and MODULO = 'Relatório' and DATA = CURRENT_DATE"));
        assertEquals(1, a.nItens("USUARIO_ESTATISTICA", "SISTEMA = 'EST' and MODULO = 'Consulta'"));
        a.desconectar();

        MemoryOutputStream m = new MemoryOutputStream();
        m.write("abc".getBytes());
        // write(int) keeps only the low byte, so 300 is stored as (byte) 300, that is 44.
        m.write(300);
        assertEquals(4, m.getCount());
        assertArrayEquals(new byte[]{'a', 'b', 'c', (byte) 300}, m.read());
        m.clear();
        assertEquals(0, m.read().length);

        final StringBuilder parados = new StringBuilder();
        Processos ps = new Processos();
        for (final String nome : new String[]{"a", "b"}) {
            // Each stub reports itself as running and records its name when stopped.
            // eliminarTodosProcessos must therefore stop a then b and leave the list empty.
            ps.addProcesso(new Processo() {
                public void pararProcesso() { parados.append(nome); }
                public boolean isExecutando() { return true; }
                public int getProgresso() { return 0; }
                public void iniciarProcesso() { }
                public String getDescricao() { return nome; }
                public void exibirJanelaProcesso() { }
            });
        }
        assertEquals(2, ps.getNumeroProcessos());

        // a lista avisa a vista de cada mudança
        EddyListModel lista = new EddyListModel();
        final StringBuilder avisos = new StringBuilder();
        lista.addListDataListener(new javax.swing.event.ListDataListener() {
            public void intervalAdded(javax.swing.event.ListDataEvent e) { avisos.append("+" + e.getIndex0()); }
            public void intervalRemoved(javax.swing.event.ListDataEvent e) { avisos.append("-" + e.getIndex0()); }
            public void contentsChanged(javax.swing.event.ListDataEvent e) { avisos.append("~" + e.getIndex0()); }
        });
        // Trace: adding "a" fires +0, inserting "b" at 0 fires +0, replacing index 1 fires ~1 and
        // removing index 0 fires -0, one event per change.
        lista.addElement("a");
        lista.addElementAt(0, "b");
        lista.setElementAt(1, "c");
        lista.removeElement(0);
        assertEquals("+0+0~1-0", avisos.toString());
        ps.eliminarTodosProcessos();
        assertEquals("ab", parados.toString());
        assertEquals(0, ps.getProcessos().length);
        // The component version string is fixed here and must match InfoComponente exactly.
        assertEquals("25.5.5", InfoComponente.getVersaoComponente().getVersao());
    }
}
