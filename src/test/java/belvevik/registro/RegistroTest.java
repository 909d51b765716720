package belvevik.registro;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

import teste.Dialogos;

public class RegistroTest {

    @Test
    public void semSerialODialogoRecusaEFecharEncerra() throws Exception {
        Dialogos.iniciar();
        new File("regteste.eddreg").delete();
        Dialogos.proximaResposta(Integer.valueOf(JOptionPane.NO_OPTION)); // não registrar on-line agora
        Thread programa = new Thread() {
            public void run() {
                try {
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
        for (JTextField t : Dialogos.buscarTodos(dlg.getContentPane(), JTextField.class)) {
            if (!t.isEditable()) {
                assertTrue(t.getText().matches("[0-9A-F]{2}"));
                numero += t.getText();
            }
        }
        assertEquals(12, numero.length());

        for (final String serial : new String[]{"NAOHEX", "0AG0BG0C", "00G11G22G33G44G55G66G77G88"}) {
            Dialogos.mensagens.clear();
            Dialogos.noEdt(new Runnable() {
                public void run() {
                    JTextField txt = null;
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
        assertEquals(Arrays.asList(0), Dialogos.saidas);
        programa.join(10000);
    }

    @Test
    public void passivoNaoAbreDialogoERecusaSerialRuim() throws Exception {
        Dialogos.iniciar();
        new File("regpassivo.eddreg").delete();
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
    public void arquivoCorrompidoOuDeOutroComputadorNaoValeComoRegistro() throws Exception {
        Dialogos.iniciar();
        FileOutputStream f = new FileOutputStream("regcorrompido.eddreg");
        f.write("isto nao e um registro".getBytes());
        f.close();
        assertFalse(new Registro(77, "RegCorrompido", 5, null, true).isRegistrado());

        // um registro gravado e lido pela mesma transformação, mas com a chave de outro computador
        Serial s = new Serial(77);
        s.setChave(new byte[]{1, 2, 3, 4, 5, 6});
        s.setDataExpira(new Date(System.currentTimeMillis() + 86400000L));
        s.setUltimoAcesso(new Date(System.currentTimeMillis() - 86400000L));
        s.setDigito("");
        s.setId("1");
        s.setEntidade("PREFEITURA");
        s.setTempoLimite(1000);
        s.setTempoUso(1);
        new File("regoutro.eddreg").delete();
        RandomAccessFile raf = new RandomAccessFile("regoutro.eddreg", "rw");
        s.writeData(raf);
        raf.seek(0);
        Serial lido = new Serial(77, raf);
        raf.close();
        assertArrayEquals(s.getChave(), lido.getChave());
        assertEquals("PREFEITURA", lido.getEntidade());
        assertEquals(s.getDataExpira(), lido.getDataExpira());
        Registro r = new Registro(77, "RegOutro", 5, null, true);
        assertEquals("PREFEITURA", r.getNomeEntidade());
        assertFalse(r.isRegistrado());
    }

    @Test
    public void criptografiaDesfazASiMesmaEMantemOTamanho() {
        byte[] dados = "25/12/2030 PREFEITURA".getBytes();
        byte[] c1 = Criptografia.decriptografar(dados, 1745310);
        byte[] c2 = Criptografia.decriptografar2(dados, 1745310);
        assertEquals(dados.length, c1.length);
        assertEquals(dados.length, c2.length);
        assertFalse(Arrays.equals(dados, c1));
        assertFalse(Arrays.equals(c1, c2));
        assertFalse(Arrays.equals(c1, Criptografia.decriptografar(dados, 77)));
        assertArrayEquals(dados, Criptografia.decriptografar(c1, 1745310));
        assertArrayEquals(dados, Criptografia.decriptografar2(c2, 1745310));
        assertEquals("25/12/2030 PREFEITURA", Criptografia.decriptografar(1745310, c1));
        assertEquals("25/12/2030 PREFEITURA", Criptografia.decriptografar2(1745310, c2));

        String hex = Criptografia.criptografarHex(new byte[]{0, 15, -1, 16});
        assertEquals("000FFF10", hex);
        assertArrayEquals(new byte[]{0, 15, -1, 16}, Criptografia.decriptografarHex(hex));
        assertFalse(Criptografia.criptografarHex(c1).contains("G"));
        for (String ruim : new String[]{"0G", "ABC", "-1", "zz"}) {
            try {
                Criptografia.decriptografarHex(ruim);
                fail(ruim);
            } catch (NumberFormatException esperado) {
            }
        }
    }
}
