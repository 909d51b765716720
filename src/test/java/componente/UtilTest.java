/*
 * Pins down the Util helpers that turn Java values into SQL literals and back into pt-BR display
 * text. It also checks quoting, masks, string splitting, SQL assembly, truncation, the
 * configuration cipher and Versao. Nearly every check compares exact strings, so any change in
 * formatting, quoting or date patterns shows up here.
 */
package componente;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.junit.Test;

public class UtilTest {

    @Test
    public void formatarValorPorFamiliaDeTipo() throws Exception {
        // nulo e vazio
        assertEquals("NULL", Util.formatarValor(Types.VARCHAR, null));
        // A blank string counts as null for any type and gives the bare literal NULL.
        assertEquals("NULL", Util.formatarValor(Types.INTEGER, "  "));
        // texto
        assertEquals("'D''Ávila'", Util.formatarValor(Types.VARCHAR, "D'Ávila"));
        assertEquals("'%JO%'", Util.formatarValor(Types.CHAR, "%JO%"));
        // números: Number ou texto pt-BR
        assertEquals("12", Util.formatarValor(Types.INTEGER, 12));
        // pt-BR text is converted: the dot grouping is dropped and the comma becomes the decimal
        // point, so 1.234,56 gives 1234.56.
        assertEquals("1234.56", Util.formatarValor(Types.NUMERIC, "1.234,56"));
        assertEquals("10.5", Util.formatarValor(Types.DOUBLE, 10.5));
        // datas: Date ou texto mascarado
        Date d = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("25/12/2020 13:45:10");
        assertEquals("'2020-12-25'", Util.formatarValor(Types.DATE, d));
        assertEquals("'2020-12-25'", Util.formatarValor(Types.DATE, "25/12/2020"));
        // Text without seconds gets :00 appended, and TIME takes only the clock part of a full
        // Date.
        assertEquals("'2020-12-25 13:45:00'", Util.formatarValor(Types.TIMESTAMP, "25/12/2020 13:45"));
        assertEquals("'13:45:10'", Util.formatarValor(Types.TIME, d));
    }

    @Test
    public void exibirValorPorFamiliaDeTipo() throws Exception {
        assertEquals("", Util.exibirValor(Types.VARCHAR, null));
        assertEquals("abc", Util.exibirValor(Types.VARCHAR, "abc"));
        assertEquals("7", Util.exibirValor(Types.INTEGER, 7));
        assertEquals("1.234,50", Util.exibirValor(Types.NUMERIC, new java.math.BigDecimal("1234.5")));
        java.sql.Date d = java.sql.Date.valueOf("2020-12-25");
        assertEquals("25/12/2020", Util.exibirValor(Types.DATE, d));
        // chamado de novo sobre o texto já exibido (EddySqlExternalFilter)
        assertEquals("25/12/2020", Util.exibirValor(Types.DATE, "25/12/2020"));
        assertEquals("1.234,50", Util.exibirValor(Types.DECIMAL, "1.234,50"));
        // o texto exibido volta ao mesmo valor SQL
        assertEquals("1234.50", Util.formatarValor(Types.NUMERIC, Util.exibirValor(Types.NUMERIC, 1234.5)));
    }

    @Test
    public void quotarStrEExtracoes() {
        assertEquals("NULL", Util.quotarStr(null));
        // Every quote is doubled, including the trailing one: a'b' becomes 'a''b'''.
        assertEquals("'a''b'''", Util.quotarStr("a'b'"));
        assertEquals("", Util.extrairStr(null));
        assertEquals(0, Util.extrairInteiro(null));
        assertEquals(42, Util.extrairInteiro("42"));
        assertEquals(3, Util.extrairInteiro(Long.valueOf(3)));
        // The trailing .0 fraction of the timestamp is dropped on the way back to an SQL literal.
        assertEquals("'2021-01-02 03:04:05'", Util.parseSqlTimestamp(Util.extrairTimestamp("2021-01-02 03:04:05.0")));
    }

