/*
 * Drives the user-routine log through a Firebird connection and reads back USUARIO_ROTINA to check
 * what was recorded. It covers the auto-commit path through processarRotinaUsuario, the same path
 * wired in as Acesso's executarSQL override, and the transactional path through
 * RotinaUsuarioTransacao on a caller-owned Connection. A final test redirects System.out to check
 * the text printed by four main methods.
 */
package belvevik;

import static org.junit.Assert.*;

import componente.Acesso;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Vector;

import org.junit.Test;

import teste.Bancos;

public class RotinaUsuarioTest {

    /**
     * Rows come back in ID_ROTINA order, so index 0 is the first statement logged; columns are 0
     * TIPO, 1 ANTES, 2 DEPOIS, 3 LOGIN, 4 SISTEMA, 5 ID_ORGAO, 6 SQL.
     */
    private static Vector<Object[]> rotinas(Acesso a, String tabela) {
        return a.getVector("select TIPO, ANTES, DEPOIS, LOGIN, SISTEMA, ID_ORGAO, \"SQL\" from USUARIO_ROTINA where TABELA = '"
                + tabela + "' order by ID_ROTINA");
    }

    private static void criarTabela(Acesso a, String tabela) {
        if (a.tabelaExiste(tabela)) {
            a.executarSQLbd("drop table " + tabela);
        }
        a.executarSQLbd("create table " + tabela + " (ID integer not null primary key, NOME varchar(30), VALOR integer)");
        // OUTRO rows are cleared for every table because the OUTRO counts checked later must come
        // out as exactly one.
        a.executarSQLbd("delete from USUARIO_ROTINA where TABELA = '" + tabela + "' or TIPO = 'OUTRO'");
    }

    @Test
    public void registraInsercaoAlteracaoEExclusaoComAntesEDepois() {
        Acesso a = Bancos.conectar("firebirdsql");
        criarTabela(a, "ROTINA_V1");
        assertTrue(RotinaUsuario.processarRotinaUsuario(a, "INSERT INTO ROTINA_V1 (ID, NOME, VALOR) VALUES (1, 'ANA', 10)",
                "JOSE", "020000", "SIS1"));
        assertTrue(RotinaUsuario.processarRotinaUsuario(a, "UPDATE ROTINA_V1 SET NOME = 'BIA' WHERE ID = 1", "JOSE", "020000",
                "SIS1"));
        assertTrue(RotinaUsuario.processarRotinaUsuario(a, "DELETE FROM ROTINA_V1 WHERE ID = 1", "JOSE", "020000", "SIS1"));
        assertEquals(0, a.nItens("ROTINA_V1", ""));

        Vector<Object[]> v = rotinas(a, "ROTINA_V1");
        assertEquals(3, v.size());
        assertEquals("INSERCAO", v.get(0)[0]);
        // The after-image is written as column = value pairs, so the inserted row shows up as NOME
        // = 'ANA'.
        assertTrue(v.get(0)[2].toString().contains("NOME = 'ANA'"));
        assertEquals("ALTERACAO", v.get(1)[0]);
        assertTrue(v.get(1)[1].toString().contains("ANA"));
        assertTrue(v.get(1)[2].toString().contains("BIA"));
        assertEquals("EXCLUSAO", v.get(2)[0]);
        assertTrue(v.get(2)[1].toString().contains("BIA"));
        assertEquals("JOSE", v.get(2)[3]);
        assertEquals("SIS1", v.get(2)[4]);
        assertEquals("020000", v.get(2)[5]);
        // The SQL column keeps the statement text exactly as passed in.
        assertEquals("DELETE FROM ROTINA_V1 WHERE ID = 1", v.get(2)[6]);
        // sem WHERE: todas as linhas; outro comando: tipo OUTRO
        assertTrue(RotinaUsuario.processarRotinaUsuario(a, "INSERT INTO ROTINA_V1 (ID, NOME, VALOR) VALUES (2, 'CAIO', 10)",
                "JOSE", "020000", "SIS1"));
        assertTrue(RotinaUsuario.processarRotinaUsuario(a, "DELETE FROM ROTINA_V1", "JOSE", "020000", "SIS1"));
        // Index 3 is the CAIO insert and index 4 the WHERE-less delete, whose before-image has to
        // include CAIO.
        assertTrue(rotinas(a, "ROTINA_V1").get(4)[1].toString().contains("CAIO"));
        // A statement that is not an insert, select, update or delete still returns true and is
        // logged with TIPO OUTRO.
        assertTrue(RotinaUsuario.processarRotinaUsuario(a, "EXECUTE BLOCK AS BEGIN END", "JOSE", "020000", "SIS1"));
        assertEquals(1, a.nItens("USUARIO_ROTINA", "TIPO = 'OUTRO' and SISTEMA = 'SIS1'"));
        // um SQL que falha não é registrado como feito
        assertFalse(RotinaUsuario.processarRotinaUsuario(a, "UPDATE ROTINA_V1 SET NAO_EXISTE = 1 WHERE ID = 1", "JOSE",
                "020000", "SIS1"));
        a.desconectar();
    }

