/*
 * Checks Funcao.setVersaoMinima and getHorarioServidor on firebirdsql inside one transaction,
 * committed after each write. The minimum version reads back as one integer: 1.2.3 becomes 1203
 * and 2.0.0 becomes 2000. The second call updates the same VERSAO row instead of adding one.
 */
package belvevik.sql;

import static org.junit.Assert.*;

import componente.Acesso;
import componente.Versao;

import java.sql.Connection;

import org.junit.Test;

import teste.Bancos;

public class FuncaoTest {

    @Test
    public void versaoMinimaInseridaEDepoisElevada() throws Exception {
        Acesso a = Bancos.conectar("firebirdsql"); // getHorarioServidor lê RDB$DATABASE
        // Clears earlier runs so the first call has to create the row.
        a.executarSQLbd("delete from VERSAO where SISTEMA = 'FUNC'");
        Connection c = a.novaTransacao();
        Funcao.setVersaoMinima(c, new Versao(1, 2, 3), "FUNC");
        c.commit();
        assertEquals(1203, a.getPrimeiroValorInt(c, "select MIN_VERSAO from VERSAO where SISTEMA = 'FUNC'").intValue());
        Funcao.setVersaoMinima(c, new Versao(2, 0, 0), "FUNC");
        c.commit();
        assertEquals(2000, a.getPrimeiroValorInt(c, "select MIN_VERSAO from VERSAO where SISTEMA = 'FUNC'").intValue());
        assertEquals(1, a.nItens("VERSAO", "SISTEMA = 'FUNC'"));
        // The server clock must be within one minute of this machine's clock.
        assertTrue(Math.abs(Funcao.getHorarioServidor(c).getTime() - System.currentTimeMillis()) < 60000L);
        c.close();
        a.desconectar();
    }
}
