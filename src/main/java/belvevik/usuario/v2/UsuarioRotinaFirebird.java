/*
 * Generates and installs Firebird audit triggers that record each insert, update and delete on a
 * table as rows in usuario_rotina. Each creator method follows the same steps: read the table's
 * primary-key columns into a key expression, drop any trigger of the same name in its own
 * committed transaction, build the CREATE TRIGGER text from column metadata, and run it through
 * acesso.executarSQLbd. The update trigger is split into numbered parts when its body grows past a
 * size threshold. removerTriggers drops every trigger these methods can create, including the
 * numbered update parts, which it finds through acesso.triggerExiste.
 */
package belvevik.usuario.v2;

import componente.Acesso;
import componente.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class UsuarioRotinaFirebird {

    /**
     * Caps the table name at 24 characters, so "ur_" plus the name plus a three-letter suffix such
     * as "_bu" is at most 30 characters; a 30-character table name keeps only its first 24
     * characters.
     */
    private static String cutTabela(String tabela) {
        return tabela.length() <= 24 ? tabela : tabela.substring(0, 24);
    }

    /** Nome da parte n da trigger de alteração dividida; cabe nos 31 caracteres do Firebird. */
    private static String parteTriggerAtualizacao(String tabela, int n) {
        return "ur_" + tabela.substring(0, Math.min(22, tabela.length())) + "_bu__" + n;
    }

    /**
     * Builds the BEFORE UPDATE trigger ur_<name>_bu. It emits one logging block for each column
     * that changed, so one UPDATE can write several usuario_rotina rows. If the generated text
     * reaches 60000 characters, the current trigger is closed and run, and the remaining columns
     * go into ur_<name>_bu__1, __2 and so on.
     */
    public static void criarTriggerAtualizacao(Acesso acesso, String tabela) throws SQLException {
        StringBuffer sb = new StringBuffer(2048);
        StringBuffer sbkey = new StringBuffer();
        // Reads the names of the primary-key columns from the Firebird system tables. trim removes
        // the padding Firebird stores in rdb$field_name, so the names can be quoted exactly in the
        // generated SQL.
        ResultSet rs = acesso.getConexao().createStatement().executeQuery(
            "SELECT trim(sg.rdb$field_name) as COLUMN_NAME FROM rdb$indices ix\n" +
            "left join rdb$index_segments sg on ix.rdb$index_name = sg.rdb$index_name\n" +
            "left join rdb$relation_constraints rc on rc.rdb$index_name = ix.rdb$index_name\n" +
            "WHERE rc.rdb$constraint_type = 'PRIMARY KEY' AND rc.rdb$relation_name = '" + tabela + "'");
        // sbkey becomes an SQL expression evaluated inside the trigger, not a value. For a key
        // column ID with OLD.ID = 7 it yields '<pk><ID>7</ID></pk>'; with no key columns it yields
        // '<pk></pk>'.
        sbkey.append("'<pk>'");
        while (rs.next()) {
            String pk = rs.getString("COLUMN_NAME");
            if (!acesso.campoExiste(tabela, pk)) continue;
            // When OLD value is null, the whole concatenation is null, so coalesce replaces it
            // with the empty tag, for example '<ID/>'. This keeps one null key part from blanking
            // the whole key string.
            sbkey.append(" || coalesce('<"+pk+">' || CAST(OLD.\""+pk+"\" as VARCHAR(16384)) || '</"+pk+">', '<"+pk+"/>')");
        }
        sbkey.append(" || '</pk>'");
        // Closes the statement of the key query before the table query below reuses rs.
        rs.getStatement().close();
        // The old trigger is dropped in a separate transaction that is committed before CREATE
        // runs, so the new trigger does not clash with an existing name. An error from the drop,
        // for example when no such trigger exists yet, is ignored.
        Connection transacao = acesso.novaTransacao();
        try {
            transacao.createStatement().executeUpdate("DROP TRIGGER ur_"+cutTabela(tabela)+"_bu"); 
        } catch (Exception ex) {};
        if (!transacao.isClosed()) {
            transacao.commit();
            transacao.close();
        }
        // This query is only read for its metadata (column names and JDBC types); no row data is
        // used, so an empty table works as well.
        rs = acesso.getConexao().createStatement().executeQuery("select first 1 * from " + tabela);
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            sb.append("CREATE TRIGGER ur_"+cutTabela(tabela)+"_bu FOR " + tabela + "\n");
            sb.append("ACTIVE BEFORE UPDATE\n");
            sb.append("POSITION 0\n");
            sb.append("AS\n");
            sb.append("    DECLARE VARIABLE horario      TIMESTAMP;\n");
            sb.append("    DECLARE VARIABLE alvo         VARCHAR(45);\n");
            sb.append("    DECLARE VARIABLE especie      INTEGER;\n");
            sb.append("    DECLARE VARIABLE operacao     INTEGER;\n");
            sb.append("    DECLARE VARIABLE id_usuario   INTEGER;\n");
            sb.append("    DECLARE VARIABLE id_sistema   VARCHAR(15);\n");
            sb.append("    DECLARE VARIABLE usuario      VARCHAR(15);\n");
            sb.append("    DECLARE VARIABLE sistema      VARCHAR(15);\n");
            sb.append("    DECLARE VARIABLE idx\t         INTEGER;\n");
            sb.append("    DECLARE VARIABLE tamanho      INTEGER;\n");
            sb.append("BEGIN\n");
            sb.append("    horario = CURRENT_TIMESTAMP;\n");
            sb.append("    alvo = '" + tabela + "';\n");
            sb.append("    especie = 0;\n");
            sb.append("    operacao = 1;\n");
            sb.append("    id_usuario = null;\n");
            sb.append("    id_sistema = null;\n");
            // Splits a connection user of the form system$login. Here idx is taken as a 1-based
            // position, with 0 meaning there is no '$'. Example: user 'ABC$OPER' with idx 4 and
            // tamanho 8 gives usuario 'OPER' (from 5 for 4) and sistema 'ABC' (from 1 for 3).
            sb.append("    select result from indexof('$', user) into :idx;\n");
            sb.append("    if (:idx <> 0) then begin\n");
            sb.append("        select result from lengthof(user) into :tamanho;\n");
            sb.append("        usuario = substring(user from (idx + 1) for tamanho - idx);\n");
            sb.append("        sistema = substring(user from 1 for idx - 1);\n");
            sb.append("        select USUARIO.id_usuario from USUARIO where USUARIO.LOGIN = :usuario into :id_usuario;\n");
            sb.append("        select SISTEMA.id_sistema from SISTEMA where SISTEMA.ID_SISTEMA = :sistema into :id_sistema;\n");
            sb.append("    end\n");
            // Falls back to the user whose login is 'ADMIN' when the user has no '$' or the login
            // after '$' matches no USUARIO row. id_sistema has no fallback and can stay null.
            sb.append("    if (id_usuario is null) then begin\n");
            sb.append("        select USUARIO.id_usuario from USUARIO where LOGIN = 'ADMIN' into :id_usuario;\n");
            sb.append("    end\n");
            sb.append("\n");
            // Counts the part triggers already started. It is also the suffix number for the next
            // part name.
            int count_trigger = 0;
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                String campo = rsmd.getColumnName(i);
                if (!acesso.campoExiste(tabela, campo)) continue;
                // Binary column types get no logging block; all other types are logged as text.
                switch (rsmd.getColumnType(i)) {
                    case Types.LONGVARBINARY:
                    case Types.VARBINARY:
                    case Types.BINARY:
                    case Types.BLOB:
                        break;
                    default:
                        // The <> test alone is unknown when either side is null, so the two extra
                        // clauses catch a change from null to a value and from a value to null. If
                        // both values are null, no row is written.
                        sb.append("    if ((OLD.\""+campo+"\" <> NEW.\""+campo+"\") or (OLD.\""+campo+"\" is null and NEW.\""+campo+"\" is not null) or (OLD.\""+campo+"\" is not null and NEW.\""+campo+"\" is null)) then begin\n");
                        sb.append("\t\tINSERT INTO usuario_rotina (\n");
                        sb.append("                 HORARIO,\n");
                        sb.append("                 ALVO,\n");
                        sb.append("                 CAMPO,\n");
                        sb.append("                 ESPECIE,\n");
                        sb.append("                 OPERACAO,\n");
                        sb.append("                 ANTES,\n");
                        sb.append("                 DEPOIS,\n");
                        sb.append("                 ID,\n");
                        sb.append("                 ID_USUARIO,\n");
                        sb.append("                 ID_SISTEMA\n");
                        sb.append("        \t) VALUES (\n");
                        sb.append("                 :horario,\n");
                        sb.append("                 :alvo,\n");
                        // The column name is written as a literal. Each logged row names the
                        // single column it describes, with its old and new values cast to text.
                        sb.append("                 '" + campo + "',\n");
                        sb.append("                 :especie,\n");
                        sb.append("                 :operacao,\n");
                        sb.append("                 CAST(OLD.\""+campo+"\" as VARCHAR(16384)),\n");
                        sb.append("                 CAST(NEW.\""+campo+"\" as VARCHAR(16384)),\n");
                        // Puts the whole key expression built above inside each logging block, so
                        // the same key text is recomputed for every changed column.
                        sb.append("                 " + sbkey + ", \n");
                        sb.append("                 :id_usuario,\n");
                        sb.append("                 :id_sistema\n");
                        sb.append("         );\n");
                        sb.append("    end\n");
                        sb.append("\n");
                        // Trigger body near the size limit: finish it and continue in a new trigger
                        if (sb.length() >= 60000) {
                            // Closes the current trigger and runs it at once, because sb is then
                            // replaced. The check runs only after a full column block, so a block
                            // is never split between two triggers.
                            sb.append("END");
                            acesso.executarSQLbd(sb.toString());
                            count_trigger++;
                            // Part names come from parteTriggerAtualizacao, which removerTriggers
                            // also uses to find the parts. For table CLIENTE the first part is
                            // ur_CLIENTE_bu__1.
                            String parte = parteTriggerAtualizacao(tabela, count_trigger);
                            transacao = acesso.novaTransacao();
                            try {
                                transacao.createStatement().executeUpdate("DROP TRIGGER " + parte); 
                            } catch (Exception ex) {};
                            if (!transacao.isClosed()) {
                                transacao.commit();
                                transacao.close();
                            }
                            // Each part repeats the full header, because trigger variables and the
                            // resolved user exist only inside their own trigger. All parts share
                            // the same event and POSITION 0 as the first trigger.
                            sb = new StringBuffer(2048);
                            sb.append("CREATE TRIGGER " + parte + " FOR " + tabela + "\n");
                            sb.append("ACTIVE BEFORE UPDATE\n");
                            sb.append("POSITION 0\n");
                            sb.append("AS\n");
                            sb.append("    DECLARE VARIABLE horario      TIMESTAMP;\n");
                            sb.append("    DECLARE VARIABLE alvo         VARCHAR(45);\n");
                            sb.append("    DECLARE VARIABLE especie      INTEGER;\n");
                            sb.append("    DECLARE VARIABLE operacao     INTEGER;\n");
                            sb.append("    DECLARE VARIABLE id_usuario   INTEGER;\n");
                            sb.append("    DECLARE VARIABLE id_sistema   VARCHAR(15);\n");
                            sb.append("    DECLARE VARIABLE usuario      VARCHAR(15);\n");
                            sb.append("    DECLARE VARIABLE sistema      VARCHAR(15);\n");
                            sb.append("    DECLARE VARIABLE idx\t         INTEGER;\n");
                            sb.append("    DECLARE VARIABLE tamanho      INTEGER;\n");
                            sb.append("BEGIN\n");
                            sb.append("    horario = CURRENT_TIMESTAMP;\n");
                            sb.append("    alvo = '" + tabela + "';\n");
                            sb.append("    especie = 0;\n");
                            sb.append("    operacao = 1;\n");
                            sb.append("    id_usuario = null;\n");
                            sb.append("    id_sistema = null;\n");
                            sb.append("    select result from indexof('$', user) into :idx;\n");
                            sb.append("    if (:idx <> 0) then begin\n");
                            sb.append("        select result from lengthof(user) into :tamanho;\n");
                            sb.append("        usuario = substring(user from (idx + 1) for tamanho - idx);\n");
                            sb.append("        sistema = substring(user from 1 for idx - 1);\n");
                            sb.append("        select USUARIO.id_usuario from USUARIO where USUARIO.LOGIN = :usuario into :id_usuario;\n");
                            sb.append("        select SISTEMA.id_sistema from SISTEMA where SISTEMA.ID_SISTEMA = :sistema into :id_sistema;\n");
                            sb.append("    end\n");
                            sb.append("    if (id_usuario is null) then begin\n");
                            sb.append("        select USUARIO.id_usuario from USUARIO where LOGIN = 'ADMIN' into :id_usuario;\n");
                            sb.append("    end\n");
                            sb.append("\n");

                        }
                        break;
                }
            }
            // Closes the last trigger. If the split happened after the last logged column, this
            // part holds only the header and writes nothing.
            sb.append("END");
        } finally {
            // Closes the metadata statement even when reading the metadata throws. The last CREATE
            // below then runs only on success.
            rs.getStatement().close();
        }

        // Runs the first trigger when no split happened, otherwise the last numbered part.
        acesso.executarSQLbd(sb.toString());
    }

    /**
     * Builds the BEFORE DELETE trigger ur_<name>_bd. It writes one usuario_rotina row per deleted
     * record, with operacao 2, CAMPO and DEPOIS null, and a text snapshot of every non-binary
     * column in ANTES.
     */
    public static void criarTriggerExclusao(Acesso acesso, String tabela) throws SQLException {
        StringBuffer sb = new StringBuffer(2048);
        StringBuffer sbkey = new StringBuffer();
        ResultSet rs = acesso.getConexao().createStatement().executeQuery(
            "SELECT trim(sg.rdb$field_name) as COLUMN_NAME FROM rdb$indices ix\n" +
            "left join rdb$index_segments sg on ix.rdb$index_name = sg.rdb$index_name\n" +
            "left join rdb$relation_constraints rc on rc.rdb$index_name = ix.rdb$index_name\n" +
            "WHERE rc.rdb$constraint_type = 'PRIMARY KEY' AND rc.rdb$relation_name = '" + tabela + "'");
        sbkey.append("'<pk>'");
        while (rs.next()) {
            String pk = rs.getString("COLUMN_NAME");
            if (!acesso.campoExiste(tabela, pk)) continue;
            // The key is built from OLD values, the row that is about to be deleted.
            sbkey.append(" || coalesce('<"+pk+">' || CAST(OLD.\""+pk+"\" as VARCHAR(16384)) || '</"+pk+">', '<"+pk+"/>')");
        }
        sbkey.append(" || '</pk>'");
        rs.getStatement().close();
        Connection transacao = acesso.novaTransacao();
        try {
            // The same drop-then-commit step as the update trigger, on the _bd name; an error
            // while dropping is ignored.
            transacao.createStatement().executeUpdate("DROP TRIGGER ur_"+cutTabela(tabela)+"_bd"); 
        } catch (Exception ex) {};
        if (!transacao.isClosed()) {
            transacao.commit();
            transacao.close();
        }
        rs = acesso.getConexao().createStatement().executeQuery("select first 1 * from " + tabela);
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            sb.append("CREATE TRIGGER ur_"+cutTabela(tabela)+"_bd FOR " + tabela + "\n");
            sb.append("ACTIVE BEFORE DELETE\n");
            sb.append("POSITION 0\n");
            sb.append("AS\n");
            sb.append("    DECLARE VARIABLE horario      TIMESTAMP;\n");
            sb.append("    DECLARE VARIABLE alvo         VARCHAR(45);\n");
            sb.append("    DECLARE VARIABLE especie      INTEGER;\n");
            sb.append("    DECLARE VARIABLE operacao     INTEGER;\n");
            sb.append("    DECLARE VARIABLE id_usuario   INTEGER;\n");
            sb.append("    DECLARE VARIABLE id_sistema   VARCHAR(15);\n");
            sb.append("    DECLARE VARIABLE usuario      VARCHAR(15);\n");
            sb.append("    DECLARE VARIABLE sistema      VARCHAR(15);\n");
            sb.append("    DECLARE VARIABLE idx\t         INTEGER;\n");
            sb.append("    DECLARE VARIABLE tamanho      INTEGER;\n");
            sb.append("BEGIN\n");
            sb.append("    horario = CURRENT_TIMESTAMP;\n");
            sb.append("    alvo = '" + tabela + "';\n");
            sb.append("    especie = 0;\n");
            // Operation codes in the three triggers are 0 for insert, 1 for update and 2 for
            // delete; especie is 0 in all of them.
            sb.append("    operacao = 2;\n");
            sb.append("    id_usuario = null;\n");
            sb.append("    id_sistema = null;\n");
            sb.append("    select result from indexof('$', user) into :idx;\n");
            sb.append("    if (:idx <> 0) then begin\n");
            sb.append("        select result from lengthof(user) into :tamanho;\n");
            sb.append("        usuario = substring(user from (idx + 1) for tamanho - idx);\n");
            sb.append("        sistema = substring(user from 1 for idx - 1);\n");
            sb.append("        select USUARIO.id_usuario from USUARIO where USUARIO.LOGIN = :usuario into :id_usuario;\n");
            sb.append("        select SISTEMA.id_sistema from SISTEMA where SISTEMA.ID_SISTEMA = :sistema into :id_sistema;\n");
            sb.append("    end\n");
            sb.append("    if (id_usuario is null) then begin\n");
            sb.append("        select USUARIO.id_usuario from USUARIO where LOGIN = 'ADMIN' into :id_usuario;\n");
            sb.append("    end\n");
            sb.append("\n");

            // sbcampos is an SQL expression that wraps every logged column in tags named after the
            // table. For table T with A=1 and B null it gives '<T><A>1</A><B/></T>'.
            StringBuffer sbcampos = new StringBuffer();
            sbcampos.append("'<" + tabela + ">'");
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                String campo = rsmd.getColumnName(i);
                if (!acesso.campoExiste(tabela, campo)) continue;
                switch (rsmd.getColumnType(i)) {
                    case Types.LONGVARBINARY:
                    case Types.VARBINARY:
                    case Types.BINARY:
                    case Types.BLOB:
                        break;
                    default:
                        // As with the key, coalesce turns a null column into an empty tag, so the
                        // rest of the snapshot is kept. Unlike the key, the column is concatenated
                        // without an explicit cast here.
                        sbcampos.append(" || coalesce('<" + campo + ">' || OLD.\"" + campo + "\" || '</" + campo + ">', '<" + campo + "/>')");
                        break;
                }
            }
            sbcampos.append(" || '</" + tabela + ">'");
            sb.append("\t\tINSERT INTO usuario_rotina (\n");
            sb.append("                 HORARIO,\n");
            sb.append("                 ALVO,\n");
            sb.append("                 CAMPO,\n");
            sb.append("                 ESPECIE,\n");
            sb.append("                 OPERACAO,\n");
            sb.append("                 ANTES,\n");
            sb.append("                 DEPOIS,\n");
            sb.append("                 ID,\n");
            sb.append("                 ID_USUARIO,\n");
            sb.append("                 ID_SISTEMA\n");
            sb.append("        \t) VALUES (\n");
            sb.append("                 :horario,\n");
            sb.append("                 :alvo,\n");
            // CAMPO is null because the row describes the whole record, not one column.
            sb.append("                 null,\n");
            sb.append("                 :especie,\n");
            sb.append("                 :operacao,\n");
            // The concatenated snapshot is cast as a whole to VARCHAR(16384) before it is stored
            // in ANTES.
            sb.append("                 cast(" + sbcampos + " as VARCHAR(16384)),\n");
            sb.append("                 null,\n");
            sb.append("                 " + sbkey + ",\n");
            sb.append("                 :id_usuario,\n");
            sb.append("                 :id_sistema\n");
            sb.append("         );\n");
            sb.append("\n");
            sb.append("END\n");
        } finally {
            rs.getStatement().close();
        }

        acesso.executarSQLbd(sb.toString());
    }

    /**
     * Builds the BEFORE INSERT trigger ur_<name>_bi. It writes one usuario_rotina row per inserted
     * record with operacao 0; CAMPO, ANTES and DEPOIS are null and only the key identifies the new
     * row.
     */
    public static void criarTriggerInsercao(Acesso acesso, String tabela) throws SQLException {
        StringBuffer sb = new StringBuffer(2048);
        StringBuffer sbkey = new StringBuffer();
        ResultSet rs = acesso.getConexao().createStatement().executeQuery(
            "SELECT trim(sg.rdb$field_name) as COLUMN_NAME FROM rdb$indices ix\n" +
            "left join rdb$index_segments sg on ix.rdb$index_name = sg.rdb$index_name\n" +
            "left join rdb$relation_constraints rc on rc.rdb$index_name = ix.rdb$index_name\n" +
            "WHERE rc.rdb$constraint_type = 'PRIMARY KEY' AND rc.rdb$relation_name = '" + tabela + "'");
        sbkey.append("'<pk>'");
        while (rs.next()) {
            String pk = rs.getString("COLUMN_NAME");
            if (!acesso.campoExiste(tabela, pk)) continue;
            // Unlike the other two triggers, the key is built from NEW values, since an inserted
            // row has no OLD values.
            sbkey.append(" || coalesce('<"+pk+">' || CAST(NEW.\""+pk+"\" as VARCHAR(16384)) || '</"+pk+">', '<"+pk+"/>')");
        }
        sbkey.append(" || '</pk>'");
        rs.getStatement().close();
        Connection transacao = acesso.novaTransacao();
        try {
            transacao.createStatement().executeUpdate("DROP TRIGGER ur_"+cutTabela(tabela)+"_bi"); 
        } catch (Exception ex) {};
        if (!transacao.isClosed()) {
            transacao.commit();
            transacao.close();
        }
        rs = acesso.getConexao().createStatement().executeQuery("select first 1 * from " + tabela);
        try {
            sb.append("CREATE TRIGGER ur_"+cutTabela(tabela)+"_bi FOR " + tabela + "\n");
            sb.append("ACTIVE BEFORE INSERT\n");
            sb.append("POSITION 0\n");
            sb.append("AS\n");
            sb.append("    DECLARE VARIABLE horario      TIMESTAMP;\n");
            sb.append("    DECLARE VARIABLE alvo         VARCHAR(45);\n");
            sb.append("    DECLARE VARIABLE especie      INTEGER;\n");
            sb.append("    DECLARE VARIABLE operacao     INTEGER;\n");
            sb.append("    DECLARE VARIABLE id_usuario   INTEGER;\n");
            sb.append("    DECLARE VARIABLE id_sistema   VARCHAR(15);\n");
            sb.append("    DECLARE VARIABLE usuario      VARCHAR(15);\n");
            sb.append("    DECLARE VARIABLE sistema      VARCHAR(15);\n");
            sb.append("    DECLARE VARIABLE idx\t         INTEGER;\n");
            sb.append("    DECLARE VARIABLE tamanho      INTEGER;\n");
            sb.append("BEGIN\n");
            sb.append("    horario = CURRENT_TIMESTAMP;\n");
            sb.append("    alvo = '" + tabela + "';\n");
            sb.append("    especie = 0;\n");
            // Insert is operation 0; ANTES and DEPOIS stay null below.
            sb.append("    operacao = 0;\n");
            sb.append("    id_usuario = null;\n");
            sb.append("    id_sistema = null;\n");
            sb.append("    select result from indexof('$', user) into :idx;\n");
            sb.append("    if (:idx <> 0) then begin\n");
            sb.append("        select result from lengthof(user) into :tamanho;\n");
            sb.append("        usuario = substring(user from (idx + 1) for tamanho - idx);\n");
            sb.append("        sistema = substring(user from 1 for idx - 1);\n");
            sb.append("        select USUARIO.id_usuario from USUARIO where USUARIO.LOGIN = :usuario into :id_usuario;\n");
            sb.append("        select SISTEMA.id_sistema from SISTEMA where SISTEMA.ID_SISTEMA = :sistema into :id_sistema;\n");
            sb.append("    end\n");
            sb.append("    if (id_usuario is null) then begin\n");
            sb.append("        select USUARIO.id_usuario from USUARIO where LOGIN = 'ADMIN' into :id_usuario;\n");
            sb.append("    end\n");
            sb.append("\n");
            sb.append("\t\tINSERT INTO usuario_rotina (\n");
            sb.append("                 HORARIO,\n");
            sb.append("                 ALVO,\n");
            sb.append("                 CAMPO,\n");
            sb.append("                 ESPECIE,\n");
            sb.append("                 OPERACAO,\n");
            sb.append("                 ANTES,\n");
            sb.append("                 DEPOIS,\n");
            sb.append("                 ID,\n");
            sb.append("                 ID_USUARIO,\n");
            sb.append("                 ID_SISTEMA\n");
            sb.append("        \t) VALUES (\n");
            sb.append("                 :horario,\n");
            sb.append("                 :alvo,\n");
            sb.append("                 null,\n");
            sb.append("                 :especie,\n");
            sb.append("                 :operacao,\n");
            sb.append("                 null,\n");
            sb.append("                 null,\n");
            sb.append("                 " + sbkey + ",\n");
            sb.append("                 :id_usuario,\n");
            sb.append("                 :id_sistema\n");
            sb.append("         );\n");
            sb.append("\n");
            sb.append("END\n");
        } finally {
            rs.getStatement().close();
        }

        acesso.executarSQLbd(sb.toString());
    }

    /**
     * Installs all three triggers for one table in the order delete, insert, update. Each creator
     * first replaces its own existing trigger, so calling this again rebuilds them; an
     * SQLException stops the sequence and reaches the caller.
     */
    public static void criarTriggersUsuarioRotina(Acesso acesso, String tabela) throws SQLException {
        criarTriggerExclusao(acesso, tabela);
        criarTriggerInsercao(acesso, tabela);
        criarTriggerAtualizacao(acesso, tabela);
    }

    /**
     * Installs the three triggers on every table whose name matches the pattern below. Errors are
     * not thrown to the caller; they are reported through Util.erro.
     */
    public static void criarTriggersUsuarioRotina(Acesso acesso) {
        try {
            // Lists tables in every catalog and schema whose names start with "IPTU_"; in a LIKE
            // pattern '_' also matches any single character.
            ResultSet rs = acesso.getConexao().getMetaData().getTables(null, null, "IPTU_%", null);
            try {
                while (rs.next()) {
                    String type = rs.getString("TABLE_TYPE");
                    // Keeps only rows whose TABLE_TYPE is "TABLE", so views and other object types
                    // get no triggers.
                    if (type.equals("TABLE")) {
                        String tabela = rs.getString("TABLE_NAME");
                        criarTriggerExclusao(acesso, tabela);
                        criarTriggerInsercao(acesso, tabela);
                        criarTriggerAtualizacao(acesso, tabela);
                    }
                }
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao criar triggers", ex);
        }
    }

    /**
     * Drops the delete, insert and update triggers, each in its own transaction and try block. An
     * error is printed and the next drop still runs, so missing triggers do not stop the removal
     * of the others.
     */
    public static void removerTriggers(Acesso acesso, String tabela) throws SQLException {
        try {
            Connection transacao = acesso.novaTransacao();
            try {
                transacao.createStatement().executeUpdate("DROP TRIGGER ur_"+cutTabela(tabela)+"_bd");
                transacao.commit();
            } finally {
                transacao.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Connection transacao = acesso.novaTransacao();
            try {
                transacao.createStatement().executeUpdate("DROP TRIGGER ur_"+cutTabela(tabela)+"_bi");
                transacao.commit();
            } finally {
                transacao.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Connection transacao = acesso.novaTransacao();
            try {
                transacao.createStatement().executeUpdate("DROP TRIGGER ur_"+cutTabela(tabela)+"_bu");
                // Drops the numbered update parts, starting at 1 and stopping at the first number
                // for which acesso.triggerExiste is false. These drops commit together with the
                // main _bu drop.
                for (int n = 1; acesso.triggerExiste(parteTriggerAtualizacao(tabela, n)); n++) {
                    transacao.createStatement().executeUpdate("DROP TRIGGER " + parteTriggerAtualizacao(tabela, n));
                }
                transacao.commit();
            } finally {
                transacao.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
