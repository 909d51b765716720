/*
 * Panel that edits a user. The column-named fields in pnlCentro belong to the USUARIO row handled
 * by ModeloCadastro, while password, active flag and login expiry go to USUARIO_SISTEMA and to a
 * database login account from the aposInserir and aposAlterar hooks. With a key the constructor
 * loads the existing user and records its current login, and a different login at save time counts
 * as a rename; the insertion constructor passes a null key. salvar only validates, and
 * salvarSistema commits the USUARIO_SISTEMA row before touching the account. The account is a
 * PostgreSQL role or a Firebird user named id_sistema$LOGIN, and the Firebird user is written as
 * SYSDBA.
 */
package belvevik.usuario.v2;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.StringMD5;
import componente.Util;

import belvevik.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.firebirdsql.management.FBUser;
import org.firebirdsql.management.FBUserManager;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Painel para cadastro de usuários: dados de USUARIO e, para este sistema,
 * senha, situação e expiração em USUARIO_SISTEMA, com a conta do usuário
 * no banco de dados (&lt;ID_SISTEMA&gt;$&lt;LOGIN&gt;).
 */
public class UsuarioCad extends ModeloCadastro
{

	private Acesso acesso;
	private Callback callback;
	private DlgUsuario principal;
	/**
	 * Set only by alterarCadastroUsuario, so that fechar can dispose that dialog.
	 */
	private JDialog janela;
	/**
	 * loginAnterior stays null on insertion. When editing, it holds the login loaded from the
	 * database.
	 */
	private String id_sistema, loginAnterior;
	private InterfaceDadosExtra interfaceDadosExtra;
	/**
	 * Taken from the key when editing. On insertion it is looked up by login in aposInserir before
	 * USUARIO_SISTEMA is written.
	 */
	private int id_usuario;
	/**
	 * exigirSenha makes an empty password invalid and is cleared only after salvarSistema
	 * succeeds; alterarCadastroUsuario checks it after its dialog closes.
	 */
	private boolean exigirSenha;
	/**
	 * Tells the save button whether salvarSistema ran to the end.
	 */
	private boolean sistemaSalvo;
	private JButton btnCancelar;
	private JButton btnSalvar;
	private JCheckBox chkAtivo;
	private JComboBox cmbAdmin;
	private JPanel pnlCentro;
	private EddyFormattedTextField txtDtExpira;
	private JTextField txtLogin;
	private JTextField txtNome;
	private JPasswordField txtSenha;
	private JTextField txtSenhaExpira;

	/**
	 * Construtor para alteração
	 */
	public UsuarioCad(DlgUsuario princ, Callback callback, Acesso acesso, String[] chave, String id_sistema,
			String usuarioLogado, InterfaceDadosExtra interfaceDadosExtra, String id_orgao, int id_perfil_logado)
	{
		// Binds the form to table USUARIO, with key column ID_USUARIO and the given key values.
		super(acesso, "USUARIO", new String[]
		{
			"ID_USUARIO"
		}, chave);
		this.acesso = acesso;
		this.callback = callback;
		this.principal = princ;
		this.id_sistema = id_sistema;
		this.interfaceDadosExtra = interfaceDadosExtra;
		// The components must exist before setRoot and before fields are cleared or filled. Only
		// pnlCentro, which holds the column-named fields, is given as the root.
		initComponents();
		setRoot(pnlCentro);

		if (isInsercao())
		{
			Util.limparCampos(pnlCentro);
			// New users default to Não (N) as administrator and to active.
			cmbAdmin.setSelectedIndex(1);
			chkAtivo.setSelected(true);
		} else
		{
			// The key value must be a numeric ID_USUARIO.
			id_usuario = Integer.parseInt(chave[0]);
			inserirValoresCampos();
			// Captured right after loading and before any edit, so it is the stored login.
			loginAnterior = txtLogin.getText();
			preencherSistema();
			if (interfaceDadosExtra != null)
				interfaceDadosExtra.preencher(id_usuario);
		}
		txtLogin.requestFocus();
	}

