/*
 * Abstract Swing login window that opens a database session when it is built, prepares base
 * records, and checks users against the user tables before handing the session to subclass hooks.
 * The constructor connects with a fixed account and a stored password. The first successful
 * connection runs the schema updater, registers the system, ensures the ADMIN user and its
 * profiles, then calls aposConectar. logar matches login, system, optional orgao and password,
 * checks expiry, password age and the active flag, then runs the version check, aposLogar and a
 * reconnect under a per-user database account. The shared fields acesso, transacao and sair tie
 * these steps together.
 */
package belvevik.modelo;

import componente.Acesso;
import componente.Callback;
import componente.HotkeyFrame;
import componente.Propriedades;
import componente.StringMD5;
import componente.Util;
import componente.Versao;

import belvevik.modelo.abstrato.ModeloAtualizarEstruturaBdAbstrato;
import belvevik.sql.Funcao;
import belvevik.usuario.v2.UsuarioCad;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Subclasses supply aposConectar, aposLogar and permitirLogar; the F5, F6 and F12 keys arrive
 * through the HotkeyFrame hooks overridden below.
 */
public abstract class Login3 extends HotkeyFrame {

    private JButton btEntrar;
    private JButton jButton1;
    private JButton jButton3;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JSeparator jSeparator2;
    private JPanel pnlCentral;
    private JPanel pnlCorpo;
    private JPanel pnlExtra;
    private JPanel pnlMain;
    private JPanel pnlSuperior;
    private JTextField txtLogin;
    private JPasswordField txtSenha;

