/*
 * Shows a login window that, while it is being built, connects to a Firebird or PostgreSQL
 * database using stored properties, then checks a typed login and password against the user
 * tables. The first successful connection runs a one-time setup: it updates the schema, registers
 * the system, creates the admin user and profiles, then calls the subclass hook aposConectar.
 * logar validates the credentials, expiry and version, calls the subclass hook aposLogar, and
 * reconnects as a per-system database user. Every step shares the fields acesso and transacao, and
 * the flag sair decides whether closing the window ends the program.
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

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Subclasses supply aposConectar, aposLogar and permitirLogar. Constructing an instance starts
 * everything, so the window is only shown when the first connection succeeds.
 */
public abstract class Login2 extends HotkeyFrame {

    /**
     * Counts failed logins. A failure with n_tent at 0, 1 or 2 only warns and increments it, so
     * the fourth failed attempt in a row finds it at 3 and exits the program.
     */
    private int n_tent = 0;
    /**
     * Transaction taken from acesso after each successful connect. Version checks, admin seeding
     * and the login query all use it, and fechar and finalize close it.
     */
    private Connection transacao;
    private Propriedades propriedades;
    private String id_sistema;
    private Versao versao;
    private Versao versaoMinima;
    private boolean iniciando;
    private ModeloAtualizarEstruturaBdAbstrato atualizadorEstruturaBd;
    private Acesso acesso;
    /**
     * When true, closing the window ends the JVM in formWindowClosed. configurar and a successful
     * logar set it to false so their dispose only closes the frame, and the configuration callback
     * sets it back to true after a working reconnect.
     */
    private boolean sair = true;
    private String nomeSistema;
    /**
     * When set, the login query only accepts profiles of this organ. The value is also passed on
     * to the forced password change.
     */
    private String id_orgao;
    /**
     * Makes aposConectar run only on the first successful connection, because conectar runs again
     * after reconfiguration and during logarSgbd.
     */
    private boolean aposConectarJaExecutado = false;
    /**
     * Passed unchanged to acesso.conectar on every connect. The shorter constructor leaves it
     * null.
     */
    private String[] param;
    
    /**
     * The function keys mirror the buttons: F6 logs in, F5 cancels, and F12 opens configuration.
     */
    @Override
    protected void eventoF6() {
        logar();
    }

    @Override
    protected void eventoF5() {
        fechar();
    }

    /**
     * The Configurar button is hidden in the constructor, so from this window F12 is the only
     * manual way into configurar.
     */
    @Override
    protected void eventoF12() {
        configurar();
    }

    /**
     * Hook run from the constructor after the content pane is built and before connecting. The
     * default centers the frame, and subclasses can override it to place the window another way.
     */
    protected void aposInstanciar() {
        centralizar();
    }