	/**
	 * Construtor para inserção
	 */
	public UsuarioCad(DlgUsuario princ, Callback callback, Acesso acesso, String id_sistema,
			InterfaceDadosExtra interfaceDadosExtra, String id_orgao, int id_perfil_logado)
	{
		// A null key and no logged user send this through the insertion path of the main
		// constructor.
		this(princ, callback, acesso, null, id_sistema, null, interfaceDadosExtra, id_orgao, id_perfil_logado);
	}

	/**
	 * Abre o cadastro do usuário numa janela modal para que altere a senha (senha expirada).
	 */
	public static void alterarCadastroUsuario(Window parent, Acesso acesso, String id_sistema, String id_orgao,
			int id_usuario, int id_perfil, boolean exigirSenha)
	{
		// Application-modal, so setVisible below blocks until the dialog is closed.
		JDialog dlg = new JDialog(parent, "Alterar cadastro do usuário", Dialog.ModalityType.APPLICATION_MODAL);
		UsuarioCad cad = new UsuarioCad(null, null, acesso, new String[]
		{
			id_usuario + ""
		}, id_sistema, null, null, id_orgao, id_perfil);
		cad.janela = dlg;
		cad.exigirSenha = exigirSenha;
		dlg.getContentPane().add(cad, BorderLayout.CENTER);
		dlg.pack();
		dlg.setLocationRelativeTo(null);
		dlg.setVisible(true);
		// If the flag is still set, the dialog closed without a successful save, so the caller
		// gets an exception instead of continuing.
		if (cad.exigirSenha)
			throw new IllegalStateException("A senha não foi alterada.");
	}

	private String condicaoSistema()
	{
		// Matches this user's rows that have no profile or a profile of this system. Example:
		// id_usuario 7 and id_sistema ABC give ID_USUARIO = 7 AND (ID_PERFIL IS NULL OR ID_PERFIL
		// IN (SELECT ID_PERFIL FROM USUARIO_PERFIL WHERE ID_SISTEMA = 'ABC')).
		return "ID_USUARIO = " + id_usuario + " AND (ID_PERFIL IS NULL OR ID_PERFIL IN "
				+ "(SELECT ID_PERFIL FROM USUARIO_PERFIL WHERE ID_SISTEMA = " + Util.quotarStr(id_sistema) + "))";
	}

	private void preencherSistema()
	{
		java.util.Vector v = acesso.getVector("SELECT ATIVO, DT_EXPIRA FROM USUARIO_SISTEMA WHERE " + condicaoSistema());
		// Only the first matching row is used, and any ATIVO other than N counts as active. With
		// no row, the user is shown as active with no expiry date.
		if (v.size() > 0)
		{
			Object[] linha = (Object[]) v.get(0);
			chkAtivo.setSelected(!"N".equals(Util.extrairStr(linha[0])));
			txtDtExpira.setText(Util.exibirValor(Types.DATE, linha[1]));
		} else
			chkAtivo.setSelected(true);
	}

	@Override
	public boolean salvar()
	{
		// The normalized login is written back to the field, so the USUARIO row, the id lookup and
		// the account name all use the trimmed upper-case form.
		txtLogin.setText(txtLogin.getText().trim().toUpperCase());
		String senha = new String(txtSenha.getPassword());
		if (txtLogin.getText().length() == 0)
		{
			Util.mensagemAlerta("É necessário digitar um login.");
			return false;
		}
		if (txtNome.getText().trim().length() == 0)
		{
			Util.mensagemAlerta("É necessário digitar um nome.");
			return false;
		}
		// On Firebird a rename drops the old user and creates the new one with the typed password.
		// salvarContaBanco touches an existing account only when a password is typed, so a rename
		// needs one.
		boolean renomearFirebird = acesso.getBD().equals("firebirdsql") && loginAnterior != null && !loginAnterior.equals(txtLogin.getText());
		if (senha.length() == 0 && (isInsercao() || exigirSenha || renomearFirebird))
		{
			Util.mensagemAlerta("É necessário digitar uma senha.");
			return false;
		}
		// When extra data is present, its own check decides last.
		return interfaceDadosExtra == null || interfaceDadosExtra.podeSalvar();
	}