    @Test
    public void mascaras() {
        // Every character listed in the first argument is removed from the text.
        assertEquals("12345678900", Util.desmascarar(".-", "123.456.789-00"));
        // Each # takes the next digit and the other mask characters are copied as they stand:
        // #.#.## with 1203 gives 1.2.03.
        assertEquals("1.2.03", Util.mascarar("#.#.##", "1203"));
    }

    @Test
    public void desmembrarStrComSeparadorLiteral() {
        // The dot is matched literally, not as a regex wildcard. The pieces come back in their
        // original order, so pop returns the last one.
        Stack pilha = Util.desmembrarStr(".", "17.0.2");
        assertEquals(Arrays.asList("17", "0", "2"), pilha);
        assertEquals("2", pilha.pop());
    }

    @Test
    public void juntarEMontarSql() {
        List<String[]> cv = Arrays.asList(new String[]{"A", "1"}, new String[]{"B", "'x'"});
        // Values are placed in the SQL as given, so callers must pass them already formatted,
        // quotes included.
        assertEquals("INSERT INTO T (A, B) VALUES (1, 'x')", Util.montarInsert(cv, "T"));
        assertEquals("UPDATE T SET A = 1, B = 'x' WHERE ID = 3", Util.montarUpdate(cv, "T", "ID = 3"));
        assertEquals("A = 1 AND B = 2", Util.colocarAnd(Arrays.asList("A = 1", "B = 2")));
        assertEquals("A, B", Util.colocarVirgula(Arrays.asList("A", "B")));
    }

    @Test
    public void truncarValorComOsValoresDeTeste() throws Exception {
        // Truncation cuts and never rounds: 1.999 gives 1.99, while values with two or fewer
        // decimals stay as they are.
        assertEquals(999999999.23, Util.truncarValor(999999999.2323232, 2), 0);
        assertEquals(10.1, Util.truncarValor(10.1, 2), 0);
        assertEquals(10.11, Util.truncarValor(10.11, 2), 0);
        assertEquals(10.11, Util.truncarValor(10.11111111111111, 2), 0);
        assertEquals(1.99, Util.truncarValor(1.999, 2), 0);
        // o main de componente.Teste imprime os cinco valores truncados
        PrintStream antes = System.out;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(saida, true));
        try {
            Teste.main(new String[0]);
        } finally {
            System.setOut(antes);
        }
        assertEquals(Arrays.asList("9.9999999923E8", "10.1", "10.11", "10.11", "1.99"),
                Arrays.asList(saida.toString().trim().split("\\s+")));
    }

    @Test
    public void criptografiaDasConfiguracoes() {
        // criptografar32 with the key, then hex encoding, must give uppercase hex that differs
        // from plain hex. Decoding and applying the same key restores the text, accents included;
        // any other key must not.
        String cifrado = Util.criptografarHex(Util.criptografar32("senhaçã", 267074));
        assertTrue(cifrado.matches("[0-9A-F]+"));
        assertNotEquals(Util.criptografarHex("senhaçã"), cifrado);
        assertEquals("senhaçã", Util.criptografar32(Util.decriptografarHex(cifrado), 267074));
        assertNotEquals("senhaçã", Util.criptografar32(Util.decriptografarHex(cifrado), 1));
        // Invalid digits, an odd length and null must all raise NumberFormatException.
        for (String ruim : new String[]{"ZZ", "ABC", null}) {
            try {
                Util.decriptografarHex(ruim);
                fail(ruim);
            } catch (NumberFormatException esperado) {
            }
        }
    }

    @Test
    public void versao() {
        Versao v = new Versao(1, 2, 3);
        assertEquals("1.2.3", v.getVersao());
        assertEquals(1203, v.getIntValue());
        // Besides formatting as 1.2.3 and 1203, getIntValue must rank 1.3.0 above 1.2.3.
        assertTrue(new Versao(1, 3, 0).getIntValue() > v.getIntValue());
    }
}