    /**
     * Builds the form: a white header with the logo, the login and password fields, a pnlExtra
     * slot for subclass content, Cancel and Enter buttons, and a footer with a Configure button.
     * Window, key and button listeners only forward to the handler methods further down. The two
     * top panels are re-parented later by buildContentPane.
     */
    private void initComponents() {
        pnlSuperior = new JPanel();
        jLabel1 = new JLabel();
        pnlCorpo = new JPanel();
        pnlCentral = new JPanel();
        pnlMain = new JPanel();
        pnlExtra = new JPanel();
        jLabel3 = new JLabel();
        txtLogin = new JTextField();
        jLabel4 = new JLabel();
        txtSenha = new JPasswordField();
        jPanel1 = new JPanel();
        jSeparator2 = new JSeparator();
        jLabel2 = new JLabel();
        jLabel7 = new JLabel();
        jLabel6 = new JLabel();
        jButton1 = new JButton();
        btEntrar = new JButton();
        jButton3 = new JButton();

        // Disposing instead of exiting makes windowClosed fire, and formWindowClosed then uses
        // sair to decide whether the JVM stops.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Only focus gain does anything; it repaints the content pane.
        addWindowFocusListener(new WindowFocusListener() {
            public void windowLostFocus(WindowEvent evt) {
            }

            public void windowGainedFocus(WindowEvent evt) {
                formWindowGainedFocus(evt);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }

            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        pnlSuperior.setBackground(new Color(255, 255, 255));
        pnlSuperior.setPreferredSize(new Dimension(100, 55));

        jLabel1.setFont(new Font("Dialog", 1, 14));
        jLabel1.setForeground(new Color(0, 0, 102));
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/logo_belvevik.png"))); // NOI18N

        GroupLayout pnlSuperiorLayout = new GroupLayout(pnlSuperior);
        pnlSuperior.setLayout(pnlSuperiorLayout);
        pnlSuperiorLayout.setHorizontalGroup(
                pnlSuperiorLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlSuperiorLayout.createSequentialGroup()
                .add(jLabel1)
                .add(0, 281, Short.MAX_VALUE))
                );
        pnlSuperiorLayout.setVerticalGroup(
                pnlSuperiorLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, pnlSuperiorLayout.createSequentialGroup()
                .add(0, 0, Short.MAX_VALUE)
                .add(jLabel1))
                );

        // These content-pane additions are superseded once buildContentPane installs a new content
        // pane that holds the same two panels.
        getContentPane().add(pnlSuperior, BorderLayout.NORTH);

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setLayout(new BorderLayout());

        pnlCentral.setBackground(new Color(255, 255, 255));

        pnlMain.setBackground(new Color(255, 255, 255));
        pnlMain.setForeground(new Color(160, 160, 160));
        pnlMain.setPreferredSize(new Dimension(780, 534));

        pnlExtra.setBackground(new Color(255, 255, 255));
        pnlExtra.setOpaque(false);
        pnlExtra.setLayout(new BorderLayout());

        jLabel3.setFont(new Font("Tahoma", 1, 12));
        jLabel3.setForeground(new Color(68, 68, 68));
        jLabel3.setText("Login:");

        txtLogin.setFont(new Font("SansSerif", 1, 12));
        txtLogin.setForeground(new Color(102, 102, 102));
        txtLogin.setToolTipText("");
        // A width of 4 is only a hint; the group layout below stretches the field to the width of
        // the form.
        txtLogin.setPreferredSize(new Dimension(4, 21));
        txtLogin.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                txtLoginKeyPressed(evt);
            }
        });

        jLabel4.setFont(new Font("Tahoma", 1, 12));
        jLabel4.setForeground(new Color(68, 68, 68));
        jLabel4.setText("Senha:");

        txtSenha.setFont(new Font("SansSerif", 1, 12));
        txtSenha.setForeground(new Color(102, 102, 102));
        txtSenha.setPreferredSize(new Dimension(4, 21));
        txtSenha.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                txtSenhaKeyPressed(evt);
            }
        });

        jPanel1.setBackground(new Color(255, 255, 255));

        jSeparator2.setForeground(new Color(204, 204, 204));

        jLabel2.setFont(new Font("SansSerif", Font.PLAIN, 11));
        jLabel2.setText("Direitos Reservados Empresa Exemplo ltda.");

        jLabel7.setForeground(new Color(51, 102, 255));
        jLabel7.setText("suporte@empresa.example");

        jLabel6.setText("Suporte:");

        // Built here but hidden by the constructor, so configuration is reached through F12
        // instead.
        jButton1.setBackground(new Color(255, 255, 255));
        jButton1.setFont(new Font("Dialog", Font.PLAIN, 11));
        jButton1.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/configurar.png"))); // NOI18N
        jButton1.setText("Configurar");
        jButton1.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        jButton1.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jSeparator2)
                .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel2)
                .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel6)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel7)))
                .addPreferredGap(LayoutStyle.RELATED, 109, Short.MAX_VALUE)
                .add(jButton1, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel2)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .add(0, 5, Short.MAX_VALUE)
                .add(jButton1, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())))
                );

        btEntrar.setBackground(new Color(238, 237, 237));
        btEntrar.setFont(new Font("Dialog", 1, 11));
        btEntrar.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/action_check.png"))); // NOI18N
        // Alt+O clicks this button; the F6 shown in its text is handled separately by eventoF6.
        btEntrar.setMnemonic('O');
        btEntrar.setText("F6 - Entrar");
        btEntrar.setToolTipText("");
        btEntrar.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        btEntrar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btEntrar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btEntrarActionPerformed(evt);
            }
        });

        jButton3.setBackground(new Color(255, 255, 255));
        jButton3.setFont(new Font("Dialog", Font.PLAIN, 11));
        jButton3.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/action_delete.png"))); // NOI18N
        // Alt+C clicks this button; F5 reaches the same fechar path through eventoF5.
        jButton3.setMnemonic('C');
        jButton3.setText("F5 - Cancelar");
        jButton3.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        jButton3.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButton3.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        // pnlExtra shares the width of the text fields and gets a fixed height of 221 in the
        // vertical group, so content added through setExtra sits between the password field and
        // the buttons.
        GroupLayout pnlMainLayout = new GroupLayout(pnlMain);
        pnlMain.setLayout(pnlMainLayout);
        pnlMainLayout.setHorizontalGroup(
                pnlMainLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlMainLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlMainLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlMainLayout.createSequentialGroup()
                .add(pnlMainLayout.createParallelGroup(GroupLayout.TRAILING, false)
                .add(pnlExtra, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(GroupLayout.LEADING, jLabel4)
                .add(GroupLayout.LEADING, jLabel3)
                .add(GroupLayout.LEADING, txtLogin, GroupLayout.DEFAULT_SIZE, 413, Short.MAX_VALUE)
                .add(GroupLayout.LEADING, txtSenha, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(0, 0, Short.MAX_VALUE))
                .add(GroupLayout.TRAILING, pnlMainLayout.createSequentialGroup()
                .add(0, 0, Short.MAX_VALUE)
                .add(jButton3, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btEntrar, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
                );
        pnlMainLayout.setVerticalGroup(
                pnlMainLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, pnlMainLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtLogin, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jLabel4)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtSenha, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlExtra, GroupLayout.PREFERRED_SIZE, 221, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlMainLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jButton3, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                .add(btEntrar, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(22, 22, 22))
                );

        GroupLayout pnlCentralLayout = new GroupLayout(pnlCentral);
        pnlCentral.setLayout(pnlCentralLayout);
        // pnlMain is pinned to 433 by 476 inside pnlCentral, which sits at the top of pnlCorpo, so
        // the form keeps a fixed size.
        pnlCentralLayout.setHorizontalGroup(
                pnlCentralLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCentralLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlMain, GroupLayout.PREFERRED_SIZE, 433, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        pnlCentralLayout.setVerticalGroup(
                pnlCentralLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCentralLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlMain, GroupLayout.PREFERRED_SIZE, 476, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
                );

        pnlCorpo.add(pnlCentral, BorderLayout.NORTH);

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        pack();
    }

    /**
     * contentPane is set by buildContentPane, which the constructor runs before any setVisible, so
     * it is non-null once focus events can arrive.
     */
    private void formWindowGainedFocus(WindowEvent evt) {
        contentPane.repaint();
    }

    /**
     * Puts the cursor in the login field when the window first opens.
     */
    private void formWindowOpened(WindowEvent evt) {
        txtLogin.requestFocus();
    }

    /**
     * sair starts true, so cancelling or closing the frame ends the process with status 0.
     * configurar and a successful login clear it first, so only the window goes away.
     */
    private void formWindowClosed(WindowEvent evt) {
        if (sair) {
            System.exit(0);
        }

    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        configurar();
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        fechar();
    }

    private void btEntrarActionPerformed(ActionEvent evt) {
        logar();
    }

    /**
     * Enter in the password field clicks the Enter button, so keyboard and mouse share the logar
     * path.
     */
    private void txtSenhaKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            btEntrar.doClick();
        }

    }

    /**
     * Same as in the password field: Enter triggers the Enter button.
     */
    private void txtLoginKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            btEntrar.doClick();
        }
    }

    /**
     * Called once per instance, after the first successful connection and the base-record checks.
     * This can happen inside the constructor, before a subclass's own field initializers have run.
     */
    public abstract void aposConectar(Acesso acesso, Connection transacao);

    /**
     * Called for a matched, unexpired, active user after the version check and before the per-user
     * reconnect; transacao still belongs to the setup account here.
     */
    public abstract void aposLogar(Acesso acesso, Connection transacao, int idUsuario, int idPerfil);

    /**
     * When this returns false, logar returns at once and no attempt is counted.
     */
    public abstract boolean permitirLogar();
    // ----------------------------------------------------------------------------------------------------------------------------------
    // VARIÁVEIS GLOBAIS
    private int n_tent = 0; // quantidade de tentativas de login
    private final Propriedades propriedades; // informações de configuração
    /**
     * Keys every system-scoped query and prefixes database account names as id_sistema + "$".
     */
    private final String id_sistema;
    private final Versao versao;
    private final Versao versaoMinima;
    /**
     * May be null; aposConectar then skips the schema update.
     */
    private final ModeloAtualizarEstruturaBdAbstrato atualizadorEstruturaBd;
    /**
     * True means disposing the window exits the JVM; see formWindowClosed.
     */
    private boolean sair = true;
    private final String nomeSistema;
    /**
     * Optional orgao filter for logar; while null, profiles of every orgao of this system can
     * match.
     */
    private String id_orgao;

    // MÉTODOS
    @Override
    protected void eventoF6() {
        // F6 runs the same login as the Enter button.
        logar();
    }

    @Override
    protected void eventoF5() {
        // F5 cancels like the Cancel button; with sair still true, this ends the process.
        fechar();
    }

    @Override
    protected void eventoF12() {
        // F12 reaches configurar even though the Configure button is hidden.
        configurar();
    }

    /**
     * Protected hook run by the constructor after the form is built and titled and before
     * connecting; by default it centers the window.
     */
    protected void aposInstanciar() {
        centralizar();
    }

    /**
     * Maps the lookandfeel property (default "0") to a Swing look and feel: 1 native, 2 Motif, 3
     * Tonic, and 0 or any other number Metal. A look and feel that fails to load is only printed,
     * and the current one stays. It is also called from the configuration callback.
     */
    private void configurarLookAndFeel() {
        // The value is parsed before the try, so only errors while loading the look and feel are
        // caught.
        int lookandfeel = new Integer(propriedades.getProperty("lookandfeel", "0"));
        try {
            switch (lookandfeel) {
                case 0: //belvevik
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    break;
                case 1: //native
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    break;
                case 2: //motif
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                    break;
                case 3: //tonic
                    UIManager.setLookAndFeel("com.digitprop.tonic.TonicLookAndFeel");
                    break;
                default: //belvevik
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The order matters: the look and feel is set before the components are created so they use
     * it, the components exist before buildContentPane moves them, and connecting comes last so
     * error dialogs and setVisible act on a finished window.
     */
    public Login3(String nomeSistema, Propriedades propriedades, String idSistema, Versao versao, Versao versaoMinima,
            ModeloAtualizarEstruturaBdAbstrato atualizadorEstruturaBd) {
        this.propriedades = propriedades;
        this.id_sistema = idSistema;
        this.atualizadorEstruturaBd = atualizadorEstruturaBd;
        this.versaoMinima = versaoMinima;
        this.versao = versao;
        this.nomeSistema = nomeSistema;

        configurarLookAndFeel();
        initComponents();
        // Hidden from the start; configurar stays reachable through F12.
        jButton1.setVisible(false);
        buildContentPane();
        // versao must be non-null here, even though rotinasVersao tolerates a null version.
        setTitle(nomeSistema + " ver. " + versao.getVersao() + " - Login");

        aposInstanciar();

        conectar();
        // Runs whether or not the connection succeeded.
        exibirUltimoUsuario();
    }

    /**
     * Fills the login field from ultimo_usuario when that value is not blank, then selects the
     * text so that typing replaces it. Does nothing when propriedades is null.
     */
    private void exibirUltimoUsuario() {
        if (propriedades != null) {
            String ultimoUsuario = propriedades.getProperty("ultimo_usuario");
            if (ultimoUsuario != null && ultimoUsuario.trim().length() != 0) {
                txtLogin.setText(ultimoUsuario);
            }
            txtLogin.selectAll();
        }
    }

    /**
     * Stores the trimmed login text as typed, since only logar's query copy is upper-cased. A
     * failed save is printed and the login goes on.
     */
    private void salvarUltimoUsuario() {
        if (propriedades != null) {
            try {
                propriedades.setProperty("ultimo_usuario", txtLogin.getText().trim());
                propriedades.salvar();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Two-way check against the VERSAO row for this system. The running build must reach the
     * stored minimum, and a stored minimum below this build's versaoMinima is raised. Example:
     * stored 120 with version 118 shows an alert and exits; stored 110 with versaoMinima 115 calls
     * Funcao.setVersaoMinima with 115 and commits. Skipped when either version object is null.
     */
    private void rotinasVersao() {
        if (versaoMinima != null && versao != null) {
            int versaoMinima_ = 0;
            try {

                String sql = "select MIN_VERSAO from VERSAO where SISTEMA = " + Util.quotarStr(id_sistema);
                ResultSet qry = transacao.createStatement().executeQuery(sql);

                // With no row, versaoMinima_ stays 0, so the raise below runs for any positive
                // versaoMinima.
                if (qry.next()) {
                    versaoMinima_ = qry.getInt(1);
                    if (versaoMinima_ > versao.getIntValue()) {
                        Util.mensagemAlerta("O sistema está desatualizado! Atualize antes de prosseguir.\n"
                                + "Versão mínima suportada: " + Util.mascarar("#.#.##", versaoMinima_ + "") + "\n"
                                + "Versão atual: " + versao.getVersao());
                        // The process exits here with its own status, before any commit.
                        System.exit(109);
                    }
                }
                qry.getStatement().close();
            } catch (Exception e) {
                // Query failures become unchecked. In logar they reach the catch that reports the
                // error, and then the window is closed.
                throw new RuntimeException(e);
            }

            if (versaoMinima_ < versaoMinima.getIntValue()) {
                Funcao.setVersaoMinima(transacao, versaoMinima, id_sistema);
                try {
                    transacao.commit();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * Usable only after the constructor's first conectar call has created acesso.
     */
    public boolean conectado() {
        return acesso.isIniciado();
    }
    // --------------------------------------------------------------------------------------------------------------
    // AGREGADOS
    private JComponent contentPane;
    /**
     * Transaction from acesso.novaTransacao, replaced on every successful connect; the login
     * query, the version check and the admin setup use it.
     */
    private Connection transacao;
    private Acesso acesso;

    /**
     * A failed close is reported and ends the process with its own exit status.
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
     * Closes the transaction, then disposes the window; with sair true, formWindowClosed then
     * exits.
     */
    private void fechar() {
        finalizarTransacao();
        dispose();
    }

    /**
     * One-time setup after the first connection. A schema update error is shown and setup
     * continues; then come the system registration, the admin check and the subclass hook.
     */
    private void aposConectar() {
        if (atualizadorEstruturaBd != null) {
            try {
                atualizadorEstruturaBd.atualizar(acesso);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            }
        }
        verificarCadastroSistema();
        verificarExistenciaAdmin();
        aposConectar(acesso, transacao);
    }

    /**
     * Inserts a SISTEMA row for id_sistema when the count is 0 and commits on acesso.getConexao().
     * Any failure shows the cause and exits.
     */
    private void verificarCadastroSistema() {
        try {
            String sql = "select count(ID_SISTEMA) from SISTEMA where ID_SISTEMA = " + Util.quotarStr(id_sistema);
            Connection c = acesso.getConexao();
            int qtde = acesso.getPrimeiroValorInt(c, sql);
            if (qtde == 0) {
                sql = "insert into SISTEMA (ID_SISTEMA, NOME) values ("
                        + Util.quotarStr(id_sistema) + ", " + Util.quotarStr(nomeSistema) + ")";
                acesso.executarUpdate(c, sql);
                c.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.mensagemErro("Falha ao registrar sistema no banco de dados.\n\nCausa:\n" + ex.getMessage());
            System.exit(455);
        }
    }

    /**
     * Connects with a fixed account name. The password is the senha property passed through
     * Util.decriptografarHex and then Util.criptografar32 with DlgConfigurarSistema.chave; any
     * exception there leaves it empty and the attempt proceeds. The window is shown here only on
     * success, because the failure paths show it themselves.
     */
    private void conectar() {
        String usr, sen;
        usr = "BELVEVIK_2007//6966";

        try {
            sen = Util.criptografar32(Util.decriptografarHex(getPropriedades().getProperty("senha", ""))
                    , DlgConfigurarSistema.chave);
        } catch (Exception e) {
            sen = "";
        }
        conectar(usr, sen, true);

        if (conectado()) {
            setVisible(true);
        }
    }

    /**
     * Reads the connection settings from propriedades, which must be non-null, and connects
     * acesso. A new Acesso is made only the first time and reused on later calls.
     */
    private void conectar(String usr, String sen, boolean comInterface) {
        String drv;
        if (acesso == null) {
            acesso = new Acesso();
        }
        String sgbd = getPropriedades().getProperty("sgbd", "firebirdsql");
        String encode;
        // Only the exact value postgresql selects the PostgreSQL driver and UTF-8. Every other
        // value, including the default, gets the Firebird driver and ISO8859_1.
        if (sgbd.equals("postgresql")) {
            encode = "UTF-8";
            drv =  "org.postgresql.Driver";
        } else {
            encode = "ISO8859_1";
            drv =  "org.firebirdsql.jdbc.FBDriver";
        }

        // Boolean parsing is true only for "true" in any case, so a missing or different flag
        // reads host, bd, caminho and porta as plain text.
        boolean criptografar = new Boolean(getPropriedades().getProperty("flag", "false"));
        String host, cam, port;
        if (criptografar) {
            try {
                host = Util.criptografar32(Util.decriptografarHex(getPropriedades().getProperty("host", "localhost"))
                        , DlgConfigurarSistema.chave);
                cam = Util.criptografar32(Util.decriptografarHex(getPropriedades().getProperty("bd", null))
                        , DlgConfigurarSistema.chave);
                // An empty or missing bd falls back to caminho.
                if (cam == null || cam.trim().length() == 0) {
                    cam = Util.criptografar32(Util.decriptografarHex(getPropriedades().getProperty("caminho", "./belvevik.fdb"))
                            , DlgConfigurarSistema.chave);
                }
                port = Util.criptografar32(Util.decriptografarHex(getPropriedades().getProperty("porta", ""))
                        , DlgConfigurarSistema.chave);
            } catch (Exception ex) {
                // falha na decriptografia: avisa e não conecta
                host = getPropriedades().getProperty("host", "localhost");
                cam = getPropriedades().getProperty("bd", null);
                if (cam == null || cam.trim().length() == 0) {
                    cam = getPropriedades().getProperty("caminho", "./belvevik.fdb");
                }
                port = getPropriedades().getProperty("porta", "");
                sgbd = getPropriedades().getProperty("sgbd", "firebirdsql");

                // Nothing connects on this path: the error is shown, the window is made visible
                // and acesso stays unstarted.
                Util.mensagemErro("Falha ao conectar.\n"
                        + "Entre em contato com o administrador");
                setVisible(true);
                return;
            }

        } else {
            host = getPropriedades().getProperty("host", "localhost");
            cam = getPropriedades().getProperty("bd", null);
            if (cam == null || cam.trim().length() == 0) {
                cam = getPropriedades().getProperty("caminho", "./belvevik.fdb");
            }
            port = getPropriedades().getProperty("porta", "");
        }



        // On failure, a cause text is chosen for the message; on success, a transaction is opened.
        if (!acesso.conectar(drv, host, cam, port, usr, sen, encode, sgbd)) {
            String causa;

            // For Firebird, the driver's last error code picks a Portuguese cause, with 0 meaning
            // incomplete parameters. Other codes and other backends use the driver's own message.
            if (sgbd.equals("firebirdsql")) {
                switch (acesso.getUltimoCodigoErro()) {
                    case 335544344:
                        causa = "O caminho do banco de dados está incorreto ou o servidor não possui permissão para acessá-lo!";
                        break;
                    case 335544472:
                        causa = "Senha ou usuário do banco de dados incorretos!";
                        break;
                    case 335544721:
                        causa = "O host especificado não foi encontrado. Verifique se seu computador está ligado corretamente na rede,\n"
                                + "as configurações de seu firewall e se o servidor está ligado!";
                        break;
                    case 335544379:
                        causa = "A estrutura do banco de dados não é suportada. O banco de dados pode ter sido criado por uma versão mais atual do Firebird (servidor).";
                        break;
                    case 0:
                        causa = "Parâmetros de conexão incompletos. Verifique a configuração do servidor de banco de dados.";
                        break;
                    default:
                        causa = acesso.getUltimaMensagem();
                }
            } else {
                causa = acesso.getUltimaMensagem();
            }

            // Without an interface the failure is thrown rather than shown; logarSgbd catches this
            // exception to learn that the per-user account did not connect.
            if (!comInterface) {
                throw new RuntimeException(acesso.getUltimaMensagem());
            }
            System.out.println(acesso.getUltimaMensagem());
            Util.mensagemErro("Falha ao conectar.\n"
                    + "Entre em contato com o administrador\n\n"
                    + "Causa: '" + causa + "'");
            setVisible(true);
        } else {
            // Each successful connect opens a fresh transaction, but aposConectar runs only the
            // first time, so reconnects from configurar and logarSgbd skip the setup.
            transacao = acesso.novaTransacao();
            if (!aposConectarJaExecutado) {
                aposConectarJaExecutado = true;
                aposConectar();
            }
        }
    }
    /**
     * Guards the one-time setup in conectar.
     */
    private boolean aposConectarJaExecutado = false;

    /**
     * Adds c to the BorderLayout center of pnlExtra. The hide-and-show toggle makes Swing
     * revalidate and repaint the panel, so the new child appears at once.
     */
    public void setExtra(Component c) {
        pnlExtra.add(c);
        pnlExtra.setVisible(false);
        pnlExtra.setVisible(true);
    }

    /**
     * Moves the session to a per-user database account named by the caller. Two transactions are
     * taken before desconectar, and the role statements run on them. If the first reconnect fails,
     * the account is created and then, failing that, altered, each followed by another reconnect.
     * If both fail, the user sees a message and the process exits. An unknown backend throws
     * IllegalArgumentException. c1 and c2 are closed in every case, and close errors are ignored.
     */
    private void logarSgbd(String usuario, String senha) {
        Connection c1 = acesso.novaTransacao();
        Connection c2 = acesso.novaTransacao();
        acesso.desconectar();
        try {
            conectar(usuario, senha, false);
        } catch (Exception ex) {
            if (acesso.getBD().equals("postgresql")) {
                String usuarioSql = Util.quotarNome(usuario);
                String senhaSql = Util.quotarStr(senha);
                String sql = "CREATE ROLE " + usuarioSql + " SUPERUSER NOINHERIT LOGIN PASSWORD " + senhaSql;
                try {
                    c1.createStatement().executeUpdate(sql);
                    c1.commit();
                    conectar(usuario, senha, false);
                } catch (Exception ex_) {
                    ex_.printStackTrace();
                    // The ALTER path also runs when CREATE succeeded but the reconnect after it
                    // still failed.
                    sql = "ALTER ROLE " + usuarioSql + " SUPERUSER NOINHERIT LOGIN PASSWORD " + senhaSql;
                    try {
                        c2.createStatement().executeUpdate(sql);
                        c2.commit();
                        conectar(usuario, senha, false);
                    } catch (Exception ex__) {
                        ex__.printStackTrace();
                        Util.mensagemErro("Há um problema com o usuário digitado. Contacte o administrador do sistema!");
                        System.exit(456);
                    }
                }
            } else if (acesso.getBD().equals("firebirdsql")) {
                try {
                    // Firebird accounts are handled through UsuarioCad with c1, and the alter
                    // fallback uses c2.
                    UsuarioCad.criarUsuarioFirebird(this, acesso, c1, usuario, senha);
                    conectar(usuario, senha, false);
                } catch (Exception ex_) {
                    ex_.printStackTrace();
                    try {
                        UsuarioCad.alterarUsuarioFirebird(this, acesso, false, null, c2, usuario, senha);
                        conectar(usuario, senha, false);
                    } catch (Exception ex__) {
                        ex__.printStackTrace();
                        Util.mensagemErro("Há um problema com o usuário digitado. Contacte o administrador do sistema!");
                        System.exit(456);
                    }
                }
            } else {
                throw new IllegalArgumentException("Banco de dados desconhecido.");
            }
        } finally {
            try {
                c1.close();
            } catch (Exception ex) {
            }
            try {
                c2.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Ensures an ADMIN login exists. For every CONTABIL_ORGAO row it also ensures an administrator
     * profile (ID_PERFIL <= 0) for this system and a USUARIO_SISTEMA link holding the default
     * password, hashed with MD5 when Util.utilizarCriptografia is on. Errors while creating the
     * database account are absorbed by reconectar; any other error shows a message and exits.
     */
    private void verificarExistenciaAdmin() {
        Connection c = transacao;
        try {
            String sql = "select ID_USUARIO from USUARIO where upper(LOGIN) = 'ADMIN'";
            Integer id_usuario = acesso.getPrimeiroValorInt(acesso.getConexao(), sql);
            String senhaBD = "belvevik";
            if (Util.utilizarCriptografia(acesso)) {
                senhaBD = StringMD5.md5(senhaBD); // senha criptografada
            }
            if (id_usuario == null) {
                try {
                    if(acesso.getBD().equals("postgresql")) {
                        // Role named id_sistema + "$ADMIN" matches what logarSgbd builds for login
                        // ADMIN, since logar upper-cases the login before prefixing it.
                        sql = "CREATE ROLE \"" + id_sistema + "$ADMIN\" SUPERUSER NOINHERIT LOGIN PASSWORD 'belvevik'";
                        acesso.executarSQLbd(sql);
                    }
                    else
                        if(acesso.getBD().equals("firebirdsql")) {
                        UsuarioCad.criarUsuarioFirebird(this, acesso, c, id_sistema + "$ADMIN", "belvevik");
                    }
                } catch (Exception ex) {
                    acesso.reconectar();
                    ex.printStackTrace();
                }
                // The row is inserted even when creating the database account failed, then read
                // back to get its generated id.
                sql = "insert into USUARIO (LOGIN, NOME, ADMIN_SISTEMA) values ('ADMIN', 'Administrador', 'S')";
                acesso.executarSQLbd(sql);
                sql = "select ID_USUARIO from USUARIO where upper(LOGIN) = 'ADMIN'";
                id_usuario = acesso.getPrimeiroValorInt(c, sql);
            }
            int count;
            // Iterates orgaos on transacao while the per-orgao lookups use acesso.getConexao().
            sql = "select ID_ORGAO from CONTABIL_ORGAO";

            ResultSet rs = c.createStatement().executeQuery(sql);
            try {
                while (rs.next()) {
                    String id_orgao = rs.getString(1);
                    sql = "select count(ID_PERFIL) from USUARIO_PERFIL where ID_PERFIL <= 0 and ID_SISTEMA = "
                            + Util.quotarStr(id_sistema) + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
                    count = acesso.getPrimeiroValorInt(acesso.getConexao(), sql);
                    if (count == 0) {
                        // The new id is one below the smallest ID_PERFIL in the whole table, or 0
                        // for an empty table. Examples: empty gives coalesce 1 minus 1, which is
                        // 0; a minimum of -2 gives -3.
                        sql = "insert into USUARIO_PERFIL (ID_PERFIL, ID_ORGAO, NOME, ID_SISTEMA)"
                                + " values ((select coalesce(min(ID_PERFIL), 1) - 1 from USUARIO_PERFIL), "
                                + Util.quotarStr(id_orgao) + ", "
                                + "'Administrador', "
                                + Util.quotarStr(id_sistema) + ")";
                        acesso.executarSQLbd(sql);
                    }
                    sql = "select ID_PERFIL from USUARIO_PERFIL where ID_PERFIL <= 0 and ID_SISTEMA = "
                            + Util.quotarStr(id_sistema) + " and ID_ORGAO = " + Util.quotarStr(id_orgao);

                    int id_perfil = acesso.getPrimeiroValorInt(acesso.getConexao(), sql);
                    sql = "select count(ID_USUARIO) from USUARIO_SISTEMA where ID_USUARIO = " + id_usuario + " and ID_PERFIL = " + id_perfil;
                    count = acesso.getPrimeiroValorInt(acesso.getConexao(), sql);
                    if (count == 0) {
                        try {
                            // Tried before each link insert; a failure is reset by reconectar and
                            // the insert still runs.
                            sql = "ALTER TABLE usuario_sistema DROP CONSTRAINT \"usuario_sistema_id_usuario_key\" RESTRICT";
                            acesso.executarSQLbd(sql);
                        } catch (Exception ex) {
                            acesso.reconectar();
                        }
                        sql = "insert into USUARIO_SISTEMA (ID_USUARIO, ID_PERFIL, SENHA) values "
                                + "(" + id_usuario + ", " + id_perfil + ", '" + senhaBD + "')";
                        acesso.executarSQLbd(sql);
                    }
                }
            } finally {
                rs.getStatement().close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.mensagemErro("Falha ao verificar existência de administrador.");
            System.exit(445);
        }
    }

    public void setId_orgao(String id_orgao) {
        this.id_orgao = id_orgao;
    }

    private void logar() {

        if (!permitirLogar()) {
            return;
        }

        StringBuffer sen = new StringBuffer(15); // usado pois password não armazena string
        char[] ca_sen = txtSenha.getPassword();

        // The login is upper-cased for the query, and the per-user database account gets the same
        // upper-cased value.
        String usr = txtLogin.getText().toUpperCase();
        for (int i = 0; i < ca_sen.length; i++) {
            sen.append(ca_sen[i]);
        }
        String senha = sen.toString();
        // With encryption on, the query compares the MD5 of the typed password, while logarSgbd
        // later receives the plain typed text in sen.
        if (Util.utilizarCriptografia(acesso)) {
            senha = StringMD5.md5(sen.toString());
        }
        ResultSet qry = null;
        try {
            try {
                String sql = "SELECT U.NOME, US.ID_PERFIL, U.ID_USUARIO, US.DT_EXPIRA, US.DT_SENHA, U.SENHA_EXPIRA, US.ATIVO FROM USUARIO U\n"
                        + "INNER JOIN USUARIO_SISTEMA US ON US.ID_USUARIO = U.ID_USUARIO\n"
                        + "INNER JOIN USUARIO_PERFIL P ON P.ID_PERFIL = US.ID_PERFIL\n"
                        + " WHERE P.ID_SISTEMA = " + Util.quotarStr(id_sistema)
                        + " AND U.LOGIN = " + Util.quotarStr(usr)
                        + " AND US.SENHA = " + Util.quotarStr(senha);

                // After setId_orgao only profiles of that orgao match; otherwise the first
                // matching row of any orgao is used.
                if (id_orgao != null) {
                    sql += " AND P.ID_ORGAO = " + Util.quotarStr(id_orgao);
                }

                // verifica existencia do usuario
                qry = transacao.createStatement().executeQuery(sql);
                // No match: failures with n_tent at 0, 1 and 2 show an alert and count, and a
                // fourth failure (n_tent 3) exits with status 0.
                if (!qry.next()) {
                    if (n_tent >= 3) {
                        Util.mensagemAlerta("Usuário ou senha inválido. Número de tentativas esgotado.");
                        System.exit(0);
                        return;
                    }
                    Util.mensagemAlerta("Usuário ou senha inválido.");
                    n_tent++;
                    return;
                }
                // Expired when server time reaches DT_EXPIRA. An active user is switched to
                // inactive, and in either case the login stops with the window left open.
                if (qry.getDate("DT_EXPIRA") != null
                        && acesso.getHorarioServidor().getTime() >= qry.getDate("DT_EXPIRA").getTime()) {
                    Util.mensagemAlerta("Seu Login está expirado! Contate o administrador do sistema.");
                    if (qry.getString("ATIVO").equals("S")) {
                        if (atualizarUsuarioLoginSenhaExpirado(qry.getInt("ID_USUARIO"), qry.getInt("ID_PERFIL"))) {
                            System.out.println("User: " + qry.getInt("ID_USUARIO"));
                            return;
                        }
                    }
                    return;
                }

                // Verifica se o usuário deve alterar a senha
                long now = acesso.getHorarioServidor().getTime();
                // A missing DT_SENHA counts as changed now, giving 0 days. Days are whole and
                // truncated. Example: SENHA_EXPIRA 30 with a change 45 days ago gives 45 >= 30 and
                // forces the change dialog. SENHA_EXPIRA 0 turns the check off, and login goes on
                // after the dialog.
                long lastUpdate = qry.getDate("DT_SENHA") == null ? now : qry.getDate("DT_SENHA").getTime();
                int daysBetween = (int) ((now - lastUpdate) / 1000 / 60 / 60 / 24);

                if (qry.getInt("SENHA_EXPIRA") != 0 && daysBetween >= qry.getInt("SENHA_EXPIRA")) {
                    Util.mensagemInformacao("Sua senha expirou! É necessário alterá-la.");
                    UsuarioCad.alterarCadastroUsuario(this, acesso, id_sistema, id_orgao, qry.getInt("ID_USUARIO"), qry.getInt("ID_PERFIL"), true);
                }
                // ATIVO 'N' blocks the login and leaves the window open; any other value proceeds.
                if (qry.getString("ATIVO").equals("N")) {
                    Util.mensagemAlerta("Usuário sem permissão para logar! Por favor entre em contato com o Administrador.");
                    System.out.println("User: " + qry.getInt("ID_USUARIO"));
                } else {
                    try {
                        int id_usuario = qry.getInt("ID_USUARIO"), id_perfil = qry.getInt("ID_PERFIL"); // o commit de rotinasVersao fecha qry no Firebird
                        rotinasVersao();
                        // sair is cleared only after the version check and aposLogar succeed. A
                        // failure before that leaves it true, so fechar in the finally ends the
                        // process; a later failure only closes the window.
                        aposLogar(acesso, transacao, id_usuario, id_perfil);
                        sair = false;
                        salvarUltimoUsuario();
                        logarSgbd(id_sistema + "$" + usr, sen.toString());
                    } catch (Exception ex) {
                        Util.erro("Falha ao logar.", ex);
                    } finally {
                        // Runs on success and failure alike, closing transacao after aposLogar has
                        // used it.
                        fechar();
                    }
                }
            } finally {
                if (qry != null) {
                    qry.getStatement().close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.mensagemErro("Falha ao logar.\n\nCausa:\n" + e.getMessage());
        }
    }

    /**
     * Sets ATIVO to 'N' for the given user and profile and commits on acesso.getConexao(). Returns
     * true with an alert on success, or false with a different alert on SQLException.
     */
    public boolean atualizarUsuarioLoginSenhaExpirado(int id_usuario, int id_perfil) {
        boolean retorno = false;
        acesso.getConexao();
        String sql = "UPDATE USUARIO_SISTEMA\n"
                + "SET ATIVO = 'N'\n"
                + "WHERE ID_USUARIO = " + id_usuario + "\n"
                + "AND ID_PERFIL = " + id_perfil;
        PreparedStatement pstm = acesso.prepareStatement(sql);
        try {
            pstm.execute();
            pstm.close();
            acesso.getConexao().commit();
            retorno = true;
            Util.mensagemAlerta("Usuário inativado, entre em contato com o administrador do sistema!");
        } catch (SQLException ex) {
            Util.mensagemAlerta("Falha ao atualizar status do usuário!. ");
        }
        return retorno;
    }

    /**
     * Clears sair so that disposing the login window does not exit. The callback reapplies the
     * look and feel, disconnects if needed and reconnects through conectar. When connected it
     * shows this window again and restores sair. dispose runs once dlg.setVisible returns.
     */
    private void configurar() {
        sair = false;
        DlgConfigurarSistema dlg = new DlgConfigurarSistema(new Callback() {
            public void acao() {
                Login3.this.configurarLookAndFeel();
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
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        dispose();
    }

    // gérenciamento de janela ......................................................................................................................
    private void buildContentPane() {
        // The new panel is stored in contentPane for the focus repaint and receives the same
        // header and body panels built in initComponents.
        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        setContentPane(contentPane);
        contentPane.add(pnlSuperior, BorderLayout.NORTH);
        contentPane.add(pnlCorpo, BorderLayout.CENTER);
    }

    private class Animacao extends Thread {

        private boolean rodando = true;

        public Animacao() {
            super();
            this.setPriority(MIN_PRIORITY);
        }

        public void run() {
            while (rodando) {
                contentPane.repaint();
                try {
                    sleep(60);
                } catch (InterruptedException e) {
                }
            }
            interrupt();
        }

        public void interrupt() {
            rodando = false;
            super.interrupt();
        }
    }

    @Deprecated
    public void iniciarAnimacao() {
    }

    /**
     * Closes a transaction still open when the object is finalized; errors are printed.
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

    /**
     * conectar reads this without a null check, so connecting needs it non-null even though the
     * last-user helpers accept null.
     */
    public Propriedades getPropriedades() {
        return propriedades;
    }
}