	@Override
	protected void aposInserir()
	{
		// Relies on LOGIN identifying a single USUARIO row, and the first value found is taken.
		id_usuario = acesso.getPrimeiroValorInt(acesso.getConexao(),
				"SELECT ID_USUARIO FROM USUARIO WHERE LOGIN = " + Util.quotarStr(txtLogin.getText()));
		salvarSistema();
		if (interfaceDadosExtra != null)
			interfaceDadosExtra.inserir(id_usuario);
	}

	@Override
	protected void aposAlterar()
	{
		salvarSistema();
		if (interfaceDadosExtra != null)
			interfaceDadosExtra.alterar(id_usuario);
	}

	/**
	 * Grava senha, situação e expiração deste sistema e a conta do usuário no banco de dados.
	 */
	private void salvarSistema()
	{
		// Reset first, so any failure below leaves it false and keeps the panel open.
		sistemaSalvo = false;
		String senha = new String(txtSenha.getPassword());
		// Stored as 32 lowercase hex MD5 digits when a VERSAO_BD row has FLAG S, and otherwise as
		// typed. The database account always gets the typed password.
		String senhaBD = Util.utilizarCriptografia(acesso) ? StringMD5.md5(senha) : senha;
		// An empty masked date shows only slashes and spaces; removing them leaves nothing, which
		// becomes SQL NULL. Otherwise the dd/MM/yyyy text becomes a quoted yyyy-MM-dd literal.
		String dtExpira = Util.desmascarar("/ ", txtDtExpira.getText()).length() == 0 ? "NULL"
				: Util.formatarValor(Types.DATE, txtDtExpira.getText());
		String ativo = chkAtivo.isSelected() ? "'S'" : "'N'";
		String sets = "ATIVO = " + ativo + ", DT_EXPIRA = " + dtExpira;
		// An empty password keeps the stored password and its DT_SENHA.
		if (senha.length() > 0)
			sets += ", SENHA = " + Util.quotarStr(senhaBD) + ", DT_SENHA = CURRENT_DATE";
		Connection c = acesso.novaTransacao();
		try
		{
			// Update first; zero rows means the row does not exist yet. The insert does not set
			// ID_PERFIL, and while it is null the IS NULL branch of condicaoSistema finds the row
			// on later saves.
			if (acesso.executarUpdate(c, "UPDATE USUARIO_SISTEMA SET " + sets + " WHERE " + condicaoSistema()) == 0)
				acesso.executarUpdate(c, "INSERT INTO USUARIO_SISTEMA (ID_USUARIO, SENHA, ATIVO, DT_EXPIRA, DT_SENHA) VALUES ("
						+ id_usuario + ", " + Util.quotarStr(senha.length() > 0 ? senhaBD : "") + ", "
						+ ativo + ", " + dtExpira + ", CURRENT_DATE)");
			// Committed before the account work, so USUARIO_SISTEMA keeps the change even if the
			// account step then fails and sistemaSalvo stays false.
			c.commit();
			salvarContaBanco(c, senha);
			exigirSenha = false; // a senha exigida foi gravada
			sistemaSalvo = true;
		} catch (Exception ex)
		{
			// Any failure is only reported here, including a cancelled SYSDBA prompt.
			Util.erro("Falha ao salvar os dados do usuário no sistema.", ex);
		} finally
		{
			try
			{
				// Errors on close are ignored.
				c.close();
			} catch (SQLException ex)
			{
			}
		}
	}

