package belvevik.sql;

import componente.Acesso;
import componente.Util;
import componente.Versao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * Static helpers running SQL on a connection supplied by the caller; neither method commits.
 */
public class Funcao
{
    /**
     * Grava a versão mínima do aplicativo na tabela VERSAO, inserindo ou
     * atualizando o registro do sistema.
     * @param transacao conexão
     * @param versaoMinima versão mínima
     * @param id_aplicativo identificador do sistema
     */
    public static void setVersaoMinima(Connection transacao, Versao versaoMinima,
            String id_aplicativo)
    {
        // Counting first keeps one row per SISTEMA: zero rows means insert, otherwise update.
        String sql = "select count(*) from VERSAO where SISTEMA = " +
                Util.quotarStr(id_aplicativo);
        boolean inserir;
        try
        {
            Statement stmt = transacao.createStatement();
            try
            {
                ResultSet qry = stmt.executeQuery(sql);
                // count(*) always returns exactly one row, so next() is not checked.
                qry.next();
                inserir = qry.getInt(1) == 0;
            }
            finally
            {
                stmt.close();
            }
        }
        catch(Exception e)
        {
            // Any failure is rethrown unchecked with the original as cause.
            throw new RuntimeException(e);
        }

        if ( inserir )
            sql = "insert into VERSAO (SISTEMA, MIN_VERSAO) values (" +
                    Util.quotarStr(id_aplicativo) + ", " +
                    versaoMinima.getIntValue() + ")";
        else
            sql = "update VERSAO set MIN_VERSAO = " +
                    versaoMinima.getIntValue() + " where SISTEMA = " +
                    Util.quotarStr(id_aplicativo);
        // The chosen statement is echoed to standard output.
        System.out.println(sql);
        try
        {
            Statement stmt = transacao.createStatement();
            try
            {
                stmt.executeUpdate(
                        sql
                );
            }
            finally
            {
                stmt.close();
            }
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    /**
     * Obtem o horário do servidor no momento da execução .
     * @param transacao A conexão a ser utilizada.
     * @return A hora do servidor.
     */
    public static Date getHorarioServidor(Connection transacao)
    {
        // RDB$DATABASE is Firebird's one-row system table, so this yields a single timestamp from
        // the server's clock, not the local one.
        final String sql = "SELECT CURRENT_TIMESTAMP AS AGORA FROM RDB$DATABASE";
        Statement stmt = null;
        try
        {
            stmt = transacao.createStatement();
            ResultSet qry = stmt.executeQuery(sql);
            if (qry.next())
                return qry.getTimestamp(1);
            // Only reached if the query returns no row.
            return null;
        }
        catch(SQLException ex)
        {
            throw new RuntimeException(ex);
        }
        finally
        {
            // Closing the statement also closes its result set; a failure here is rethrown and
            // replaces any exception from the try block.
            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch(SQLException ex)
            {
                throw new RuntimeException(ex);
            }
        }
    }
    /**
     * Obtém o horário do servidor.
     * @param acesso o acesso.
     * @return a data horário completo.
     * @deprecated Preferir a utilização de getHorarioServidor(Connection)
     */
    @Deprecated
    public static Date getHorarioServidor(Acesso acesso)
    {
        return getHorarioServidor(acesso.getConexao());
    }
}
