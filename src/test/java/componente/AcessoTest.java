/*
 * Runs Acesso against every database listed in Bancos.SGBDS, connecting through Bancos.conectar
 * and disconnecting at the end of each loop pass. The tests cover schema lookups, failed logins
 * that leave a message and an error code, and transactions on connections taken from
 * novaTransacao. They also cover key and generator helpers and the in-memory Query cursor with its
 * boundary errors. Several checks expect the fixture to hold a single CONTABIL_ORGAO row with
 * ID_ORGAO 020000.
 */
package componente;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.Vector;

import org.junit.Test;

import teste.Bancos;

public class AcessoTest {

    @Test
    public void conectaEConsultaNosDoisBancos() throws Exception {
        for (String sgbd : Bancos.SGBDS) {
            Acesso a = Bancos.conectar(sgbd);
            assertTrue(a.isIniciado());
            Vector<Object[]> v = a.getVector("select ID_ORGAO from CONTABIL_ORGAO");
            assertEquals("020000", v.get(0)[0]);
            assertTrue(a.tabelaExiste("VERSAO_BD"));
            assertFalse(a.tabelaExiste("NAO_EXISTE"));
            assertTrue(a.campoExiste("VERSAO_BD", "FLAG"));
            assertFalse(a.campoExiste("VERSAO_BD", "NAO_EXISTE"));
            // Only Firebird is expected to report this trigger, so the expected value is the
            // driver comparison itself.
            assertEquals(sgbd.equals("firebirdsql"), a.triggerExiste("RDB$TRIGGER_1"));
            assertFalse(a.triggerExiste("NAO_EXISTE"));
            if (sgbd.equals("postgresql")) {
                // The server's session count is read before and after getSqlMetaData, so reading
                // metadata must not leave an extra connection open on PostgreSQL.
                String conexoes = "select count(*) from pg_stat_activity where datname = current_database()";
                int antes = a.getPrimeiroValorInt(a.getConexao(), conexoes);
                assertEquals(2, a.getSqlMetaData("select ID_ORGAO, NOME from CONTABIL_ORGAO").getColumnCount());
                assertEquals(antes, a.getPrimeiroValorInt(a.getConexao(), conexoes).intValue());
            }
            // The server clock must lie within two days (2 × 86,400,000 ms) of the local clock, a
            // deliberately loose bound.
            assertTrue(Math.abs(a.getHorarioServidor().getTime() - System.currentTimeMillis()) < 2 * 86400000L);
            a.desconectar();
        }
    }

    @Test
    public void senhaErradaDeixaCodigoDeErro() {
        for (String sgbd : Bancos.SGBDS) {
            String[] p = Bancos.parametros(sgbd);
            Acesso a = new Acesso();
            boolean fb = sgbd.equals("firebirdsql");
            // The entries of Bancos.parametros go in as 0, 2, 1 with a wrong password. Firebird
            // also gets a character set; PostgreSQL gets an empty one.
            assertFalse(a.conectar(fb ? "org.firebirdsql.jdbc.FBDriver" : "org.postgresql.Driver", p[0], p[2], p[1],
                    Bancos.USUARIO, "errada", fb ? "ISO8859_1" : "", sgbd));
            assertFalse(a.isIniciado());
            assertTrue(a.getUltimaMensagem().length() > 0);
            if (fb) {
                // The numeric code is asserted only for Firebird; for the other driver a non-empty
                // message is enough.
                assertEquals(335544472, a.getUltimoCodigoErro());
            }
        }
    }