	private void salvarContaBanco(Connection c, String senha) throws Exception
	{
		// Example: id_sistema ABC and login USER1 give the account ABC$USER1.
		String usuario = id_sistema + "$" + txtLogin.getText();
		String anterior = loginAnterior == null ? null : id_sistema + "$" + loginAnterior;
		// True only when editing and the login has changed.
		boolean renomear = anterior != null && !anterior.equals(usuario);
		// PostgreSQL: a new user gets a new role. An existing role is renamed when the login
		// changed, and gets a new password only when one was typed.
		if (acesso.getBD().equals("postgresql"))
		{
			String papel = Util.quotarNome(usuario);
			Statement s = c.createStatement();
			if (anterior == null)
				s.executeUpdate("CREATE ROLE " + papel + " SUPERUSER NOINHERIT LOGIN PASSWORD " + Util.quotarStr(senha));
			else
			{
				if (renomear)
					s.executeUpdate("ALTER ROLE " + Util.quotarNome(anterior) + " RENAME TO " + papel);
				if (senha.length() > 0)
				{
					try
					{
						// If this fails, the catch rolls back, which clears the failed statement
						// so CREATE ROLE can run on the same connection.
						s.executeUpdate("ALTER ROLE " + papel + " PASSWORD " + Util.quotarStr(senha));
					} catch (SQLException semConta)
					{
						// a conta ainda não existe: cria
						c.rollback();
						s.executeUpdate("CREATE ROLE " + papel + " SUPERUSER NOINHERIT LOGIN PASSWORD " + Util.quotarStr(senha));
					}
				}
			}
			s.close();
			// The role statements ran on the caller's connection and are committed together here.
			c.commit();
		} else if (acesso.getBD().equals("firebirdsql"))
		{
			// Parent window for the SYSDBA password prompt.
			Window w = javax.swing.SwingUtilities.getWindowAncestor(this);
			// Firebird: a new user is created. An existing user is changed only when a password
			// was typed, and a SQLException there leads to creating the account. Other exceptions
			// propagate to salvarSistema.
			if (anterior == null)
				criarUsuarioFirebird(w, acesso, c, usuario, senha);
			else if (senha.length() > 0)
				try
				{
					alterarUsuarioFirebird(w, acesso, renomear, anterior, c, usuario, senha);
				} catch (SQLException semConta)
				{
					// a conta ainda não existe: cria
					criarUsuarioFirebird(w, acesso, c, usuario, senha);
				}
		}
	}

	private static FBUserManager getUserManager(String senhaSysdba, Acesso acesso)
	{
		// User manager logged in as SYSDBA at the connection's host.
		FBUserManager um = new FBUserManager();
		um.setUser("SYSDBA");
		um.setPassword(senhaSysdba);
		um.setHost(acesso.getHost());
		try
		{
			// A port that does not parse falls back to 3050.
			um.setPort(Integer.parseInt(acesso.getPorta()));
		} catch (Exception ex)
		{
			um.setPort(3050);
		}
		return um;
	}

	private static void executarSysdba(String senhaSysdba, Acesso acesso, String sql) throws SQLException
	{
		// A separate SYSDBA connection to the same URL, closed in finally whether or not the
		// statement succeeds.
		Connection csysdba = DriverManager.getConnection(acesso.getUrl(), "SYSDBA", senhaSysdba);
		try
		{
			Statement s = csysdba.createStatement();
			s.executeUpdate(sql);
			s.close();
		} finally
		{
			csysdba.close();
		}
	}

	private static String getSenhaSysdba(Window parent, Acesso acesso, Connection c)
	{
		String senhaSysdba = DlgSysdbaFirebird.getSysdbaPassword(acesso, c, parent);
		// A null result means the prompt gave no password. It becomes an IllegalArgumentException,
		// which the SQLException handlers in this class do not catch.
		if (senhaSysdba == null)
			throw new IllegalArgumentException("Senha do SYSDBA não foi digitada!");
		return senhaSysdba;
	}

	/**
	 * Cria ("create") ou altera ("alter") o usuário do Firebird como SYSDBA: por SQL e,
	 * quando o SQL falha, pelo FBUserManager.
	 */
	private static void gravarUsuarioFirebird(Window parent, Acesso acesso, Connection c, String comando, String usuario,
			String senha) throws Exception
	{
		// Asks for the SYSDBA password on each call. The SQL form quotes the upper-cased name,
		// e.g. create user "ABC$USER1" password 'x'.
		String senhaSysdba = getSenhaSysdba(parent, acesso, c);
		try
		{
			executarSysdba(senhaSysdba, acesso, comando + " user " + Util.quotarNome(usuario.toUpperCase()) + " password " + Util.quotarStr(senha));
		} catch (SQLException ex_)
		{
			System.out.println("INFO: Falha ao gravar usuário por SQL. Usando FBUserManager.");
			// Used when the SQL form fails: the same account goes through the user manager, with
			// add for create and update for anything else.
			FBUser usr = new FBUser();
			usr.setUserName(usuario);
			usr.setPassword(senha);
			if (comando.equals("create"))
				getUserManager(senhaSysdba, acesso).add(usr);
			else
				getUserManager(senhaSysdba, acesso).update(usr);
		}
	}

