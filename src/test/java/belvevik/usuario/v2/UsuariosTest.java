/*
 * Drives the user administration dialog DlgUsuario end to end on each database in Bancos.SGBDS,
 * and separately the Firebird SYSDBA password prompt. Private fields and one private method are
 * reached by reflection, and each click or selection goes through Dialogos.noEdt. prepararSistema
 * creates a fresh system with an administrator profile and links ADMIN to it. The main test then
 * creates, edits and removes users and profiles, checking that each saved user also has a database
 * account named system$LOGIN. It sets a permission through the tree and applies the stored
 * permissions through a second UsuarioPermissao to menus and a button. The last test checks that
 * the SYSDBA password is asked for until it is given, then read back from VERSAO_BD.
 */
package belvevik.usuario.v2;

import static org.junit.Assert.*;

import belvevik.FontePermissaoPadrao;
import belvevik.UsuarioPermissao;

import componente.Acesso;

import java.lang.reflect.Field;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import teste.Bancos;
import teste.Dialogos;

public class UsuariosTest {

    /**
     * Reads a private field by name; getDeclaredField looks only in the object's own class, so
     * inherited fields are not found.
     */
    static Object campo(Object o, String nome) throws Exception {
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Finds the button in the container by its text and clicks it inside Dialogos.noEdt.
     */
    static void clicar(final java.awt.Container c, final String botao) throws Exception {
        Dialogos.noEdt(new Runnable() {
            public void run() {
                Dialogos.botao(c, botao).doClick();
            }
        });
    }

    /**
     * Selects the last entry whose text contains the given piece; with no match, the selection is
     * left as it was.
     */
    static void selecionar(final JList lista, final String texto) throws Exception {
        Dialogos.noEdt(new Runnable() {
            public void run() {
                for (int i = 0; i < lista.getModel().getSize(); i++) {
                    if (lista.getModel().getElementAt(i).toString().contains(texto)) {
                        lista.setSelectedIndex(i);
                    }
                }
            }
        });
    }

    /** O menu do programa: Sistema > Usuários, Calculadora. */
    static JMenuBar menu(JMenuItem... itens) {
        // The component names, not the texts, form the permission keys, joined as 'mnuSistema,
        // mnuUsuarios' in USUARIO_PERMISSAO.
        JMenuBar barra = new JMenuBar();
        JMenu m = new JMenu("Sistema");
        m.setName("mnuSistema");
        for (JMenuItem i : itens) {
            m.add(i);
        }
        barra.add(m);
        return barra;
    }

    /**
     * Sets the name the permission code matches, which is separate from the visible text.
     */
    static JMenuItem item(String texto, String nome) {
        JMenuItem i = new JMenuItem(texto);
        i.setName(nome);
        return i;
    }

    /** Sistema com perfil administrador (ID_PERFIL <= 0) e o ADMIN nele. */
    static int prepararSistema(Acesso a, String sistema) throws Exception {
        // On Firebird databases whose VERSAO_BD has FLAG, the SYSDBA password is stored first,
        // adding the column if needed, so creating accounts can read it from there.
        if (a.campoExiste("VERSAO_BD", "FLAG") && a.getSgbd().equals("firebirdsql")) {
            if (!a.campoExiste("VERSAO_BD", "FB_SYSDBAPASSWORD")) {
                a.executarSQLbd("alter table VERSAO_BD add FB_SYSDBAPASSWORD varchar(30)");
            }
            a.executarSQLbd("update VERSAO_BD set FB_SYSDBAPASSWORD = '" + Bancos.senhaSysdba() + "'");
        }
        if (a.nItens("USUARIO", "LOGIN = 'ADMIN'") == 0) {
            a.executarSQLbd("insert into USUARIO (LOGIN, NOME) values ('ADMIN', 'Administrador')");
        }
        // ADMIN is reused across runs; if duplicates exist, the lowest ID_USUARIO is taken.
        a.executarSQLbd("update USUARIO set ADMIN_SISTEMA = 'S' where LOGIN = 'ADMIN'");
        int admin = a.getPrimeiroValorInt(a.getConexao(), "select min(ID_USUARIO) from USUARIO where LOGIN = 'ADMIN'");
        // The new profile id is one below the current minimum. With no profiles, coalesce gives 1
        // and the id is 0; with a minimum of -3, it is -4.
        int perfil = a.getPrimeiroValorInt(a.getConexao(), "select coalesce(min(ID_PERFIL), 1) - 1 from USUARIO_PERFIL");
        a.executarSQLbd("insert into SISTEMA (ID_SISTEMA, NOME) values ('" + sistema + "', 'Usuarios')");
        a.executarSQLbd("insert into USUARIO_PERFIL (ID_PERFIL, ID_SISTEMA, ID_ORGAO, NOME) values (" + perfil + ", '" + sistema + "', '020000', 'Administrador')");
        a.executarSQLbd("insert into USUARIO_SISTEMA (ID_USUARIO, ID_PERFIL, SENHA) values (" + admin + ", " + perfil + ", 'belvevik')");
        return perfil;
    }

    /**
     * postgresql drops the quoted role over the main connection; Firebird drops the user over a
     * separate SYSDBA connection.
     */
    static void removerConta(Acesso a, String usuario) throws Exception {
        if (a.getSgbd().equals("postgresql")) {
            a.executarSQLbd("drop role \"" + usuario + "\"");
            return;
        }
        Connection s = java.sql.DriverManager.getConnection(a.getUrl(), "SYSDBA", Bancos.senhaSysdba());
        s.createStatement().executeUpdate("drop user \"" + usuario + "\"");
        s.close();
    }

    @Test
    public void usuariosPerfisEPermissoesPeloDialogo() throws Exception {
        Dialogos.iniciar();
        for (String sgbd : Bancos.SGBDS) {
            // The system id is U, then the first two letters of the database name upper-cased,
            // then the clock in milliseconds modulo 100000, so each run gets a new system. For
            // example, postgresql with a remainder of 12345 gives UPO12345.
            final String sis = "U" + sgbd.substring(0, 2).toUpperCase() + (System.currentTimeMillis() % 100000);
            final Acesso a = Bancos.conectar(sgbd);
            int perfilAdmin = prepararSistema(a, sis);
            a.executarSQLbd("delete from USUARIO where LOGIN = 'MARIA'");
            JMenuItem mnuUsuarios = item("Usuários", "mnuUsuarios"), mnuCalc = item("Calculadora", "mnuCalculadora");
            JMenuBar barra = menu(mnuUsuarios, mnuCalc);
            // criarEstrutura reads the menu bar, so the permission tree in DlgUsuario holds the
            // Sistema menu and its two items.
            UsuarioPermissao permissao = new UsuarioPermissao(true, a);
            permissao.criarEstrutura(barra);
            javax.swing.JFrame principal = new javax.swing.JFrame();
            final DlgUsuario dlg = new DlgUsuario(principal, a, permissao.getPermissao(), sis, perfilAdmin, "020000", "ADMIN");
            JPanel pnlUsuario = (JPanel) campo(dlg, "pnlUsuario");
            // sem órgão o administrador também muda perfis
            DlgUsuario semOrgao = new DlgUsuario(principal, a, permissao.getPermissao(), sis, perfilAdmin, null, "ADMIN");
            assertTrue(((JComboBox) campo(semOrgao, "txtPerfil")).isEnabled());
            semOrgao.dispose();

            // novo usuário: login vazio recusado, depois gravado com a conta no banco
            clicar(dlg.getContentPane(), "Novo usuário");
            // The new-user form is found inside pnlUsuario after the click.
            UsuarioCad cad = Dialogos.buscar(pnlUsuario, UsuarioCad.class);
            Dialogos.mensagens.clear();
            clicar(cad, "Salvar & Fechar");
            assertTrue(Dialogos.esperarMensagem("É necessário digitar um login.", 2000));
            ((JTextField) campo(cad, "txtLogin")).setText("maria");
            ((JTextField) campo(cad, "txtNome")).setText("Maria");
            ((JPasswordField) campo(cad, "txtSenha")).setText("mar123");
            clicar(cad, "Salvar & Fechar");
            // A successful save detaches the form from its panel. The login is stored upper-cased,
            // and the password is kept in USUARIO_SISTEMA.
            assertNull(cad.getParent());
            assertEquals(1, a.nItens("USUARIO", "LOGIN = 'MARIA'"));
            assertEquals("mar123", a.getPrimeiroValorStr(a.getConexao(),
                    "select US.SENHA from USUARIO_SISTEMA US join USUARIO U on U.ID_USUARIO = US.ID_USUARIO where U.LOGIN = 'MARIA'"));
            // Logging in proves the account system$LOGIN exists with the typed password; conectar
            // throws if the login fails.
            Bancos.conectar(sgbd, sis + "$MARIA", "mar123").desconectar();
            JList tblUsuario = (JList) campo(dlg, "tblUsuario");
            selecionar(tblUsuario, "(MARIA)");
            assertTrue(tblUsuario.getSelectedValue().toString().contains("Maria"));

            // a conta do banco não pôde ser criada: a janela fica aberta
            a.executarSQLbd("delete from USUARIO where LOGIN = 'JOAO'");
            if (sgbd.equals("postgresql")) {
                // Pre-creating the account for this login makes the save's account step fail. For
                // Firebird, criarUsuarioFirebird is called directly to create it.
                a.executarSQLbd("create role \"" + sis + "$JOAO\" login password 'x'");
            } else {
                UsuarioCad.criarUsuarioFirebird(null, a, a.getConexao(), sis + "$JOAO", "x");
            }
            clicar(dlg.getContentPane(), "Novo usuário");
            cad = Dialogos.buscar(pnlUsuario, UsuarioCad.class);
            ((JTextField) campo(cad, "txtLogin")).setText("joao");
            ((JTextField) campo(cad, "txtNome")).setText("João");
            ((JPasswordField) campo(cad, "txtSenha")).setText("joa123");
            clicar(cad, "Salvar & Fechar");
            assertNotNull(cad.getParent());
            // Cancel closes the form, and reselecting the first user prepares the edit below.
            clicar(cad, "Cancelar");
            selecionar(tblUsuario, "(MARIA)");

            // alterar o nome e a senha de quem não tem mais a conta no banco: a conta é criada
            removerConta(a, sis + "$MARIA");
            clicar(dlg.getContentPane(), "Alterar usuário");
            cad = Dialogos.buscar(pnlUsuario, UsuarioCad.class);
            assertEquals("MARIA", ((JTextField) campo(cad, "txtLogin")).getText());
            if (sgbd.equals("firebirdsql")) { // trocar o login pede a senha da nova conta
                ((JTextField) campo(cad, "txtLogin")).setText("MARIANA");
                Dialogos.mensagens.clear();
                clicar(cad, "Salvar & Fechar");
                // The login is put back afterwards so the rest of the edit keeps the same account
                // name.
                assertTrue(Dialogos.esperarMensagem("É necessário digitar uma senha.", 2000));
                ((JTextField) campo(cad, "txtLogin")).setText("MARIA");
            }
            ((JTextField) campo(cad, "txtNome")).setText("Maria Silva");
            ((JPasswordField) campo(cad, "txtSenha")).setText("mar456");
            Dialogos.mensagens.clear();
            clicar(cad, "Salvar & Fechar");
            assertEquals(1, a.nItens("USUARIO", "LOGIN = 'MARIA' and NOME = 'Maria Silva'"));
            // No message at all may appear during this save.
            assertTrue(Dialogos.mensagens.toString(), Dialogos.mensagens.isEmpty());
            Bancos.conectar(sgbd, sis + "$MARIA", "mar456").desconectar();

            // perfis: nome vazio e 'Administrador' recusados; depois o perfil Caixa
            JPanel pnlPerfil = (JPanel) campo(dlg, "pnlPerfil");
            clicar(dlg.getContentPane(), "Novo Perfil");
            PerfilCad pc = Dialogos.buscar(pnlPerfil, PerfilCad.class);
            Dialogos.mensagens.clear();
            clicar(pc, "Salvar & Fechar");
            assertTrue(Dialogos.esperarMensagem("É necessário digitar um nome.", 2000));
            ((JTextField) campo(pc, "txtNome")).setText("   ");
            // A name made only of spaces is refused just like an empty one.
            Dialogos.mensagens.clear();
            clicar(pc, "Salvar & Fechar");
            assertTrue(Dialogos.esperarMensagem("É necessário digitar um nome.", 2000));
            ((JTextField) campo(pc, "txtNome")).setText("Administrador");
            clicar(pc, "Salvar & Fechar");
            // The administrator profile's name is reserved and refused for a new profile.
            assertTrue(Dialogos.esperarMensagem("deve ser diferente de 'Administrador'", 2000));
            ((JTextField) campo(pc, "txtNome")).setText("Caixa");
            clicar(pc, "Salvar & Fechar");
            int caixa = a.getPrimeiroValorInt(a.getConexao(), "select ID_PERFIL from USUARIO_PERFIL where NOME = 'Caixa' and ID_SISTEMA = '" + sis + "'");
            // The new profile starts with two USUARIO_PERMISSAO rows, both with STATUS N.
            assertEquals(2, a.nItens("USUARIO_PERMISSAO", "ID_PERFIL = " + caixa + " and STATUS = 'N'"));
            // ao alterar, o perfil chega à chamada de volta
            final int[] recebido = {0};
            // Opening PerfilCad with an id array edits that profile, and saving must pass its id
            // to the callback.
            PerfilCad editar = new PerfilCad(dlg, new PerfilCad.Callback() {
                public void acao(int id_perfil) { recebido[0] = id_perfil; }
            }, a, new String[]{"" + caixa}, "020000", sis);
            clicar(editar, "Salvar & Fechar");
            assertEquals(caixa, recebido[0]);
            // Clears the Usuários permission so that the radio click below has to write S.
            a.executarSQLbd("update USUARIO_PERMISSAO set STATUS = NULL where ID_PERFIL = " + caixa + " and ID_PERMISSAO = 'mnuSistema, mnuUsuarios'");

            // permissão pela árvore: Usuários liberado para o Caixa
            final JList tblPerfil = (JList) campo(dlg, "tblPerfil");
            selecionar(tblPerfil, "Caixa");
            final JTree arvore = (JTree) campo(dlg, "arvPermissao");
            // Selects the Usuários node under the root's first child, the Sistema menu.
            Dialogos.noEdt(new Runnable() {
                public void run() {
                    DefaultMutableTreeNode raiz = (DefaultMutableTreeNode) arvore.getModel().getRoot();
                    DefaultMutableTreeNode sistema = (DefaultMutableTreeNode) raiz.getChildAt(0);
                    for (int i = 0; i < sistema.getChildCount(); i++) {
                        if (sistema.getChildAt(i).toString().equals("Usuários")) {
                            arvore.setSelectionPath(new TreePath(((DefaultMutableTreeNode) sistema.getChildAt(i)).getPath()));
                        }
                    }
                }
            });
            Dialogos.noEdt(new Runnable() {
                public void run() {
                    for (JRadioButton r : Dialogos.buscarTodos(dlg.getContentPane(), JRadioButton.class)) {
                        if (r.getText().equals("Permitir")) {
                            r.doClick();
                        }
                    }
                }
            });
            // The permission key is the menu names joined by a comma and a space.
            assertEquals("S", a.getPrimeiroValorStr(a.getConexao(), "select STATUS from USUARIO_PERMISSAO where ID_PERFIL = " + caixa
                    + " and ID_PERMISSAO = 'mnuSistema, mnuUsuarios'"));

            // aplicada ao programa de um usuário do Caixa: menus e o botão com o nome do menu
            JMenuItem u2 = item("Usuários", "mnuUsuarios"), c2 = item("Calculadora", "mnuCalculadora");
            JPanel tela = new JPanel();
            JButton botaoCalc = new JButton("Calcular");
            botaoCalc.setName("mnuCalculadora");
            tela.add(botaoCalc);
            // A second UsuarioPermissao, built from fresh menu items plus the panel, applies the
            // Caixa profile's stored rows. Usuários was set to S, Calculadora stays N, and the
            // button named mnuCalculadora follows that item.
            UsuarioPermissao doCaixa = new UsuarioPermissao(false, a);
            doCaixa.criarEstrutura(menu(u2, c2));
            doCaixa.aplicarEstruturaComponentes(tela);
            doCaixa.setFontePermissao(new FontePermissaoPadrao(a, caixa));
            doCaixa.aplicarPermissoes();
            assertTrue(u2.isEnabled());
            assertFalse(c2.isEnabled());
            assertFalse(botaoCalc.isEnabled());

            // o perfil do usuário no combo (que a aba Usuários recarrega ao aparecer), e de volta a "não associado"
            java.lang.reflect.Method recarregar = DlgUsuario.class.getDeclaredMethod("preencherComboPerfil");
            recarregar.setAccessible(true);
            recarregar.invoke(dlg);
            selecionar(tblUsuario, "(MARIA)");
            final JComboBox combo = (JComboBox) campo(dlg, "txtPerfil");
            final int caixa_ = caixa;
            Dialogos.noEdt(new Runnable() {
                public void run() {
                    // Choosing a profile in the combo writes the user's USUARIO_SISTEMA row at
                    // once, keeping the last password.
                    componente.Util.selecionarItemCombo(String.valueOf(caixa_), combo);
                }
            });
            assertEquals(1, a.nItens("USUARIO_SISTEMA US join USUARIO U on U.ID_USUARIO = US.ID_USUARIO",
                    "U.LOGIN = 'MARIA' and US.ID_PERFIL = " + caixa + " and US.SENHA = 'mar456'"));
            Dialogos.noEdt(new Runnable() {
                public void run() {
                    // Index 0 is the not-associated entry; choosing it deletes the user's
                    // USUARIO_SISTEMA row.
                    combo.setSelectedIndex(0);
                }
            });
            assertEquals(0, a.nItens("USUARIO_SISTEMA US join USUARIO U on U.ID_USUARIO = US.ID_USUARIO", "U.LOGIN = 'MARIA'"));

            // remover o perfil e o usuário (com a conta no banco)
            selecionar(tblPerfil, "Caixa");
            // Remover acts on the selected profile. Remover usuário also drops the user's database
            // account, so the later login must fail.
            clicar(dlg.getContentPane(), "Remover");
            assertEquals(0, a.nItens("USUARIO_PERFIL", "ID_PERFIL = " + caixa));
            selecionar(tblUsuario, "(MARIA)");
            clicar(dlg.getContentPane(), "Remover usuário");
            assertEquals(0, a.nItens("USUARIO", "LOGIN = 'MARIA'"));
            try {
                Bancos.conectar(sgbd, sis + "$MARIA", "mar456");
                fail("a conta do usuário removido ainda entra");
            } catch (IllegalStateException esperado) {
            }
            dlg.dispose();
            principal.dispose();
            a.desconectar();
        }
    }

    /** Pede a senha do SYSDBA, digita a de teste no diálogo e pressiona o botão. */
    static String pedirSysdba(final Acesso a, final Connection c, final String botao) throws Exception {
        // A one-slot array lets the worker thread hand the password back; the join below makes
        // that write visible to the test thread.
        final String[] obtida = new String[1];
        // getSysdbaPassword runs on its own thread so the test can find and answer
        // DlgSysdbaFirebird in the meantime.
        Thread pedido = new Thread() {
            public void run() {
                obtida[0] = DlgSysdbaFirebird.getSysdbaPassword(a, c, null);
            }
        };
        pedido.start();
        final DlgSysdbaFirebird dlg = Dialogos.janela(DlgSysdbaFirebird.class, 10000);
        assertNotNull(dlg);
        Dialogos.noEdt(new Runnable() {
            public void run() {
                Dialogos.buscar(dlg.getContentPane(), JPasswordField.class).setText(Bancos.senhaSysdba());
                Dialogos.botao(dlg.getContentPane(), botao).doClick();
            }
        });
        // Waits up to ten seconds; a null result means the dialog was cancelled or the call had
        // not returned.
        pedido.join(10000);
        return obtida[0];
    }

    @Test
    public void senhaDoSysdbaPedidaUmaVezEGuardada() throws Exception {
        Dialogos.iniciar();
        final Acesso a = Bancos.conectar("firebirdsql");
        // Dropping the column and clearing the static senha field removes both stored copies, so
        // the first call has to ask.
        if (a.campoExiste("VERSAO_BD", "FB_SYSDBAPASSWORD")) {
            a.executarSQLbd("alter table VERSAO_BD drop FB_SYSDBAPASSWORD");
        }
        Field memoria = DlgSysdbaFirebird.class.getDeclaredField("senha");
        memoria.setAccessible(true);
        // Passing null as the target works because senha is a static field.
        memoria.set(null, null);
        final Connection c = a.novaTransacao();
        // cancelado, a coluna fica nula e a senha é pedida de novo
        assertNull(pedirSysdba(a, c, "Cancelar"));
        assertNull(a.getPrimeiroValorStr(a.getConexao(), "select FB_SYSDBAPASSWORD from VERSAO_BD"));
        assertEquals(Bancos.senhaSysdba(), pedirSysdba(a, c, "Ok"));
        c.close();
        // After Ok, the password has been written to VERSAO_BD; it is read back over the main
        // connection.
        assertEquals(Bancos.senhaSysdba(), a.getPrimeiroValorStr(a.getConexao(), "select FB_SYSDBAPASSWORD from VERSAO_BD"));
        // da próxima vez vem do banco, sem perguntar
        memoria.set(null, null);
        Connection c2 = a.novaTransacao();
        // With the in-memory copy cleared again, the value must come from VERSAO_BD without any
        // dialog being answered.
        assertEquals(Bancos.senhaSysdba(), DlgSysdbaFirebird.getSysdbaPassword(a, c2, null));
        c2.close();
        a.desconectar();
    }
}
