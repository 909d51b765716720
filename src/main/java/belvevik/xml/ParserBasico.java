/*
 * Splits an XML string into Campo elements using a character-level tag state machine plus a depth
 * counter. lerXml looks for opening tags at its own level, captures everything up to the matching
 * closing tag, and recurses on that text to build the children; a body of plain text becomes leaf
 * content.
 */
package belvevik.xml;

import java.util.LinkedList;
import java.util.List;

public class ParserBasico{
	// Estados: 0 fora de tag, 1 abriu '<', 2 dentro da tag, 3 fechou '>'
	private static int parser(int estado, char caractere){
		switch(estado){
			case 0:
				return caractere=='<' ? 1 : 0;
			case 1:
			case 2:
				return caractere=='>' ? 3 : 2;
		}
		return -1;
	}
public static void main(String[] args) {
	Campo[] campos = lerXml("<pk><putz/><id_benfeitoria>-55</id_benfeitoria><a>teste</a></pk>");
	for (Campo c : campos) System.out.println(c.getNomeCampo() + " = " + c.getConteudo());
}
public static Campo[] lerXml(String xml){
	List<Campo> campos =  new LinkedList<Campo>();
	int s = 0;
	int inicio = -1;
	Integer inicio_conteudo = null;
	Integer fim_conteudo = null;
	int i=0;
	String t = null;
	String tag = null;
	int profundidade = 0;
	for(char c : xml.toCharArray()){
		s = parser(s, c);
		if(inicio_conteudo == null){
			switch(s){
				case 1:
					inicio = i+1;
					break;
				case 3:
					t = xml.substring(inicio, i);
					// Tags starting with '?' or '!', such as a declaration, are skipped without
					// producing a field.
					if(t.startsWith("?") || t.startsWith("!")){
						s = 0;
					}else if(t.charAt(t.length()-1)=='/'){
						campos.add(new Campo(null, t.substring(0,t.length()-1).trim().split("\\s")[0]));
						s = 100;
					}else{
						tag = t.split("\\s")[0];
						inicio_conteudo = i+1;
						s = 0;
					}
					break;
			}
		}else{
			switch(s){
				case 1:
					inicio = i;
					break;
				case 3:
					t = xml.substring(inicio+1, i);
					// Only a closing tag at depth zero ends the element, so "<a><a>x</a></a>"
					// closes on the second </a>.
					if(t.equalsIgnoreCase("/"+tag) && profundidade == 0){
						fim_conteudo = inicio;
						String conteudo = xml.substring(inicio_conteudo,fim_conteudo);
						Campo[] filhos = lerXml(conteudo);
						// Plain text with no tags becomes leaf content, while an empty body or one
						// with children gives null content.
						if(filhos.length==0 && conteudo.length()!=0){
							campos.add(new Campo(conteudo, tag));
						}else{
							campos.add(new Campo(null, tag, filhos));
						}
						s = 100;
					}else{
						if(!t.endsWith("/") && t.split("\\s")[0].equalsIgnoreCase(tag)) profundidade++;
						if(t.equalsIgnoreCase("/"+tag)) profundidade--;
						s = 0;
					}
					break;
			}
		}
		if(s == 100){
			inicio_conteudo = null;
			fim_conteudo = null;
			s = 0;
		}
		i++;
	}
	Campo[] saida = new Campo[campos.size()];
	i=0;
	for(Campo c : campos){
		saida[i++] = c;
	}
	return saida;
}
}
