/*
 * Runs a database login window: it connects to the database when built, then checks the typed user
 * against the USUARIO table and hands the open connection to subclass hooks. The constructor
 * stores its settings, builds the form, calls conectar and shows the last user from the
 * properties. A failed connection opens the connection settings dialog, and that dialog's callback
 * runs conectar again. On login, logar makes sure an ADMIN row exists, runs the password query,
 * checks the version and calls aposLogar. Closing the window ends the JVM unless the sair flag was
 * cleared first.
 */
package belvevik.modelo;

import componente.Acesso;
import componente.Util;

import belvevik.DlgConfigurarFirebird;
import belvevik.RotinaUsuario;
import belvevik.RotinaUsuarioTransacao;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Subclasses supply three hooks: permitirLogar gates each attempt, aposConectar runs once a
 * connection is open, and aposLogar receives the connection and the user's profile data after a
 * match.
 */
@Deprecated
public abstract class Login extends componente.HotkeyFrame {

    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JLabel lblIcone;
    private JPanel pnlCorpo;
    private JPanel pnlExtra;
    private JPanel pnlSuperior;
    private JTextField txtLogin;
    private JPasswordField txtSenha;
    /**
     * Holds the panel that buildContentPane installs; the animation thread and the focus handler
     * repaint it, and it is null until the constructor reaches buildContentPane.
     */
    private javax.swing.JComponent contentPane;
    /**
     * The one connection that every query here uses; it is taken from acesso.novaTransacao after a
     * good connect, closed by fechar, and closed again in finalize if still open.
     */
    private java.sql.Connection transacao;
    private String id_orgao;
    private componente.Acesso acesso;

