/*
 * States ModeloTeclas switches among: inserting, altering and navigating.
 */
package belvevik.modelo.tabela;

public enum StatusTabela {

	INSERCAO, ALTERACAO, NAVEGACAO
}