    @Test
    public void transacoesGeradoresEChaves() throws Exception {
        for (String sgbd : Bancos.SGBDS) {
            Acesso a = Bancos.conectar(sgbd);
            // The table is emptied first so that gerarChave has a known starting point: with no
            // rows it must return 1.
            a.executarSQLbd("delete from USUARIO_ESTATISTICA");
            assertEquals(1, a.gerarChave("USUARIO_ESTATISTICA", "ID_ESTATISTICA", ""));

            Connection c = a.novaTransacao();
            a.executarUpdate(c, "insert into USUARIO_ESTATISTICA (ID_ESTATISTICA, SISTEMA) values (7, 'T')");
            c.rollback();
            c.close();
            // nItens sees zero rows after the rollback, so the insert made on the transaction
            // connection never reached the table.
            assertEquals(0, a.nItens("USUARIO_ESTATISTICA", ""));

            c = a.novaTransacao();
            a.executarUpdate(c, "insert into USUARIO_ESTATISTICA (ID_ESTATISTICA, SISTEMA) values (7, 'T')");
            c.commit();
            c.close();
            assertEquals(1, a.nItens("USUARIO_ESTATISTICA", "SISTEMA = 'T'"));
            // With one row holding 7, gerarChave must give 8 and gerarChaveDecrescente 6, one step
            // either side of the current value.
            assertEquals(8, a.gerarChave("USUARIO_ESTATISTICA", "ID_ESTATISTICA", ""));
            assertEquals(6, a.gerarChaveDecrescente("USUARIO_ESTATISTICA", "ID_ESTATISTICA", ""));

            c = a.novaTransacao();
            int g1 = sgbd.equals("postgresql") ? Acesso.generatorPostgres(c, "usuario_rotina_id_rotina_seq")
                    : Acesso.generatorFirebird(c, "GEN_ROTINA");
            int g2 = sgbd.equals("postgresql") ? Acesso.generatorPostgres(c, "usuario_rotina_id_rotina_seq")
                    : Acesso.generatorFirebird(c, "GEN_ROTINA");
            // Two reads on the same connection must give consecutive numbers, so each call
            // advances the sequence or generator by exactly one.
            assertEquals(g1 + 1, g2);
            c.close();

            // um erro de SQL fica registrado
            try {
                // Any RuntimeException is caught so both drivers reach the same check: the failed
                // statement must leave a message behind.
                a.executarSQLbd("insert into NAO_EXISTE values (1)");
            } catch (RuntimeException pg) {
            }
            assertTrue(a.getUltimaMensagem().length() > 0);
            // executarSQL reports the same kind of failure through its false return instead.
            assertFalse(a.executarSQL("update NAO_EXISTE set A = 1"));
            a.desconectar();
        }
    }

    @Test
    public void consultaEmMemoriaPorIndiceENome() throws Exception {
        for (String sgbd : Bancos.SGBDS) {
            Acesso a = Bancos.conectar(sgbd);
            BelveVikSource.Query q = a.newQuery("select ID_ORGAO, NOME from CONTABIL_ORGAO");
            try {
                // Reading before the first next() must fail with the cursor's own message.
                q.getString(1);
                fail("leu antes da primeira linha");
            } catch (BelveVikSource.BelveVikSourceException esperado) {
                assertEquals("Nenhuma linha foi apontada.", esperado.getMessage());
            }
            assertTrue(q.next());
            assertEquals("020000", q.getString(1));
            assertEquals("PREFEITURA MUNICIPAL", q.getString("NOME"));
            assertFalse(q.isAllowNull("ID_ORGAO"));
            assertTrue(q.isAllowNull("NOME"));
            // After the only row, next() returns false and isEnd is set; getRowAt(1) must then
            // fail with the end-of-search message.
            assertFalse(q.next());
            assertTrue(q.isEnd());
            try {
                q.getRowAt(1).getObject(1);
                fail("leu depois da última linha");
            } catch (BelveVikSource.BelveVikSourceException esperado) {
                assertEquals("O fim da busca foi atingido", esperado.getMessage());
            }
            // pelo alias, também no Firebird
            q = a.newQuery("select count(*) as QTD from CONTABIL_ORGAO");
            assertTrue(q.next());
            // getInt by the alias QTD must resolve on both databases.
            assertEquals(1, q.getInt("QTD"));
            a.desconectar();
        }
    }
}