    /**
     * Builds a white header with the title, a hint and a padlock icon, and a body with the login
     * and password fields, the OK, Cancel and Configurar buttons, and an empty pnlExtra slot for
     * setExtra.
     */
    private void initComponents() {
        pnlSuperior = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        lblIcone = new JLabel();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        jLabel3 = new JLabel();
        txtSenha = new JPasswordField();
        txtLogin = new JTextField();
        jLabel4 = new JLabel();
        jPanel2 = new JPanel();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton1 = new JButton();
        pnlExtra = new JPanel();
        // Closing by the frame button disposes the window, so windowClosed fires and
        // formWindowClosed decides whether the JVM exits.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        addWindowFocusListener(new WindowFocusListener() {
            public void windowGainedFocus(WindowEvent evt) {
                formWindowGainedFocus(evt);
            }
            public void windowLostFocus(WindowEvent evt) {
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        pnlSuperior.setBackground(new Color(255, 255, 255));
        pnlSuperior.setPreferredSize(new Dimension(100, 65));
        jLabel1.setFont(new Font("Dialog", 1, 14));
        jLabel1.setText("LOGIN");
        jLabel2.setFont(new Font("Dialog", 0, 12));
        jLabel2.setText("Informe o usuário e senha");
        lblIcone.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/cadeado_47.png")));
        GroupLayout pnlSuperiorLayout = new GroupLayout(pnlSuperior);
        pnlSuperior.setLayout(pnlSuperiorLayout);
        pnlSuperiorLayout.setHorizontalGroup(
            pnlSuperiorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlSuperiorLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlSuperiorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 148, Short.MAX_VALUE)
                .add(lblIcone)
                .addContainerGap())
        );
        pnlSuperiorLayout.setVerticalGroup(
            pnlSuperiorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlSuperiorLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlSuperiorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlSuperiorLayout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2))
                    .add(GroupLayout.TRAILING, lblIcone, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Both panels go into the default content pane here so that pack can size the frame;
        // buildContentPane later moves them onto the custom panel.
        getContentPane().add(pnlSuperior, java.awt.BorderLayout.NORTH);
        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));
        pnlCorpo.setOpaque(false);
        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));
        jLabel3.setFont(new Font("Dialog", 1, 11));
        jLabel3.setText("Login:");
        txtSenha.setFont(new Font("Dialog", 1, 11));
        txtSenha.setPreferredSize(new java.awt.Dimension(4, 21));
        txtSenha.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtSenhaKeyPressed(evt);
            }
        });
        txtLogin.setFont(new Font("Dialog", 1, 11));
        txtLogin.setPreferredSize(new java.awt.Dimension(4, 21));
        // Enter in either field clicks OK, so it takes the same path as the button and F6.
        txtLogin.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtLoginKeyPressed(evt);
            }
        });
        jLabel4.setFont(new Font("Dialog", 1, 11));
        jLabel4.setText("Senha:");
        jPanel2.setOpaque(false);
        jButton2.setFont(new Font("Dialog", 0, 12));
        jButton2.setMnemonic('O');
        jButton2.setText("F6 - Ok");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jButton3.setFont(new Font("Dialog", 0, 12));
        jButton3.setMnemonic('C');
        jButton3.setText("F5 - Cancelar");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jButton1.setFont(new Font("Dialog", 0, 12));
        jButton1.setText("Configurar");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jButton1, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 55, Short.MAX_VALUE)
                .add(jButton3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButton2)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(11, 11, 11)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButton2)
                    .add(jButton3)
                    .add(jButton1))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlExtra.setOpaque(false);
        pnlExtra.setLayout(new java.awt.BorderLayout());
        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel3)
                    .add(txtLogin, GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel4)
                    .add(txtSenha, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(pnlExtra, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtLogin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel4)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtSenha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlExtra, GroupLayout.DEFAULT_SIZE, 7, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);
        pack();
    }

    /**
     * Repaints the custom panel when the window regains focus.
     */
    private void formWindowGainedFocus(WindowEvent evt) {
        contentPane.repaint();
    }

    /**
     * The animation is started only when iniciando is false; focus then goes to the login field.
     */
    private void formWindowOpened(WindowEvent evt) {
        if (!iniciando) {
            this.iniciarAnimacao();
        }
        txtLogin.requestFocus();
    }

    /**
     * Stops the repaint thread, then ends the process when sair is still true, as after Cancel, F5
     * or the close button.
     */
    private void formWindowClosed(WindowEvent evt) {
        if (animacao != null) {
            try {
                animacao.interrupt();
            } catch (Exception e) {
            }
        }
        if (sair) {
            System.exit(0);
        }
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        configurarFirebird();
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        fechar();
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        logar();
    }

    private void txtLoginKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jButton2.doClick();
        }
    }

    private void txtSenhaKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jButton2.doClick();
        }
    }

    /**
     * Called from the private aposConectar after the structure updater has run, with the live
     * connection.
     */
    public abstract void aposConectar(componente.Acesso acesso, java.sql.Connection transacao);

    /**
     * Called only after a matching USUARIO row, with the login in upper case, the admin flag ('S'
     * gives true) and the row's profile, stock and unit ids.
     */
    public abstract void aposLogar(componente.Acesso acesso, java.sql.Connection transacao, String usuario, boolean administrador, int id_perfil, int id_estoque, String id_unidade);

    /**
     * A false result makes logar return before it touches the database.
     */
    public abstract boolean permitirLogar();
    /**
     * Counts failed attempts; logar ends the process on the fourth failure.
     */
    private int n_tent = 0;
    private componente.Propriedades propriedades;
    private Animacao animacao;
    private String id_aplicativo;
    private componente.Versao versao;
    private componente.Versao versaoMinima;
    /**
     * Set only while the constructor runs, so formWindowOpened can tell whether the window is
     * opened during construction.
     */
    private boolean iniciando;
    private belvevik.modelo.abstrato.ModeloAtualizarEstruturaBdAbstrato atualizadorEstruturaBd;
    /**
     * Read by formWindowClosed: true exits on close, and logar and configurarFirebird set it to
     * false before they dispose the window so the process keeps running.
     */
    private boolean sair = true;
    private String sgbd;

    @Override
    protected void eventoF6() {
        logar();
    }

    @Override
    protected void eventoF5() {
        fechar();
    }

    protected void aposInstanciar() {
        this.centralizar();
    }

    /**
     * The order matters: initComponents must create the panels before buildContentPane moves them,
     * and conectar may show the window or open the settings dialog before the last user is filled
     * in. versao must be non-null because the title reads it, and sgbd must be non-null because
     * conectar compares it.
     */
    public Login(String nomeAplicativo, componente.Propriedades propriedades, String idAplicativo, componente.Versao versao, componente.Versao versaoMinima, belvevik.modelo.abstrato.ModeloAtualizarEstruturaBdAbstrato atualizadorEstruturaBd, String id_orgao, String sgbd) {

        iniciando = true;
        this.propriedades = propriedades;
        this.id_aplicativo = idAplicativo;
        this.sgbd = sgbd;
        this.atualizadorEstruturaBd = atualizadorEstruturaBd;
        setId_orgao(id_orgao);
        this.versaoMinima = versaoMinima;
        this.versao = versao;
        initComponents();
        buildContentPane();
        setTitle(nomeAplicativo + " ver. " + versao.getVersao() + " - Login");
        aposInstanciar();
        conectar();
        exibirUltimoUsuario();
        iniciando = false;
    }

    /**
     * Fills the login field from the ultimo_usuario property when it is not blank, then selects
     * the text so that typing replaces it.
     */
    private void exibirUltimoUsuario() {
        if (propriedades != null) {
            String ultimoUsuario = propriedades.getProperty("ultimo_usuario");
            if (ultimoUsuario != null && ultimoUsuario.trim().length() != 0) {
                this.txtLogin.setText(ultimoUsuario);
            }
            txtLogin.selectAll();

        }
    }

    /**
     * Stores the trimmed login as ultimo_usuario and writes the properties; write errors are
     * printed and do not stop the login.
     */
    private void salvarUltimoUsuario() {
        if (propriedades != null) {
            try {
                propriedades.setProperty("ultimo_usuario", this.txtLogin.getText().trim());
                propriedades.salvar();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Compares versions both ways. If the database's MIN_VERSAO for this system is above the
     * running build, the user is warned and the process exits with 109. If the stored value is
     * below versaoMinima, the database is raised to it and committed. With no VERSAO row the
     * stored value counts as 0, so the minimum is written. Example: stored 5, versaoMinima 7,
     * running 8 gives no exit and then an update to 7.
     */
    private void rotinasVersao() {
        if (versaoMinima != null && versao != null) {
            String sql;
            int versaoMinima_ = 0;
            try {
                sql = "select MIN_VERSAO from VERSAO where SISTEMA = " + Util.quotarStr(id_aplicativo);
                java.sql.ResultSet qry = transacao.createStatement().executeQuery(sql);
                if (qry.next()) {
                    versaoMinima_ = qry.getInt(1);
                    if (versaoMinima_ > versao.getIntValue()) {
                        Util.mensagemAlerta("O sistema está desatualizado! Atualize antes de prosseguir.\n" + "Versão mínima suportada: " + Util.mascarar("#.#.##", versaoMinima_ + "") + "\n" + "Versão atual: " + versao.getVersao());
                        System.exit(109);
                    }
                }
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (versaoMinima_ < versaoMinima.getIntValue()) {
                belvevik.sql.Funcao.setVersaoMinima(transacao, versaoMinima, id_aplicativo);
                try {
                    transacao.commit();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports whether the Acesso object holds an open connection; it needs conectar to have run
     * first.
     */
    public boolean conectado() {
        return acesso.isIniciado();
    }

    /**
     * A failure to close the connection shows the cause and exits with 110.
     */
    private void finalizarTransacao() {
        if (transacao != null) {
            try {
                transacao.close();
            } catch (SQLException ex) {
                Util.mensagemErro("Falha ao finalizar transação.\n\nCausa: '" + ex.getMessage() + "'");
                System.exit(110);
            }
        }
    }

    /**
     * Closes the connection first, then hides and disposes; the dispose fires windowClosed, which
     * exits when sair is true.
     */
    private void fechar() {
        finalizarTransacao();
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Errors from the structure updater are shown in a dialog and do not stop the subclass hook
     * that follows.
     */
    private void aposConectar() {
        if (this.atualizadorEstruturaBd != null) {
            try {
                this.atualizadorEstruturaBd.atualizar(this.acesso);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            }
        }
        aposConectar(acesso, transacao);
    }

    /**
     * Builds a new Acesso on every call, so a retry from the settings dialog starts fresh.
     */
    private void conectar() {
        acesso = new Acesso();

        String drv;
        // Only "postgresql" selects the PostgreSQL driver; any other value uses the Firebird
        // driver.
        if (sgbd.equals("postgresql")) {
            drv = "org.postgresql.Driver";
        } else {
            drv = "org.firebirdsql.jdbc.FBDriver";
        }

        // The host, path and port come from the properties, with local defaults when a key is
        // absent.
        String host = getPropriedades().getProperty("host", "localhost");
        String cam = getPropriedades().getProperty("caminho", "./belvevik.fdb");
        String port = getPropriedades().getProperty("porta", "");

        String usr = "belvevik_2007//6966";
        String sen;

        // The stored password is decoded from hex and encoded again with the dialog's key; any
        // failure leaves an empty password, so the connection attempt still runs.
        try {
            sen = componente.Util.criptografar32(componente.Util.decriptografarHex(getPropriedades().getProperty("senha", "")), DlgConfigurarFirebird.chave);
        } catch (Exception e) {
            sen = "";
        }

        if (!acesso.conectar(drv, host, cam, port, usr, sen, "ISO8859_1", sgbd)) {
            String causa;
            // Known Firebird error codes map to readable causes, only when sgbd is exactly
            // "firebirdsql"; other values show the driver's own message.
            if (this.sgbd.equals("firebirdsql")) {
                switch (acesso.getUltimoCodigoErro()) {
                    case 335544721:
                        // GDSException network_error
                        causa = "O host especificado não foi encontrado. Verifique se seu computador está ligado corretamente na rede,\n"
                                + "as configurações de seu firewall e se o servidor está ligado!";
                        break;
                    case 335544379:
                        // GDSException bad_db_format
                        causa = "A estrutura do banco de dados não é suportada. O banco de dados pode ter sido criado por uma versão mais atual do Firebird.";
                        break;
                    case 335544344:
                        // GDSException io_error
                        causa = "O caminho do banco de dados está incorreto ou o servidor não possui permissão para acessá-lo!";
                        break;
                    case 335544472:
                        // GDSException login_error
                        causa = "Senha ou usuário do banco de dados incorretos!";
                        break;
                    case 0:
                        // Faltou algum parâmetro
                        causa = "Parâmetros de conexão incompletos. Verifique a configuração do servidor de banco de dados.";
                        break;
                    default:
                        causa = acesso.getUltimaMensagem();
                }
            } else {
                causa = acesso.getUltimaMensagem();
            }
            System.out.println(acesso.getUltimaMensagem());
            Util.mensagemErro("Falha ao conectar.\n\nCausa: '" + causa + "'");

            // After the error, the settings dialog opens so the user can fix the connection; the
            // login window is disposed there without exiting.
            configurarFirebird();
        } else {
            // On success the window is shown only now, and the connection exists before
            // aposConectar uses it.
            transacao = acesso.novaTransacao();
            this.setVisible(true);
            aposConectar();
        }
    }

    /**
     * Makes sure this organ and system have an ADMIN user, inserting one with admin flag 'S' and
     * an empty password when the count is 0. A failed insert exits with 111 and any SQL error
     * exits with 112.
     */
    private void verificarAdmin() {
        String sql;
        String id_orgao_qt = Util.quotarStr(getId_orgao());
        String id_aplicativo_qt = Util.quotarStr(id_aplicativo);
        sql = "select count(*) from USUARIO where ID_ORGAO = " + id_orgao_qt + " and LOGIN = 'ADMIN' and SISTEMA = " + id_aplicativo_qt;
        Statement stmt = null;
        try {
            stmt = transacao.createStatement();
            ResultSet qry = stmt.executeQuery(sql);
            qry.next();
            if (qry.getInt(1) == 0) {
                sql = "insert into USUARIO (LOGIN, ID_ORGAO, SISTEMA, NOME, ADMINISTRADOR, SENHA) values ('ADMIN', " + id_orgao_qt + ", " + id_aplicativo_qt + ", 'Administrador', 'S', '')";
                if (stmt.executeUpdate(sql) == 0) {
                    Util.mensagemErro("Falha ao criar usuário administrador.");
                    System.exit(111);
                }
                transacao.commit();
            }
        } catch (SQLException e) {
            Util.mensagemErro("Falha ao criar usuário administrador.\n\nCausa: '" + e.getMessage() + "'");
            System.exit(112);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds c to the extra slot under the fields; hiding the panel and showing it again makes it
     * redraw with the new child.
     */
    public void setExtra(java.awt.Component c) {
        pnlExtra.add(c);
        pnlExtra.setVisible(false);
        pnlExtra.setVisible(true);
    }

    /**
     * Runs one login attempt after the ADMIN check, matching the system, the upper-cased login,
     * the exact password and the organ.
     */
    private void logar() {
        if (!permitirLogar()) {
            return;
        }
        verificarAdmin();
        String sen = "";
        String tmp;
        char[] ca_sen = txtSenha.getPassword();
        final String usr = txtLogin.getText().toUpperCase();
        // Copies the password characters into a String for the query.
        for (int i = 0; i < ca_sen.length; i++) {
            sen += "" + ca_sen[i];
        }
        Statement stmt = null;
        try {
            stmt = transacao.createStatement();
            java.sql.ResultSet qry = stmt.executeQuery("SELECT NOME, ADMINISTRADOR, ID_PERFIL, ID_ESTOQUE, ID_UNIDADE FROM USUARIO WHERE SISTEMA = " + Util.quotarStr(id_aplicativo) + " AND LOGIN = " + Util.quotarStr(usr) + " AND SENHA = " + Util.quotarStr(sen) + " AND ID_ORGAO = " + Util.quotarStr(getId_orgao()));
            // Clears the local password copy once the query has run.
            sen = null;
            if (!qry.next()) {
                // With n_tent starting at 0, the first three failures show a warning and raise it
                // to 1, 2 and 3; the fourth failure sees 3 and exits.
                if (n_tent >= 3) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Usuário ou senha inválido. Número de tentativas esgotado.", "Atenção", javax.swing.JOptionPane.WARNING_MESSAGE);
                    System.exit(0);
                } else {
                    javax.swing.JOptionPane.showMessageDialog(this, "Usuário ou senha inválido.", "Atenção", javax.swing.JOptionPane.WARNING_MESSAGE);
                    n_tent++;
                }
            } else {
                // A null ADMINISTRADOR counts as not admin; only "S" gives true.
                tmp = qry.getString("ADMINISTRADOR");
                final boolean adm;
                if (tmp == null) {
                    adm = false;
                } else {
                    adm = tmp.equals("S");
                }
                // On Firebird only, later SQL run through Acesso is routed to the user routines,
                // which receive the login, organ and system; usr is final so the anonymous classes
                // can capture it.
                if (this.sgbd.equals("firebirdsql")) {
                    acesso.setOverrideExecutarSQL(new componente.Acesso.OverrideExecutarSQL() {
                        public boolean executarSQL(String sql) {
                            return RotinaUsuario.processarRotinaUsuario(acesso, sql, usr, id_orgao, id_aplicativo);
                        }
                    });

                    acesso.instalarProcessamentoExternoSql(new componente.Acesso.ProcessoSql() {
                        public int executarUpdate(java.sql.Connection transacao, String sql) {
                            return RotinaUsuarioTransacao.executarUpdate(
                                    transacao,
                                    sql,
                                    usr, id_orgao, id_aplicativo);
                        }
                    });
                }
                int id_perfil = qry.getInt("ID_PERFIL"), id_estoque = qry.getInt("ID_ESTOQUE"); // o commit de rotinasVersao fecha qry no Firebird
                String id_unidade = qry.getString("ID_UNIDADE");
                // May exit the process when the build is older than the database requires.
                rotinasVersao();
                aposLogar(acesso, transacao, txtLogin.getText().toUpperCase(), adm, id_perfil, id_estoque, id_unidade);
                // Cleared before fechar so the dispose does not exit the process.
                sair = false;
                salvarUltimoUsuario();
                fechar();
            }
        } catch (Exception e) {
            Util.mensagemErro("Falha ao logar.\n\nCausa:\n" + e.getMessage());
            e.printStackTrace();
            System.exit(33);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the connection settings dialog and disposes this window with sair cleared, so the
     * process keeps running. The dialog's callback drops any open connection and reconnects; a
     * good reconnect shows this window again and sets sair back to true.
     */
    private void configurarFirebird() {
        sair = false;
        DlgConfigurarFirebird jan = new DlgConfigurarFirebird(new componente.Callback() {
            public void acao() {
                if (acesso.isIniciado()) {
                    acesso.desconectar();
                }
                conectar();
                if (acesso.isIniciado()) {
                    setVisible(true);
                    sair = true;
                }
            }
        }, acesso, getPropriedades());
        jan.setLocationRelativeTo(this);
        jan.setVisible(true);
        this.dispose();
    }

    /**
     * Moves both panels onto a CurvesPanel and makes it the content pane, which the animation and
     * the focus handler repaint.
     */
    private void buildContentPane() {
        this.contentPane = new componente.CurvesPanel();
        this.contentPane.setLayout(new java.awt.BorderLayout());
        this.setContentPane(contentPane);
        this.contentPane.add(pnlSuperior, BorderLayout.NORTH);
        this.contentPane.add(pnlCorpo, BorderLayout.CENTER);
    }

    /**
     * A low-priority thread that repaints the content pane about every 60 ms until interrupted.
     */
    private class Animacao extends Thread {

        private boolean rodando = true;

        public Animacao() {
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            // A sleep cut short by an interrupt is ignored, and the loop ends because interrupt
            // cleared the flag first.
            while (rodando) {
                contentPane.repaint();
                try {
                    sleep(60);
                } catch (InterruptedException e) {
                }
            }
            this.interrupt();
        }

        /**
         * Clears the loop flag before the normal interrupt, so a thread that is not sleeping also
         * stops after its current pass.
         */
        @Override
        public void interrupt() {
            rodando = false;
            super.interrupt();
        }
    }

    /**
     * Each call starts a new thread and keeps only the newest one in animacao, which
     * formWindowClosed stops.
     */
    public void iniciarAnimacao() {
        animacao = new Animacao();
        animacao.start();
    }

    /**
     * Closes the connection if it is still open when the frame is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        if (transacao != null && !transacao.isClosed()) {
            try {
                transacao.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.finalize();
    }

    public componente.Propriedades getPropriedades() {
        return propriedades;
    }

    public String getId_orgao() {
        return id_orgao;
    }

    public void setId_orgao(String id_orgao) {
        this.id_orgao = id_orgao;
    }
}
