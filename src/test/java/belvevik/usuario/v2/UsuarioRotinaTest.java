/*
 * Tests the audit triggers that UsuarioRotinaPostgresql and UsuarioRotinaFirebird create. Writes
 * made by the database account for system TRIG and user AUDITOR must be logged in USUARIO_ROTINA
 * with the user and system ids, the key and the changed fields, and nothing more once the triggers
 * are removed. preparar builds the table and accounts, escreverComoUsuario does an insert, update
 * and delete as that account, and the first test checks the log on each database. The second test
 * checks the Firebird trigger names for a long table name, and for a table wide enough that the
 * update trigger is divided in two.
 */
package belvevik.usuario.v2;

import static org.junit.Assert.*;

import componente.Acesso;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import org.junit.Test;

import teste.Bancos;

public class UsuarioRotinaTest {

    /** Cria a tabela, o usuário AUDITOR do sistema TRIG e a conta TRIG$AUDITOR no banco. */
    private static Acesso preparar(String sgbd, String tabela) throws Exception {
        // Drops and recreates the table, which also drops any triggers left on it, so each run
        // starts empty.
        Acesso a = Bancos.conectar(sgbd);
        if (a.tabelaExiste(tabela)) {
            a.executarSQLbd("drop table " + tabela);
        }
        a.executarSQLbd("create table " + tabela + " (ID integer not null primary key, NOME varchar(30))");
        // The SISTEMA and USUARIO rows are added only together, keyed on the system row, so a
        // rerun skips both inserts.
        if (a.nItens("SISTEMA", "ID_SISTEMA = 'TRIG'") == 0) {
            a.executarSQLbd("insert into SISTEMA (ID_SISTEMA, NOME) values ('TRIG', 'Auditoria')");
            a.executarSQLbd("insert into USUARIO (LOGIN, NOME) values ('AUDITOR', 'Auditor')");
        }
        // The account name joins the system and the login with $ and is quoted on postgresql so
        // the $ and upper case are kept. The error raised when the role already exists is ignored.
        if (sgbd.equals("postgresql")) {
            try {
                a.executarSQLbd("CREATE ROLE \"TRIG$AUDITOR\" SUPERUSER LOGIN PASSWORD 'aud123'");
            } catch (RuntimeException existe) {
            }
        } else {
            // Firebird needs an explicit grant and a separate SYSDBA connection to create the
            // user; the error for an existing user is ignored.
            a.executarSQLbd("grant all on " + tabela + " to PUBLIC");
            Connection s = DriverManager.getConnection(a.getUrl(), "SYSDBA", Bancos.senhaSysdba());
            try {
                s.createStatement().executeUpdate("create user TRIG$AUDITOR password 'aud123'");
            } catch (Exception existe) {
            }
            s.close();
        }
        return a;
    }

    private static void escreverComoUsuario(String sgbd, String tabela) {
        Acesso u = Bancos.conectar(sgbd, "TRIG$AUDITOR", "aud123");
        // The update changes only NOME, so the log should hold one change row for that field and
        // none for ID.
        u.executarSQLbd("insert into " + tabela + " (ID, NOME) values (1, 'ANA')");
        u.executarSQLbd("update " + tabela + " set NOME = 'BIA' where ID = 1");
        u.executarSQLbd("delete from " + tabela + " where ID = 1");
        u.desconectar();
    }

