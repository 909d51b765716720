/*
 * Swing form that edits one row of the USUARIO_PERFIL table, keyed by ID_PERFIL, on top of the
 * generic ModeloCadastro editor. The constructor builds the widgets and registers the centre panel
 * as the form root. It then either clears the fields for a new profile or loads the existing one.
 * Save runs the inherited aplicar(), which is backed by the salvar validation and the extra insert
 * columns defined here, then closes the form and reports the profile id through a Callback. Cancel
 * closes the form and reports -1.
 */
package belvevik.usuario.v2;

import componente.Acesso;
import componente.CampoValor;
import componente.Util;

import belvevik.modelo.ModeloCadastro;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Painel para cadastro de perfis de acesso
 *
 */
public class PerfilCad extends ModeloCadastro
{

	private Acesso acesso;
	private String[] chave_valor;
	/**
	 * Optional listener told which profile the form ended on; it may stay null, and both buttons
	 * check for that.
	 */
	private Callback callback;
	/**
	 * Key of the profile being edited. It is parsed from the key array in edit mode and generated
	 * in camposExtrasInserir for inserts, so it is what the save callback reports.
	 */
	private int id_perfil;
	private String id_sistema, id_orgao;
	/**
	 * Owning dialog, shown its profile panel again when this form closes; may be null.
	 */
	private DlgUsuario principal;
	private JButton btnCancelar;
	private JButton btnSalvar;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel8;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JSeparator jSeparator5;
	private JSeparator jSeparator6;
	private JTextArea jTextArea1;
	private JPanel pnlBaixo;
	private JPanel pnlCentro;
	private JPanel pnlTopo;
	private JTextField txtNome;

	/**
	 * Callback receives the saved profile's id, or -1 when the user cancels.
	 */
	public static abstract class Callback
	{
		public abstract void acao(int id_perfil);
	}

	/**
	 * Construtor
	 */
	public PerfilCad(DlgUsuario princ, Callback callback, Acesso acesso, String[] chave_valor, String id_orgao,
			String id_sistema)
	{
		// Declares the table name, its single key column and the key values, so chave_valor is
		// expected to hold at most the ID_PERFIL value.
		super(acesso, "USUARIO_PERFIL", new String[]
		{
			"ID_PERFIL"
		}, chave_valor);
		this.acesso = acesso;
		this.chave_valor = chave_valor;
		this.callback = callback;
		this.id_orgao = id_orgao;
		this.principal = princ;
		this.id_sistema = id_sistema;
		initComponents();
		// setRoot must run after initComponents, since pnlCentro does not exist before it.
		setRoot(pnlCentro);
		preencherCombos();

		if (isInsercao())
		{
			Util.limparCampos(pnlCentro);
		} else
		{
			// Edit mode requires the first key value to be a decimal integer string; anything else
			// throws NumberFormatException here, before any value is loaded.
			this.id_perfil = Integer.parseInt(chave_valor[0]);
			inserirValoresCampos();
		}
		txtNome.requestFocus();
	}

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	/**
	 * Drops the current key and empties the fields, so the form no longer refers to the row just
	 * saved.
	 */
	private void novoRegistro()
	{
		setChaveValor(null);
		Util.limparCampos(pnlCentro);
		txtNome.requestFocus();
	}

	@Override
	public boolean salvar()
	{
		boolean out = true;

		// Trimming means a name made only of spaces counts as empty.
		if (txtNome.getText().trim().length() == 0)
		{
			JOptionPane.showMessageDialog(this, "É necessário digitar um nome.", "Atenção", JOptionPane.WARNING_MESSAGE);
			out = false;
		} else
		{
			// The comparison trims and ignores case, so " administrador " is rejected just like
			// "ADMINISTRADOR".
			if (txtNome.getText().trim().equalsIgnoreCase("ADMINISTRADOR"))
			{
				Util.mensagemAlerta("O nome do perfil deve ser diferente de 'Administrador'!");
				out = false;
			}
		}
		return out;
	}

	private void preencherCombos()
	{

	}

	@Override
	public CampoValor[] camposExtrasInserir()
	{
		CampoValor[] out = new CampoValor[3];
		// Each insert asks acesso for a fresh ID_PERFIL value and overwrites id_perfil, which the
		// save callback later reports.
		this.id_perfil = acesso.gerarChave("USUARIO_PERFIL", "ID_PERFIL", "");

		// A negative key is turned positive, e.g. -42 becomes 42. Integer.MIN_VALUE has no
		// positive int, so it stays negative.
		if (this.id_perfil < 0)
			this.id_perfil *= -1;

		// The generated key and the system and organ ids given to the constructor are stored
		// alongside the user-entered columns.
		out[0] = new CampoValor(id_perfil + "", "ID_PERFIL");
		out[1] = new CampoValor(id_sistema, "ID_SISTEMA");
		out[2] = new CampoValor(id_orgao, "ID_ORGAO");
		return out;
	}

