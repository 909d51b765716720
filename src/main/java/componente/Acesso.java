/*
 * Manages JDBC access to a Firebird or PostgreSQL database. iniciar or conectar builds the JDBC
 * URL from host, port, path and charset, loads the driver and marks the object started. After
 * that, callers either take their own connections from novaTransacao or novaConexao, or share the
 * single long-lived connection returned by getConexao. Query helpers run raw SQL strings, copy
 * rows into Object[] or String[] arrays and close the statement behind the ResultSet they
 * consumed. Failures are mostly wrapped in RuntimeException; older methods also record the last
 * message and driver error code, and for selected codes they reconnect and retry after asking the
 * user. A background thread started by iniciar polls VERSAO_BD every 15 seconds, and SQL echo is
 * governed by a static parameter array shared by every instance.
 */
package componente;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Two started flags coexist: iniciado is set by iniciar and gates novaTransacao, reconectar and
 * the watcher thread, while conectado is set only by conectar and is what the deprecated
 * iniciado() method reports.
 */
public class Acesso implements Cloneable {

    /**
     * Rebuilt by iniciar and by conectar; conectar builds one and then calls iniciar, which
     * overwrites it, so the stored form is always the one iniciar produces.
     */
    private String url;
    private String usuario;
    private String senha;
    private String caminho;
    private String host;
    private String porta;
    private String charset;
    /**
     * Compared against firebirdsql and postgresql by iniciar, novaConexao, executarSQLDireto,
     * executarSQLbd and getHorarioServidor to pick syntax and behaviour.
     */
    private String sgbd;
    /**
     * Watcher started by iniciarThreadVerificarAtualizacao; set back to null by
     * pararVerificarAtualizacao or by the watcher's own interrupt override.
     */
    private Thread threadVerificarAtualizacao;
    /**
     * Set true by iniciar just before the test connection and cleared again if that fails;
     * finalizar and desconectar also clear it.
     */
    private boolean iniciado = false;
    /**
     * Static, so the array stored by any instance's conectar decides for every instance whether
     * mostrarQuery echoes SQL; null means no echo.
     */
    protected static String[] param;

    /**
     * Only clears the flag: connections already handed out stay open, and the watcher thread
     * notices the cleared flag on its next 15-second poll and stops itself.
     */
    public void finalizar() {
        if (iniciado) {
            iniciado = false;
        }
    }

    public boolean isIniciado() {
        return iniciado;
    }

    @Override
    public Acesso clone() throws CloneNotSupportedException {
        return (Acesso) super.clone();
    }

