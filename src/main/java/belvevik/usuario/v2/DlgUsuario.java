/*
 * Runs a modal Swing dialog that manages the users and profiles of one system, stored in
 * PostgreSQL or Firebird. The user tab lists USUARIO rows by status and system, and its profile
 * combo box writes the chosen profile into USUARIO_SISTEMA. The profile tab lists USUARIO_PERFIL
 * rows and a JTree built from the Permissao item hierarchy. Selecting a tree node shows one radio
 * button per action, and picking one stores its status in USUARIO_PERMISSAO. Many reads and the
 * combo writes go through a Connection opened in the constructor and closed on dispose or window
 * closing. The flags iniciando and mudando_valor stop listeners from writing while the code fills
 * or selects controls itself.
 */
package belvevik.usuario.v2;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyListModel;
import componente.Util;

import belvevik.Permissao;
import belvevik.Permissao.Item;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import org.firebirdsql.management.FBUser;
import org.firebirdsql.management.FBUserManager;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Editors for a single user or profile (UsuarioCad, PerfilCad) are placed inside the tab panels in
 * place of the list body. Their callbacks refill the lists here when they finish.
 */
public class DlgUsuario extends javax.swing.JDialog {
	private Acesso acesso;
	private Permissao permissao;
	/**
	 * Copied from the constructor's id_aplicativo. Every profile query filters on it, and
	 * removerUsuario prefixes it with "$" to build the database login it drops.
	 */
	private String id_sistema;
	/**
	 * True during the constructor and while criarRadio builds buttons. aplicarPermissao,
	 * tblUsuarioValueChanged and pnlUsuarioComponentShown do nothing while it is set.
	 */
	private boolean iniciando;
	/**
	 * True while the profile combo is refilled or selected from code, so txtPerfilActionPerformed
	 * does not treat those events as a user's choice and call alterarPerfilUsuario.
	 */
	private boolean mudando_valor;
	/**
	 * Id of the profile selected in tblPerfil, kept as text and concatenated unquoted into the
	 * atualizarIcones query. It is null when no profile is selected.
	 */
	private String id_perfil = null;
	private String id_orgao;
	/**
	 * Derived in the constructor from the id_perfil argument: zero or negative means true. When
	 * true, the user list and combo are wider and the "only this system" checkbox stays visible.
	 */
	private boolean administrador;
	private String usuarioLogado;
	private InterfaceDadosExtra interfaceDadosExtra;
	
	/**
	 * Connection from acesso.novaTransacao(). It serves the direct queries in this class and the
	 * commits in alterarPerfilUsuario. Both dispose and formWindowClosing close it.
	 */
	private Connection c;
	/**
	 * Profile id of the logged-in user, passed unchanged to every UsuarioCad the dialog opens.
	 */
	int id_perfil_logado;
	/**
	 * User object of every permission tree node. item is null only for the root. icone selects the
	 * renderer's image and starts at 0, which shows no icon.
	 */
	private class NoInfo {
		public byte icone;
		public String descricao;
		public Item item;
		
		/**
		 * JTree shows this text because the default renderer uses the user object's toString.
		 */
		public String toString()
		{
			return descricao;
		}
		
		public NoInfo(String descricao, Item item)
		{
			this.item = item;
			this.descricao = descricao;
		}
	}
	
	/**
	 * Maps NoInfo.icone to an image: -1 is the help icon, 1 to 4 are the four padlock images, and
	 * any other value clears the icon.
	 */
	private class RenderizarArvore extends DefaultTreeCellRenderer
	{
		private ImageIcon i_cadeado1 = new ImageIcon(getClass().getResource("/img/cadeado2_16.png"));
		private ImageIcon i_cadeado2 = new ImageIcon(getClass().getResource("/img/cadeado3_16.png"));
		private ImageIcon i_cadeado3 = new ImageIcon(getClass().getResource("/img/cadeado4_16.png"));
		private ImageIcon i_cadeado4 = new ImageIcon(getClass().getResource("/img/cadeado5_16.png"));
		private ImageIcon i_desconhecido = new ImageIcon(getClass().getResource("/img/ajuda_16.png"));
		
		public RenderizarArvore()
		{
			super();
		}
		