	@Override
	public void fechar()
	{
		// The superclass close runs first, then the parent dialog, if any, switches back to its
		// profile panel.
		super.fechar();
		if (principal != null)
		{
			principal.exibirPanelPerfil();
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
	{

		// Builds a BorderLayout with a header at the top, the Save and Cancel buttons at the
		// bottom, and the name and description fields in the centre.
		jPanel1 = new JPanel();
		pnlTopo = new JPanel();
		jLabel8 = new JLabel();
		jSeparator6 = new JSeparator();
		pnlBaixo = new JPanel();
		jSeparator5 = new JSeparator();
		btnSalvar = new JButton();
		btnCancelar = new JButton();
		pnlCentro = new JPanel();
		jLabel2 = new JLabel();
		txtNome = new JTextField();
		jLabel3 = new JLabel();
		jScrollPane1 = new JScrollPane();
		jTextArea1 = new JTextArea();

		setLayout(new BorderLayout());

		jPanel1.setLayout(new BorderLayout());

		pnlTopo.setBackground(new java.awt.Color(255, 255, 255));
		pnlTopo.setPreferredSize(new java.awt.Dimension(100, 23));
		jLabel8.setFont(new java.awt.Font("Dialog", 1, 11));
		jLabel8.setText("Dados do perfil");

		jSeparator6.setBackground(new java.awt.Color(238, 238, 238));
		jSeparator6.setForeground(new java.awt.Color(0, 102, 0));

		GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
		pnlTopo.setLayout(pnlTopoLayout);
		pnlTopoLayout
				.setHorizontalGroup(pnlTopoLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(jSeparator6, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
						.add(pnlTopoLayout
								.createSequentialGroup().add(jLabel8).addContainerGap(334, Short.MAX_VALUE)));
		pnlTopoLayout.setVerticalGroup(pnlTopoLayout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				pnlTopoLayout
						.createSequentialGroup().add(jLabel8).addPreferredGap(LayoutStyle.RELATED, 7, Short.MAX_VALUE)
						.add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)));

		jPanel1.add(pnlTopo, BorderLayout.NORTH);

		pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));
		jSeparator5.setBackground(new java.awt.Color(238, 238, 238));
		jSeparator5.setForeground(new java.awt.Color(0, 102, 0));
		btnSalvar.setBackground(new java.awt.Color(204, 204, 204));
		btnSalvar.setFont(new java.awt.Font("Dialog", 0, 11));
		btnSalvar.setMnemonic('F');
		btnSalvar.setText("Salvar & Fechar");
		btnSalvar.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnSalvarActionPerformed(evt);
			}
		});

		btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
		btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
		btnCancelar.setMnemonic('C');
		btnCancelar.setLabel("Cancelar");
		btnCancelar.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnCancelarActionPerformed(evt);
			}
		});

		GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
		pnlBaixo.setLayout(pnlBaixoLayout);
		pnlBaixoLayout
				.setHorizontalGroup(pnlBaixoLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(jSeparator5, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
						.add(pnlBaixoLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(btnSalvar)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(193, Short.MAX_VALUE)));
		pnlBaixoLayout.setVerticalGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING).add(
				pnlBaixoLayout
						.createSequentialGroup().add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE).add(btnSalvar).add(btnCancelar))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		jPanel1.add(pnlBaixo, BorderLayout.SOUTH);

		pnlCentro.setBackground(new java.awt.Color(255, 255, 255));
		jLabel2.setFont(new java.awt.Font("Dialog", 0, 11));
		jLabel2.setText("Nome:");

		txtNome.setFont(new java.awt.Font("Dialog", 0, 11));
		// The text components are named NOME and DESCRICAO, the same names as the columns they
		// edit.
		txtNome.setName("NOME");
		txtNome.setPreferredSize(new java.awt.Dimension(69, 21));

		jLabel3.setFont(new java.awt.Font("Dialog", 0, 11));
		jLabel3.setText("Descrição:");

		jTextArea1.setColumns(20);
		jTextArea1.setRows(5);
		jTextArea1.setName("DESCRICAO");
		jScrollPane1.setViewportView(jTextArea1);

		GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
		pnlCentro.setLayout(pnlCentroLayout);
		pnlCentroLayout
				.setHorizontalGroup(pnlCentroLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(pnlCentroLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(pnlCentroLayout
										.createParallelGroup(GroupLayout.LEADING)
										.add(pnlCentroLayout
												.createSequentialGroup().add(22, 22, 22).add(jLabel2)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(txtNome, GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE))
										.add(pnlCentroLayout
												.createSequentialGroup().add(jLabel3).addPreferredGap(LayoutStyle.RELATED)
												.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)))
								.add(12, 12, 12)));
		pnlCentroLayout
				.setVerticalGroup(pnlCentroLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(pnlCentroLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2)
										.add(txtNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(pnlCentroLayout
										.createParallelGroup(GroupLayout.LEADING).add(jLabel3)
										.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE))
								.addContainerGap()));

		jPanel1.add(pnlCentro, BorderLayout.CENTER);

		add(jPanel1, BorderLayout.CENTER);
	}// </editor-fold>

	private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt)
	{
		// The form is closed before the listener hears -1, so the parent dialog is already back on
		// its profile panel when the callback runs.
		fechar();
		if (this.callback != null)
			callback.acao(-1);
	}

	private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Order matters on success: fields are cleared, the form closes, and only then does the
		// callback get id_perfil. A new profile reports the key from camposExtrasInserir; an
		// edited one reports the key parsed in the constructor.
		if (aplicar())
		{
			novoRegistro();
			fechar();
			if (this.callback != null)
				callback.acao(this.id_perfil);
		} else
		{
			// A failed save may carry no error text, for example when salvar only showed its own
			// warning; in that case no second dialog appears.
			if (getUltimaMsgErro() != null)
				Util.erro("Falha ao salvar.", getUltimaMsgErro());
		}
	}
}