	/**
	 * Cria o usuário no Firebird como SYSDBA. Falha quando o usuário já existe.
	 */
	public static void criarUsuarioFirebird(Window parent, Acesso acesso, Connection c, String usuario, String senha)
			throws Exception
	{
		gravarUsuarioFirebird(parent, acesso, c, "create", usuario, senha);
	}

	/**
	 * Altera a senha do usuário do Firebird como SYSDBA. Com renomear, o usuário
	 * anterior é removido e o novo criado com a senha.
	 */
	public static void alterarUsuarioFirebird(Window parent, Acesso acesso, boolean renomear, String usuarioAnterior,
			Connection c, String usuario, String senha) throws Exception
	{
		// On a rename, dropping the old user may fail, for example when it does not exist. That
		// failure is only printed, and the new user is created anyway.
		if (renomear && usuarioAnterior != null)
		{
			try
			{
				executarSysdba(getSenhaSysdba(parent, acesso, c), acesso, "drop user " + Util.quotarNome(usuarioAnterior.toUpperCase()));
			} catch (SQLException ex)
			{
				ex.printStackTrace();
			}
			criarUsuarioFirebird(parent, acesso, c, usuario, senha);
		} else
			gravarUsuarioFirebird(parent, acesso, c, "alter", usuario, senha);
	}

	@Override
	public void fechar()
	{
		// After the base close, shows the user list of the owning DlgUsuario, if there is one. It
		// also disposes the modal dialog when the panel was opened through alterarCadastroUsuario.
		super.fechar();
		if (principal != null)
			principal.exibirPanelUsuario();
		if (janela != null)
			janela.dispose();
	}

	private void btnCancelarActionPerformed()
	{
		// Closes first, then notifies the caller.
		fechar();
		if (this.callback != null)
			callback.acao();
	}

	private void btnSalvarActionPerformed()
	{
		// aplicar must succeed and salvarSistema must have completed. Otherwise the panel stays
		// open and the base class's last error, if any, is shown.
		if (aplicar() && sistemaSalvo)
		{
			fechar();
			if (this.callback != null)
				callback.acao();
		} else
		{
			if (getUltimaMsgErro() != null)
				Util.erro("Falha ao salvar.", getUltimaMsgErro());
		}
	}

	private JLabel rotulo(String texto)
	{
		JLabel label = new JLabel(texto);
		label.setFont(new java.awt.Font("Dialog", 0, 11));
		return label;
	}

