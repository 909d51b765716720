/*
 * Drives the Login, Login2 and Login3 windows against each database in Bancos.SGBDS, typing into
 * their fields and pressing their buttons, then checks what they write to the database and what
 * they pass to aposLogar. Each anonymous subclass records its aposLogar arguments into the shared
 * logados list, and Dialogos collects shown messages and exit codes in mensagens and saidas; tests
 * clear these before the step they check. Windows are built and clicked inside Dialogos.noEdt, and
 * tests close their login through fechar so its connection and open transaction do not block later
 * schema changes. The configuration dialog and the Splash timer are covered too.
 */
package belvevik.modelo;

import static org.junit.Assert.*;


import componente.Acesso;
import componente.Callback;
import componente.Propriedades;
import componente.Util;
import componente.Versao;

import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import teste.Bancos;
import teste.Dialogos;

public class LoginTest {

    /** O que o programa recebe em aposLogar. */
    static class Logado {
        Acesso acesso;
        /**
         * Filled by the Login2 and Login3 callbacks; the version 1 Login callback leaves them at
         * zero and sets usuarioV1 instead.
         */
        int idUsuario, idPerfil;
        /**
         * The user name from the version 1 Login, with * appended when its administrator flag is
         * true.
         */
        String usuarioV1;
    }

    /**
     * Shared by all tests and filled from inside aposLogar; tests clear it before logging in so
     * size and get(0) refer to their own login.
     */
    static final List<Logado> logados = new ArrayList<Logado>();

    /**
     * Runs once before any test; the column is added only when missing, so reruns against the same
     * database do not fail on the alter table.
     */
    @BeforeClass
    public static void senhaSysdbaGuardada() throws Exception {
        Dialogos.iniciar();
        // no Firebird as contas dos usuários são criadas como SYSDBA, com a senha guardada em VERSAO_BD
        Acesso a = Bancos.conectar("firebirdsql");
        if (!a.campoExiste("VERSAO_BD", "FB_SYSDBAPASSWORD")) {
            a.executarSQLbd("alter table VERSAO_BD add FB_SYSDBAPASSWORD varchar(30)");
        }
        // Writes the password from Bancos into every row of VERSAO_BD.
        a.executarSQLbd("update VERSAO_BD set FB_SYSDBAPASSWORD = '" + Bancos.senhaSysdba() + "'");
        a.desconectar();
    }

    /**
     * Cada programa é um processo, que ao terminar solta suas conexões; aqui os logins dividem
     * a JVM, e as transações que deixam abertas prenderiam o ALTER TABLE da primeira conexão.
     */
    static void encerrarConexoesDeOutrosProgramas() {
        Acesso a = Bancos.conectar("postgresql");
        // Only sessions of the current database that sit idle in transaction are terminated, and
        // pg_backend_pid excludes this connection so the query itself survives.
        a.getVector("select pg_terminate_backend(pid) from pg_stat_activity where datname = current_database()"
                + " and state = 'idle in transaction' and pid <> pg_backend_pid()");
        a.desconectar();
    }

    /**
     * Builds a Login3 whose aposLogar appends to logados and whose permitirLogar always allows
     * login, then sets orgão 020000, which the first-connection test expects on the admin profile.
     */
    static Login3 login3(final String sgbd, final String sistema, final Versao versao, final Versao minima, final Propriedades p) throws Exception {
        encerrarConexoesDeOutrosProgramas();
        // A one-element array lets the anonymous Runnable hand the window back to the calling
        // thread.
        final Login3[] l = new Login3[1];
        Dialogos.noEdt(new Runnable() {
            public void run() {
                l[0] = new Login3("Teste", p, sistema, versao, minima, null) {
                    public void aposConectar(Acesso acesso, Connection transacao) {
                    }

                    public void aposLogar(Acesso acesso, Connection transacao, int idUsuario, int idPerfil) {
                        Logado lg = new Logado();
                        lg.acesso = acesso;
                        lg.idUsuario = idUsuario;
                        lg.idPerfil = idPerfil;
                        logados.add(lg);
                    }

                    public boolean permitirLogar() {
                        return true;
                    }
                };
                l[0].setId_orgao("020000");
            }
        });
        return l[0];
    }

