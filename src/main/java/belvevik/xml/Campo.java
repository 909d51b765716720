/*
 * Holds one element produced by ParserBasico: its tag name, its text content (null for
 * self-closing or parent elements) and its child elements.
 */
package belvevik.xml;

import belvevik.sql.CampoValor;

public class Campo extends CampoValor{
	private String conteudo;
	private String nomeCampo;
	private Campo[] filhos;
	
	Campo(String conteudo, String nomeCampo, Campo[] filhos){
		this.conteudo = conteudo;
		this.nomeCampo = nomeCampo;
		this.filhos = filhos;
	}
	/**
	 * Leaf constructor; the children default to an empty array rather than null.
	 */
	Campo(String conteudo, String nomeCampo){
		this.conteudo = conteudo;
		this.nomeCampo = nomeCampo;
		this.filhos = new Campo[0];
	}
	public String getConteudo() {
		return conteudo;
	}
	public String getNomeCampo() {
		return nomeCampo;
	}
	public Campo[] getFilhos() {
		return filhos;
	}
	public void setFilhos(Campo[] filhos) {
		this.filhos = filhos;
	}
}
