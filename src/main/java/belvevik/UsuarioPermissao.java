/*
 * Binds a menu bar to a Permissao tree and enables or disables menu items together with the
 * components that share their names. criarEstrutura adds an Item for each visible submenu and each
 * named, visible JMenuItem. Each such menu item gets a stack in mapaPermissoes plus two actions:
 * 'S' enables everything on the stack and 'N' disables it. aplicarEstruturaComponentes then pushes
 * other components whose names match, and aplicarPermissoes asks the FontePermissao for a
 * character per item path and runs the matching action. Calls must follow that order, since
 * criarEstrutura replaces the map.
 */
package belvevik;

import componente.Acesso;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Esta classe controla as permissoes dos usuarios. Ela associa os menus com a
 * permissao correspondente, aplicando as acoes permitidas. Os componentes a
 * serem "seguidos" devem ser associados com os menus utilizando o nome deste
 * item de menu.
 */
public class UsuarioPermissao
{
	// Estruturas

	public abstract static class FontePermissao
	{
		/**
		 * Returns the permission character for an Item path; 'S' and 'N' are the characters this
		 * class registers actions for.
		 */
		public abstract char obterPermissao(String path);
	}

	// Atributos

	private Acesso acesso;

	private Permissao permissao;

	private boolean administrador;

	private Permissao.Item menu;

	private FontePermissao fontePermissao;

	/**
	 * Keyed by menu item name; each stack holds that item and every component pushed under the
	 * same name until an action empties it.
	 */
	private HashMap<String, Stack> mapaPermissoes = new HashMap<String, Stack>();

	// Construtores

	public UsuarioPermissao(boolean administrador, Acesso acesso)
	{
		this.acesso = acesso;
		permissao = new Permissao();
		this.administrador = administrador;
	}

	// Metodos

	/**
	 * Obtem a permissao.
	 */
	public Permissao getPermissao()
	{
		return permissao;
	}

	/**
	 * Define a fonte de permissoes.
	 */
	public void setFontePermissao(FontePermissao f)
	{
		fontePermissao = f;
	}

	/**
	 * Obtem a fonte de permissoes.
	 */
	public FontePermissao getFontePermissao()
	{
		return fontePermissao;
	}

	private Stack buscarPermissao(String nome)
	{
		return mapaPermissoes.get(nome);
	}

	private void criarEstruturaRecursivo(JMenu m, Permissao.Item itm)
	{
		for (int i = 0; i < m.getMenuComponentCount(); i++)
		{
			Component cont = m.getMenuComponent(i);

			// Exact class checks, so separators and subclasses of JMenuItem or JMenu are skipped
			// along with their contents.
			if (cont.getClass() == JMenuItem.class)
			{
				JMenuItem m_itm = (JMenuItem) cont;

				if (m_itm.getName() == null || m_itm.getName().length() == 0 || !m_itm.isVisible())
					continue;

				Stack pilhaTmp = buscarPermissao(m_itm.getName());
				if (pilhaTmp == null)
				{
					pilhaTmp = new Stack();
					mapaPermissoes.put(m_itm.getName(), pilhaTmp);
				}
				// Items with the same name share one stack, so the first of their actions to run
				// sets the state of all of them.
				final Stack pilha = pilhaTmp;

				pilha.push(m_itm);

				Permissao.Item n_itm = itm.addItem(m_itm.getName());
				n_itm.setDescricao(m_itm.getText());
				n_itm.addAcao('S', "Permitir", new Permissao.Acao()
				{
					public void acao()
					{
						// Popping empties the stack, so each action takes effect once; a later
						// aplicarPermissoes changes nothing until components are pushed again.
						while (!pilha.empty())
						{
							Component cont = (Component) pilha.pop();
							cont.setEnabled(true);
						}
					}
				});

				n_itm.addAcao('N', "Bloquear", new Permissao.Acao()
				{
					public void acao()
					{
						while (!pilha.empty())
						{
							Component cont = (Component) pilha.pop();
							cont.setEnabled(false);
						}
					}
				});
			}
			else if (cont.getClass() == JMenu.class)
			{
				JMenu mnu = (JMenu) cont;

				if (!mnu.isVisible())
					continue;

				Permissao.Item n_itm = itm.addItem(mnu.getName());
				n_itm.setDescricao(mnu.getText());

				criarEstruturaRecursivo(mnu, n_itm);
			}
		}
	}

	/**
	 * Cria a estrutura de menus e submenus baseado no menu.
	 */
	public void criarEstrutura(JMenuBar menu)
	{
		// A fresh map drops stacks from an earlier call, while Items already added to permissao
		// remain.
		mapaPermissoes = new HashMap<String, Stack>();

		// itera pela lista de menus
		for (int i = 0; i < menu.getComponentCount(); i++)
		{
			Component c = menu.getComponent(i);

			// se for um menu
			if (JMenu.class.isAssignableFrom(c.getClass()))
			{
				// cria a referencia path dentro de permmissao
				JMenu mnu = (JMenu) c;
				Permissao.Item itm = permissao.addItem(mnu.getName());
				itm.setDescricao(mnu.getText());

				criarEstruturaRecursivo(mnu, itm);
			}
		}
	}

	/**
	 * Relaciona menus e componentes.
	 */
	public void aplicarEstruturaComponentes(Component c)
	{
		String nome = c.getName();

		// Menu classes return before recursing, so their children are skipped too; criarEstrutura
		// already pushed the menu items.
		if (c.getClass() == JMenu.class || c.getClass() == JMenuItem.class
				|| c.getClass() == JMenuBar.class)
			return;

		if (nome != null && nome.length() != 0)
		{
			Stack pilha = buscarPermissao(nome);
			if (pilha != null)
				pilha.push(c);
		}

		if (Container.class.isAssignableFrom(c.getClass()))
		{
			Container container = (Container) c;
			for (int i = 0; i < container.getComponentCount(); i++)
			{
				Component c_ = container.getComponent(i);
				aplicarEstruturaComponentes(c_);
			}
		}
	}

	private void aplicarPermissaoRecursivamente(FontePermissao f, Permissao.Item item)
	{
		// Only items with actions query the source; submenus just pass the walk on. When getAcao
		// gives null for the character, nothing changes.
		if (item.getAcaoCount() != 0)
		{
			char p = f.obterPermissao(item.getPath());
			Permissao.Acao a = item.getAcao(p);
			if (a != null)
				a.acao();
		}

		for (Iterator iter = item.getItemCollection().iterator(); iter.hasNext();)
		{
			Permissao.Item itm = (Permissao.Item) iter.next();
			aplicarPermissaoRecursivamente(f, itm);
		}
	}

	/**
	 * Aplica as permissões.
	 */
	public void aplicarPermissoes()
	{
		if (fontePermissao == null)
			throw new IllegalArgumentException("Nenhuma fonte de permissoes associada.");

		for (Iterator iter = permissao.getItemCollection().iterator(); iter.hasNext();)
		{
			Permissao.Item itm = (Permissao.Item) iter.next();
			aplicarPermissaoRecursivamente(fontePermissao, itm);
		}
	}
}
