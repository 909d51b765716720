/*
 * Checks that ParserBasico.lerXml skips the XML declaration and comment and returns the top-level
 * elements in order. A same-named b nested inside b must end up as a child, not as a fourth
 * top-level field.
 */
package belvevik.xml;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParserBasicoTest {

    @Test
    public void declaracaoComentarioAtributosEMesmoNomeAninhado() {
        Campo[] c = ParserBasico.lerXml("<?xml version=\"1.0\"?><!-- lista --><a x=\"1\">um</a><b><b>dois</b></b><c y=\"2\"/>");
        assertEquals(3, c.length);
        assertEquals("a", c[0].getNomeCampo());
        assertEquals("um", c[0].getConteudo());
        assertEquals("b", c[1].getNomeCampo());
        assertEquals(1, c[1].getFilhos().length);
        assertEquals("dois", c[1].getFilhos()[0].getConteudo());
        assertEquals("c", c[2].getNomeCampo());
    }
}