		@Override
        public Component getTreeCellRendererComponent(JTree tree, 
                                                      Object value, 
                                                      boolean sel, 
                                                      boolean expanded, 
                                                      boolean leaf, 
                                                      int row, 
                                                      boolean hasFocus) {
            // The superclass call sets the label text and the selection colours first. The switch
            // below then only swaps the icon.
            super.getTreeCellRendererComponent(
                            tree, value, sel,
                            expanded, leaf, row,
                            hasFocus);
            if (value != null) {
                // The casts assume every node is a DefaultMutableTreeNode holding a NoInfo.
                // preencherArvorePermissoes and criarNovaSubArvore build the tree that way.
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)value;
                NoInfo val = (NoInfo)dmtn.getUserObject();
                switch (val.icone)
                {
                case -1:
                	setIcon(i_desconhecido);
                	break;
                case 1:
                	setIcon(i_cadeado1);
                	break;
                case 2:
                	setIcon(i_cadeado2);
                	break;
                case 3:
                	setIcon(i_cadeado3);
                	break;
                case 4:
                	setIcon(i_cadeado4);
                	break;
                default:
                	setIcon(null);
                	break;
                }
            }
            return this;
        }		
	}
	
	
	
	/**
	 * The order matters. initComponents creates the widgets before the three fill methods use
	 * them. Both flags stay true during the fills, so listeners fired by the new models do not
	 * write to the database.
	 */
	public DlgUsuario(Frame parent, Acesso acesso, Permissao permissao, String id_aplicativo, int id_perfil, String id_orgao, String usuarioLogado)
	{
		super(parent, true);
		// Only the two supported database types pass. Any other throws before the connection is
		// opened.
		if (!acesso.getSgbd().equals("postgresql") && !acesso.getSgbd().equals("firebirdsql"))
			throw new IllegalArgumentException("O modelo de usuário utilizado não suporta o banco de dados atual.");
        
        iniciando = true;
        mudando_valor = true;
        this.acesso = acesso;
        this.permissao = permissao;
        this.id_sistema = id_aplicativo;
        // For example, a logged-in profile of 0 or -1 makes the dialog run in administrator mode,
        // while 5 does not.
        this.administrador = id_perfil <= 0;
        this.id_orgao = id_orgao;
        this.usuarioLogado = usuarioLogado;
        this.c = acesso.novaTransacao();
        this.id_perfil_logado = id_perfil;
        initComponents();
        preencherUsuario();
        preencherComboPerfil();
        preencherArvorePermissoes();
        // Leaves the combo with no selection and disabled until a user is picked in the list.
        txtPerfil.setSelectedIndex(-1);
        txtPerfil.setEnabled(false);
        mudando_valor = false;
        iniciando = false;
        setLocationRelativeTo(null);
        if (!administrador)
        {
            chkListarSistema.setVisible(false);
        }
        // Runs after the flags are cleared. It may enable the combo again when the logged-in
        // user's ADMIN_SISTEMA is "S", overriding the disable just above.
        habilitaPerfil();
	}

    /**
     * Repeats the ADMIN_SISTEMA query on every call. Only the exact value "S" enables the combo;
     * "N", a missing row or a failed query all disable it.
     */
    private void habilitaPerfil(){
        if(getAdminSistema(usuarioLogado, id_orgao).equals("S")){
            txtPerfil.setEnabled(true);
        } else {
                txtPerfil.setEnabled(false);
        }
    }
	
	@Override
	public void dispose()
	{
		// Close errors are swallowed so that super.dispose always runs.
		try {if (c != null) c.close();} catch (Exception e) {}
		super.dispose();
	}
	
	public InterfaceDadosExtra getInterfaceDadosExtra() {
		return interfaceDadosExtra;
	}

	public void setInterfaceDadosExtra(InterfaceDadosExtra interfaceDadosExtra) {
		this.interfaceDadosExtra = interfaceDadosExtra;
	}

	/**
	 * Builds the user list query from three inputs: the filter combo index, the "only this system"
	 * checkbox and administrator mode. The result becomes a new list model.
	 */
	private void preencherUsuario()
	{
		int statusUsuario = cmbFiltrar.getSelectedIndex();
		String distinctCondicao = "";
		String andCondicao = "";
		String joinCondicao = "";
		
		// Index 0 is all users, 1 adds US.ATIVO = 'S' and 2 adds US.ATIVO = 'N'. Indexes 1 and 2
		// join USUARIO_SISTEMA and use DISTINCT, because a user with several system rows would
		// otherwise appear more than once.
		switch (statusUsuario)
		{
		case 0:
			distinctCondicao = "";
			andCondicao = "";
			joinCondicao = "";
			break;
		case 1:
			distinctCondicao = "DISTINCT ";
			andCondicao = "\nAND US.ATIVO = 'S'";
			joinCondicao = "LEFT JOIN USUARIO_SISTEMA US ON US.ID_USUARIO = U.ID_USUARIO\n";
			break;
		case 2:
			distinctCondicao = "DISTINCT ";
			andCondicao = "\nAND US.ATIVO = 'N'";
			joinCondicao = "LEFT JOIN USUARIO_SISTEMA US ON US.ID_USUARIO = U.ID_USUARIO\n";
			break;
		}
		
		// The checkbox replaces the join text with one that also joins USUARIO_PERFIL. It keeps
		// the US alias that the status condition needs, and adds the UP alias used by the system
		// condition below.
		if (chkListarSistema.isSelected())
		{
			joinCondicao = 
					"\nLEFT JOIN USUARIO_SISTEMA US ON US.ID_USUARIO = U.ID_USUARIO" +
					"\nLEFT JOIN USUARIO_PERFIL UP ON UP.ID_PERFIL = US.ID_PERFIL ";
		}
		
		String sql;
		if (administrador)
		{
			// In administrator mode the SUPERVISOR login is always excluded. The system condition
			// on UP is added only when the checkbox is selected.
			sql = "SELECT " + distinctCondicao + "U.NOME, U.LOGIN, U.ID_USUARIO " +
				  "\nFROM USUARIO U " + joinCondicao +
				  "\nWHERE U.LOGIN <> 'SUPERVISOR' " + (chkListarSistema.isSelected() ? "AND UP.ID_SISTEMA = " + Util.quotarStr(id_sistema) + "\n" : "") +
					andCondicao +
				  "\nORDER BY U.NOME";
		}
		else
		{
			// Outside administrator mode the profile join is limited to this system. Rows whose
			// profile for this system has an id of zero or less are dropped, while users with no
			// matching profile row remain.
			sql = 
				"SELECT distinct U.NOME, U.LOGIN, U.ID_USUARIO FROM USUARIO U\n" +
				"LEFT JOIN USUARIO_SISTEMA US ON US.ID_USUARIO = U.ID_USUARIO\n" +
				"LEFT JOIN USUARIO_PERFIL UP ON UP.ID_PERFIL = US.ID_PERFIL AND UP.ID_SISTEMA = " + Util.quotarStr(id_sistema) + "\n" +
				"WHERE U.LOGIN <> 'SUPERVISOR' AND (UP.ID_PERFIL > 0 or UP.ID_PERFIL is null)\n" +andCondicao +
				"\nORDER BY U.NOME";
		}
		
        // Each row holds name, login and id in that order. For example, {"Ana", "ana", "7"} is
        // shown as "Ana (ana)" and keeps "7" as the id read back by the other methods.
        Vector matriz = acesso.getMatrizPura(sql);
        EddyListModel mdl = new EddyListModel();
        for (int i = 0; i < matriz.size(); i++)
        {
            Object[] itm = (Object[]) matriz.get(i);
            CampoValor cv = new CampoValor(itm[0].toString() + " (" + itm[1].toString() + ")", itm[2].toString());
            mdl.addElement(cv);
        }
        tblUsuario.setModel(mdl);
        // The new model clears the selection, so the combo's enabled state is checked again.
        habilitaPerfil();
	}

	/**
	 * Puts the user list body back in the centre of the user tab and shows it. alterarUsuario and
	 * inserirUsuario hide this body while an editor is shown.
	 */
	public void exibirPanelUsuario()
	{
		pnlUsuario.add(pnlCorpoBusca, BorderLayout.CENTER);
		pnlCorpoBusca.setVisible(true);
	}
	
    /**
     * Returns the ADMIN_SISTEMA value of the first row linking the login to a profile of this
     * system, and of the given body when orgao is not null. It returns "N" when there is no row,
     * the value is null or the query fails; failures are logged.
     */
    private String getAdminSistema(String login, String orgao) {

        String admin = "N";
        String sql = "SELECT ADMIN_SISTEMA\n" +
                "FROM usuario_sistema us, usuario_perfil up, usuario u \n" +
                "WHERE us.id_perfil = up.id_perfil \n" +
                "AND us.id_usuario = u.id_usuario\n" +
                "AND u.login = ? \n" +
                (orgao != null ? "and up.id_orgao = ?\n" : "") +
                "AND up.id_sistema = ?\n";

        try {
            PreparedStatement ps = acesso.prepareStatement(sql);
            // Parameter positions depend on orgao. With a body the system id is parameter 3, and
            // without one it is parameter 2.
            int p = 1;
            ps.setString(p++, login);
            if (orgao != null) ps.setString(p++, orgao);
            ps.setString(p, id_sistema);
            ResultSet qry = ps.executeQuery();
            if (qry.next())
            {
                if (qry.getString(1) != null)
                {
                    admin = qry.getString(1);
                }
            }
            ps.close();
        } catch (SQLException ex) {
            Logger.getLogger(UsuarioCad.class.getName()).log(Level.SEVERE, null, ex);
        }


        return admin;
    }
    
    public void exibirPanelPerfil()
	{
		pnlPerfil.add(pnlCorpoPerfil, BorderLayout.CENTER);
		pnlCorpoPerfil.setVisible(true);
	}

	/**
	 * Opens UsuarioCad for the selected user's id in place of the list body. The callback refills
	 * the user list when the editor calls it.
	 */
	private void alterarUsuario()
	{
		if (tblUsuario.getSelectedIndex() != -1)
		{
			String[] chave = new String[1];
			chave[0] = ((CampoValor) tblUsuario.getSelectedValue()).getId();
			
			final UsuarioCad jan = new UsuarioCad(this, new Callback() {
				public void acao() { preencherUsuario(); }
			}, acesso, chave, id_sistema,usuarioLogado,interfaceDadosExtra, id_orgao, id_perfil_logado);
			pnlCorpoBusca.setVisible(false);
			pnlUsuario.add(jan);
            jan.setVisible(true);
        }
        else        //Envia mensagem na tela caso nenhum campo esteja selecionado.
        {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        }
	}
	
	/**
	 * Opens PerfilCad for the selected profile in place of the profile list body. Its callback
	 * refills the profile list.
	 */
	private void alterarPerfil()
	{
		if (tblPerfil.getSelectedIndex() != -1)
		{
			String[] chave = new String[1];
			chave[0] = ((CampoValor) tblPerfil.getSelectedValue()).getId();
			
			PerfilCad jan = new PerfilCad(this, new PerfilCad.Callback() {
				public void acao(int id_perfil) { preencherPerfil(); }
			}, acesso, chave, id_orgao,id_sistema);
			pnlCorpoPerfil.setVisible(false);
			pnlPerfil.add(jan);
            jan.setVisible(true);
        }
        else        //Envia mensagem na tela caso nenhum campo esteja selecionado.
        {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        }
	}
	
	/**
	 * Same flow as alterarUsuario, but without a key, so UsuarioCad starts empty.
	 */
	private void inserirUsuario()
	{
		final UsuarioCad jan = new UsuarioCad(this, new Callback() {
			public void acao() { preencherUsuario(); }
		}, acesso, id_sistema, interfaceDadosExtra, id_orgao, id_perfil_logado);

		pnlCorpoBusca.setVisible(false);
		pnlUsuario.add(jan);
        jan.setVisible(true);
	}
	
	/**
	 * The callback receives the new profile id, where -1 means nothing was created. For any other
	 * id it seeds USUARIO_PERMISSAO with 'N' rows, so each permission starts with a stored status.
	 */
	private void inserirPerfil()
	{
		PerfilCad jan = new PerfilCad(this, new PerfilCad.Callback() {
			public void acao(int id_perfil) {
				preencherPerfil();
				if (id_perfil != -1)
				{
					criarPermissoes(id_perfil);
				}
				
			}
		}, acesso, null, id_orgao, id_sistema);
		pnlCorpoPerfil.setVisible(false);
		pnlPerfil.add(jan);
        jan.setVisible(true);
	}
	
	/**
	 * Depth-first pass that sets each node's icon from the stored status for the current profile.
	 * With no row, the icon is 1 if the item has children, otherwise -1. A null or empty status,
	 * or one not starting with 'S', gives 4 for more than two actions and 2 otherwise. A status
	 * starting with 'S' gives 4 for more than two actions and 3 for exactly two; with fewer, the
	 * icon is left unchanged. For example, a two-action item stored as 'S' gets 3.
	 */
	private void atualizarIconesRecursivamente(DefaultMutableTreeNode no, String sql_) throws SQLException
	{
		Object obj = no.getUserObject();
		if (obj != null)
		{
			NoInfo info = (NoInfo) obj;
			
			if (info.item != null)
			{
				// sql_ ends with "ID_PERMISSAO = ", so the item's quoted path completes the
				// statement.
				String sql = sql_ + Util.quotarStr(info.item.getPath());
				ResultSet rs = c.createStatement().executeQuery(sql);
				if (rs.next())
				{
					String str = rs.getString(1);
					if ((str == null) || (str.length() <= 0))
					{
						if (info.item.getAcaoCount() > 2)
							info.icone = 4;
						else
							info.icone = 2;
					}
					else
					{
						if (str.charAt(0) == 'S')
						{
							if (info.item.getAcaoCount() > 2)
								info.icone = 4;
							else if (info.item.getAcaoCount() == 2)
								info.icone = 3;
						}
						else 
						{
							if (info.item.getAcaoCount() > 2)
								info.icone = 4;
							else
								info.icone = 2;
						}
					}
				}
				else
				{
					if (info.item.getItemCount() > 0)
						info.icone = 1;
					else
						info.icone = -1;
				}
				// Closing through the result set's statement releases the statement created on the
				// line above for each node.
				rs.getStatement().close();
			}
		}
		
		// The root, whose item is null, skips the lookup but still leads the recursion into its
		// children.
		for (int i = 0; i < no.getChildCount(); i++)
		{
			atualizarIconesRecursivamente((DefaultMutableTreeNode) no.getChildAt(i), sql_);
		}
	}
	
	/**
	 * Uses the id_perfil field, so selecionarPerfil must set it before calling this. SQL errors
	 * become unchecked exceptions.
	 */
	private void atualizarIcones()
	{
		DefaultTreeModel mdl = (DefaultTreeModel) arvPermissao.getModel();
		DefaultMutableTreeNode itm = (DefaultMutableTreeNode) mdl.getRoot();
		
		String sql = "SELECT STATUS FROM USUARIO_PERMISSAO WHERE ID_PERFIL = " + id_perfil + " AND ID_PERMISSAO = ";
		
		try
		{
			atualizarIconesRecursivamente(itm, sql);
		}
		catch (SQLException ex)
		{
			throw new RuntimeException(ex);
		}		
		arvPermissao.repaint();
	}
	
	/**
	 * Refills the profile list only when the logged-in user's ADMIN_SISTEMA is "S"; otherwise the
	 * list keeps its old model. Profiles named ADMINISTRADOR in any case are left out, and the
	 * body filter is applied only when id_orgao is set.
	 */
	private void preencherPerfil()
	{
        if(getAdminSistema(usuarioLogado, id_orgao).equals("S")) {
            String sql = "SELECT NOME, ID_PERFIL FROM USUARIO_PERFIL\n" +
                    "WHERE ID_SISTEMA = " + Util.quotarStr(id_sistema) +" AND UPPER(NOME) <> 'ADMINISTRADOR'";

            if (id_orgao != null) {
                sql += " and ID_ORGAO = " + Util.quotarStr(id_orgao);
            }
            sql += " ORDER BY NOME";

            Vector matriz = acesso.getMatrizPura(sql);
            EddyListModel mdl = new EddyListModel();
            for (int i = 0; i < matriz.size(); i++) {
                Object[] itm = (Object[]) matriz.get(i);
                CampoValor cv = new CampoValor(itm[0].toString(), itm[1].toString());
                mdl.addElement(cv);
            }
            tblPerfil.setModel(mdl);
        }
	}
	
	/**
	 * Copies the Item hierarchy depth-first into tree nodes. Only items with children get a
	 * starting icon: 2 when they have more than two actions, otherwise 1. Leaves keep 0 until
	 * atualizarIcones runs.
	 */
	private void criarNovaSubArvore(DefaultMutableTreeNode no, Item itm)
	{
		if ((no == null) || (itm == null)) return;
		
		DefaultMutableTreeNode filho = new DefaultMutableTreeNode();
		NoInfo ni = new NoInfo(itm.getDescricao(), itm);
		
		if (itm.getItemCount() > 0)
		{
			if (itm.getAcaoCount() > 2)
				ni.icone = 2;
			else
				ni.icone = 1;
		}
			
		filho.setUserObject(ni);
		no.add(filho);

		for (Item i: itm.getItemCollection())
		{
			criarNovaSubArvore(filho, i);
		}
	}
	
	/**
	 * Builds the tree only for a user whose ADMIN_SISTEMA is "S". The renderer is installed before
	 * the new model is set, so the first paint already uses the icon mapping.
	 */
	private void preencherArvorePermissoes()
	{
        if(getAdminSistema(usuarioLogado, id_orgao).equals("S")) {
            arvPermissao.setModel(null);
            arvPermissao.setCellRenderer(new RenderizarArvore());
            DefaultMutableTreeNode raiz = new DefaultMutableTreeNode();
            NoInfo ni = new NoInfo("Permissões", null);
            raiz.setUserObject(ni);

            for (Item i : permissao.getItemCollection()) {
                criarNovaSubArvore(raiz, i);
            }
            DefaultTreeModel mdl = new DefaultTreeModel(raiz);
            arvPermissao.setModel(mdl);
        }
	}
	
	/**
	 * Builds the radio buttons for one item, using the profile selected in tblPerfil rather than
	 * the id_perfil field. A missing row or an empty status counts as 'N'. It returns without
	 * building anything when no profile is selected.
	 */
	private void criarRadio(final Item itm) throws SQLException
	{
		int row = tblPerfil.getSelectedIndex();
		if (row == -1) return;
		
		EddyListModel mdl = (EddyListModel) tblPerfil.getModel();
		CampoValor cv = (CampoValor) mdl.getElementAt(row);
		
		String id_perfil = cv.getId();
		String sql = "SELECT STATUS FROM USUARIO_PERMISSAO WHERE ID_PERMISSAO = " + Util.quotarStr(itm.getPath()) + " " +
				"AND ID_PERFIL = " + id_perfil;
		char status;
		ResultSet rs = c.createStatement().executeQuery(sql);
		if (rs.next())
		{
			String st = Util.extrairStr(rs.getString(1));
			status = st.length() > 0 ? st.charAt(0) : 'N';
		}
		else status = 'N';
		rs.getStatement().close();
		
		// aplicarPermissao returns early while this flag is set, so building and preselecting
		// buttons does not write to the database.
		iniciando = true;
		
		((GridLayout) pnlRadio.getLayout()).setRows(itm.getAcaoCount() / 2);
		for (Item.AcaoComponente ac : itm.getAcaoCollection())
		{
			final JRadioButton rb = new JRadioButton();
			// The button name holds the action's status character. aplicarPermissao reads it back
			// as the value to store.
			rb.setName(ac.getStatus() + "");
			rb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { aplicarPermissao(rb); }
			});
			rb.setFont(new Font("Dialog", 0, 11));
			grpRadio.add(rb);
			rb.setText(ac.getNome());
			pnlRadio.add(rb);
			
			// Preselects the button whose status equals the stored one. If none matches, no button
			// is selected.
			if (ac.getStatus() == status) rb.setSelected(true);
			rb.setVisible(true);
		}
		
		iniciando = false;
	}
	
	/**
	 * Stores the clicked button's status for the selected profile and tree node. It updates the
	 * icon first: 'S' gives 3 and any other value gives 2. It then inserts a row if nItens counts
	 * none, or updates the existing one. For example, 'S' on a path with no row inserts (profile,
	 * path, 'S').
	 */
	private void aplicarPermissao(JRadioButton btn)
	{
		if (iniciando) return;
		int row = tblPerfil.getSelectedIndex();
		EddyListModel mdl = (EddyListModel) tblPerfil.getModel();
		CampoValor cv = (CampoValor) mdl.getElementAt(row);
		String id_perfil = cv.getId();

		DefaultMutableTreeNode itm = (DefaultMutableTreeNode) arvPermissao.getSelectionPath().getLastPathComponent();
		NoInfo info = (NoInfo) itm.getUserObject();
		String id_permissao = info.item.getPath();
		char status = btn.getName().charAt(0);

		if (status == 'S')
			info.icone = 3;
		else
			info.icone = 2;
		arvPermissao.repaint();
		
		String where = "ID_PERFIL = " + id_perfil + " AND ID_PERMISSAO = " + Util.quotarStr(id_permissao);
		int n = acesso.nItens("USUARIO_PERMISSAO", where);
		String sql;
		if (n == 0)
		{
			sql = "INSERT INTO USUARIO_PERMISSAO (ID_PERFIL, ID_PERMISSAO, STATUS) VALUES (" +
					id_perfil + ", " + Util.quotarStr(id_permissao) + ", " + Util.quotarStr(status + "") + ")";
		}
		else
		{
			sql = "UPDATE USUARIO_PERMISSAO SET STATUS = " + Util.quotarStr(status + "") + " WHERE " + where;
		}
		acesso.executarSQLbd(sql);
	}
	
	/**
	 * Buttons are removed from the ButtonGroup before the panel is cleared. Otherwise the group
	 * keeps references to old buttons across node changes. The exact class test matches only plain
	 * JRadioButton instances.
	 */
	private void limparRadios()
	{
		for (int i = 0; i < pnlRadio.getComponentCount(); i++)
		{
			Component c = pnlRadio.getComponent(i);
			if (c.getClass() == JRadioButton.class)
			{
				grpRadio.remove((JRadioButton) c);
			}
		}
		pnlRadio.removeAll();
	}
	
	/**
	 * With no selection it returns and leaves the current buttons in place. Selecting the root, a
	 * path of length 1, only clears them, because the root has no item to build buttons for.
	 */
	private void selecionarPermissao()
	{
		if (arvPermissao.getSelectionPath() == null) return;
		limparRadios();
		if (arvPermissao.getSelectionPath().getPathCount() == 1) return;
		
		DefaultMutableTreeNode itm = (DefaultMutableTreeNode) arvPermissao.getSelectionPath().getLastPathComponent();
		if (itm == null) return;
		
		NoInfo info = (NoInfo) itm.getUserObject();
		try
		{
			criarRadio(info.item);
		}
		catch (SQLException ex)
		{
			throw new RuntimeException(ex);
		}
		
		/*
		 	Forçando comandos de refresh
		*/
		pnlRadio.setVisible(false);
		pnlRadio.setVisible(true);
	}
	
	/**
	 * Stores the selected profile id, rebuilds the buttons for the current tree node and recolours
	 * the icons for that profile. Losing the selection clears the buttons and the stored id.
	 */
	private void selecionarPerfil()
	{
		if (tblPerfil.getSelectedIndex() != -1)
		{
			EddyListModel mdl = (EddyListModel) tblPerfil.getModel();
			id_perfil = ((CampoValor) mdl.getElementAt(tblPerfil.getSelectedIndex())).getId();
			selecionarPermissao();
			atualizarIcones();
		}
		else
		{
			limparRadios();
			id_perfil = null;
		}
	}

	/**
	 * The first entry always has a null id and means "not linked to the system".
	 * alterarPerfilUsuario treats choosing it as a request to delete the link. Outside
	 * administrator mode, profiles with an id of zero or less are left out.
	 */
	private void preencherComboPerfil()
	{
		mudando_valor = true;
		String sql;
		sql = "SELECT NOME, ID_PERFIL FROM USUARIO_PERFIL WHERE ID_SISTEMA = " + Util.quotarStr(id_sistema);
		
		if (id_orgao != null)
		{
			sql += " and ID_ORGAO = " + Util.quotarStr(id_orgao);
		}

		if (!administrador)
		{
			sql += " and ID_PERFIL > 0";
		}
		
        Vector vetor = acesso.getMatrizPura(sql);
        txtPerfil.removeAllItems();
        CampoValor cv = new CampoValor("<Não associado ao sistema>", (String) null);
        txtPerfil.addItem(cv);
        for (int i = 0; i < vetor.size(); i++)
        {
            Object[] itm = (Object[]) vetor.get(i);

            cv = new CampoValor(itm[0].toString(), itm[1].toString());
            txtPerfil.addItem(cv);
        }	
        mudando_valor = false;
	}    
	
	/**
	 * True only when the user's login equals "ADMIN", ignoring case. A missing user gives false.
	 * The statement is closed in finally, and SQL errors become unchecked exceptions.
	 */
	private boolean isUsuarioSelecionadoAdmin(String id_usuario)
	{
		try
		{
			String sql = "select LOGIN from USUARIO where ID_USUARIO = " + id_usuario;
            ResultSet rs = c.createStatement().executeQuery(sql);
            try
            {
	            if (!rs.next()) return false;
	            return Util.extrairStr(rs.getString(1)).equalsIgnoreCase("ADMIN");
            }
            finally
            {
            	rs.getStatement().close();
            }
		}
		catch (SQLException ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Syncs the combo with the selected user's current profile for this system, and for the body
	 * when it is set. The finally block clears mudando_valor on every exit, including the early
	 * return, so these selections never reach alterarPerfilUsuario.
	 */
	private void selecionarComboPerfil() throws SQLException
	{
		mudando_valor = true;
		try
		{
			String id_perfil;
			int row = tblUsuario.getSelectedIndex();
			if (row == -1)
			{
				txtPerfil.setSelectedIndex(-1);
                txtPerfil.setEnabled(false);
				return;
			}
			EddyListModel mdl = (EddyListModel) tblUsuario.getModel();
			CampoValor cv = (CampoValor) mdl.getElementAt(row);
			// The combo is locked for the ADMIN login, so that user's profile cannot be changed
			// here.
			if (isUsuarioSelecionadoAdmin(cv.getId()))
			{
				txtPerfil.setEnabled(false);
			}
			else txtPerfil.setEnabled(true);
			String sql =
			"SELECT US.ID_PERFIL FROM USUARIO_SISTEMA US\n" +
			"inner join USUARIO_PERFIL P ON P.ID_PERFIL = US.ID_PERFIL\n" +
			"WHERE P.ID_SISTEMA = " + Util.quotarStr(id_sistema) + " AND US.ID_USUARIO = " + cv.getId();

			if (id_orgao != null)
			{
				sql += " AND P.ID_ORGAO = " + Util.quotarStr(id_orgao);
			}
			
			ResultSet rs = c.createStatement().executeQuery(sql);
			try
			{
				if (rs.next())
				{
					// With no link row the id stays null before it is handed to
					// Util.selecionarItemCombo.
					id_perfil = rs.getString(1);
				}
				else id_perfil = null;
				Util.selecionarItemCombo(id_perfil, txtPerfil);
			}
			finally
			{
				rs.getStatement().close();
			}
		}
		finally
		{
			mudando_valor = false;
		}
	}
	
	/**
	 * Applies the profile chosen in the combo to the selected user. It does nothing when no user
	 * or item is selected. sql_perfil is a subquery for the user's current profile in this system,
	 * used to target only that link row.
	 */
	private void alterarPerfilUsuario()
	{
		int row = tblUsuario.getSelectedIndex();
		if ((txtPerfil.getSelectedItem() == null) || (row == -1)) return;
		EddyListModel mdl = (EddyListModel) tblUsuario.getModel();
		CampoValor cv = (CampoValor) mdl.getElementAt(row);
		String id_usuario = cv.getId();
		cv = (CampoValor) txtPerfil.getSelectedItem();
		
		String sql_perfil = 
			"(select US.ID_PERFIL from USUARIO_SISTEMA US\n" +
			"inner join USUARIO_PERFIL UP on UP.ID_PERFIL = US.ID_PERFIL\n" +
			"where US.ID_USUARIO = " + id_usuario + " and UP.ID_SISTEMA = " + Util.quotarStr(id_sistema) + ")";
		
		// The placeholder entry deletes the user's link to this system's profile and commits on
		// the connection field. A failure is reported and nothing is rethrown.
		if (cv.getId() == null)
		{
			String sql = "DELETE FROM USUARIO_SISTEMA WHERE ID_USUARIO = " + id_usuario + " AND ID_PERFIL = " + sql_perfil;
			try {
				acesso.executarUpdate(c, sql);
				c.commit();
			} catch (SQLException ex) {
				Util.erro("Falha ao efetivar alterações.", ex);
			}
		}
		else
		{
			String sql = "UPDATE USUARIO_SISTEMA SET ID_PERFIL = " + cv.getId() + " WHERE ID_USUARIO = " + id_usuario + " AND ID_PERFIL = " + sql_perfil;
			// Because && short-circuits, the second UPDATE runs only if the first changed no rows.
			// The INSERT with an empty SENHA runs only when neither matched. For example, moving
			// user 12 from profile 3 to 5 changes the profile-3 row and goes no further.
			if (acesso.executarUpdate(c, sql) == 0 && acesso.executarUpdate(c, "UPDATE USUARIO_SISTEMA SET ID_PERFIL = " + cv.getId() + " WHERE ID_USUARIO = " + id_usuario + " AND ID_PERFIL IS NULL") == 0)
			{
				sql = "insert into USUARIO_SISTEMA (ID_PERFIL, ID_USUARIO, SENHA) values (" + 
						cv.getId() + ", " + id_usuario + ", '')";
				if (!acesso.executarSQL(sql))
				{
					Util.erro("Falha ao associar usuário no perfil.", acesso.getUltimaMensagem());
					return;
				}
			}

			String nomePerfil = getNomePerfil(Integer.valueOf(cv.getId()));

			// Unless the new profile's name is one of the two names checked here, the user's
			// ADMIN_SISTEMA and ADMINISTRADOR flags are reset to 'N'. A failure there returns
			// before the commit.
			boolean segue = !nomePerfil.equals("ADMINISTRADOR") && !nomePerfil.equals("BELVEVIK");
			if (segue) {
				String sql_update = "UPDATE USUARIO \n" +
						"SET ADMIN_SISTEMA = 'N', \n" +
						" ADMINISTRADOR = 'N' \n" +
						"WHERE ID_USUARIO = " + id_usuario;
				if (!acesso.executarSQL(sql_update)) {
					Util.erro("Falha ao associar usuário no perfil.", acesso.getUltimaMensagem());
					return;
				}
			}

			try
			{
				c.commit();
			}
			catch (SQLException ex)
			{
				Util.erro("Falha ao efetivar alterações.", ex);
			}
		}
	}

    /**
     * Returns the profile name in upper case as read from the database, or "" when the profile is
     * missing or the query fails. The failure is logged.
     */
    private String getNomePerfil(int id_perfil) {
        String out = "";

        String sql = "SELECT UPPER(NOME) AS nome\n"+
                "FROM USUARIO_PERFIL up\n"+
                "WHERE up.ID_PERFIL = "+id_perfil;

        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            if (rs.next()) {
                out = rs.getString(1);
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(DlgUsuario.class.getName()).log(Level.SEVERE, null, ex);
        }

        return out;
    }
	
	/**
	 * Inserts a status-'N' row for every item that has at least one action and no existing row for
	 * the profile. Rows already present are left unchanged. The recursion runs into the children
	 * of every item, including items with no actions.
	 */
	private void criarPermissaoRecursivamente(Item item, int id_perfil)
	{
		if (item == null) return;
		if (item.getAcaoCount() != 0)
		{
			String id_permissao = item.getPath();
			int n = acesso.nItens("USUARIO_PERMISSAO", "ID_PERFIL = " + id_perfil + " AND ID_PERMISSAO = " + Util.quotarStr(id_permissao));
			if (n == 0)
			{
				String sql = "INSERT INTO USUARIO_PERMISSAO (ID_PERFIL, ID_PERMISSAO, STATUS) VALUES (" +
						id_perfil + ", " + Util.quotarStr(id_permissao) + ", 'N')";
				acesso.executarSQLbd(sql);
			}
		}

		for (Item i: item.getItemCollection())
		{
			criarPermissaoRecursivamente(i, id_perfil);
		}		
	}	
	
	/**
	 * Seeds the whole hierarchy by running the recursive insert for each top-level item.
	 */
	private void criarPermissoes(int id_perfil)
	{
		for (Item i : permissao.getItemCollection())
		{
			criarPermissaoRecursivamente(i, id_perfil);
		}
	}
	
	/**
	 * First tries DROP USER on a separate SYSDBA connection, with the name in upper case. If that
	 * throws an SQLException, it falls back to the FBUserManager service, which gets the name in
	 * its given case. A null SYSDBA password stops only the fallback path, with an
	 * IllegalArgumentException.
	 */
	private void removerUsuarioFirebird(Connection c, String usuario) throws SQLException, IOException
	{
		String senhaSysdba = DlgSysdbaFirebird.getSysdbaPassword(acesso, c, this);
		try
		{
			Connection csysdba = DriverManager.getConnection(acesso.getUrl(), "SYSDBA", senhaSysdba);
			try
			{
				String sql = "drop user " + Util.quotarNome(usuario.toUpperCase());
				Statement s = csysdba.createStatement();
				s.executeUpdate(sql);
				s.close();
			}
			finally
			{
				csysdba.close();
			}
		}
		catch (SQLException ex_)
		{
			System.out.println("INFO: Versão do Firebird inferior à 2.5. Usando FBUserManager.");
			
			FBUserManager um = new FBUserManager();
			
			um.setUser("SYSDBA");
			um.setHost(acesso.getHost());
			
			int porta;
			try
			{
				// If the stored port does not parse as a number, 3050 is used, which is Firebird's
				// default port.
				porta = new Integer(acesso.getPorta());
			}
			catch (Exception ex)
			{
				porta = 3050;
			}
			
			um.setPort(porta);

			if (senhaSysdba == null)
			{
				throw new IllegalArgumentException("Senha do SYSDBA não foi digitada!");
			}
			um.setPassword(senhaSysdba);
			
			FBUser usr = new FBUser();
			usr.setUserName(usuario);
			
			um.delete(usr);
		}
	}
	
	/**
	 * After confirmation (option 0 is "Sim"), it first drops the database login named id_sistema +
	 * "$" + login, then deletes the USUARIO row. For example, system "SIS" and login "joao" give
	 * "SIS$joao". A Firebird failure is rethrown before the USUARIO delete runs.
	 */
	private void removerUsuario()
	{
		if (tblUsuario.getSelectedIndex() != -1)
		{
			String[] opcoes = {"Sim", "Não"};

            if (JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?", "Confirmação", JOptionPane      //Opção SIM = 0 (opcoes[0])
                    .YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == 0) {
				EddyListModel mdl = (EddyListModel) tblUsuario.getModel();
				String chave = ((CampoValor) mdl.getElementAt(tblUsuario.getSelectedIndex())).getId();
				String sql;

				sql = "select LOGIN from USUARIO where ID_USUARIO = " + chave;
				String login = Util.extrairStr(acesso.getVector(sql).get(0)[0]);

				if (acesso.getBD().equals("postgresql"))
				{
					sql = "DROP ROLE " + Util.quotarNome(id_sistema + "$" + login);
					acesso.executarSQLbd(sql);
				}
				else if (acesso.getBD().equals("firebirdsql"))
				{
					try
					{
						// This local connection hides the field c, so the Firebird drop is
						// committed and closed on its own transaction without touching the
						// dialog's connection.
						Connection c = acesso.novaTransacao();
						try
						{
							removerUsuarioFirebird(c, id_sistema + "$" + login);
							c.commit();
						}
						finally
						{
							c.close();
						}
					}
					catch (Exception ex)
					{
						throw new RuntimeException(ex);
					}
				}

				sql = "DELETE FROM USUARIO WHERE ID_USUARIO = " + chave;
				System.out.println("SQL da exclusao: " + Util.quotarStr(sql));

				// A failed delete shows an error suggesting dependent rows; a successful one
				// refreshes the list.
				if (!acesso.executarSQL(sql))
					JOptionPane.showMessageDialog(this, "Falha ao remover item. Verifique se há dependências.", "Erro", JOptionPane.ERROR_MESSAGE);
				else {
					//Atualiza os dados apresentados em tela
					preencherUsuario();
				}
			}
		}
        else        //Envia mensagem na tela caso nenhum campo esteja selecionado.
        {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);        }
	}

	/**
	 * Deletes the selected USUARIO_PERFIL row after the "Sim" confirmation and refreshes the
	 * profile list if the delete succeeds.
	 */
	private void removerPerfil()
	{
		if (tblPerfil.getSelectedIndex() != -1)
		{
			String[] opcoes = {"Sim", "Não"};

            if (JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == 0) {
				String val = "";
				EddyListModel mdl = (EddyListModel) tblPerfil.getModel();
				String chave = ((CampoValor) mdl.getElementAt(tblPerfil.getSelectedIndex())).getId();

				val = "DELETE FROM USUARIO_PERFIL WHERE ID_PERFIL = " + chave;
				System.out.println("SQL da exclusao: " + Util.quotarStr(val));

                if (!acesso.executarSQL(val)) {
                    JOptionPane.showMessageDialog(this, "Falha ao remover item. Verifique se há dependências.", "Erro", JOptionPane.ERROR_MESSAGE);
                }else {
					//Atualiza os dados apresentados em tela
					preencherPerfil();
				}
			}
		}
        else        //Envia mensagem na tela caso nenhum campo esteja selecionado.
        {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        }
	}

	/**
	 * Creates and lays out every widget and wires each listener to one of the handler methods
	 * below. The constructor calls it before any fill method.
	 */
	private void initComponents()
	{
		grpRadio = new javax.swing.ButtonGroup();
		jPanel3 = new javax.swing.JPanel();
		jLabel5 = new javax.swing.JLabel();
		jLabel7 = new javax.swing.JLabel();
		jLabel8 = new javax.swing.JLabel();
		jSeparator5 = new javax.swing.JSeparator();
		jPanel5 = new javax.swing.JPanel();
		jPanel6 = new javax.swing.JPanel();
		jButton5 = new javax.swing.JButton();
		jSeparator4 = new javax.swing.JSeparator();
		jTabbedPane1 = new javax.swing.JTabbedPane();
		pnlUsuario = new javax.swing.JPanel();
		pnlCorpoBusca = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		tblUsuario = new javax.swing.JList<>();
		jLabel9 = new javax.swing.JLabel();
		txtPerfil = new javax.swing.JComboBox<>();
		jButton6 = new javax.swing.JButton();
		jButton7 = new javax.swing.JButton();
		jButton1 = new javax.swing.JButton();
		cmbFiltrar = new javax.swing.JComboBox<>();
		jLabel10 = new javax.swing.JLabel();
		chkListarSistema = new javax.swing.JCheckBox();
		pnlPerfil = new javax.swing.JPanel();
		pnlCorpoPerfil = new javax.swing.JPanel();
		jScrollPane2 = new javax.swing.JScrollPane();
		tblPerfil = new javax.swing.JList<>();
		jScrollPane3 = new javax.swing.JScrollPane();
		arvPermissao = new javax.swing.JTree();
		jButton2 = new javax.swing.JButton();
		jButton3 = new javax.swing.JButton();
		jButton4 = new javax.swing.JButton();
		jScrollPane4 = new javax.swing.JScrollPane();
		pnlRadio = new javax.swing.JPanel();

		// Closing the window disposes the dialog, and the closing listener also closes the
		// connection field.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jPanel3.setBackground(new java.awt.Color(255, 255, 255));
		jPanel3.setPreferredSize(new Dimension(100, 65));

		jLabel5.setFont(new Font("Dialog", 1, 14));
		jLabel5.setText("USUÁRIOS E PERMISSÕES");

		jLabel7.setFont(new Font("Dialog", 0, 12));
		jLabel7.setText("Gerencie os usuários e suas permissões");

		jSeparator5.setBackground(new Color(238, 238, 238));
		jSeparator5.setForeground(new Color(183, 206, 228));

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel3Layout.createSequentialGroup()
					.addContainerGap()
					.add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
						.add(jLabel5)
						.add(jLabel7)
					)
					.addPreferredGap(LayoutStyle.RELATED, 422, Short.MAX_VALUE)
					.add(jLabel8)
					.addContainerGap()
				)
				.add(jSeparator5, GroupLayout.DEFAULT_SIZE, 676, Short.MAX_VALUE)
		);
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel3Layout.createSequentialGroup()
					.addContainerGap()
					.add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanel3Layout.createSequentialGroup()
							.add(jLabel5)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jLabel7)
						)
						.add(jLabel8, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
					)
					.add(11, 11, 11)
					.add(jSeparator5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
		);

		getContentPane().add(jPanel3, BorderLayout.NORTH);

		jPanel5.setPreferredSize(new Dimension(100, 50));
		jPanel5.setLayout(new BorderLayout());

		jPanel6.setBackground(new Color(237, 237, 237));
		jPanel6.setOpaque(false);

		jButton5.setBackground(new Color(250, 250, 250));
		jButton5.setFont(new Font("Dialog", 0, 12));
		jButton5.setMnemonic('F');
		jButton5.setText("Fechar");
		jButton5.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) { jButton5ActionPerformed(evt); }
		});

		jSeparator4.setBackground(new Color(238, 238, 238));
		jSeparator4.setForeground(new Color(183, 206, 228));

		GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
		jPanel6.setLayout(jPanel6Layout);
		jPanel6Layout.setHorizontalGroup(
			jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jSeparator4, GroupLayout.DEFAULT_SIZE, 676, Short.MAX_VALUE)
				.add(GroupLayout.TRAILING, jPanel6Layout.createSequentialGroup()
					.addContainerGap(578, Short.MAX_VALUE)
					.add(jButton5, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
					.addContainerGap()
				)
		);
		jPanel6Layout.setVerticalGroup(
			jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel6Layout.createSequentialGroup()
					.add(jSeparator4, GroupLayout.PREFERRED_SIZE, 7, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(jButton5)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				)
		);

		jPanel5.add(jPanel6, BorderLayout.CENTER);

		getContentPane().add(jPanel5, BorderLayout.SOUTH);

		jTabbedPane1.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jTabbedPane1MouseClicked(evt);
			}
		});

		pnlUsuario.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent evt) {
				pnlUsuarioComponentShown(evt);
			}
		});
		pnlUsuario.setLayout(new BorderLayout());

		pnlCorpoBusca.setBackground(new Color(237, 237, 237));
		pnlCorpoBusca.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent evt) {
				pnlCorpoBuscaComponentShown(evt);
			}
		});

		tblUsuario.setFont(new Font("Dialog", 0, 11));
		tblUsuario.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt) { tblUsuarioValueChanged(evt); }
		});

		jScrollPane1.setViewportView(tblUsuario);

		jLabel9.setFont(new Font("Dialog", 0, 11));
		jLabel9.setText("Perfil:");

		txtPerfil.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) { txtPerfilActionPerformed(evt); }
		});

		jButton6.setBackground(new Color(250, 250, 250));
		jButton6.setFont(new Font("Dialog", 0, 11));
        jButton6.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/usuario_adicionar_16.png")));
		jButton6.setMnemonic('A');
		jButton6.setText("Novo usuário");
		jButton6.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) { jButton6ActionPerformed(evt); }
		});

		jButton7.setBackground(new Color(250, 250, 250));
		jButton7.setFont(new Font("Dialog", 0, 11));
        jButton7.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/usuario_remover_16.png")));
		jButton7.setMnemonic('R');
		jButton7.setText("Remover usuário");
		jButton7.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) { jButton7ActionPerformed(evt); }
		});

		jButton1.setBackground(new Color(250, 250, 250));
		jButton1.setFont(new Font("Dialog", 0, 11));
        jButton1.setIcon(new ImageIcon(getClass().getResource("/belvevik/img/usuario_alterar_16.png")));
		jButton1.setText("Alterar usuário");
		jButton1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) { jButton1ActionPerformed(evt); }
		});

		cmbFiltrar.setFont(new Font("Dialog", 0, 11));
		// The order of these three entries gives the indexes 0, 1 and 2 that preencherUsuario
		// switches on.
		cmbFiltrar.setModel(new DefaultComboBoxModel<String>(new String[] { "TODOS", "ATIVOS", "INATIVOS" }));
		cmbFiltrar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) { cmbFiltrarActionPerformed(evt); }
		});

		jLabel10.setFont(new Font("Dialog", 0, 11));
		jLabel10.setText("Filtrar:");

		chkListarSistema.setBackground(new Color(250, 250, 250));
		chkListarSistema.setFont(new Font("Dialog", 0, 11));
		chkListarSistema.setText("Listar somente usuários deste sistema");
		chkListarSistema.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) { chkListarSistemaActionPerformed(evt); }
		});

		GroupLayout pnlCorpoBuscaLayout = new GroupLayout(pnlCorpoBusca);
		pnlCorpoBusca.setLayout(pnlCorpoBuscaLayout);
		pnlCorpoBuscaLayout.setHorizontalGroup(
			pnlCorpoBuscaLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, pnlCorpoBuscaLayout.createSequentialGroup()
					.addContainerGap()
					.add(pnlCorpoBuscaLayout.createParallelGroup(GroupLayout.TRAILING)
						.add(jScrollPane1)
						.add(pnlCorpoBuscaLayout.createSequentialGroup()
							.add(pnlCorpoBuscaLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, pnlCorpoBuscaLayout.createSequentialGroup()
									.add(jButton6, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jButton1)
									.add(3, 3, 3)
									.add(jButton7)
								)
								.add(GroupLayout.LEADING, pnlCorpoBuscaLayout.createSequentialGroup()
									.add(jLabel9)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(txtPerfil, 0, 369, Short.MAX_VALUE)
									.addPreferredGap(LayoutStyle.UNRELATED)
									.add(jLabel10)
								)
							)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(pnlCorpoBuscaLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(cmbFiltrar, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE)
								.add(chkListarSistema)
							)
						)
					)
					.addContainerGap()
				)
		);
		pnlCorpoBuscaLayout.setVerticalGroup(
			pnlCorpoBuscaLayout.createParallelGroup(GroupLayout.LEADING)
				.add(pnlCorpoBuscaLayout.createSequentialGroup()
					.addContainerGap()
					.add(pnlCorpoBuscaLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(jLabel9)
						.add(txtPerfil, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(cmbFiltrar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(jLabel10)
					)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 468, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(pnlCorpoBuscaLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(jButton6)
						.add(jButton7)
						.add(jButton1)
						.add(chkListarSistema)
					)
					.addContainerGap()
				)
		);

		pnlUsuario.add(pnlCorpoBusca, BorderLayout.CENTER);

		jTabbedPane1.addTab("Usuários", pnlUsuario);

		pnlPerfil.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent evt) {
				pnlPerfilComponentShown(evt);
			}
		});
		pnlPerfil.setLayout(new BorderLayout());

		pnlCorpoPerfil.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent evt) {
				pnlCorpoPerfilComponentShown(evt);
			}
		});

		tblPerfil.setFont(new Font("Dialog", 0, 11));
		tblPerfil.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt) { tblPerfilValueChanged(evt); }
		});

		jScrollPane2.setViewportView(tblPerfil);

		// The tree stays without a model until preencherArvorePermissoes builds one, and that
		// happens only for a user whose ADMIN_SISTEMA is "S".
		arvPermissao.setModel(null);
		arvPermissao.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				arvPermissaoMouseClicked(evt);
			}
		});
		arvPermissao.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
				arvPermissaoValueChanged(evt);
			}
		});

		jScrollPane3.setViewportView(arvPermissao);

		jButton2.setBackground(new Color(250, 250, 250));
		jButton2.setFont(new Font("Dialog", 0, 11));
		jButton2.setText("Novo Perfil");
		jButton2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) { jButton2ActionPerformed(evt); }
		});

		jButton3.setBackground(new Color(250, 250, 250));
		jButton3.setFont(new Font("Dialog", 0, 11));
		jButton3.setText("Remover");
		jButton3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) { jButton3ActionPerformed(evt); }
		});

		jButton4.setBackground(new Color(250, 250, 250));
		jButton4.setFont(new Font("Dialog", 0, 11));
		jButton4.setText("Alterar");
		jButton4.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) { jButton4ActionPerformed(evt); }
		});

		jScrollPane4.setBorder(null);

		pnlRadio.setBorder(BorderFactory.createTitledBorder("Permissões"));
		// Starts with 1 row and 2 columns. criarRadio changes the row count for each node.
		pnlRadio.setLayout(new GridLayout(1, 2));

		jScrollPane4.setViewportView(pnlRadio);

		GroupLayout pnlCorpoPerfilLayout = new GroupLayout(pnlCorpoPerfil);
		pnlCorpoPerfil.setLayout(pnlCorpoPerfilLayout);
		pnlCorpoPerfilLayout.setHorizontalGroup(
			pnlCorpoPerfilLayout.createParallelGroup(GroupLayout.LEADING)
				.add(pnlCorpoPerfilLayout.createSequentialGroup()
					.addContainerGap()
					.add(pnlCorpoPerfilLayout.createParallelGroup(GroupLayout.LEADING)
						.add(pnlCorpoPerfilLayout.createSequentialGroup()
							.add(jButton2)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jButton4)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jButton3)
						)
						.add(pnlCorpoPerfilLayout.createSequentialGroup()
							.add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(pnlCorpoPerfilLayout.createParallelGroup(GroupLayout.LEADING)
								.add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
								.add(jScrollPane4, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
							)
						)
					)
					.addContainerGap()
				)
		);
		pnlCorpoPerfilLayout.setVerticalGroup(
			pnlCorpoPerfilLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, pnlCorpoPerfilLayout.createSequentialGroup()
					.addContainerGap()
					.add(pnlCorpoPerfilLayout.createParallelGroup(GroupLayout.LEADING)
						.add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 493, Short.MAX_VALUE)
						.add(GroupLayout.TRAILING, pnlCorpoPerfilLayout.createSequentialGroup()
							.add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jScrollPane4, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
						)
					)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(pnlCorpoPerfilLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(jButton2)
						.add(jButton4)
						.add(jButton3)
					)
					.addContainerGap()
				)
		);

		pnlPerfil.add(pnlCorpoPerfil, BorderLayout.CENTER);

		jTabbedPane1.addTab("Perfis", pnlPerfil);

		getContentPane().add(jTabbedPane1, BorderLayout.CENTER);

		setSize(new Dimension(692, 730));
		setLocationRelativeTo(null);
	}

	/**
	 * Removing a profile is allowed only when the logged-in user's ADMIN_SISTEMA is "S"; otherwise
	 * an alert is shown.
	 */
	private void jButton3ActionPerformed(ActionEvent evt) {
        if(getAdminSistema(usuarioLogado, id_orgao).equals("S")) {
            removerPerfil();
        }else{
            Util.mensagemAlerta("Apenas usuário marcado como Administrador do Sistema possui permissão para essa operação.");
        }
	}

	private void jButton7ActionPerformed(ActionEvent evt) {
		removerUsuario();
	}

	/**
	 * Only a choice made by the user writes; refills and selections made from code set
	 * mudando_valor and are ignored here.
	 */
	private void txtPerfilActionPerformed(ActionEvent evt) {
		if (!mudando_valor)
		{
			alterarPerfilUsuario();
		}
	}

	/**
	 * The combo's enabled state is checked on every selection change. The combo is synced only for
	 * a user whose ADMIN_SISTEMA is "S", and not while the constructor is still running.
	 */
	private void tblUsuarioValueChanged(ListSelectionEvent evt) {
		habilitaPerfil();
        if(getAdminSistema(usuarioLogado, id_orgao).equals("S")) {
            if (!iniciando) {
                try {
                    selecionarComboPerfil();
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
	}

	/**
	 * Each time the user tab is shown, the combo is refilled and synced with the selected user,
	 * except during construction.
	 */
	private void pnlUsuarioComponentShown(ComponentEvent evt) {
		if (!iniciando) {
			preencherComboPerfil();
			try {
				selecionarComboPerfil();
			} catch (SQLException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	private void pnlPerfilComponentShown(ComponentEvent evt) {
		preencherPerfil();
	}

	/**
	 * Editing a profile requires ADMIN_SISTEMA "S", like the other profile buttons.
	 */
	private void jButton4ActionPerformed(ActionEvent evt) {
        if(getAdminSistema(usuarioLogado, id_orgao).equals("S")) {
            alterarPerfil();
        }
        else{
            Util.mensagemAlerta("Apenas usuário marcado como Administrador do Sistema possui permissão para essa operação.");
        }
	}

	/**
	 * Creating a profile requires ADMIN_SISTEMA "S"; the creation callback in inserirPerfil then
	 * seeds its permission rows.
	 */
	private void jButton2ActionPerformed(ActionEvent evt) {
        if(getAdminSistema(usuarioLogado, id_orgao).equals("S")) {
            inserirPerfil();
        }
        else {
            Util.mensagemAlerta("Apenas usuário marcado como Administrador do Sistema possui permissão para essa operação.");
        }
	}

	private void tblPerfilValueChanged(ListSelectionEvent evt) {
		selecionarPerfil();
	}

	private void arvPermissaoMouseClicked(MouseEvent evt) {
	}

	private void arvPermissaoValueChanged(TreeSelectionEvent evt) {
		selecionarPermissao();
	}

	private void pnlCorpoPerfilComponentShown(ComponentEvent evt) {
	}

	private void jButton5ActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
			alterarUsuario();
	}

	private void pnlCorpoBuscaComponentShown(ComponentEvent evt) {
		preencherUsuario();
	}

	private void jButton6ActionPerformed(ActionEvent evt) {
			inserirUsuario();
	}

	/**
	 * Connection.close on a connection that is already closed does nothing under JDBC, so this and
	 * dispose can both run.
	 */
	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		try
		{
			c.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Refills the user list with the new status filter each time the filter combo changes.
	 */
	private void cmbFiltrarActionPerformed(ActionEvent evt) {
		preencherUsuario();
		System.out.println("Selecionou " + cmbFiltrar.getSelectedIndex());
	}

	private void jTabbedPane1MouseClicked(MouseEvent evt) {
		habilitaPerfil();
	}

	/**
	 * Refills the user list whenever the checkbox changes, adding or removing the system
	 * condition.
	 */
	private void chkListarSistemaActionPerformed(ActionEvent evt) {
		preencherUsuario();
	}

	private javax.swing.JTree arvPermissao;
	private javax.swing.JCheckBox chkAtivo;
	private javax.swing.JCheckBox chkAtivo1;
	private javax.swing.JCheckBox chkListarSistema;
	private javax.swing.JComboBox cmbFiltrar;
	private javax.swing.ButtonGroup grpRadio;
	private javax.swing.JButton jButton1;
	private javax.swing.JButton jButton2;
	private javax.swing.JButton jButton3;
	private javax.swing.JButton jButton4;
	private javax.swing.JButton jButton5;
	private javax.swing.JButton jButton6;
	private javax.swing.JButton jButton7;
	private javax.swing.JLabel jLabel10;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JLabel jLabel9;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JSeparator jSeparator4;
	private javax.swing.JSeparator jSeparator5;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JPanel pnlCorpoBusca;
	private javax.swing.JPanel pnlCorpoPerfil;
	private javax.swing.JPanel pnlPerfil;
	private javax.swing.JPanel pnlRadio;
	private javax.swing.JPanel pnlUsuario;
	private javax.swing.JList tblPerfil;
	private javax.swing.JList tblUsuario;
	/**
	 * Holds CampoValor entries. Index 0 is always the placeholder with a null id added by
	 * preencherComboPerfil.
	 */
	private javax.swing.JComboBox txtPerfil;
}
