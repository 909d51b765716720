/*
 * Builds a buffer of twelve text lines and a final line holding a form feed, echoes it to the
 * console, and sends it to a printer with a page length of 10. Failures are only printed as stack
 * traces.
 */
package belvevik.matricial;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Teste {

	public static void main(String[] args) {
		
		BufferImpressao b = new BufferImpressao();
		b.addLinha("Linha 1");
		b.addLinha("Linha 2");
		b.addLinha("abcdefghijklmnopqrstuvxyz01234567890abcdefghijkl");
		b.addLinha("abcdefghijklmnopqrstuvxyz01234567890abcdefghijkl");
		b.addLinha("abcdefghijklmnopqrstuvxyz01234567890abcdefghijkl");
		b.addLinha("Linha 6");
		b.addLinha("Linha 7");
		b.addLinha("Linha 8");
		b.addLinha("Linha 9");
		b.addLinha("Linha 10");
		b.addLinha("Linha 11");
		b.addLinha("Linha 12");
		b.addLinha("\f");
		
		System.out.println(new String(b.getBuffer()));
		
		Impressao imp = new Impressao(10, "");
		try {
			imp.imprimir(b);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