    /**
     * Same as login3 but for Login2, with version and minimum version both fixed at 1.0.0; its
     * callback fills Logado the same way.
     */
    static Login2 login2(final String sistema, final Propriedades p) throws Exception {
        encerrarConexoesDeOutrosProgramas();
        final Login2[] l = new Login2[1];
        Dialogos.noEdt(new Runnable() {
            public void run() {
                l[0] = new Login2("Teste", p, sistema, new Versao(1, 0, 0), new Versao(1, 0, 0), null) {
                    public void aposConectar(Acesso acesso, Connection transacao) {
                    }

                    public void aposLogar(Acesso acesso, Connection transacao, int id_usuario, int id_perfil) {
                        Logado lg = new Logado();
                        lg.acesso = acesso;
                        lg.idUsuario = id_usuario;
                        lg.idPerfil = id_perfil;
                        logados.add(lg);
                    }

                    public boolean permitirLogar() {
                        return true;
                    }
                };
                l[0].setId_orgao("020000");
            }
        });
        return l[0];
    }

    /** Fecha a janela pelo F5, que encerra a transação dela. */
    static void fechar(final JFrame login) throws Exception {
        Dialogos.noEdt(new Runnable() {
            public void run() {
                try {
                    // eventoF5 and the acesso field are looked up on the direct superclass of the
                    // window, which for the anonymous windows built here is Login3, Login2 or
                    // Login.
                    Class<?> c = login.getClass().getSuperclass();
                    java.lang.reflect.Method m = c.getDeclaredMethod("eventoF5");
                    // setAccessible allows the call even when the method is not public.
                    m.setAccessible(true);
                    m.invoke(login);
                    // num programa só há um login; aqui a conexão técnica dele não pode prender as tabelas
                    java.lang.reflect.Field f = c.getDeclaredField("acesso");
                    f.setAccessible(true);
                    ((Acesso) f.get(login)).desconectar();
                } catch (Exception e) {
                    // Wrapped because the Runnable cannot throw checked exceptions, so a
                    // reflection failure still fails the test.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Digita login e senha e pressiona o botão de entrar. */
    static void entrar(final JFrame login, final String usuario, final String senha, final String botao) throws Exception {
        Dialogos.noEdt(new Runnable() {
            public void run() {
                Dialogos.buscar(login.getContentPane(), JTextField.class).setText(usuario);
                Dialogos.buscar(login.getContentPane(), JPasswordField.class).setText(senha);
                try {
                    Dialogos.botao(login.getContentPane(), botao).doClick();
                } catch (Dialogos.Saida s) {
                }
            }
        });
    }

    @Test
    public void login3PrimeiraConexaoEntradaDoAdmin() throws Exception {
        // Each database gets its own sistema id and ini file; the id is L3 plus the first two
        // letters of the sgbd name in upper case, so firebirdsql gives L3FI.
        for (String sgbd : Bancos.SGBDS) {
            String sistema = "L3" + sgbd.substring(0, 2).toUpperCase();
            Propriedades p = Bancos.acessoIni("acesso_l3_" + sgbd + ".ini", sgbd);
            Login3 l = login3(sgbd, sistema, new Versao(2, 1, 0), new Versao(2, 0, 5), p);
            // The window is already showing before any login, and the checks below see the
            // sistema, admin user and profile that opening it created.
            assertTrue(l.isShowing());
            Acesso a = Bancos.conectar(sgbd);
            assertEquals(1, a.nItens("SISTEMA", "ID_SISTEMA = '" + sistema + "'"));
            // The first connection created user ADMIN for this sistema with password belvevik, and
            // a profile with ID_PERFIL zero or below for orgão 020000.
            assertEquals(1, a.nItens("USUARIO_SISTEMA US join USUARIO U on U.ID_USUARIO = US.ID_USUARIO join USUARIO_PERFIL P on P.ID_PERFIL = US.ID_PERFIL",
                    "U.LOGIN = 'ADMIN' and P.ID_SISTEMA = '" + sistema + "' and US.SENHA = 'belvevik'"));
            assertEquals(1, a.nItens("USUARIO_PERFIL", "ID_PERFIL <= 0 and ID_SISTEMA = '" + sistema + "' and ID_ORGAO = '020000'"));
            a.desconectar();
            // A second connection is opened before the login and kept until after it, to read the
            // stored minimum version.
            a = Bancos.conectar(sgbd);

            logados.clear();
            // Lower-case admin is accepted, and the account it logs into is named with upper-case
            // ADMIN.
            entrar(l, "admin", "belvevik", "F6 - Entrar");
            assertEquals(1, logados.size());
            assertTrue(logados.get(0).idPerfil <= 0);
            // A successful login disposes the window.
            assertFalse(l.isDisplayable());
            // reconectado com a conta do próprio usuário
            assertEquals(sistema + "$ADMIN", logados.get(0).acesso.getUsuario());
            assertTrue(logados.get(0).acesso.tabelaExiste("USUARIO"));
            // versão mínima elevada e último usuário lembrado
            assertEquals(2005, a.getPrimeiroValorInt(a.getConexao(), "select MIN_VERSAO from VERSAO where SISTEMA = '" + sistema + "'").intValue());
            Propriedades salvo = new Propriedades("acesso_l3_" + sgbd + ".ini");
            salvo.carregar();
            assertEquals("admin", salvo.getProperty("ultimo_usuario"));
            a.desconectar();
            fechar(l);
        }
    }

    @Test
    public void login2PrimeiraConexaoEntradaDoAdmin() throws Exception {
        for (String sgbd : Bancos.SGBDS) {
            // Same per-database naming, so firebirdsql gives L2FI.
            String sistema = "L2" + sgbd.substring(0, 2).toUpperCase();
            Login2 l = login2(sistema, Bancos.acessoIni("acesso_l2_" + sgbd + ".ini", sgbd));
            assertTrue(l.isShowing());
            logados.clear();
            entrar(l, "ADMIN", "belvevik", "F6 - Ok");
            assertEquals(1, logados.size());
            // Login2 also reconnects under the account named sistema$ADMIN.
            assertEquals(sistema + "$ADMIN", logados.get(0).acesso.getUsuario());
            Acesso a = Bancos.conectar(sgbd);
            assertEquals(1, a.nItens("SISTEMA", "ID_SISTEMA = '" + sistema + "'"));
            // o LOGIN foi registrado em USUARIO_ROTINA
            assertTrue(a.nItens("USUARIO_ROTINA", "ALVO = 'LOGIN' and ID_SISTEMA = '" + sistema + "'") >= 1);
            a.desconectar();
            fechar(l);
        }
    }

    @Test
    public void senhaErradaETentativasEsgotadas() throws Exception {
        Login3 l = login3("postgresql", "L3TENT", new Versao(1, 0, 0), new Versao(1, 0, 0), Bancos.acessoIni("acesso_tent.ini", "postgresql"));
        Dialogos.mensagens.clear();
        Dialogos.saidas.clear();
        // Each of the first three wrong passwords shows the invalid message and no exit is
        // recorded; the fourth exhausts the attempts and exits with code 0.
        for (int i = 0; i < 3; i++) {
            entrar(l, "ADMIN", "errada", "F6 - Entrar");
        }
        assertTrue(Dialogos.esperarMensagem("Usuário ou senha inválido.", 1000));
        assertTrue(Dialogos.saidas.isEmpty());
        entrar(l, "ADMIN", "errada", "F6 - Entrar");
        assertTrue(Dialogos.esperarMensagem("Número de tentativas esgotado.", 1000));
        assertEquals(Integer.valueOf(0), Dialogos.saidas.get(0));
        fechar(l);
    }

    /** Usuário JOSE do sistema L3REG com senha 'jose1', perfil 1. */
    static void usuarioJose(String ativo, String dtExpira, int senhaExpira, String dtSenha) {
        Acesso a = Bancos.conectar("postgresql");
        // Profile 901 and user JOSE are created only when the profile row is missing, and later
        // calls reuse them.
        if (a.nItens("USUARIO_PERFIL", "ID_PERFIL = 901") == 0) {
            a.executarSQLbd("insert into USUARIO_PERFIL (ID_PERFIL, ID_SISTEMA, ID_ORGAO, NOME) values (901, 'L3REG', '020000', 'Operador')");
            a.executarSQLbd("insert into USUARIO (LOGIN, NOME) values ('JOSE', 'José')");
        }
        int id = a.getPrimeiroValorInt(a.getConexao(), "select ID_USUARIO from USUARIO where LOGIN = 'JOSE'");
        // Each call resets JOSE's password expiry days and replaces his USUARIO_SISTEMA row, so
        // every scenario starts from a known state; dtExpira and dtSenha are SQL literals, either
        // NULL or a quoted date.
        a.executarSQLbd("update USUARIO set SENHA_EXPIRA = " + senhaExpira + " where ID_USUARIO = " + id);
        a.executarSQLbd("delete from USUARIO_SISTEMA where ID_USUARIO = " + id);
        a.executarSQLbd("insert into USUARIO_SISTEMA (ID_USUARIO, ID_PERFIL, SENHA, ATIVO, DT_EXPIRA, DT_SENHA) values (" + id
                + ", 901, 'jose1', '" + ativo + "', " + dtExpira + ", " + dtSenha + ")");
        a.desconectar();
    }

    @Test
    public void usuarioInativoLoginExpiradoESenhaVencida() throws Exception {
        Propriedades p = Bancos.acessoIni("acesso_reg.ini", "postgresql");
        // inativo
        usuarioJose("N", "NULL", 0, "NULL");
        Login3 l = login3("postgresql", "L3REG", new Versao(1, 0, 0), new Versao(1, 0, 0), p);
        Dialogos.mensagens.clear();
        logados.clear();
        entrar(l, "jose", "jose1", "F6 - Entrar");
        assertTrue(Dialogos.esperarMensagem("Usuário sem permissão para logar!", 1000));
        assertTrue(logados.isEmpty());
        // login expirado: recusado e inativado
        usuarioJose("S", "'2000-01-01'", 0, "NULL");
        entrar(l, "jose", "jose1", "F6 - Entrar");
        assertTrue(Dialogos.esperarMensagem("Seu Login está expirado!", 1000));
        assertTrue(logados.isEmpty());
        Acesso a = Bancos.conectar("postgresql");
        assertEquals("N", a.getPrimeiroValorStr(a.getConexao(), "select ATIVO from USUARIO_SISTEMA where ID_PERFIL = 901"));
        a.desconectar();
        // senha vencida: o cadastro abre para trocá-la; cancelado, não entra
        usuarioJose("S", "NULL", 30, "'2000-01-01'");
        trocarSenha(l, "Cancelar");
        assertTrue(Dialogos.esperarMensagem("A senha não foi alterada.", 1000));
        assertTrue(logados.isEmpty());
        // trocada, entra com a conta do usuário
        trocarSenha(l, "Salvar & Fechar");
        a = Bancos.conectar("postgresql");
        // The expiry message is shown again on this second attempt. After saving, jose2 is the
        // stored password, DT_SENHA is today and aposLogar runs once under L3REG$JOSE.
        assertTrue(Dialogos.esperarMensagem("Sua senha expirou! É necessário alterá-la.", 1000));
        assertEquals("jose2", a.getPrimeiroValorStr(a.getConexao(), "select SENHA from USUARIO_SISTEMA where ID_PERFIL = 901"));
        assertEquals(1, a.nItens("USUARIO_SISTEMA", "ID_PERFIL = 901 and DT_SENHA = CURRENT_DATE"));
        assertEquals(1, logados.size());
        assertEquals("L3REG$JOSE", logados.get(0).acesso.getUsuario());
        a.desconectar();
        fechar(l);
    }

    /** Entra com a senha vencida e, no cadastro que abre, digita jose2 e pressiona o botão. */
    static void trocarSenha(JFrame login, final String botao) throws Exception {
        // The UsuarioCad dialog opens while the F6 click is still running inside entrar, so it is
        // answered from another thread that waits up to 10 s for it.
        Thread troca = new Thread() {
            public void run() {
                try {
                    final JDialog d = Dialogos.dialogoCom(belvevik.usuario.v2.UsuarioCad.class, 10000);
                    Dialogos.noEdt(new Runnable() {
                        public void run() {
                            Dialogos.buscar(d.getContentPane(), JPasswordField.class).setText("jose2");
                            Dialogos.botao(d.getContentPane(), botao).doClick();
                        }
                    });
                } catch (Exception e) {
                    // Errors are only printed; the test then fails on its own checks of messages
                    // and the stored password.
                    e.printStackTrace();
                }
            }
        };
        troca.start();
        entrar(login, "jose", "jose1", "F6 - Entrar");
        // Waits at most 10 s for the helper thread to finish answering the dialog.
        troca.join(10000);
    }

    @Test
    public void comSenhasEmMd5OPrimeiroAdminEntraComASenhaPadrao() throws Exception {
        Acesso a = Bancos.conectar("postgresql");
        // FLAG is S only for this test; the finally block puts N back even when an assertion
        // fails, so other tests see the usual value.
        a.executarSQLbd("update VERSAO_BD set FLAG = 'S'");
        try {
            logados.clear();
            Login3 l3 = login3("postgresql", "L3MD5", new Versao(1, 0, 0), new Versao(1, 0, 0), Bancos.acessoIni("acesso_md5.ini", "postgresql"));
            entrar(l3, "ADMIN", "belvevik", "F6 - Entrar");
            fechar(l3);
            Login2 l2 = login2("L2MD5", Bancos.acessoIni("acesso_md5.ini", "postgresql"));
            entrar(l2, "ADMIN", "belvevik", "F6 - Ok");
            fechar(l2);
            // Both logins, Login3 and Login2, reached aposLogar with the default password
            // belvevik.
            assertEquals(2, logados.size());
        } finally {
            a.executarSQLbd("update VERSAO_BD set FLAG = 'N'");
            a.desconectar();
        }
    }

    @Test
    public void versaoMinimaDoBancoAcimaDoProgramaEncerra() throws Exception {
        Acesso a = Bancos.conectar("postgresql");
        // A stored MIN_VERSAO of 3000 is above program version 2.0.0, which would be 2000, so
        // login must refuse.
        a.executarSQLbd("delete from VERSAO where SISTEMA = 'L3VER'");
        a.executarSQLbd("insert into VERSAO (SISTEMA, MIN_VERSAO) values ('L3VER', 3000)");
        Login3 l = login3("postgresql", "L3VER", new Versao(2, 0, 0), new Versao(1, 0, 0), Bancos.acessoIni("acesso_ver.ini", "postgresql"));
        Dialogos.mensagens.clear();
        Dialogos.saidas.clear();
        logados.clear();
        entrar(l, "ADMIN", "belvevik", "F6 - Entrar");
        assertTrue(Dialogos.esperarMensagem("O sistema está desatualizado!", 1000));
        assertTrue(Dialogos.esperarMensagem("Versão mínima suportada: 3.0.00", 100));
        // An outdated program exits with code 109, and the stored minimum stays 3000 instead of
        // being replaced by the program's minimum 1.0.0.
        assertEquals(Integer.valueOf(109), Dialogos.saidas.get(0));
        assertEquals(3000, a.getPrimeiroValorInt(a.getConexao(), "select MIN_VERSAO from VERSAO where SISTEMA = 'L3VER'").intValue());
        fechar(l);
        a.desconectar();
    }

    @Test
    public void semConfiguracaoF12ConfiguraEReconecta() throws Exception {
        // Starts from a missing ini with only sgbd and port 1 set, so the window opens with a
        // connection failure.
        new File("acesso_novo.ini").delete();
        final Propriedades p = new Propriedades("acesso_novo.ini");
        p.carregar();
        p.setProperty("sgbd", "postgresql");
        p.setProperty("porta", "1");
        Dialogos.mensagens.clear();
        final Login3 l = login3("postgresql", "L3CONF", new Versao(1, 0, 0), new Versao(1, 0, 0), p);
        assertTrue(Dialogos.esperarMensagem("Falha ao conectar.", 1000));
        Dialogos.noEdt(new Runnable() {
            public void run() {
                // F12 opens DlgConfigurarSistema, which Dialogos.janela then waits up to 5 s to
                // find.
                l.eventoF12();
            }
        });
        final DlgConfigurarSistema dlg = Dialogos.janela(DlgConfigurarSistema.class, 5000);
        final String[] par = Bancos.parametros("postgresql");
        Dialogos.noEdt(new Runnable() {
            public void run() {
                // The first four text fields take the four Bancos parameters in order, with index
                // 2 the database name and index 3 the password as the checks below confirm;
                // eventoF6 saves them.
                List<JTextField> campos = Dialogos.buscarTodos(dlg.getContentPane(), JTextField.class);
                campos.get(0).setText(par[0]);
                campos.get(1).setText(par[1]);
                campos.get(2).setText(par[2]);
                campos.get(3).setText(par[3]);
                dlg.eventoF6();
            }
        });
        // a janela de login volta conectada
        Login3 nova = null;
        // Polls the open windows every 100 ms for about 5 s until a showing Login3 appears, which
        // is the reconnected window.
        for (int i = 0; i < 50 && nova == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Login3 && w.isShowing()) {
                    nova = (Login3) w;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull(nova);
        assertTrue(nova.conectado());
        Propriedades salvo = new Propriedades("acesso_novo.ini");
        salvo.carregar();
        assertEquals(par[2], salvo.getProperty("bd"));
        // The saved password is hex text; the check decodes the hex and applies criptografar32
        // with DlgConfigurarSistema.chave, which must give back the password typed in.
        assertEquals(par[3], Util.criptografar32(Util.decriptografarHex(salvo.getProperty("senha")), DlgConfigurarSistema.chave));
        fechar(nova);
    }

    @Test
    public void configuracaoComFlagGuardaHostBancoEPortaCriptografados() throws Exception {
        String[] par = Bancos.parametros("postgresql");
        Propriedades p = Bancos.acessoIni("acesso_flag.ini", "postgresql");
        // With flag true, host, bd and porta are kept as hex of their criptografar32 form under
        // the dialog key, and the login must still connect from them.
        p.setProperty("flag", "true");
        for (String chave : new String[]{"host", "bd", "porta"}) {
            p.setProperty(chave, Util.criptografarHex(Util.criptografar32(p.getProperty(chave), DlgConfigurarSistema.chave)));
        }
        p.salvar();
        Login3 l = login3("postgresql", "L3FLAG", new Versao(1, 0, 0), new Versao(1, 0, 0), p);
        assertTrue(l.conectado());
        fechar(l);
        // a janela de configuração lê e grava do mesmo modo
        DlgConfigurarSistema dlg = new DlgConfigurarSistema(null, Bancos.conectar("postgresql"), p);
        // The dialog decodes the encoded bd and shows the plain database name in its third text
        // field.
        assertEquals(par[2], Dialogos.buscarTodos(dlg.getContentPane(), JTextField.class).get(2).getText());
        dlg.eventoF6();
        // Saving from the dialog writes bd back in the same encoded form.
        assertEquals(p.getProperty("bd"), Util.criptografarHex(Util.criptografar32(par[2], DlgConfigurarSistema.chave)));
        // fechar pela barra de título é cancelar
        final boolean[] chamado = {false};
        dlg = new DlgConfigurarSistema(new Callback() {
            public void acao() { chamado[0] = true; }
        }, Bancos.conectar("postgresql"), p);
        // The only sign of cancelling checked here is that the callback given to the dialog runs.
        dlg.dispatchEvent(new java.awt.event.WindowEvent(dlg, java.awt.event.WindowEvent.WINDOW_CLOSING));
        assertTrue(chamado[0]);
    }

    @Test
    public void loginV1EntraEAuditaNoFirebird() throws Exception {
        for (final String sgbd : Bancos.SGBDS) {
            final Propriedades p = Bancos.acessoIni("acesso_v1_" + sgbd + ".ini", sgbd);
            // The version 1 Login is given caminho equal to bd.
            p.setProperty("caminho", p.getProperty("bd"));
            final Login[] l = new Login[1];
            logados.clear();
            Dialogos.noEdt(new Runnable() {
                public void run() {
                    l[0] = new Login("Teste", p, "V1" + sgbd.substring(0, 2).toUpperCase(), new Versao(1, 0, 0), new Versao(1, 0, 0), null, "020000", sgbd) {
                        public void aposConectar(Acesso acesso, Connection transacao) {
                        }

                        public void aposLogar(Acesso acesso, Connection transacao, String usuario, boolean administrador, int id_perfil, int id_estoque, String id_unidade) {
                            Logado lg = new Logado();
                            lg.acesso = acesso;
                            lg.usuarioV1 = usuario + (administrador ? "*" : "");
                            logados.add(lg);
                        }

                        public boolean permitirLogar() {
                            return true;
                        }
                    };
                }
            });
            // The admin logs in with an empty password, and the callback marks the administrator
            // with *.
            entrar(l[0], "admin", "", "F6 - Ok");
            assertEquals(1, logados.size());
            assertEquals("ADMIN*", logados.get(0).usuarioV1);
            Acesso a = logados.get(0).acesso;
            // Firebird only: an insert into USUARIO_ESTATISTICA through the logged-in connection
            // must add one USUARIO_ROTINA audit row for ADMIN and sistema V1FI; row 77 is deleted
            // first so reruns can insert it again.
            if (sgbd.equals("firebirdsql")) {
                a.executarSQLbd("delete from USUARIO_ESTATISTICA where ID_ESTATISTICA = 77");
                int antes = a.nItens("USUARIO_ROTINA", "TABELA = 'USUARIO_ESTATISTICA' and LOGIN = 'ADMIN' and SISTEMA = 'V1FI'");
                assertTrue(a.executarSQL("insert into USUARIO_ESTATISTICA (ID_ESTATISTICA, SISTEMA) values (77, 'V1')"));
                assertEquals(antes + 1, a.nItens("USUARIO_ROTINA", "TABELA = 'USUARIO_ESTATISTICA' and LOGIN = 'ADMIN' and SISTEMA = 'V1FI'"));
            }
            fechar(l[0]);
        }
    }

    @Test
    public void splashMostraEDepoisChamaOCallback() throws Exception {
        final boolean[] chamado = {false};
        final Thread[] relogio = new Thread[1];
        final Splash[] s = new Splash[1];
        Dialogos.noEdt(new Runnable() {
            public void run() {
                // Shows the image for 500 ms and then runs the callback, which records the thread
                // it ran on.
                s[0] = new Splash("/belvevik/img/logo_belvevik.png", 500, new Callback() {
                    public void acao() {
                        chamado[0] = true;
                        relogio[0] = Thread.currentThread();
                    }
                });
                s[0].setVisible(true);
            }
        });
        assertTrue(s[0].isShowing());
        assertFalse(chamado[0]);
        // 1.5 s leaves room beyond the 500 ms delay for the callback to run and the splash to be
        // disposed.
        Thread.sleep(1500);
        assertTrue(chamado[0]);
        assertFalse(s[0].isDisplayable());
        relogio[0].join(2000); // o Timer do splash termina depois da tarefa
        assertFalse(relogio[0].isAlive());
    }
}