    @Test
    public void triggersRegistramCadaOperacaoDoUsuario() throws Exception {
        for (String sgbd : Bancos.SGBDS) {
            boolean pg = sgbd.equals("postgresql");
            // postgresql folds unquoted names to lower case, so the table is named in lower case
            // there. The log query compares upper(ALVO), which matches on both databases.
            String tabela = pg ? "auditada" : "AUDITADA";
            Acesso a = preparar(sgbd, tabela);
            if (pg) {
                UsuarioRotinaPostgresql.criarTriggersUsuarioRotina(a, tabela);
            } else {
                UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, tabela);
            }
            escreverComoUsuario(sgbd, tabela);

            int idAuditor = a.getPrimeiroValorInt(a.getConexao(), "select ID_USUARIO from USUARIO where LOGIN = 'AUDITOR'");
            Vector<Object[]> v = a.getVector("select OPERACAO, CAMPO, ANTES, DEPOIS, ID, ID_USUARIO, ID_SISTEMA from USUARIO_ROTINA"
                    + " where upper(ALVO) = 'AUDITADA' order by ID_ROTINA");
            String linhas = "";
            for (Object[] l : v) {
                // Each log row becomes operation|field|before|after; a null field name becomes
                // empty.
                linhas += l[0] + "|" + (l[1] == null ? "" : l[1].toString().toUpperCase()) + "|" + l[2] + "|" + l[3] + ";";
                assertEquals(idAuditor, ((Number) l[5]).intValue());
                assertEquals("TRIG", l[6].toString().trim());
                // The ID column holds the key as an <ID>1</ID> element, compared after removing
                // spaces and upper-casing.
                assertTrue(l[4].toString().replace(" ", "").toUpperCase().contains("<ID>1</ID>"));
            }
            // inserção (0): os campos novos; alteração (1): só o campo mudado; exclusão (2)
            assertTrue(linhas, linhas.contains("1|NOME|ANA|BIA;"));
            assertFalse(linhas, linhas.contains("1|ID|"));
            assertTrue(linhas, linhas.startsWith("0|"));
            assertTrue(linhas, linhas.contains("2|"));

            // sem as triggers nada mais é registrado
            if (pg) {
                UsuarioRotinaPostgresql.removerTriggers(a, tabela);
            } else {
                UsuarioRotinaFirebird.removerTriggers(a, tabela);
            }
            // Counts rows before and after a second round of writes; equal counts show that no
            // trigger fired.
            int antes = a.nItens("USUARIO_ROTINA", "upper(ALVO) = 'AUDITADA'");
            escreverComoUsuario(sgbd, tabela);
            assertEquals(antes, a.nItens("USUARIO_ROTINA", "upper(ALVO) = 'AUDITADA'"));
            a.desconectar();
        }
    }

    @Test
    public void firebirdCriaAsTriggersDasTabelasIptuEDivideADeAlteracao() throws Exception {
        Acesso a = Bancos.conectar("firebirdsql");
        // The long name forces shortened trigger names. With 80 columns, the update trigger is
        // divided into a _BU trigger and a _BU__1 trigger, and the expected names are cut so that
        // both are 31 characters long.
        String longa = "IPTU_CADASTRO_IMOBILIARIO";
        for (String tabela : new String[]{longa, "IPTU_TAXA"}) {
            if (a.tabelaExiste(tabela)) {
                a.executarSQLbd("drop table " + tabela);
            }
            StringBuilder sql = new StringBuilder("create table " + tabela + " (ID integer not null primary key");
            // == compares references; it holds here because the loop variable takes the same
            // literal that longa refers to. Only the long table gets the 80 extra columns.
            for (int i = 1; tabela == longa && i <= 80; i++) {
                sql.append(", CAMPO_" + i + " varchar(10)");
            }
            a.executarSQLbd(sql + ")");
        }
        // Called with no table name, yet the asserts expect triggers on both IPTU tables.
        UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a);
        assertTrue(a.triggerExiste("UR_IPTU_TAXA_BU"));
        assertTrue(a.triggerExiste("UR_IPTU_CADASTRO_IMOBILIARI_BU"));
        assertTrue(a.triggerExiste("UR_IPTU_CADASTRO_IMOBILIA_BU__1"));
        UsuarioRotinaFirebird.removerTriggers(a, longa);
        assertFalse(a.triggerExiste("UR_IPTU_CADASTRO_IMOBILIARI_BU"));
        assertFalse(a.triggerExiste("UR_IPTU_CADASTRO_IMOBILIA_BU__1"));
        a.desconectar();
    }
}
