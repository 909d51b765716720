/*
 * main loads ./acesso.ini and builds an anonymous Login3 for system EXEMPLO; its aposLogar
 * callback reads the user's LOGIN and opens Principal on the Swing event thread. Principal builds
 * a Sistema menu and hands the bar and content pane to UsuarioPermissao, which applies the
 * permissions of the logged-in profile. The menu items open the user and permission dialog and the
 * calculator.
 */
package exemplo;

import belvevik.FontePermissaoPadrao;
import belvevik.UsuarioPermissao;
import belvevik.calculadora.Interface;
import belvevik.modelo.Login3;
import belvevik.usuario.v2.DlgUsuario;

import componente.Acesso;
import componente.HotkeyFrame;
import componente.Propriedades;
import componente.Versao;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Programa de exemplo: faz a parte do programa hospedeiro e nada mais.
 * Abre o Login3 do sistema EXEMPLO e, após o login, a janela principal com o
 * menu de usuários e a calculadora, liberado conforme o perfil do usuário.
 */
public class Exemplo {

    /**
     * The same system and orgão ids go to Login3 and, later, to DlgUsuario.
     */
    static final String ID_SISTEMA = "EXEMPLO";
    static final String ID_ORGAO = "020000";

    public static void main(String[] args) throws Exception {
        Propriedades propriedades = new Propriedades("./acesso.ini");
        propriedades.carregar();
        Login3 login = new Login3("Exemplo", propriedades, ID_SISTEMA, new Versao(1, 0, 0), new Versao(1, 0, 0), null) {

            @Override
            public void aposConectar(Acesso acesso, Connection transacao) {
            }

            @Override
            public void aposLogar(final Acesso acesso, Connection transacao, final int idUsuario, final int idPerfil) {
                // Reads the login name with the callback's own transaction before handing work to
                // the event thread; idUsuario is an int concatenated into the SQL.
                final String usuario = acesso.getPrimeiroValorStr(transacao,
                        "select LOGIN from USUARIO where ID_USUARIO = " + idUsuario);
                // Principal is created and shown on the event dispatch thread rather than in the
                // login callback's thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        new Principal(acesso, usuario, idPerfil).setVisible(true);
                    }
                });
            }

            @Override
            public boolean permitirLogar() {
                // Always true, so every user who passes the login may enter.
                return true;
            }
        };
        login.setId_orgao(ID_ORGAO);
    }

    /**
     * Janela principal do exemplo.
     */
    static class Principal extends HotkeyFrame {

        Principal(final Acesso acesso, final String usuario, final int idPerfil) {
            setTitle("Exemplo - " + usuario);
            setDefaultCloseOperation(EXIT_ON_CLOSE);
            JMenuBar barra = new JMenuBar();
            JMenu mnuSistema = new JMenu("Sistema");
            mnuSistema.setName("mnuSistema");
            JMenuItem mnuUsuarios = new JMenuItem("Usuários e permissões");
            mnuUsuarios.setName("mnuUsuarios");
            JMenuItem mnuCalculadora = new JMenuItem("Calculadora");
            mnuCalculadora.setName("mnuCalculadora");
            mnuSistema.add(mnuUsuarios);
            mnuSistema.add(mnuCalculadora);
            barra.add(mnuSistema);
            setJMenuBar(barra);
            getContentPane().add(new JLabel("Usuário: " + usuario, SwingConstants.CENTER));

            // The first argument is true for an administrator profile: idPerfil 0 gives true and
            // skips aplicarPermissoes below, while idPerfil 3 gives false and the profile's
            // permissions are applied.
            final UsuarioPermissao permissao = new UsuarioPermissao(idPerfil <= 0, acesso);
            permissao.criarEstrutura(barra);
            permissao.aplicarEstruturaComponentes(getContentPane());
            permissao.setFontePermissao(new FontePermissaoPadrao(acesso, idPerfil));
            if (idPerfil > 0) {
                // o perfil administrador (ID_PERFIL <= 0) tem tudo liberado
                permissao.aplicarPermissoes();
            }

            mnuUsuarios.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The dialog gets the permission from this same UsuarioPermissao together with
                    // the system, profile, orgão and login name of the current session.
                    new DlgUsuario(Principal.this, acesso, permissao.getPermissao(), ID_SISTEMA, idPerfil, ID_ORGAO, usuario)
                            .setVisible(true);
                }
            });
            mnuCalculadora.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Each click opens a new calculator window of its own.
                    new Interface().setVisible(true);
                }
            });
            // The size is set before centring, because setLocationRelativeTo uses the current
            // size.
            setSize(640, 480);
            setLocationRelativeTo(null);
        }
    }
}