    @Test
    public void executarSqlDoLoginV1PassaPeloRegistro() {
        final Acesso a = Bancos.conectar("firebirdsql");
        criarTabela(a, "ROTINA_V1B");
        // como Login instala no Firebird
        a.setOverrideExecutarSQL(new Acesso.OverrideExecutarSQL() {
            public boolean executarSQL(String sql) {
                // The anonymous class captures the final Acesso, so every executarSQL on it is
                // logged as ADMIN.
                return RotinaUsuario.processarRotinaUsuario(a, sql, "ADMIN", "020000", "SIS1");
            }
        });
        assertTrue(a.executarSQL("INSERT INTO ROTINA_V1B (ID, NOME) VALUES (5, 'X')"));
        assertEquals(1, rotinas(a, "ROTINA_V1B").size());
        a.desconectar();
    }

    @Test
    public void transacaoRegistraNaMesmaConexao() throws Exception {
        Acesso a = Bancos.conectar("firebirdsql");
        criarTabela(a, "ROTINA_V1C");
        Connection c = a.novaTransacao();
        assertEquals(1, RotinaUsuarioTransacao.executarUpdate(c, "INSERT INTO ROTINA_V1C (ID, NOME) VALUES (2, 'CARLA')", "MARIA",
                "020000", "SIS2"));
        assertEquals(1, RotinaUsuarioTransacao.executarUpdate(c, "UPDATE ROTINA_V1C SET VALOR = 7 WHERE ID = 2", "MARIA",
                "020000", "SIS2"));
        // The log rows were written on the same connection, so the rollback discards them along
        // with the data and the count drops to 0.
        c.rollback();
        c.close();
        assertEquals(0, rotinas(a, "ROTINA_V1C").size());

        c = a.novaTransacao();
        RotinaUsuarioTransacao.executarUpdate(c, "INSERT INTO ROTINA_V1C (ID, NOME) VALUES (2, 'CARLA')", "MARIA", "020000", "SIS2");
        RotinaUsuarioTransacao.executarUpdate(c, "UPDATE ROTINA_V1C SET VALOR = 7 WHERE ID = 2", "MARIA", "020000", "SIS2");
        c.commit();
        c.close();
        Vector<Object[]> v = rotinas(a, "ROTINA_V1C");
        assertEquals(2, v.size());
        // Row 1 is the update: its before-image still has CARLA and its after-image has VALOR 7.
        assertTrue(v.get(1)[1].toString().contains("CARLA"));
        assertTrue(v.get(1)[2].toString().contains("7"));

        // sem WHERE, sem lista de colunas e outro comando também são registrados
        c = a.novaTransacao();
        assertEquals(1, RotinaUsuarioTransacao.executarUpdate(c, "UPDATE ROTINA_V1C SET VALOR = 8", "MARIA", "020000", "SIS2"));
        assertEquals(1, RotinaUsuarioTransacao.executarUpdate(c, "INSERT INTO ROTINA_V1C VALUES (3, 'DIVA', 1)", "MARIA", "020000", "SIS2"));
        // EXECUTE BLOCK reports 0 updated rows, but it is still logged, as the OUTRO count below
        // checks.
        assertEquals(0, RotinaUsuarioTransacao.executarUpdate(c, "EXECUTE BLOCK AS BEGIN END", "MARIA", "020000", "SIS2"));
        try {
            // Only the SISTEMA value differs from the other calls, and the log write has to fail
            // and throw instead of passing silently.
            RotinaUsuarioTransacao.executarUpdate(c, "DELETE FROM ROTINA_V1C WHERE ID = 3", "MARIA", "020000", "SISTEMA_DE_ESTOQUE");
            fail("registro que falha aceito");
        } catch (RuntimeException esperado) {
        }
        c.commit();
        c.close();
        v = rotinas(a, "ROTINA_V1C");
        // Four entries: the insert and update committed earlier, the update from 7 to 8, and the
        // insert with no column list; the failed delete adds none.
        assertEquals(4, v.size());
        assertTrue(v.get(2)[1].toString().contains("7") && v.get(2)[2].toString().contains("8"));
        assertEquals("INSERCAO", v.get(3)[0]);
        assertEquals(1, a.nItens("USUARIO_ROTINA", "TIPO = 'OUTRO' and SISTEMA = 'SIS2'"));
        a.desconectar();
    }

    @Test
    public void mainsImprimemAAnaliseDoSql() throws Exception {
        PrintStream antes = System.out;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(saida, true));
        try {
            RotinaUsuario.main(new String[0]);
            RotinaUsuarioTransacao.main(new String[0]);
            belvevik.sql.Conjunto.main(new String[0]);
            belvevik.xml.ParserBasico.main(new String[0]);
        } finally {
            // Restored in finally so that a failing main cannot leave the test runner writing into
            // the buffer.
            System.setOut(antes);
        }
        String s = saida.toString();
        // The first main prints one statement type per line, in the order of its samples.
        assertTrue(s.startsWith("INSERCAO\nBUSCA\nATUALIZACAO\nEXCLUSAO\nOUTRO\n"));
        assertTrue(s.contains("ID_ENDERECO = 10\nNOME = 'FULANO'\nSTATUS = 'S'\nID_PARENTE = NULL\n"));
        assertTrue(s.contains("NOME = 'DOIDAO'\nNUMERO = 3\nSTATUS = NULL\nNOME = 'BELTRANO'\n"));
        assertTrue(s.contains("SISTEMA = 1, LOGIN = 4, ID_ORGAO = 3, ANO1 = 2, ANO4 = '303', ANO3 = ?"));
        assertTrue(s.contains("(elem1, elem2, elem3, elem4, elem5)\n(elem1)\n(elem1, elem2)\n"));
        assertTrue(s.contains("pk = null"));
    }
}