	private void initComponents()
	{
		JPanel jPanel1 = new JPanel(new BorderLayout());
		JPanel pnlTopo = new JPanel(new BorderLayout());
		JLabel jLabel8 = new JLabel("Dados do usuário");
		JPanel pnlBaixo = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		JPanel pnlSistema = new JPanel();
		pnlCentro = new JPanel();
		btnSalvar = new JButton("Salvar & Fechar");
		btnCancelar = new JButton("Cancelar");
		txtLogin = new JTextField();
		txtNome = new JTextField();
		txtSenhaExpira = new JTextField();
		// Each CampoValor item pairs a label with the value stored in the column. Index 1 is N,
		// the default for new users.
		cmbAdmin = new JComboBox(new Object[]
		{
			new CampoValor("Sim", "S"), new CampoValor("Não", "N")
		});
		txtSenha = new JPasswordField();
		chkAtivo = new JCheckBox("Ativo");
		txtDtExpira = new EddyFormattedTextField();
		// salvarSistema treats the bare mask, with no digits typed, as an empty date.
		txtDtExpira.setMask("##/##/####");

		setLayout(new BorderLayout());
		pnlTopo.setBackground(new java.awt.Color(255, 255, 255));
		jLabel8.setFont(new java.awt.Font("Dialog", 1, 11));
		pnlTopo.add(jLabel8, BorderLayout.CENTER);
		pnlTopo.add(new JSeparator(), BorderLayout.SOUTH);
		jPanel1.add(pnlTopo, BorderLayout.NORTH);

		btnSalvar.setFont(new java.awt.Font("Dialog", 0, 11));
		btnSalvar.setMnemonic('F');
		btnSalvar.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnSalvarActionPerformed();
			}
		});
		btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
		btnCancelar.setMnemonic('C');
		btnCancelar.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnCancelarActionPerformed();
			}
		});
		pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));
		pnlBaixo.add(btnSalvar);
		pnlBaixo.add(btnCancelar);
		jPanel1.add(pnlBaixo, BorderLayout.SOUTH);

		// campos de USUARIO: nomeados com a coluna
		txtLogin.setName("LOGIN");
		txtNome.setName("NOME");
		txtSenhaExpira.setName("SENHA_EXPIRA");
		cmbAdmin.setName("ADMIN_SISTEMA");
		pnlCentro.setBackground(new java.awt.Color(255, 255, 255));
		JLabel lblLogin = rotulo("Login:"), lblNome = rotulo("Nome:"), lblExpira = rotulo("Senha expira em (dias, 0 = nunca):"),
				lblAdmin = rotulo("Administrador do sistema:");
		GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
		pnlCentro.setLayout(pnlCentroLayout);
		pnlCentroLayout.setAutocreateGaps(true);
		pnlCentroLayout.setAutocreateContainerGaps(true);
		pnlCentroLayout.setHorizontalGroup(pnlCentroLayout.createSequentialGroup()
				.add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING).add(lblLogin).add(lblNome).add(lblExpira).add(lblAdmin))
				.add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING).add(txtLogin, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
						.add(txtNome).add(txtSenhaExpira).add(cmbAdmin, 0, 220, Short.MAX_VALUE)));
		pnlCentroLayout.setVerticalGroup(pnlCentroLayout.createSequentialGroup()
				.add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(lblLogin).add(txtLogin))
				.add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(lblNome).add(txtNome))
				.add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(lblExpira).add(txtSenhaExpira))
				.add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(lblAdmin).add(cmbAdmin)));

		// campos de USUARIO_SISTEMA: sem nome, gravados à parte
		pnlSistema.setBackground(new java.awt.Color(255, 255, 255));
		chkAtivo.setOpaque(false);
		JLabel lblSenha = rotulo("Senha:"), lblDtExpira = rotulo("Login expira em:");
		GroupLayout pnlSistemaLayout = new GroupLayout(pnlSistema);
		pnlSistema.setLayout(pnlSistemaLayout);
		pnlSistemaLayout.setAutocreateGaps(true);
		pnlSistemaLayout.setAutocreateContainerGaps(true);
		pnlSistemaLayout.setHorizontalGroup(pnlSistemaLayout.createSequentialGroup()
				.add(pnlSistemaLayout.createParallelGroup(GroupLayout.LEADING).add(lblSenha).add(lblDtExpira))
				.add(pnlSistemaLayout.createParallelGroup(GroupLayout.LEADING).add(txtSenha, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
						.add(txtDtExpira).add(chkAtivo)));
		pnlSistemaLayout.setVerticalGroup(pnlSistemaLayout.createSequentialGroup()
				.add(pnlSistemaLayout.createParallelGroup(GroupLayout.BASELINE).add(lblSenha).add(txtSenha))
				.add(pnlSistemaLayout.createParallelGroup(GroupLayout.BASELINE).add(lblDtExpira).add(txtDtExpira))
				.addPreferredGap(LayoutStyle.RELATED).add(chkAtivo));

		JPanel pnlCampos = new JPanel(new BorderLayout());
		pnlCampos.add(pnlCentro, BorderLayout.NORTH);
		pnlCampos.add(pnlSistema, BorderLayout.CENTER);
		// When supplied, the extra body goes below the USUARIO_SISTEMA fields.
		if (interfaceDadosExtra != null && interfaceDadosExtra.getCorpoExtra() != null)
			pnlCampos.add(interfaceDadosExtra.getCorpoExtra(), BorderLayout.SOUTH);
		jPanel1.add(pnlCampos, BorderLayout.CENTER);
		add(jPanel1, BorderLayout.CENTER);
	}
}