    /**
     * Runs the statement on the caller's connection without committing, so commit or rollback
     * stays with the caller; returns the driver's update count and closes the statement in every
     * case, wrapping any failure in RuntimeException.
     */
    public int executarUpdate(Connection transacao, String sql) {
        Statement stmt = null;
        try {
            stmt = transacao.createStatement();
            if (mostrarQuery()) {
                System.out.println(sql);
            }
            return stmt.executeUpdate(sql);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    // ****** EXTENÇÃO

    public Connection novaTransacao() {
        // Each call opens a new physical connection with auto-commit off; the caller owns it and
        // must commit or roll back and close it. Requires a prior successful iniciar.
        if (!iniciado) {
            throw new RuntimeException("Conexão não iniciada.");
        }
        try {
            Connection c = novaConexao();
            c.setAutoCommit(false);
            return c;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Deprecated
    public void instalarProcessamentoExternoSql(ProcessoSql processamentoExterno) {

    }

    @Deprecated
    public void desinstalarProcessamentoExternoSql() {

    }


    // ****** FIM EXTENÇÃO

    public String getUrl() {
        return url;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getSenha() {
        return senha;
    }

    public String getCaminho() {
        return caminho;
    }

    public String getHost() {
        return host;
    }

    public String getPorta() {
        return porta;
    }

    public String getBD() {
        return getSgbd();
    }

    public String getSgbd() {
        return sgbd;
    }

    public String[] getParam() {
        return param;
    }

    public abstract static class ProcessoSql {

        public abstract int executarUpdate(Connection transacao, String sql);
    }

    @Deprecated
    public static int generator(Connection transacao, String generator) {
        // Kept as an alias that always uses the Firebird generator syntax, whatever database is
        // configured.
        return generatorFirebird(transacao,generator);
    }

    public static int generatorFirebird(Connection transacao, String generator) {
        // GEN_ID with step 1 advances the generator and returns its new value; the name goes into
        // the SQL as written, so it must match the generator's declared name.
        String sql = "select GEN_ID(" + generator + ", 1) from rdb$database";
        try {
            if (mostrarQuery()) {
                System.out.println(sql);
            }
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            // rdb$database holds a single row, so the result of next() is not checked.
            qry.next();
            int saida = qry.getInt(1);
            // Closing the statement also closes this ResultSet; the caller's connection stays
            // open.
            qry.getStatement().close();
            return saida;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int generatorPostgres(Connection transacao, String generator) {
        // The ::regclass cast resolves the name as a relation, e.g. generator clientes_id_seq
        // gives select nextval('clientes_id_seq'::regclass), advancing that sequence.
        String sql = "select nextval('" + generator + "'::regclass)";
        try {
            if (mostrarQuery()) {
                System.out.println(sql);
            }
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            qry.next();
            int saida = qry.getInt(1);
            qry.getStatement().close();
            return saida;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first column of the first row, or null when the query yields no rows; a row
     * whose value is SQL NULL gives 0, since ResultSet.getInt maps NULL to 0. The statement is
     * closed in the finally block even when reading fails.
     */
    public Integer getPrimeiroValorInt(Connection c, String sql) {
        try {
            if (mostrarQuery()) {
                System.out.println(sql);
            }
            ResultSet rs = c.createStatement().executeQuery(sql);
            try {
                if (rs.next()) {
                    return rs.getInt(1);
                } else {
                    return null;
                }
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same pattern as getPrimeiroValorInt; an SQL NULL in the first row comes back as 0.0 from
     * getDouble rather than null.
     */
    public Double getPrimeiroValorDbl(Connection c, String sql) {
        try {
            if (mostrarQuery()) {
                System.out.println(sql);
            }
            ResultSet rs = c.createStatement().executeQuery(sql);
            try {
                if (rs.next()) {
                    return rs.getDouble(1);
                } else {
                    return null;
                }
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Here an empty result and an SQL NULL value both yield null, since getString returns null for
     * NULL.
     */
    public String getPrimeiroValorStr(Connection c, String sql) {
        try {
            if (mostrarQuery()) {
                System.out.println(sql);
            }
            ResultSet rs = c.createStatement().executeQuery(sql);
            try {
                if (rs.next()) {
                    return rs.getString(1);
                } else {
                    return null;
                }
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
    ///////////////////////
    //  extrai dados do BD
    @Deprecated
    private boolean conectado = false;
    /**
     * Message and code of the last failure recorded by conectar, reconectar, executarSQLDireto and
     * executarSQLbd; their successes reset them to empty and 0.
     */
    @Deprecated
    private String ultima_msg = "";
    @Deprecated
    private int ultimo_cod_erro = 0;
    /**
     * When non-null, executarSQL hands every statement to it instead of running it.
     */
    @Deprecated
    private OverrideExecutarSQL override = null;
    /**
     * Built only by conectar through iniciarBelveVikSource; newQuery depends on it.
     */
    private BelveVikSource belveVikSource;
    /*classe para sobrescrever saida de somente leitura de modo universal*/

    @Deprecated
    public static abstract class OverrideExecutarSQL {

        /**
         * Its result becomes executarSQL's return value, and executarSQLDireto is then not called.
         */
        public abstract boolean executarSQL(String sql);
    }

    @Deprecated
    public Statement createStatement() throws SQLException {
        // Uses the shared connection, reopened by getConexao if closed; statements from it run
        // with auto-commit off.
        return getConexao().createStatement();
    }

    @Deprecated
    public void setOverrideExecutarSQL(OverrideExecutarSQL ovr) {
        override = ovr;
    }

    public DatabaseMetaData getMetaData() {
        try {
            return getConexao().getMetaData();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The callback gives BelveVikSource a ResultSet from a fresh statement on the shared
     * connection; this method does not close that statement.
     */
    private void iniciarBelveVikSource() {
        belveVikSource = new BelveVikSource(new BelveVikSource.ObterQuery() {

            @Override
            public ResultSet getQuery(String sql) {
                try {
                    if (mostrarQuery()) {
                        System.out.println(sql);
                    }
                    return getConexao().createStatement().executeQuery(sql);
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }

            }
        });
    }

    @Deprecated
    public OverrideExecutarSQL getOverrideExecutarSQL() {
        return override;
    }

    /**
     * Counts getConexao_ calls since the last reconnection; reconectar resets it to 0.
     */
    @Deprecated
    private short n_acesso_con_root = 0;

    // iniciar sem validação
    public void iniciar(String host, String caminho, String porta, String usuario, String senha, String charset, String bd) {
        // Fields are stored before the database name is checked, so an unsupported value is
        // already in sgbd when the exception below reports it.
        this.usuario = usuario;
        this.senha = senha;
        this.host = host;
        this.caminho = caminho;
        this.porta = porta;
        this.charset = charset;
        this.sgbd = bd;

        String drv = "";
        // The driver class is chosen here from bd, not from any driver name a caller passes to
        // conectar.
        if (bd.equals("firebirdsql")) {
            drv = "org.firebirdsql.jdbc.FBDriver";

            if ((porta == null) || (porta.length() == 0)) {
                url = "jdbc:firebirdsql://" + host + ":3050/" + caminho;
            } else {
                url = "jdbc:firebirdsql://" + host + ":" + porta + "/" + caminho;
            }
            url += "?columnLabelForName=true"; // o alias como nome da coluna, como no PostgreSQL
            // lc_ctype is appended only for a non-empty charset; with charset UTF8 the URL ends in
            // ?columnLabelForName=true&lc_ctype=UTF8.
            if ((charset != null) && (charset.length() != 0)) {
                url += "&lc_ctype=" + charset;
            }

        } else if (bd.equals("postgresql")) {
            drv = "org.postgresql.Driver";
            // Unlike the Firebird branch and unlike conectar, no charset parameter is added for
            // PostgreSQL here.
            if ((porta == null) || (porta.length() == 0)) {
                url = "jdbc:postgresql://" + host + ":5432/" + caminho;
            } else {
                url = "jdbc:postgresql://" + host + ":" + porta + "/" + caminho;
            }
        } else {
            throw new BelvevikRuntimeException("Servidor de banco de dados não suportado: " + sgbd);
        }
        try {
            // Order matters: iniciado must be true before novaTransacao, which refuses to run
            // otherwise. The connection it opens is closed at once and only proves the URL and
            // credentials work before the watcher starts.
            Class.forName(drv);
            iniciado = true;
            novaTransacao().close();
            iniciarThreadVerificarAtualizacao();
        } catch (Exception ex) {
            // Any failure, the test connection included, leaves the object not started.
            iniciado = false;
            throw new RuntimeException(ex);
        }

    }
    
    /**
     * stop() ends the watcher wherever it is in its loop; the field is then cleared so a new
     * watcher can be started.
     */
    public void pararVerificarAtualizacao(){
        if (threadVerificarAtualizacao != null){
            threadVerificarAtualizacao.stop();
            threadVerificarAtualizacao = null;
        }
    }

    /**
     * Passing a null param replaces the shared static array, switching SQL echo off for every
     * instance.
     */
    public boolean conectar(String driver, String host, String caminho, String porta, String usuario, String senha, String charset, String sgbd) {
        return conectar(driver, host, caminho, porta, usuario, senha, charset, sgbd, null);
    }

    /**
     * Legacy entry point: builds a URL, opens the shared connection with auto-commit off and
     * creates BelveVikSource, then calls iniciar. iniciar rebuilds url in its own form, loads its
     * own driver and starts the watcher. Returns false instead of throwing, with the cause message
     * left in getUltimaMensagem.
     */
    public boolean conectar(String driver, String host, String caminho, String porta, String usuario, String senha, String charset, String sgbd,
            String[] param) {
        // Assigns the static field, so the array is shared by every Acesso instance.
        this.param = param;
        // An sgbd other than these two leaves url as it was, and iniciar later rejects the name,
        // so conectar then returns false.
        if (sgbd.equals("firebirdsql")) {
            if (porta.length() == 0) {
                url = "jdbc:firebirdsql://" + host + ":3050/" + caminho;
            } else {
                url = "jdbc:firebirdsql://" + host + ":" + porta + "/" + caminho;
            }
            url += "?columnLabelForName=true";
            if (charset.length() != 0) {
                url += "&lc_ctype=" + charset;
            }

        } else if (sgbd.equals("postgresql")) {
            if (porta.length() == 0) {
                url = "jdbc:postgresql://" + host + ":5432/" + caminho;
            } else {
                url = "jdbc:postgresql://" + host + ":" + porta + "/" + caminho;
            }
            // PostgreSQL gets charSet only here; the url rebuilt by iniciar afterwards does not
            // carry it.
            if (charset.length() != 0) {
                url += "?charSet=" + charset;
            }
        }

        conectado = false;
        try {
            Class.forName(driver);
            // The shared connection opened here is the one getConexao later hands out.
            con = DriverManager.getConnection(getUrl(), usuario, senha);
            con.setAutoCommit(false);
            conectado = true;
            ultima_msg = "";
            ultimo_cod_erro = 0;
            this.usuario = usuario;
            this.senha = senha;
            // BelveVikSource is created before iniciar runs, so newQuery works only after a
            // conectar that reached this point.
            iniciarBelveVikSource();
            // If iniciar throws, the last catch records its message and conectado ends false.
            iniciar(host, caminho, porta, usuario, senha, charset, sgbd);
        } catch (ClassNotFoundException er1) {
            ultima_msg = "Driver não encontrado.";
            ultimo_cod_erro = -1;
        } catch (SQLException er2) {

            ultima_msg = er2.getMessage();

            // The vendor error code is kept only for the two known driver exception types; any
            // other SQLException records -1.
            if (er2 instanceof org.postgresql.util.PSQLException) {
                ultimo_cod_erro = ((org.postgresql.util.PSQLException) er2).getErrorCode();
            } else if (er2 instanceof org.firebirdsql.jdbc.FBSQLException) {
                ultimo_cod_erro = ((org.firebirdsql.jdbc.FBSQLException) er2).getErrorCode();
            } else {
                ultimo_cod_erro = -1;
            }

        } catch (Exception ex) {
            ultima_msg = ex.getMessage();
            conectado = false;
        }
        return conectado;
    }

    /**
     * Swaps the shared connection for a new one; the old one is closed with errors ignored, and
     * success resets the access counter and error state. On SQLException it records the server
     * message with the prefix "Resposta do servidor: " and returns false, leaving con pointing at
     * the old connection.
     */
    public boolean reconectar() {
        if (!iniciado) {
            throw new RuntimeException("Não iniciado.");
        }
        try {
            try {
                con.close();
            } catch (Exception e) {
            }
            con = DriverManager.getConnection(getUrl(), getUsuario(), getSenha());
            con.setAutoCommit(false);
            n_acesso_con_root = 0;
            ultima_msg = "";
            ultimo_cod_erro = 0;
            return true;
        } catch (SQLException er2) {

            ultima_msg = "Resposta do servidor: " + er2.getMessage();

            // Unlike conectar, other SQLException types leave ultimo_cod_erro at its previous
            // value.
            if (er2 instanceof org.postgresql.util.PSQLException) {
                ultimo_cod_erro = ((org.postgresql.util.PSQLException) er2).getErrorCode();
            } else if (er2 instanceof org.firebirdsql.jdbc.FBSQLException) {
                ultimo_cod_erro = ((org.firebirdsql.jdbc.FBSQLException) er2).getErrorCode();
            }
            //erro
            return false;
        }
    }
    /**
     * Conexao a base de dados
     */
    @Deprecated
    private Connection con;
    /**
     * Time in milliseconds of the last getConexao_ call; -1 until the first one.
     */
    @Deprecated
    private long ultimo_acesso = -1;
    /**
     * Reconnects when at least 60000 ms have passed since the previous call, or when more than
     * 5000 calls were made since the last reconnection. A call arriving 65000 ms after the
     * previous one therefore reconnects first. Every call updates the timestamp and the counter.
     */
    @Deprecated
    private Connection getConexao_() {
        Date agora = new Date();

        boolean conready;

        try {
            // isClosed on a null con throws, which lands in the catch and counts as not ready.
            conready = !con.isClosed();
        } catch (Exception ex) {
            conready = false;
        }

        // The refresh check is skipped when con is null, or when this is the first call and con is
        // not open.
        if (((ultimo_acesso != -1) && (con != null)) || conready) {
            // HORA DURANTE A ULTIMA EXECUÇÃO DE QUERY
            // DIFERENCA DE AGORA COM A ULTIMA EXECUCAO
            if ((agora.getTime() - ultimo_acesso >= 60000) || (n_acesso_con_root > 5000)) {
                reconectar();
            }
        }
        ultimo_acesso = agora.getTime();
        n_acesso_con_root++;


        return con;
    }

    /**
     * Reopens the shared connection only when it is null, closed, or isClosed fails; it does not
     * test whether an open connection still answers. reconectar throws when the object was never
     * started, and if reconectar returns false the old connection is returned as is.
     */
    public Connection getConexao() {

        boolean conready;

        try {
            conready = con != null ? !con.isClosed() : false;
        } catch (Exception ex) {
            conready = false;
        }

        if (!conready) {
            reconectar();
        }

        return con;
    }

    @Deprecated
    public String getUltimaMensagem() {
        return ultima_msg;
    }

    @Deprecated
    public int getUltimoCodigoErro() {
        return ultimo_cod_erro;
    }

    /**
     * Closes the shared connection and wipes url and credentials, then clears iniciado via
     * finalizar. Connections handed out earlier stay open, and the watcher ends on its next poll;
     * later novaTransacao calls throw until iniciar runs again.
     */
    @Deprecated
    public void desconectar() {
        conectado = false;
        if (con != null) {
            try {
                con.close();
            } catch (Exception e) {
            }
        }

        con = null;
        url = "";
        usuario = "";
        senha = "";
        ultima_msg = "";
        ultimo_cod_erro = 0;
        finalizar();
    }

    /**
     * Opens an independent connection from the stored url and credentials, leaving auto-commit at
     * the JDBC default (on); novaTransacao is the variant that turns it off. Unlike novaTransacao,
     * it does not check iniciado.
     */
    @Deprecated
    public Connection novaConexao() {
        try {
            Connection c = DriverManager.getConnection(getUrl(), getUsuario(), getSenha());
            if (sgbd.equals("postgresql")) {
                // PostgreSQL reads this value in milliseconds: 86400000 ms is 24 hours, the
                // longest any single statement on this connection may run.
                String sql = "SET statement_timeout TO 86400000";
                Statement s = c.createStatement();
                if (mostrarQuery()) {
                    System.out.println(sql);
                }

                s.executeUpdate(sql);
                s.close();
            }
            return c;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Runs a query on the shared connection and returns the live ResultSet. Its statement stays
     * open, so the caller must close it, for example by passing the ResultSet to
     * getMatrizPura(ResultSet).
     */
    @Deprecated
    public ResultSet getQuery(String sql) {

        int cod_erro;

        Connection c = getConexao();

        try {
            Statement stmt = c.createStatement();
            if (mostrarQuery()) {
                System.out.println(sql);
            }

            return stmt.executeQuery(sql);
        } catch (Exception er2) {

            if (er2 instanceof org.postgresql.util.PSQLException) {
                cod_erro = ((org.postgresql.util.PSQLException) er2).getErrorCode();
            } else if (er2 instanceof org.firebirdsql.jdbc.FBSQLException) {
                cod_erro = ((org.firebirdsql.jdbc.FBSQLException) er2).getErrorCode();
            } else {
                cod_erro = -1;
            }

            // Code 335544335 ends the program after a message. For the three connection-failure
            // codes, a failed reconnect is retried at once, each further failure asks the user
            // whether to go on (declining exits with status 1), and the same SQL then reruns
            // recursively. Every other code is rethrown.
            switch (cod_erro) {
                // Database corrupted
                case 335544335:
                    Util.mensagemErro("O banco de dados está corrompido.");
                    System.exit(1);
                    break;
                // falhas de conexão com o servidor
                case 335544363:
                case 335544721:
                case 335544726:
                    if (!reconectar()) {
                        while (!reconectar()) {
                            if (!Util.confirmado("Falha na conexão com o servidor. Erro: " + cod_erro + "\nDeseja reconectar?")) {
                                System.exit(1);
                            }

                        }
                    }
                    return getQuery(sql);
                default:
                    throw new RuntimeException(er2);

            }
            throw new RuntimeException(er2);

        }

    }

    public BelveVikSource.Query newQuery(String sql) {
        return belveVikSource.newQuery(sql);
    }

    /**
     * Runs one statement on the shared connection and commits it, returning true on success. Only
     * the two connection-failure codes reconnect and retry here; any other error is recorded in
     * ultima_msg and ultimo_cod_erro, and the method returns false.
     */
    @Deprecated
    public boolean executarSQLDireto(String sql) {
        int cod_erro;
        Connection conn = getConexao();
        //se ocorrer erro de protocolo entre operações reconectar
        try {
            if (mostrarQuery()) {
                System.out.println(sql);
            }

            Statement stmt = conn.createStatement();
            stmt.executeUpdate(sql);
            // The statement's connection is the shared one, so this commit also commits any
            // pending work other callers of getConexao left on it.
            stmt.getConnection().commit();
            stmt.close();
            ultima_msg = "";
            ultimo_cod_erro = 0;
            return true;
        } catch (SQLException er2) {

            if (er2 instanceof org.postgresql.util.PSQLException) {
                cod_erro = ((org.postgresql.util.PSQLException) er2).getErrorCode();
            } else if (er2 instanceof org.firebirdsql.jdbc.FBSQLException) {
                cod_erro = ((org.firebirdsql.jdbc.FBSQLException) er2).getErrorCode();
            } else {
                cod_erro = -1;
            }

            switch (cod_erro) {
                // falhas de conexão com o servidor
                case 335544721:
                case 335544726:
                    // verifica se reconectou
                    if (!reconectar()) {
                        while (!reconectar()) {
                            if (!Util.confirmado("Falha na conexão com o servidor. Erro: " + cod_erro + "\nDeseja reconectar?")) {
                                System.exit(1);
                            }
                        }
                    }
                    return executarSQLDireto(sql);
                default:
                    // error
                    break;
            }
            ultimo_cod_erro = cod_erro;
            ultima_msg = er2.getMessage();

            // COMMIT OU ROLLBACK MANUAIS SOMENTE NO POSTGRES
            if (getSgbd().equals("postgresql")) {
                // A failed statement leaves a PostgreSQL transaction aborted, rejecting every
                // later statement until rollback; replacing the shared connection discards that
                // transaction.
                reconectar();
            }

            return false;
        }
    }

    // executar sem retorno
    @Deprecated
    public boolean executarSQL(String sql) {
        if (override != null) {
            return override.executarSQL(sql);
        } else {
            return executarSQLDireto(sql);
        }
    }

    /**
     * Null or blank SQL is ignored. execute is used rather than executeUpdate, so any kind of
     * statement is accepted, and success is committed. On failure it records the error and prints
     * the stack trace; PostgreSQL then raises RuntimeException while Firebird returns normally,
     * leaving the failure visible only through getUltimaMensagem and getUltimoCodigoErro.
     */
    public void executarSQLbd(String sql) {
        if (sql == null) {
            return;
        }

        sql = sql.trim();

        if (sql.length() == 0) {
            return;
        }

        Connection c = getConexao();
        try {
            if (mostrarQuery()) {
                System.out.println(sql);
            }

            Statement stmt = c.createStatement();
            stmt.execute(sql);
            stmt.getConnection().commit();
            stmt.close();
            ultima_msg = "";
            ultimo_cod_erro = 0;
        } catch (SQLException e) {
            ultima_msg = e.getMessage();

            if (e instanceof org.postgresql.util.PSQLException) {
                ultimo_cod_erro = ((org.postgresql.util.PSQLException) e).getErrorCode();
            } else if (e instanceof org.firebirdsql.jdbc.FBSQLException) {
                ultimo_cod_erro = ((org.firebirdsql.jdbc.FBSQLException) e).getErrorCode();
            } else {
                ultimo_cod_erro = -1;
            }
            e.printStackTrace();
            // COMMIT OU ROLLBACK MANUAIS SOMENTE NO POSTGRES
            if (getSgbd().equals("postgresql")) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Copies every remaining row into an Object[] in column order (column i goes to slot i-1). It
     * then closes the ResultSet's statement on success and failure alike, so the caller hands the
     * ResultSet over and must not use it afterwards.
     */
    @Deprecated
    public Vector getMatrizPura(ResultSet qry) {
        Vector out = new Vector();
        try {
            try {
                Object[] dados;
                int nCol = qry.getMetaData().getColumnCount();
                while (qry.next()) {
                    dados = new Object[nCol];
                    int j = 0;

                    for (int i = 1; i <= nCol; i++) {
                        dados[j] = qry.getObject(i);
                        j++;
                    }
                    out.add(dados);
                }

            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        } catch (Throwable e) {
            try {
                if (qry != null) {
                    qry.getStatement().close();
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            throw e;
        }

        try {
            if (qry != null) {
                qry.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        return out;
    }

    @Deprecated
    public Vector getMatrizPura(String sql) {
        return getVector(sql);
    }

    /**
     * Runs the query on the shared connection and returns one Object[] per row; an empty result
     * gives an empty Vector, never null.
     */
    public Vector<Object[]> getVector(String sql) {
        ResultSet rs = null;
        Vector out = new Vector(32);
        try {
            try {
                if (mostrarQuery()) {
                    System.out.println(sql);
                }

                rs = getConexao().createStatement().executeQuery(sql);
                Object[] dados;
                int nCol = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    dados = new Object[nCol];
                    int j = 0;
                    for (int i = 1; i <= nCol; i++) {
                        dados[j] = rs.getObject(i);
                        j++;
                    }
                    out.add(dados);
                    // When the initial 32 slots fill, ensureCapacity is asked for at least 42 (32
                    // + 10.56, truncated).
                    if (out.capacity() == out.size()) {
                        out.ensureCapacity((int) (out.size() + out.size() * 0.33));
                    }
                }

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (Throwable e) {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            throw e;
        }

        try {
            if (rs != null) {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        return out;
    }
    
    @Deprecated
    public void getMatrizPura(String sql, List saida) {
        loadQueryInList(sql,saida);
    }
    
    /**
     * Clears saida before querying, so after a failure it may hold no rows or only those read
     * before the error. Rows are appended as Object[] in column order, and the statement is closed
     * in the finally block.
     */
    public void loadQueryInList(String sql, List saida){
        ResultSet rs = null;
        saida.clear();
        try {
            if (mostrarQuery()) {
                System.out.println(sql);
            }

            rs = getConexao().createStatement().executeQuery(sql);

            try {

                Object[] dados;
                int nCol = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    dados = new Object[nCol];
                    int j = 0;
                    for (int i = 1; i <= nCol; i++) {
                        dados[j] = rs.getObject(i);
                        j++;
                    }
                    saida.add(dados);
                }

            } finally {
                if (rs != null) {
                    rs.getStatement().close();
                }

            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds display rows of qtdField + nCamposExtras strings each: the first qtdField come from
     * Util.exibirValor with the column type and value, the extras start as empty strings. Example:
     * qtdField 3 and nCamposExtras 2 give five cells, cells 3 and 4 staying "" unless the callback
     * fills them.
     */
    @Deprecated
    public Vector getMatriz(ResultSet qry, int qtdField, CallbackMatriz callback, int nCamposExtras, String chave_primaria[], Vector chave_primaria_valor) {
        Vector vetResp = new Vector();
        try {
            try {
                String dados[];
                int i;
                int nCol = qtdField + nCamposExtras;

                while (qry.next()) {
                    dados = new String[nCol];

                    for (i = 0; i < nCol; i++) {
                        int j = (i + 1);

                        if (i < qtdField) {
                            dados[i] = Util.exibirValor(qry.getMetaData().getColumnType(j), qry.getObject(j));
                        } else {
                            dados[i] = "";
                        }
                        // The callback sees every cell, extras included, with the ResultSet on the
                        // current row, and its return value replaces the cell.
                        if (callback != null) {
                            dados[i] = (String) callback.Callback(qry, i, dados[i]);
                        }

                    }

                    vetResp.addElement(dados);
                    // When both key arguments are given, one String[] of key values is added per
                    // row, so entry n matches row n if the vector starts empty. Key columns are
                    // found by name and need not be among the displayed fields.
                    if ((chave_primaria != null) && (chave_primaria_valor != null)) {
                        int j = 0;
                        String chave[] = new String[chave_primaria.length];
                        for (i = 0; i < chave_primaria.length; i++) {
                            int pos = qry.findColumn(chave_primaria[i]);
                            chave[j] = Util.formatarValor(qry.getMetaData().getColumnType(pos), qry.getObject(pos));
                            j++;
                        }
                        chave_primaria_valor.add(chave);
                    }

                }
            } catch (SQLException er1) {
                throw new RuntimeException(er1);
            }
        } catch (Throwable e) {
            try {
                if (qry != null) {
                    qry.getStatement().close();
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            throw e;
        }
        try {
            if (qry != null) {
                qry.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return vetResp;
    }

    /**
     * Reads the single cell of the single row COUNT(*) returns; tabela CLIENTE and condicao ATIVO
     * = 'S' run SELECT COUNT(*) AS QTDE FROM CLIENTE WHERE ATIVO = 'S'.
     */
    public int nItens(String tabela, String condicao) {
        String sql = "SELECT COUNT(*) AS QTDE FROM " + tabela;
        if ((condicao != null) && (condicao.length() != 0)) {
            sql += " WHERE " + condicao;
        }
        try {
            Vector v = getMatrizPura(sql);
            return Util.extrairInteiro(((Object[]) (v.get(0)))[0]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Next key is MAX(chave) + 1 over the matching rows; existing keys 7, 12 and 41 give 42.
     */
    public int gerarChave(String tabela, String chave, String condicao) {
        String sql = "SELECT MAX(" + chave + ") AS REG FROM " + tabela;
        if (Util.extrairStr(condicao).length() > 0) {
            sql += " WHERE " + condicao;
        }
        try {
            Vector v = new Vector();
            getMatrizPura(sql, v);
            return Util.extrairInteiro(((Object[]) (v.get(0)))[0]) + 1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirror of gerarChave counting downward: MIN(chave) - 1, so keys -3 and 5 give -4.
     */
    public int gerarChaveDecrescente(String tabela, String chave, String condicao) {
        String sql = "SELECT MIN(" + chave + ") AS REG FROM " + tabela;
        if (condicao.length() > 0) {
            sql += " WHERE " + condicao;
        }
        try {
            Vector v = getMatrizPura(sql);
            return Util.extrairInteiro(((Object[]) (v.get(0)))[0]) - 1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports conectado, which only conectar sets, not the iniciado flag that isIniciado returns.
     */
    @Deprecated
    public boolean iniciado() {
        return conectado;
    }

    /**
     * Prepares on the shared connection; the same two connection-failure codes as in
     * executarSQLDireto reconnect and retry recursively, and any other error is wrapped. The
     * caller owns the returned PreparedStatement.
     */
    @Deprecated
    public PreparedStatement prepareStatement(String sql) {
        try {
            if (mostrarQuery()) {
                System.out.println(sql);
            }

            return getConexao().prepareStatement(sql);
        } catch (SQLException ex) {
            int gds_errorcode;
            if (ex instanceof org.postgresql.util.PSQLException) {
                gds_errorcode = ((org.postgresql.util.PSQLException) ex).getErrorCode();
            } else if (ex instanceof org.firebirdsql.jdbc.FBSQLException) {
                gds_errorcode = ((org.firebirdsql.jdbc.FBSQLException) ex).getErrorCode();
            } else {
                gds_errorcode = -1;
            }

            switch (gds_errorcode) {
                // falhas de conexão com o servidor
                case 335544721:
                case 335544726:
                    // verifica se reconectou
                    if (!reconectar()) {
                        while (!reconectar()) {
                            if (!Util.confirmado("Falha na conexão com o servidor. Erro: " + gds_errorcode + "\nDeseja reconectar?")) {
                                System.exit(1);
                            }
                        }
                    }
                    return prepareStatement(sql);
                default:
                    // error
                    throw new RuntimeException(ex);

            }
        }
    }

    /**
     * Runs the SQL on a separate connection only to read the result's column metadata; being
     * synchronized, concurrent calls on one instance run one at a time. The connection is closed
     * before the metadata object reaches the caller.
     */
    @Deprecated
    public synchronized ResultSetMetaData getSqlMetaData(String sql) {
        try {
            if (mostrarQuery()) {
                System.out.println(sql);
            }
            Connection c = novaConexao();
            try {
                return c.createStatement().executeQuery(sql).getMetaData();
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Probes existence by selecting from the table in a throwaway transaction; any SQLException
     * from that query, not only a missing table, yields false.
     */
    public boolean tabelaExiste(String tabela) {
        try {
            Connection c = novaTransacao();
            try {
                String sql = "select * from " + tabela;
                try {
                    if (mostrarQuery()) {
                        System.out.println(sql);
                    }

                    ResultSet rs = c.createStatement().executeQuery(sql);
                    rs.next();
                    return true;
                } catch (SQLException ex) {
                    return false;
                }
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }

            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Checking the table first lets a missing table answer false without a second probe; the
     * column test then selects just that column in a new transaction, where an error again means
     * false.
     */
    public boolean campoExiste(String tabela, String campo) {
        if (!tabelaExiste(tabela)) {
            return false;
        }
        try {
            Connection c = novaTransacao();
            try {
                String sql = "select " + campo + " from " + tabela;
                if (mostrarQuery()) {
                    System.out.println(sql);
                }

                ResultSet rs = c.createStatement().executeQuery(sql);
                rs.next();
                return true;
            } catch (SQLException ex) {
                return false;
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Asks the server for its current timestamp in each database's syntax and returns it through
     * getDate. An unknown sgbd and any other failure are wrapped in a RuntimeException carrying
     * the "Falha ao recuperar" message.
     */
    public java.sql.Date getHorarioServidor() {
        try {
            Connection c = novaTransacao();
            try {
                if (getSgbd().equals("firebirdsql")) {
                    String sql = "select CURRENT_TIMESTAMP from RDB$DATABASE";
                    if (mostrarQuery()) {
                        System.out.println(sql);
                    }

                    ResultSet rs = c.createStatement().executeQuery(sql);
                    rs.next();
                    return rs.getDate(1);
                } else if (getSgbd().equals("postgresql")) {
                    String sql = "select current_timestamp";
                    if (mostrarQuery()) {
                        System.out.println(sql);
                    }

                    ResultSet rs = c.createStatement().executeQuery(sql);
                    rs.next();
                    return rs.getDate(1);
                } else {
                    throw new UnsupportedOperationException("SGBD não suportado.");
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException("Falha ao recuperar horário do servidor.", ex);
        }
    }

    /**
     * Replaces any running watcher with a new one. Each pass sleeps 15000 ms, then, while the
     * object is started, reads the first VERSAO_BD row in its own transaction. When both columns
     * equal S, it starts a shutdown thread, shows the warning and stops polling. Exceptions inside
     * a pass are printed and the loop continues.
     */
    private void iniciarThreadVerificarAtualizacao() {
        
        try{
            pararVerificarAtualizacao();
        }catch(Exception e){}

        threadVerificarAtualizacao = new Thread() {

            // Set by the interrupt override below and after the update warning.
            private boolean cancelado = false;

            @Override
            public void run() {
                while (!cancelado) {
                    try {
                        sleep(15000);
                        // Rechecked after the sleep, so a cancel that arrives during the 15
                        // seconds skips the query.
                        if (cancelado) {
                            return;
                        }

                        // Once finalizar or desconectar clears the started flag, the watcher
                        // cancels itself through interrupt and returns.
                        if (isIniciado()) {
                            Connection c = novaTransacao();
                            try {
                                String sql = "select ATUALIZANDO, acesso_exclusivo from VERSAO_BD";
                                if (mostrarQuery()) {
                                    System.out.println(sql);
                                }

                                ResultSet rs = c.createStatement().executeQuery(sql);

                                if (rs.next()) {
                                    // Both ATUALIZANDO and acesso_exclusivo must read S after
                                    // Util.extrairStr; any other combination leaves the program
                                    // running and polling.
                                    if (Util.extrairStr(rs.getString(1)).equals("S") && Util.extrairStr(rs.getString(2)).equals("S")) {
                                        // Runs apart from the watcher: it waits 120000 ms, the two
                                        // minutes announced to the user, then disconnects and
                                        // exits with status 0, even after the watcher has stopped.
                                        new Thread() {
                                            public void run() {
                                                try {
                                                    sleep(120000);
                                                    desconectar();
                                                    System.exit(0);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }.start();
                                        Util.mensagemAlerta("O banco de dados do sistema precisa ser atualizado.\n\n"
                                                + "O sistema será FINALIZADO em dois minutos. Salve suas alterações!");
                                        cancelado = true;
                                    }
                                }
                            } finally {
                                c.close();
                            }
                        } else {
                            interrupt();
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Interrupting the watcher also stops the loop and clears the outer reference; the
            // super call wakes a sleeping watcher, whose InterruptedException is printed before
            // the loop sees cancelado and ends.
            public void interrupt() {
                cancelado = true;
                threadVerificarAtualizacao = null;
                super.interrupt();
            }
        };
        threadVerificarAtualizacao.start();
    }

    /**
     * Looks the trigger up in Firebird's rdb$triggers catalog, comparing names case-insensitively
     * with upper() on both sides after Util.quotarStr quotes the name. Any SQLException, such as
     * the catalog table not existing, returns false.
     */
    public boolean triggerExiste(String trigger) throws RuntimeException {
        try {
            Connection c = novaTransacao();
            try {
                String sql = "select * \n"
                        + "from rdb$triggers \n"
                        + "where upper(rdb$trigger_name) = upper(" + Util.quotarStr(trigger) + ")";
                try {
                    if (mostrarQuery()) {
                        System.out.println(sql);
                    }

                    ResultSet rs = c.createStatement().executeQuery(sql);
                    return rs.next();
                } catch (SQLException ex) {
                    return false;
                }
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }

            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * True only when a matching row exists and its RDB$FLAGS value, read through the ATIVA alias,
     * is exactly 1; no row, any other value or an SQL error give false.
     */
    public boolean isActiveTrigger(String trigger) throws RuntimeException {
        try {
            Connection c = novaTransacao();
            try {
                String sql = "SELECT RDB$FLAGS as ATIVA FROM RDB$TRIGGERS WHERE UPPER(RDB$TRIGGER_NAME) = UPPER(" + Util.quotarStr(trigger) + ")";
                try {
                    if (mostrarQuery()) {
                        System.out.println(sql);
                    }

                    ResultSet rs = c.createStatement().executeQuery(sql);
                    if (rs.next()) {
                        if (rs.getInt("ATIVA") == 1)
                            return true;
                    }
                    return false;
                } catch (SQLException ex) {
                    return false;
                }
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }

            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Echo of SQL to standard output is on when any element of the static param array equals
     * AcessoParametros.QUERIES.getComando(); a null array means off.
     */
    private static boolean mostrarQuery() {
        if (param != null) {
            for (String p : param) {
                if ((AcessoParametros.QUERIES.getComando()).equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }
    
}