    /**
     * Applies the look and feel selected by the numeric property lookandfeel: 1 is the platform
     * one, 2 is Motif, 3 is a third-party class, and any other number, such as 0 or 5, gives
     * Metal.
     */
    private void configurarLookAndFeel() {
        // The property is parsed outside the try, so a non-numeric value throws
        // NumberFormatException to the caller. Only failures of setLookAndFeel are caught and
        // printed.
        int lookandfeel = new Integer(propriedades.getProperty("lookandfeel", "0")).intValue();
        try {
            switch (lookandfeel) {
                case 1:
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    break;
                case 2:
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                    break;
                case 3:
                    UIManager.setLookAndFeel("com.digitprop.tonic.TonicLookAndFeel");
                    break;
                default:
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the full constructor with no extra connection parameters.
     */
    public Login2(String nomeSistema, Propriedades propriedades, String idSistema, Versao versao, Versao versaoMinima, ModeloAtualizarEstruturaBdAbstrato atualizadorEstruturaBd) {
        this(nomeSistema, propriedades, idSistema, versao, versaoMinima, atualizadorEstruturaBd, null);
    }
    
    /**
     * The order matters: fields come first because configurarLookAndFeel and conectar read them,
     * the look and feel is set before components are created, and buildContentPane must follow
     * initComponents because it moves the panels. versao must be non-null because the title reads
     * it.
     */
    public Login2(String nomeSistema, Propriedades propriedades, String idSistema, Versao versao, Versao versaoMinima, ModeloAtualizarEstruturaBdAbstrato atualizadorEstruturaBd, String[] param) {
        iniciando = true;
        this.propriedades = propriedades;
        this.id_sistema = idSistema;
        this.atualizadorEstruturaBd = atualizadorEstruturaBd;
        this.versaoMinima = versaoMinima;
        this.versao = versao;
        this.nomeSistema = nomeSistema;
        this.param = param;
        configurarLookAndFeel();
        initComponents();
        // Hides the Configurar button; configuration stays reachable through F12 or a failed
        // connection.
        jButton1.setVisible(false);
        buildContentPane();
        setTitle(nomeSistema + " ver. " + versao.getVersao() + " - Login");
        aposInstanciar();
        // On failure this may open the configuration dialog and dispose this frame before the
        // constructor returns.
        conectar();
        exibirUltimoUsuario();
        iniciando = false;
    }

    /**
     * Puts the stored ultimo_usuario into the login field unless it is blank. The text is then
     * selected so typing replaces it.
     */
    private void exibirUltimoUsuario() {
        if (this.propriedades != null) {
            String ultimoUsuario = this.propriedades.getProperty("ultimo_usuario");
            if (ultimoUsuario != null && ultimoUsuario.trim().length() != 0) {
                txtLogin.setText(ultimoUsuario);
            }
            txtLogin.selectAll();
        }
    }

    /**
     * Saves the trimmed login text, not the uppercased form used in the query. IO errors are only
     * printed and do not stop the login.
     */
    private void salvarUltimoUsuario() {
        if (this.propriedades != null) {
            try {
                this.propriedades.setProperty("ultimo_usuario", txtLogin.getText().trim());
                propriedades.salvar();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Skipped when either version is null. If the database's MIN_VERSAO for this system is above
     * the running version, the user is warned and the program exits with 109. Otherwise the stored
     * minimum is raised to this build's versaoMinima when it is lower. For example, stored 5,
     * running 7 and versaoMinima 6 continues and writes 6. With no VERSAO row the stored value
     * counts as 0, so any positive versaoMinima is written.
     */
    private void rotinasVersao() {
        if (versaoMinima != null && versao != null) {
            int versaoMinimaBanco = 0;
            try {
                String sql = "select MIN_VERSAO from VERSAO \n" + "where SISTEMA = " + Util.quotarStr(id_sistema);
                ResultSet qry = this.transacao.createStatement().executeQuery(sql);
                if (qry.next()) {
                    versaoMinimaBanco = qry.getInt(1);
                    if(versaoMinimaBanco > versao.getIntValue()){ //se a versao minima exigida pelo banco for maior que a versao atual, deve-se atualizar o sistema.
                        Util.mensagemAlerta("O sistema está desatualizado! Atualize antes de prosseguir.\nVersão mínima suportada: " + Util.mascarar("#.#.##", versaoMinimaBanco+"") + "\nVersão atual: " + versao.getVersao());
                        System.exit(109);
                    }
                }
                // Closes the statement that was created only for this query.
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (versaoMinimaBanco < this.versaoMinima.getIntValue()) {
                Funcao.setVersaoMinima(this.transacao, this.versaoMinima, this.id_sistema);
                try {
                    this.transacao.commit();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * acesso must already exist, which conectar ensures on its first call.
     */
    public boolean conectado() {
        return acesso.isIniciado();
    }

    /**
     * Closes only the transaction and leaves acesso connected. A close failure shows the cause and
     * exits with 110.
     */
    private void finalizarTransacao() {
        if (this.transacao != null) {
            try {
                this.transacao.close();
            } catch (SQLException ex) {
                Util.mensagemErro("Falha ao finalizar transação.\n\nCausa: '" + ex.getMessage() + "'");
                System.exit(110);
            }
        }
    }

    /**
     * dispose fires windowClosed, so this ends the program while sair is true (Cancel) and only
     * closes the frame after a successful login.
     */
    private void fechar() {
        finalizarTransacao();
        dispose();
    }

    /**
     * The structure updater runs first, so the system, admin and subclass steps query the updated
     * schema. Its errors are shown in a dialog and the remaining steps still run.
     */
    private void aposConectar() {
        if (this.atualizadorEstruturaBd != null) {
            try {
                this.atualizadorEstruturaBd.atualizar(acesso);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            }
        }
        verificarCadastroSistema();
        verificarExistenciaAdmin();
        aposConectar(acesso, transacao);
    }

    /**
     * Inserts the SISTEMA row for id_sistema when none exists and commits on acesso's connection.
     * Any failure is reported and the program exits with 455.
     */
    private void verificarCadastroSistema() {
        try {
            String sql = "select count(ID_SISTEMA) from SISTEMA where ID_SISTEMA = " + Util.quotarStr(id_sistema);
            Connection c = acesso.getConexao();
            int qtde = acesso.getPrimeiroValorInt(c, sql);
            if (qtde == 0) {
                sql = "insert into SISTEMA (ID_SISTEMA, NOME) values (" + Util.quotarStr(id_sistema) + ", " + Util.quotarStr(nomeSistema) + ")";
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
     * First connection of the window. The stored password property is decrypted from hex and
     * re-encrypted with DlgConfigurarSistema.chave, and any error in that turns it into an empty
     * string. The frame becomes visible only when the connection is up.
     */
    private void conectar() {
        // The first connection always uses this fixed database user; logarSgbd later reconnects
        // with the user's own database name.
        final String usr = "BELVEVIK_2007//6966";
        String sen;
        try {
            sen = Util.criptografar32(Util.decriptografarHex(getPropriedades().getProperty("senha", "")), DlgConfigurarSistema.chave);
        } catch (Exception e) {
            sen = "";
        }
        conectar(usr, sen, true);

        if (conectado()) {
            setVisible(true);
        }
    }

    /**
     * Builds the connection settings from the properties. postgresql selects the PostgreSQL driver
     * with UTF-8, and any other sgbd value uses the Firebird driver with ISO8859_1. When
     * comInterface is false, a failure is thrown instead of shown, which logarSgbd relies on.
     */
    private void conectar(final String usr, final String sen, boolean comInterface) {
        // acesso is created once and reused, so reconnects keep the same object that subclasses
        // and dialogs received.
        if (acesso == null) {
            acesso = new Acesso();
        }
        String host;
        String cam;
        String port;
        String sgbd = getPropriedades().getProperty("sgbd", "firebirdsql");
        final String encode;
        final String drv;
        if (sgbd.equals("postgresql")) {
            encode = "UTF-8";
            drv = "org.postgresql.Driver";
        } else {
            encode = "ISO8859_1";
            drv = "org.firebirdsql.jdbc.FBDriver";
        }
        // Boolean parsing accepts "true" in any case; any other value, including the default,
        // reads host, bd and porta as plain text.
        boolean criptografar = new Boolean(getPropriedades().getProperty("flag", "false")).booleanValue();
        if (criptografar) {
            try {
                host = Util.criptografar32(Util.decriptografarHex(getPropriedades().getProperty("host", "localhost")), DlgConfigurarSistema.chave);
                cam = Util.criptografar32(Util.decriptografarHex(getPropriedades().getProperty("bd", null)), DlgConfigurarSistema.chave);
                // A blank or missing bd value falls back to the caminho property or its default
                // path.
                if (cam == null || cam.trim().length() == 0) {
                    cam = getPropriedades().getProperty("caminho", "./belvevik.fdb");
                }
                port = Util.criptografar32(Util.decriptografarHex(getPropriedades().getProperty("porta", "")), DlgConfigurarSistema.chave);
            } catch (Exception ex) {
                host = getPropriedades().getProperty("host", "localhost");
                String camPadrao = getPropriedades().getProperty("bd", null);
                if (camPadrao == null || camPadrao.trim().length() == 0) {
                    camPadrao = getPropriedades().getProperty("caminho", "./belvevik.fdb");
                }
                port = getPropriedades().getProperty("porta", "");
                configurar();
                setVisible(false);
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
        if (!acesso.conectar(drv, host, cam, port, usr, sen, encode, sgbd, this.param)) {
            String causa;
            // Only Firebird error codes get specific Portuguese causes; unknown codes and every
            // PostgreSQL failure use the driver's last message.
            if (sgbd.equals("firebirdsql")) {
                switch (acesso.getUltimoCodigoErro()) {
                    case 0:
                        causa = "Parâmetros de conexão incompletos. Verifique a configuração do servidor de banco de dados."; //Caso a lib verifique antes se faltam parâmetros
                        break;
                    case 335544344:
                        causa = "O caminho do banco de dados está incorreto ou o servidor não possui permissão para acessá-lo!"; //The database cannot be found. Check that the database name and any server alias are correct.
                        break;
                    case 335544379:
                        causa = "A estrutura do banco de dados não é suportada. O banco de dados pode ter sido criado por uma versão mais atual do Firebird (servidor).";
                        break;
                    case 335544472:
                        causa = "Senha ou usuário do banco de dados incorretos!";
                        break;
                    case 335544721:
                        causa = "O host especificado não foi encontrado. Verifique se seu computador está ligado corretamente na rede,\nas configurações de seu firewall e se o servidor está ligado!";
                        break;
                    default:
                        causa = acesso.getUltimaMensagem();
                }
            } else {
                causa = acesso.getUltimaMensagem();
            }
            if (!comInterface) { //Se não estiver sendo iniciado exibindo jdialog
                throw new RuntimeException(acesso.getUltimaMensagem());
            }
            // The raw driver message is printed even when a translated cause is shown to the user.
            System.out.println(acesso.getUltimaMensagem());
            Util.mensagemErro("Falha ao conectar.\n\nCausa: '" + causa + "'");
            // After a failed connect the user lands in configuration, whose callback calls
            // conectar again.
            configurar();
        } else {
            // Each successful connect stores a new transaction from the current connection, so
            // code after a reconnect uses the new session.
            transacao = acesso.novaTransacao();
            if (!this.aposConectarJaExecutado) {
                this.aposConectarJaExecutado = true;
                aposConectar();
            }
        }
    }

    /**
     * Adds the component to pnlExtra's BorderLayout with no constraint, which places it in the
     * center. Hiding and showing the panel again makes it relayout and repaint with the new child.
     */
    public void setExtra(Component c) {
        pnlExtra.add(c);
        pnlExtra.setVisible(false);
        pnlExtra.setVisible(true);
    }

    /**
     * Reconnects acesso as the given database user, for example "SYS$JOAO" for system SYS and
     * login JOAO. If that connect throws, the user is created and then, failing that, altered to
     * the given password before retrying. c1 and c2 are obtained before desconectar, while the
     * earlier session is still open, and are used for those create and alter attempts.
     */
    private void logarSgbd(String usuario, String senha) {
        Connection c1 = acesso.novaTransacao();
        Connection c2 = acesso.novaTransacao();
        acesso.desconectar();
        try {
            // comInterface false makes a connection failure throw, which is what sends control to
            // the create or alter branch.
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
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    // The create failed, possibly because the role already exists, so the second
                    // connection resets its password and login rights and the connect is tried
                    // once more.
                    sql = "ALTER ROLE " + usuarioSql + " SUPERUSER NOINHERIT LOGIN PASSWORD " + senhaSql;
                    try {
                        c2.createStatement().executeUpdate(sql);
                        c2.commit();
                        conectar(usuario, senha, false);
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                        Util.mensagemErro("Há um problema com o usuário digitado. Contacte o administrador do sistema!");
                        // When both create and alter paths fail, the program ends with 456.
                        System.exit(456);
                    }
                }
            } else if (acesso.getBD().equals("firebirdsql")) {
                try {
                    UsuarioCad.criarUsuarioFirebird(Login2.this, acesso, c1, usuario, senha);
                    conectar(usuario, senha, false);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    
                    try {
                        UsuarioCad.alterarUsuarioFirebird(Login2.this, acesso, false, null, c2, usuario, senha);
                        conectar(usuario, senha, false);
                    } catch (Exception ex3) {
                        ex3.printStackTrace(); 
                        Util.mensagemErro("Há um problema com o usuário digitado. Contacte o administrador do sistema!");
                        System.exit(456);
                    }
                }
            } else {
                // Only postgresql and firebirdsql are handled; any other database type ends the
                // login with this exception.
                throw new IllegalArgumentException("Banco de dados desconhecido.");
            }
        } finally {
            // Both helper connections are closed whether or not the reconnect worked, and close
            // errors are ignored.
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
     * Seeds administration data. If no ADMIN row exists in USUARIO, it tries to create a database
     * login "<id_sistema>$ADMIN", inserts the row and reads back its id. Then, for every organ in
     * CONTABIL_ORGAO, it makes sure there is an admin profile with ID_PERFIL <= 0 for this system
     * and that ADMIN is linked to it with the default password. Any failure exits with 445.
     */
    private void verificarExistenciaAdmin() {
        Connection c = this.transacao;
        try {
            String sql = "select ID_USUARIO from USUARIO where upper(LOGIN) = 'ADMIN'";
            Integer id_usuario = acesso.getPrimeiroValorInt(acesso.getConexao(), sql);
            if (id_usuario == null) { //Se é a primeira vez em que é inicializado o sistema.
                try {
                    if (acesso.getBD().equals("postgresql")) {
                        sql = "CREATE ROLE \"" + this.id_sistema + "$ADMIN\" SUPERUSER NOINHERIT LOGIN PASSWORD 'belvevik'";
                        acesso.executarSQLbd(sql);
                    } else if (acesso.getBD().equals("firebirdsql")) {
                        UsuarioCad.criarUsuarioFirebird(Login2.this, acesso, c, this.id_sistema + "$ADMIN", "belvevik");
                    }
                } catch (Exception ex) { //Se o usuário logado não tiver permissão para criar usuários ignora a criação do login.
                    // Creating the database login can fail for lack of rights; acesso reconnects
                    // so the following inserts do not run on the failed session.
                    acesso.reconectar();
                    ex.printStackTrace();
                }
                sql = "insert into USUARIO (LOGIN, NOME, ADMIN_SISTEMA) values ('ADMIN', 'Administrador', 'S')";
                acesso.executarSQLbd(sql);
                sql = "select ID_USUARIO from USUARIO where upper(LOGIN) = 'ADMIN'";
                id_usuario = acesso.getPrimeiroValorInt(c, sql);
            }
            sql = "select ID_ORGAO from CONTABIL_ORGAO";
            ResultSet rs = c.createStatement().executeQuery(sql);
            try {
                while (rs.next()) {
                    String id_orgao = rs.getString(1);
                    sql = "select count(ID_PERFIL) from USUARIO_PERFIL where ID_PERFIL <= 0 and ID_SISTEMA = " + Util.quotarStr(this.id_sistema) + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
                    int count = acesso.getPrimeiroValorInt(acesso.getConexao(), sql);
                    if (count == 0) { //Se não há um perfil de administrador, insere o mesmo.
                        // The new profile id is one below the smallest existing ID_PERFIL. An
                        // empty table gives coalesce(null,1)-1 = 0, and a smallest id of -2 gives
                        // -3, so admin profiles stay at or below zero as the later selects expect.
                        sql = "insert into USUARIO_PERFIL (ID_PERFIL, ID_ORGAO, NOME, ID_SISTEMA) values ((select coalesce(min(ID_PERFIL), 1) - 1 from USUARIO_PERFIL), " + Util.quotarStr(id_orgao) + ", 'Administrador', " + Util.quotarStr(this.id_sistema) + ")";
                        acesso.executarSQLbd(sql);
                    }
                    sql = "select ID_PERFIL from USUARIO_PERFIL where ID_PERFIL <= 0 and ID_SISTEMA = " + Util.quotarStr(this.id_sistema) + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
                    int id_perfil = acesso.getPrimeiroValorInt(acesso.getConexao(), sql);
                    sql = "select count(ID_USUARIO) from USUARIO_SISTEMA where ID_USUARIO = " + id_usuario + " and ID_PERFIL = " + id_perfil;
                    count = acesso.getPrimeiroValorInt(acesso.getConexao(), sql);
                    if (count == 0) {
                        try {
                            // This constraint drop is attempted before every new admin link. When
                            // the statement fails it is ignored and acesso reconnects, so the
                            // insert still runs.
                            sql = "ALTER TABLE usuario_sistema DROP CONSTRAINT \"usuario_sistema_id_usuario_key\" RESTRICT";
                            acesso.executarSQLbd(sql);
                        } catch (Exception ex) {
                            acesso.reconectar();
                        }
                        String senha = "belvevik";
                        // The default password is stored as MD5 only when
                        // Util.utilizarCriptografia is true, matching how logar hashes the typed
                        // password before comparing.
                        if(Util.utilizarCriptografia(acesso)){
                            senha = StringMD5.md5(senha);
                        }
                        
                        sql = "insert into USUARIO_SISTEMA (ID_USUARIO, ID_PERFIL, SENHA) values (" + id_usuario + ", " + id_perfil + ", '" + senha + "')";//senha padrão: belvevik
                        acesso.executarSQLbd(sql);
                    }
                }
            } finally {
                // Closes the organ query even when a per-organ step throws.
                rs.getStatement().close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.mensagemErro("Falha ao verificar existência de administrador.");
            System.exit(445);
        }
    }

    /**
     * Must be set before logar for the organ filter to apply; null accepts a matching profile in
     * any organ.
     */
    public void setId_orgao(String id_orgao) {
        this.id_orgao = id_orgao;
    }

    /**
     * Runs only if permitirLogar agrees. The typed password is hashed when encryption is enabled,
     * the attempt is logged with Util.inserirLogUsuario before it is checked, and a single joined
     * query must return a row for this system, login and password. The row then goes through
     * expiry, password-age and active checks before the post-login steps.
     */
    private void logar() {
        if (!permitirLogar()) {
            return;
        }
        // 15 is only the initial capacity; longer passwords simply grow the buffer.
        StringBuffer sen = new StringBuffer(15);
        char[] ca_sen;
        String usr;
        ca_sen = txtSenha.getPassword();
        // The login is uppercased, so only rows whose LOGIN is stored in upper case can match, as
        // the seeded ADMIN row is.
        usr = txtLogin.getText().toUpperCase();

        for (int i = 0; i < ca_sen.length; i++) {
            sen.append(ca_sen[i]);
        }
        String senha = sen.toString();
        if (Util.utilizarCriptografia(acesso)) {
            senha = StringMD5.md5(sen.toString());
        }

        ResultSet qry = null;
        try {
            // Logging happens before validation, so failed and expired attempts are recorded too.
            Util.inserirLogUsuario(acesso, "LOGIN", usr, this.id_sistema);
            try {
                String sql = "SELECT U.NOME, US.ID_PERFIL, U.ID_USUARIO, US.DT_EXPIRA, US.DT_SENHA, U.SENHA_EXPIRA, US.ATIVO FROM USUARIO U\n"
                        + "INNER JOIN USUARIO_SISTEMA US ON US.ID_USUARIO = U.ID_USUARIO\n"
                        + "INNER JOIN USUARIO_PERFIL P ON P.ID_PERFIL = US.ID_PERFIL\n"
                        + " WHERE P.ID_SISTEMA = " + Util.quotarStr(id_sistema) + " AND U.LOGIN = " + Util.quotarStr(usr) + " AND US.SENHA = " + Util.quotarStr(senha);
                if (this.id_orgao != null) {
                    sql += " AND P.ID_ORGAO = " + Util.quotarStr(this.id_orgao);
                }
                qry = this.transacao.createStatement().executeQuery(sql);
                if (!qry.next()) {
                    // With n_tent already at 3, this failure is the fourth in a row and the
                    // program exits with status 0.
                    if (n_tent >= 3) {
                        Util.mensagemAlerta("Usuário ou senha inválido. Número de tentativas esgotado.");
                        System.exit(0);
                    } else {
                        Util.mensagemAlerta("Usuário ou senha inválido.");
                        n_tent++;
                    }
                } else {
                    // An account whose DT_EXPIRA is at or before the server time is refused. If it
                    // is still marked ATIVO 'S' it is also deactivated. The window stays open
                    // either way.
                    if (qry.getDate("DT_EXPIRA") != null && acesso.getHorarioServidor().getTime() >= qry.getDate("DT_EXPIRA").getTime()) {
                        Util.mensagemAlerta("Seu Login está expirado! Contate o administrador do sistema.");
                        if (qry.getString("ATIVO").equals("S") && atualizarUsuarioLoginSenhaExpirado(qry.getInt("ID_USUARIO"), qry.getInt("ID_PERFIL"))) {
                            System.out.println("User: " + qry.getInt("ID_USUARIO"));
                        }

                    } else {
                        // Password age is counted in whole days on the server clock, with a
                        // missing DT_SENHA counting as 0 days. For example, 45.7 days since the
                        // change with SENHA_EXPIRA 30 gives 45 >= 30 and forces a change, while
                        // SENHA_EXPIRA 0 turns the check off.
                        long now = acesso.getHorarioServidor().getTime();
                        long lastUpdate = (qry.getDate("DT_SENHA") == null ? now : qry.getDate("DT_SENHA").getTime());
                        int daysBetween = (int) ((now - lastUpdate) / (1000 * 60 * 60 * 24));
                        if (qry.getInt("SENHA_EXPIRA") != 0 && daysBetween >= qry.getInt("SENHA_EXPIRA")) {
                            Util.mensagemInformacao("Sua senha expirou! É necessário alterá-la.");
                            UsuarioCad.alterarCadastroUsuario(Login2.this, acesso, this.id_sistema, id_orgao, qry.getInt("ID_USUARIO"), qry.getInt("ID_PERFIL"), true);
                        }
                        // Any ATIVO value other than "N" lets the login go on.
                        if (!qry.getString("ATIVO").equals("N")) {
                            try {
                                int id_usuario = qry.getInt("ID_USUARIO"), id_perfil = qry.getInt("ID_PERFIL"); // o commit de rotinasVersao fecha qry no Firebird
                                // The sequence is: version check, subclass hook, clear sair, save
                                // the last user, then reconnect as the per-system database user.
                                // If anything throws before sair is cleared, the fechar in finally
                                // ends the program.
                                rotinasVersao();
                                aposLogar(acesso, transacao, id_usuario, id_perfil);
                                this.sair = false;
                                salvarUltimoUsuario();
                                // The database password is the plain typed text, not the MD5 form
                                // compared in the query, and the database user name is
                                // "<id_sistema>$<LOGIN>".
                                logarSgbd(this.id_sistema + "$" + usr, sen.toString());
                            } catch (Exception ex) {
                                Util.erro("Falha ao logar.", ex);
                            } finally {
                                // Runs after both success and failure, closing the transaction and
                                // disposing the window.
                                fechar();
                            }
                        } else {
                            Util.mensagemAlerta("Usuário sem permissão para logar! Por favor entre em contato com o Administrador.");
                            System.out.println("User: " + qry.getInt("ID_USUARIO"));
                        }
                    }
                }
            } finally {
                // qry stays null when the query itself fails, so the statement is closed only when
                // it was created.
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
     * Sets ATIVO to 'N' for this user and profile pair and commits on acesso's connection. It
     * alerts and returns true on success; an SQLException only shows an alert and returns false.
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
     * Called once, on the first successful connection, after structure update, system registration
     * and admin seeding, with the shared acesso and the current transaction.
     */
    public abstract void aposConectar(Acesso acesso, Connection transacao);

    /**
     * Executado depois de logado, em alguns casos necessita-se entrar em outra dialog.
     * Pode-se executar a dialog e no final do modal fechar o Login2.
     */
    public abstract void aposLogar(Acesso acesso, Connection transacao, int id_usuario, int id_perfil);

    /**
     * Executado antes da validação do login e senha.
     * Caso retorne verdadeiro, o processo procede, caso contrário será abortado.
     */
    public abstract boolean permitirLogar();

    @Deprecated
    public void iniciarAnimacao() {
    }

    private class Animacao extends Thread{
        private boolean rodando = true;

        public Animacao() {
            setPriority(MIN_PRIORITY);
        }
        
        @Override
        public void run() {
            while(rodando){
                contentPane.repaint();
                try {
                    sleep(60);
                } catch (InterruptedException ex) {
                }
            }
            interrupt();
        }
        
        @Override
        public void interrupt() {
            rodando = false;
            super.interrupt();
        }
    }
    
    /** Inicializa os componentes do formulário. */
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
        jSeparator2 = new JSeparator();
        pnlExtra = new JPanel();

        // DISPOSE_ON_CLOSE makes closing the window fire windowClosed, where sair decides whether
        // the program ends.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        // Regaining focus repaints the custom content pane created in buildContentPane.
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

        // Icons are loaded from the classpath; a missing resource makes getResource return null,
        // and building the ImageIcon then fails.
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
                .addPreferredGap(LayoutStyle.RELATED, 174, Short.MAX_VALUE)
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
                    .add(2, lblIcone, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // The panels are added to the default content pane here and moved later by
        // buildContentPane.
        getContentPane().add(pnlSuperior, BorderLayout.NORTH);

        pnlCorpo.setBackground(new Color(250, 250, 250));
        pnlCorpo.setOpaque(false);

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        jLabel3.setFont(new Font("Dialog", 1, 11));
        jLabel3.setText("Login:");

        txtSenha.setFont(new Font("Dialog", 1, 11));
        txtSenha.setPreferredSize(new Dimension(4, 21));
        // Enter in either the password or the login field clicks the OK button, which calls logar.
        txtSenha.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtSenhaKeyPressed(evt);
            }
        });

        txtLogin.setFont(new Font("Dialog", 1, 11));
        txtLogin.setPreferredSize(new Dimension(4, 21));
        txtLogin.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtLoginKeyPressed(evt);
            }
        });

        jLabel4.setFont(new Font("Dialog", 1, 11));
        jLabel4.setText("Senha:");

        jPanel2.setBackground(new Color(255, 255, 255));

        jButton2.setBackground(new Color(250, 250, 250));
        jButton2.setFont(new Font("Dialog", 0, 11));
        jButton2.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/action_check.png")));
        jButton2.setMnemonic('O');
        jButton2.setText("F6 - Ok");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setBackground(new Color(250, 250, 250));
        jButton3.setFont(new Font("Dialog", 0, 11));
        jButton3.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/action_delete.png")));
        jButton3.setMnemonic('C');
        jButton3.setText("F5 - Cancelar");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        // This is the Configurar button, hidden right after construction.
        jButton1.setBackground(new Color(250, 250, 250));
        jButton1.setFont(new Font("Dialog", 0, 11));
        jButton1.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/configurar.png")));
        jButton1.setText("Configurar");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jSeparator2.setBackground(new Color(239, 243, 231));
        jSeparator2.setForeground(new Color(183, 206, 228));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jButton1)
                .addPreferredGap(LayoutStyle.RELATED, 43, Short.MAX_VALUE)
                .add(jButton3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButton2)
                .addContainerGap())
            .add(jSeparator2, GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(2, jPanel2Layout.createSequentialGroup()
                .add(jSeparator2, GroupLayout.DEFAULT_SIZE, 8, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jButton1)
                    .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jButton2)
                        .add(jButton3)))
                .addContainerGap())
        );

        pnlExtra.setOpaque(false);
        pnlExtra.setLayout(new BorderLayout());

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(2, jSeparator1, GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel3)
                    .add(txtLogin, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel4)
                    .add(txtSenha, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .add(2, jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(pnlExtra, GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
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
                .add(pnlExtra, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // pack sizes the frame from the preferred sizes of the layouts above.
        pack();
    }

    private void formWindowGainedFocus(WindowEvent evt) {
        contentPane.repaint();
    }

    /**
     * Focuses the login field when the window opens, so the preselected last user can be typed
     * over.
     */
    private void formWindowOpened(WindowEvent evt) {
        this.txtLogin.requestFocus();
    }

    /**
     * Reached through every dispose, including those in fechar and configurar, so sair must be set
     * correctly before each dispose.
     */
    private void formWindowClosed(WindowEvent evt) {
        if (sair) {
            System.exit(0); // Finaliza o programa
        }
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        configurar();
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        fechar();
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        logar();
    }

    /**
     * Enter reuses the button click so keyboard and mouse go through the same logar path.
     */
    private void txtSenhaKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jButton2.doClick();
        }
    }

    private void txtLoginKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jButton2.doClick();
        }
    }

    /**
     * Sets sair to false so the dispose at the end does not exit the program, then shows the
     * configuration dialog. Its callback reapplies the look and feel, disconnects if connected,
     * and calls conectar, which shows the frame again when the connection works. It also restores
     * sair so that a later close exits normally.
     */
    private void configurar() {
        sair = false;
        DlgConfigurarSistema dlg = new DlgConfigurarSistema(new Callback() {
            @Override
            public void acao() {
                configurarLookAndFeel();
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
        // Runs after dlg.setVisible returns, hiding this frame while configuration is in progress.
        dispose();
    }

    /**
     * Swaps in a new JPanel as the content pane and moves the two panels into it; it must run
     * after initComponents because it reuses those panels.
     */
    private void buildContentPane() {
        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        setContentPane(contentPane);
        contentPane.add(pnlSuperior, BorderLayout.NORTH);
        contentPane.add(pnlCorpo, BorderLayout.CENTER);
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButton1;
    /**
     * OK button; the Enter key handlers click it to start logar.
     */
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lblIcone;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JPanel pnlExtra;
    private javax.swing.JPanel pnlSuperior;
    private javax.swing.JPasswordField txtSenha;
    private javax.swing.JTextField txtLogin;
    // End of variables declaration
    private JComponent contentPane;

    /**
     * Closes the transaction if it is still open when the frame is garbage collected, and only
     * prints errors.
     */
    @Override
    protected void finalize() throws Throwable {
        if (this.transacao != null && !this.transacao.isClosed()) {
            try {
                this.transacao.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.finalize();
    }

    /**
     * conectar and the configuration dialog both read and write the connection settings through
     * this same object.
     */
    public Propriedades getPropriedades() {
        return propriedades;
    }
}
