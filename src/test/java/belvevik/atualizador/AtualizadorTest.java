/*
 * Checks the updater end to end against two local HTTP stubs launched as child processes, one
 * serving the update folder directly and one standing in as a proxy, plus a PostgreSQL ATUALIZACAO
 * table. publicar writes a single-system atualizacoes.xml with a one-entry zip, so each publish
 * replaces what the previous one listed. Because the Atualizador keeps a static jaFoiAtualizado
 * flag, reiniciarAtualizador resets it by reflection before each atualizar. Downloads and uploads
 * finish in the background, so the tests poll the file system, the dialog messages and the table.
 */
package belvevik.atualizador;

import static org.junit.Assert.*;

import componente.Acesso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import teste.Bancos;
import teste.Dialogos;

public class AtualizadorTest {

    /**
     * Every stub process started is kept here so that parar can destroy them all after the class.
     */
    private static final List<Process> servidores = new ArrayList<Process>();
    private static File pasta = new File("servidor_web");
    private static File pastaProxy = new File("servidor_proxy");
    private static int porta, portaProxy;

    /** Inicia o substituto do servidor de atualizações (stubs/) servindo a pasta. */
    static int iniciarServidor(File pasta) throws Exception {
        pasta.mkdirs();
        // Binding port 0 gets a free port from the OS; the socket is closed again so the child can
        // bind that port itself.
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        // The stub is started from its source file with the JVM that runs the tests, given the
        // folder to serve and the port; basedir defaults to two levels up.
        Process proc = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                new File(System.getProperty("basedir", "../.."), "stubs/ServidorAtualizacao.java").getPath(),
                pasta.getPath(), String.valueOf(p)).redirectErrorStream(true).start();
        servidores.add(proc);
        // Blocks until the child writes its first line (stdout and stderr merged), taken as the
        // sign that it has started, before any test uses the port.
        new BufferedReader(new InputStreamReader(proc.getInputStream())).readLine();
        return p;
    }

    @BeforeClass
    public static void iniciar() throws Exception {
        porta = iniciarServidor(pasta);
        portaProxy = iniciarServidor(pastaProxy);
        // Points the updater at the direct stub; the second stub is reached only through the proxy
        // settings.
        System.setProperty("belvevik.atualizador.url", "http://127.0.0.1:" + porta);
        System.setProperty("http.nonProxyHosts", ""); // vazio: nem o loopback escapa do proxy
        Dialogos.iniciar();
    }

    @AfterClass
    public static void parar() {
        for (Process p : servidores) {
            p.destroy();
        }
    }

    /** Publica no servidor a versão do sistema com um arquivo zipado; crc 0 usa o CRC certo. */
    static void publicar(File pasta, String sistema, int versao, String conteudo, long crc) throws Exception {
        byte[] dados = conteudo.getBytes("UTF-8");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        z.putNextEntry(new ZipEntry("app.txt"));
        z.write(dados);
        z.close();
        // The zip is named system plus version, for example WEBSIS5.zip, and caminhosrv lists it
        // as /WEBSIS5.zip.
        Files.write(new File(pasta, sistema + versao + ".zip").toPath(), zip.toByteArray());
        CRC32 c = new CRC32();
        c.update(dados);
        String xml = "<atualizacoes><verminimacliente>1</verminimacliente><verminimauploader>1</verminimauploader>"
                + "<sistema><id>" + sistema + "</id><versao>" + versao + "</versao><notaversao>Nota da versao " + versao
                + "</notaversao><arquivos><arquivo><caminhosrv>/" + sistema + versao + ".zip</caminhosrv>"
                + "<caminholocal>lib/app.txt</caminholocal><tamanhodescompactado>" + dados.length + "</tamanhodescompactado>"
                + "<crc>" + (crc == 0 ? c.getValue() : crc) + "</crc></arquivo></arquivos></sistema></atualizacoes>";
        Files.write(new File(pasta, "atualizacoes.xml").toPath(), xml.getBytes("ISO-8859-1"));
    }

    static void reiniciarAtualizador() throws Exception {
        // The field is static, so it is set with a null target; without this a second atualizar in
        // the same JVM would do nothing.
        Field f = Atualizador.class.getDeclaredField("jaFoiAtualizado");
        f.setAccessible(true);
        f.set(null, false);
    }

    /** Registro do sistema no banco com a mesma versão local: o Atualizador passa à Web. */
    static Atualizador atualizadorNaVersao(Acesso a, String sistema, int versao) throws Exception {
        // Replacing the row makes the database version equal to the local one, so there is nothing
        // newer there and the Web is checked next.
        a.executarSQLbd("delete from ATUALIZACAO where SISTEMA = '" + sistema + "'");
        a.executarSQLbd("insert into ATUALIZACAO (SISTEMA, CAMINHO, VERSAO) values ('" + sistema + "', 'lib/app.txt', " + versao + ")");
        Atualizador at = new Atualizador(a);
        at.addAtualizacao(new AtualizacaoBd(at.getTransacao(), sistema, "lib/app.txt", versao));
        return at;
    }

    static boolean esperarArquivo(File f, long ms) throws InterruptedException {
        long fim = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fim) {
            // A file that exists but is still empty does not count, because the download may still
            // be writing it.
            if (f.isFile() && f.length() > 0) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void webBaixaVersaoNovaComCrcENotaDeVersao() throws Exception {
        Acesso a = Bancos.conectar("postgresql");
        // A .lock2 left over from the lock test would block the server, so it is removed both
        // locally and in the served folder.
        new File(".lock2").delete();
        new File(pasta, ".lock2").delete();
        publicar(pasta, "WEBSIS", 5, "versão 5", 0);
        reiniciarAtualizador();
        // The database and local version is 3 and the Web lists 5, so version 5 is downloaded.
        atualizadorNaVersao(a, "WEBSIS", 3).atualizar();
        // Downloads go under atualizacao_<version>/ followed by caminholocal.
        File baixado = new File("atualizacao_5/lib/app.txt");
        assertTrue(esperarArquivo(baixado, 10000));
        assertEquals("versão 5", new String(Files.readAllBytes(baixado.toPath()), "UTF-8"));
        assertTrue(Dialogos.esperarMensagem("Uma atualização foi baixada da Web!", 5000));
        assertEquals("Nota da versao 5", new String(Files.readAllBytes(new File(".notaversao").toPath())));

        // na próxima execução a nota é mostrada e apagada
        reiniciarAtualizador();
        // Earlier messages are cleared so that the wait below matches only a dialog shown by this
        // second run.
        Dialogos.mensagens.clear();
        // An Atualizador with no updates added still shows the pending .notaversao and deletes it.
        new Atualizador(a).atualizar();
        assertTrue(Dialogos.esperarMensagem("Notas de versão:\nNota da versao 5", 5000));
        assertFalse(new File(".notaversao").exists());
        a.desconectar();
    }

    @Test
    public void crcErradoTravaEVersaoParNaoSaoBaixados() throws Exception {
        Acesso a = Bancos.conectar("postgresql");
        // CRC errado
        publicar(pasta, "CRCSIS", 7, "corrompido", 12345);
        try {
            // publicar has just written a list with one system, so index 0 is CRCSIS.
            AtualizadorWeb.baixarArquivos(AtualizadorWeb.getAtualizacoes().getSistemas().get(0));
            fail("CRC errado aceito");
        } catch (java.io.InvalidObjectException esperado) {
        }
        // zip maior que o tamanho descompactado da lista
        publicar(pasta, "GRANDE", 7, "conteúdo maior", 0);
        File xml = new File(pasta, "atualizacoes.xml");
        // The entry is really 15 bytes ("conteúdo maior" in UTF-8, with ú taking two), but the
        // list now says 3, so the download has to be rejected.
        Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "ISO-8859-1")
                .replaceAll("<tamanhodescompactado>\\d+", "<tamanhodescompactado>3").getBytes("ISO-8859-1"));
        try {
            AtualizadorWeb.baixarArquivos(AtualizadorWeb.getAtualizacoes().getSistemas().get(0));
            fail("tamanho maior aceito");
        } catch (java.io.InvalidObjectException esperado) {
        }
        reiniciarAtualizador();
        // The list now names GRANDE, not CRCSIS; nothing is asserted, and the run only has to
        // return without throwing.
        atualizadorNaVersao(a, "CRCSIS", 3).atualizar();
        // servidor travado
        publicar(pasta, "LOCKSIS", 7, "travado", 0);
        Files.write(new File(pasta, ".lock2").toPath(), new byte[0]);
        // An empty .lock2 in the served folder is enough for the server to count as locked.
        assertTrue(AtualizadorWeb.isServidorTravado());
        reiniciarAtualizador();
        atualizadorNaVersao(a, "LOCKSIS", 3).atualizar();
        new File(pasta, ".lock2").delete();
        assertFalse(AtualizadorWeb.isServidorTravado());
        // somente versões ímpares: a 8 é ignorada
        publicar(pasta, "PARSIS", 8, "par", 0);
        reiniciarAtualizador();
        Atualizador at = atualizadorNaVersao(a, "PARSIS", 3);
        at.setAtualizarSomenteVersaoImpar(true);
        at.atualizar();
        // Any download would run in the background, so the test waits three seconds before
        // checking that nothing was written.
        Thread.sleep(3000);
        assertFalse(new File("atualizacao_7/lib/app.txt").exists());
        assertFalse(new File("atualizacao_8/lib/app.txt").exists());
        a.desconectar();
    }

    @Test
    public void proxyConfiguradoEDesabilitado() throws Exception {
        publicar(pasta, "DIRETO", 1, "a", 0);
        publicar(pastaProxy, "PROXY", 1, "b", 0);
        // Both stubs are on loopback, and nonProxyHosts is empty, so the request for the update
        // URL goes through the second stub and gets its list, which names PROXY.
        AtualizadorWeb.configurarProxy("127.0.0.1", String.valueOf(portaProxy), "usuario", "senha");
        try {
            assertEquals("PROXY", AtualizadorWeb.getAtualizacoes().getSistemas().get(0).getId());
        } finally {
            AtualizadorWeb.desabilitarProxy();
        }
        // Disabling the proxy clears http.proxyHost, and the next request reaches the direct stub
        // again.
        assertNull(System.getProperty("http.proxyHost"));
        assertEquals("DIRETO", AtualizadorWeb.getAtualizacoes().getSistemas().get(0).getId());
        Files.write(new File(pasta, "nota.txt").toPath(), "Versão".getBytes("ISO-8859-1"));
        // The file is written as ISO-8859-1, and readString must give back the same text, ã
        // included.
        assertEquals("Versão", new URLDownload("http://127.0.0.1:" + porta + "/nota.txt").readString());
    }

    @Test
    public void bancoRecebeArquivoMaisNovoEEntregaOMaisNovoAoSair() throws Exception {
        String sgbd = "postgresql";
        Acesso a = Bancos.conectar(sgbd);
        File local = new File("dados/a.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "local v4".getBytes());
        a.executarSQLbd("delete from ATUALIZACAO where SISTEMA = 'BDSIS'");
        // sem registro: o arquivo local é enviado
        reiniciarAtualizador();
        Atualizador at = new Atualizador(a);
        at.addAtualizacao(new AtualizacaoBd(at.getTransacao(), "BDSIS", "dados/a.txt", 4));
        // There is no row for BDSIS, so the local file is uploaded as version 4; the upload runs
        // in the background, hence the polling.
        at.atualizar();
        assertTrue(esperarVersao(a, 4));
        // registro mais antigo: substituído pelo local
        a.executarSQLbd("update ATUALIZACAO set VERSAO = 2 where SISTEMA = 'BDSIS'");
        Files.write(local.toPath(), "local v4 corrigido".getBytes());
        reiniciarAtualizador();
        at = new Atualizador(a);
        at.addAtualizacao(new AtualizacaoBd(at.getTransacao(), "BDSIS", "dados/a.txt", 4));
        at.atualizar();
        assertTrue(esperarVersao(a, 4));
        Connection c = a.novaTransacao();
        AtualizacaoBd upd = new AtualizacaoBd(c, "BDSIS", "dados/a.txt", 4);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        upd.escreverAtualizacaoStream(b);
        assertEquals("local v4 corrigido", b.toString());
        // fluxo que entrega poucos bytes por leitura, e registro sem binário
        AtualizacaoBd outraAtualizacao = new AtualizacaoBd(c, "BDSIS", "dados/b.txt", 1);
        // The buffer size is 1 and every read returns at most one byte, so escreverAtualizacaoBd
        // must keep reading until it has all 10 bytes of "aos poucos".
        outraAtualizacao.escreverAtualizacaoBd(new java.io.BufferedInputStream(new java.io.ByteArrayInputStream("aos poucos".getBytes()), 1) {
            public synchronized int read(byte[] d, int i, int n) throws java.io.IOException {
                return super.read(d, i, 1);
            }
        }, 10);
        b.reset();
        outraAtualizacao.escreverAtualizacaoStream(b);
        assertEquals("aos poucos", b.toString());
        // With a null stream and length 0, the stored binary is empty, and reading it back writes
        // nothing.
        outraAtualizacao.escreverAtualizacaoBd(null, 0);
        b.reset();
        outraAtualizacao.escreverAtualizacaoStream(b);
        assertEquals(0, b.size());
        // registro mais novo: em outro processo, baixado e copiado sobre o arquivo ao sair
        PreparedStatement ps = c.prepareStatement("update ATUALIZACAO set VERSAO = 9, BINARIO = ?, NOTA_VERSAO = 'Nota 9' where SISTEMA = 'BDSIS'");
        ps.setBytes(1, "do banco v9".getBytes());
        ps.executeUpdate();
        // The child process uses its own connection and sees version 9 only after this commit.
        c.commit();
        c.close();
        File dir = new File("filho_" + sgbd);
        new File(dir, "dados").mkdirs();
        Files.write(new File(dir, "dados/a.txt").toPath(), "local v4".getBytes());
        // allow lets the child call System.setSecurityManager(null) on JDKs that refuse it by
        // default; the child runs in filho_postgresql, whose local file is still v4.
        Process filho = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.security.manager=allow",
                "-cp", System.getProperty("java.class.path"), AtualizacaoFilho.class.getName(), sgbd)
                .directory(dir).inheritIO().start();
        assertEquals(0, filho.waitFor());
        // The child's exit must have copied the version 9 binary over its local file and saved its
        // release note.
        assertEquals("do banco v9", new String(Files.readAllBytes(new File(dir, "dados/a.txt").toPath())));
        assertEquals("Nota 9", new String(Files.readAllBytes(new File(dir, ".notaversao").toPath())));
        a.desconectar();
    }

    /**
     * Polls up to 100 times, 100 ms apart, about 10 seconds in all.
     */
    static boolean esperarVersao(Acesso a, int versao) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Integer v = a.getPrimeiroValorInt(a.getConexao(), "select VERSAO from ATUALIZACAO where SISTEMA = 'BDSIS'");
            try {
                // Committing ends the read transaction, so each poll can see rows the updater
                // committed in the meantime; errors from the commit are ignored.
                a.getConexao().commit();
            } catch (Exception e) {
            }
            // The null check comes first because comparing v with the int unboxes it.
            if (v != null && v == versao) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
