/*
 * Tests Registro's registration check, starting from a missing or invalid .eddreg file. The first
 * test runs the constructor on its own thread while driving DlgRegistrar from the test thread. It
 * reads the dialog's read-only number fields, enters two bad serials and closes the dialog. The
 * second test uses the five-argument constructor with true as the last argument, which keeps the
 * dialog closed. The third test plants a file with plain text in it. Each test deletes or writes
 * its file first, so a registration left by an earlier run cannot affect it.
 */
package belvevik.registro;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

import teste.Dialogos;

public class RegistroTest {

    @Test
    public void semSerialODialogoRecusaEFecharEncerra() throws Exception {
        Dialogos.iniciar();
        // Removes any saved registration so the constructor sees an unregistered program.
        new File("regteste.eddreg").delete();
        Dialogos.proximaResposta(Integer.valueOf(JOptionPane.NO_OPTION)); // não registrar on-line agora
        Thread programa = new Thread() {
            public void run() {
                try {
                    // Any exception is ignored; the test judges the outcome by the dialog, the
                    // messages and Dialogos.saidas.
                    new Registro(77, "RegTeste", 5);
                } catch (Exception e) {
                }
            }
        };
        programa.start();
        final DlgRegistrar dlg = Dialogos.janela(DlgRegistrar.class, 10000);
        assertNotNull(dlg);
        assertTrue(Dialogos.esperarMensagem("Registro expirado", 1000));
        // os seis grupos do número de registro
        String numero = "";
        // Only the read-only fields hold the registration number. Each must be two uppercase hex
        // digits, twelve characters in all.
        for (JTextField t : Dialogos.buscarTodos(dlg.getContentPane(), JTextField.class)) {
            if (!t.isEditable()) {
                assertTrue(t.getText().matches("[0-9A-F]{2}"));
                numero += t.getText();
            }
        }
        assertEquals(12, numero.length());

        // Both serials must be rejected with the same message, leaving the dialog open so another
        // serial can be typed.
        for (final String serial : new String[]{"NAOHEX", "0AG0BG0C"}) {
            Dialogos.mensagens.clear();
            Dialogos.noEdt(new Runnable() {
                public void run() {
                    JTextField txt = null;
                    // The last editable field found is taken as the serial box.
                    for (JTextField t : Dialogos.buscarTodos(dlg.getContentPane(), JTextField.class)) {
                        if (t.isEditable()) {
                            txt = t;
                        }
                    }
                    txt.setText(serial);
                    Dialogos.botao(dlg.getContentPane(), "Registrar - F6").doClick();
                }
            });
            assertTrue(serial, Dialogos.esperarMensagem("O serial digitado não é válido!", 5000));
            assertTrue(dlg.isShowing());
        }
        // fechar sem registro encerra o programa
        Dialogos.noEdt(new Runnable() {
            public void run() {
                try {
                    Dialogos.botao(dlg.getContentPane(), "Fechar - F5").doClick();
                } catch (Dialogos.Saida s) {
                }
            }
        });
        // Closing without registering must request exactly one exit, with status 0.
        assertEquals(Arrays.asList(0), Dialogos.saidas);
        // Waits up to ten seconds for the constructor thread to finish.
        programa.join(10000);
    }

    @Test
    public void passivoNaoAbreDialogoERecusaSerialRuim() throws Exception {
        Dialogos.iniciar();
        new File("regpassivo.eddreg").delete();
        // With true last, no dialog opens, as the 300 ms check below confirms. A bad serial then
        // surfaces as a RegistroException from registrar.
        Registro r = new Registro(77, "RegPassivo", 5, null, true);
        assertFalse(r.isRegistrado());
        assertNull(Dialogos.janela(DlgRegistrar.class, 300));
        String[] numero = r.getInterface().getNumeroRegistro();
        assertEquals(6, numero.length);
        String junto = "";
        for (String s : numero) {
            assertTrue(s.matches("[0-9A-F]{2}"));
            junto += s;
        }
        // The web registration address carries the twelve-digit number and the id 5 passed to the
        // constructor.
        assertEquals("http://www.registro.example/?link=registro&s=" + junto + "&ids=5", r.getUrlRegistrarWeb());
        try {
            r.getInterface().registrar("ZZGZZ");
            fail("serial inválido aceito");
        } catch (RegistroException e) {
            assertEquals("O serial digitado não é válido!", e.getMessage());
        }
        assertFalse(r.isRegistrado());
    }

    @Test
    public void arquivoCorrompidoNaoValeComoRegistro() throws Exception {
        Dialogos.iniciar();
        FileOutputStream f = new FileOutputStream("regcorrompido.eddreg");
        // Plain text instead of a registration record must count as unregistered, with no
        // exception escaping the constructor.
        f.write("isto nao e um registro".getBytes());
        f.close();
        assertFalse(new Registro(77, "RegCorrompido", 5, null, true).isRegistrado());
    }
}
