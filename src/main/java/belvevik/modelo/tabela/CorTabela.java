/*
 * Holds two shared AWT colors, both the same dark red.
 */
package belvevik.modelo.tabela;

import java.awt.Color;

public class CorTabela {

	public static final Color CorInsercao = new Color(175, 0, 0);
	public static final Color CorAlteracao = new Color(175, 0, 0);
}
