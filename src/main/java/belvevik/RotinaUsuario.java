/*
 * Runs one SQL statement through an Acesso connection and writes an audit row into USUARIO_ROTINA.
 * The audit row records the user, the table, the kind of statement, and the column values before
 * and after the change. processarRotinaUsuario is the entry point. It classifies the statement by
 * its first word and pulls the table name and values out of the SQL text with a simple word
 * scanner built from proximoCaractere, proximaPalavra and obterPalavra. For DELETE and UPDATE it
 * snapshots the affected rows with a SELECT that reuses the statement's WHERE text. It then
 * formats everything with prepararSalvar and inserts the log row with a key from the GEN_ROTINA
 * generator.
 */
package belvevik;

import componente.Acesso;
import componente.BelveVikSource;
import componente.Util;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Executa comandos SQL e registra na tabela USUARIO_ROTINA o que foi feito
 * pelo usuário, com os valores antes e depois da alteração.
 */
@Deprecated
public class RotinaUsuario {

    /**
     * One "field = value" pair; both fields start as "?", so a column that never gets a value
     * still prints as "?".
     */
    public static class ValorBusca {
	public String campo = "?";
	public String valor = "?";

	/**
	 * prepararSalvar joins these strings, so this format is what lands in the ANTES and DEPOIS
	 * columns.
	 */
	public String toString () {
	    return this.campo + " = " + this.valor;
	}
    }

    /**
     * One result row from extrair, one pair per column in metadata order.
     */
    public static class Linha {
	public ValorBusca[] colunas;
    }

    /**
     * Only space and newline count as blanks, so a tab is treated as text; -1 in gives -1 out,
     * letting callers chain lookups without checks.
     */
    private static int proximoCaractere (String val, int inicio) {

	if (inicio == -1) return -1;

	char c;

	for (int i = inicio; i < val.length(); i ++) {

	    c = val.charAt(i);

	    if (c != ' ' && c != '\n') return i;
	}
	return -1;
    }

    /**
     * Skips the rest of the word at inicio up to the first blank, then returns the start of the
     * next word. It returns -1 when no blank follows, so the last word of a statement has no
     * successor.
     */
    private static int proximaPalavra (String val, int inicio) {

	if (inicio == -1) return -1;

	char c;
	for (int i = inicio; i < val.length(); i ++) {

	    c = val.charAt(i);
	    if (c == ' ' || c == '\n') {
		return proximoCaractere(val, i);
	    }
	}

	return -1;
    }

    /**
     * A word ends only at a space or newline, or at the end of the string; a -1 position yields
     * "".
     */
    private static String obterPalavra (String val, int posicao) {

	if (posicao == -1) return "";

	StringBuffer out = new StringBuffer();
	char c;
	for (int i = posicao; i < val.length(); i ++) {
	    c = val.charAt(i);
	    if (c == ' ' || c == '\n') return out.toString();
	    out.append(c);
	}

	return out.toString();
    }

    /**
     * Same as the single-argument version but also stops at extra, used to cut a trailing comma
     * off an UPDATE value.
     */
    private static String obterPalavra (String val, int posicao, char extra) {

	if (posicao == -1) return "";

	StringBuffer out = new StringBuffer();
	char c;
	for (int i = posicao; i < val.length(); i ++) {
	    c = val.charAt(i);
	    if (c == ' ' || c == '\n' || c == extra) return out.toString();
	    out.append(c);
	}

	return out.toString();
    }

    private static TipoSQL tipoSQL (String sql, int inicio) {

	TipoSQL out = TipoSQL.OTHER;

	int i = proximoCaractere(sql, inicio);
	if (i == -1) return out;

	// At least seven characters must remain from the first non-blank; for " UPDATE AA" i is 1 and
	// tamanho is 8, so substring(1,7) is compared. A bare "UPDATE" with nothing after it yields
	// OTHER.
	int tamanho = sql.length() - (i + 1);
	String comando;
	if (tamanho < 6) return out;
	comando = sql.substring(i, i+6);

	if (comando.equalsIgnoreCase("INSERT")) out = TipoSQL.INSERT;
	else if (comando.equalsIgnoreCase("SELECT")) out = TipoSQL.SELECT;
	else if (comando.equalsIgnoreCase("DELETE")) out = TipoSQL.DELETE;
	else if (comando.equalsIgnoreCase("UPDATE")) out = TipoSQL.UPDATE;
	else out = TipoSQL.OTHER;

	return out;
    }

    /**
     * Walks word starts from index 0 until one begins with WHERE, then returns everything from the
     * next word to the end. For "DELETE FROM T WHERE ID = 3" this gives "ID = 3"; without WHERE it
     * gives "".
     */
    private static String obterWhere (String sql) {

	int i = 0;

	while (true) {
	    if (i == -1 || (sql.length() - (i+1)) < 5) break;
	    String val = sql.substring(i, i+5);
	    if (val.equalsIgnoreCase("WHERE")) break;
	    i = proximaPalavra(sql, i+1);
	}

	if (i == -1 || (sql.length() - (i+1)) < 5) return "";
	i = proximaPalavra(sql, i+1);
	if (i == -1) return "";

	return sql.substring(i, sql.length());
    }

    /**
     * Returns null when no WHERE word is found. Otherwise each term is read as field, one skipped
     * word, then value, with one connector word skipped before the next field.
     */
    private static ValorBusca[] obterValoresWhere (String sql, int inicio) {

	ValorBusca[] out = null;
	List itens = new ArrayList();

	int i = inicio;

	boolean encontrado = false;

	while (true) {
	    if (i == -1 || (sql.length() - (i+1)) < 5) break;;
	    String val = sql.substring(i, i+5);
	    if (val.equalsIgnoreCase("WHERE")) {
		encontrado = true;
		break;
	    }
	    i = proximaPalavra(sql, i+1);
	}

	if (encontrado) {

	    String campo;
	    String val = "";

	    while (i != -1 && i < sql.length()) {
		// Starting one past the previous value lands inside the connector, so proximaPalavra skips
		// it. In "ID_ENDERECO = 10 AND NOME = 'FULANO'" this reads ID_ENDERECO/10, then jumps over
		// AND to NOME.
		i = proximaPalavra(sql, i + val.length() + 1);
		if (i == -1) break;
		campo = obterPalavra(sql, i);
		// Starting one past the field lands on the operator, so the operator word is skipped and
		// the following word is taken as the value.
		i = proximaPalavra(sql, i + campo.length() + 1);
		val = obterPalavra(sql, i);
		ValorBusca vb = new ValorBusca();
		vb.campo = campo;
		vb.valor = val;
		itens.add(vb);
	    }

	    out = new ValorBusca[itens.size()];
	    for (i = 0; i < itens.size(); i ++)
		out[i] = (ValorBusca)itens.get(i);
	}

	return out;
    }

    /**
     * INSERT INTO and DELETE FROM put the table third; UPDATE puts it second. Any other type gives
     * "?", which is what gets logged for SELECT and other statements.
     */
    private static String obterTabela (String sql, TipoSQL tipo) {

	int i;

	switch (tipo) {

	    case INSERT:
		i = proximoCaractere(sql, 0); // encontra 1o char no sql
		i = proximaPalavra(sql, i); // encontra palavra 2
		i = proximaPalavra(sql, i); // encontra palavra 3
		return obterPalavra(sql, i); // lê palavra 3

	    case DELETE:
		i = proximoCaractere(sql, 0); // encontra 1o char no sql
		i = proximaPalavra(sql, i); // encontra palavra 2
		i = proximaPalavra(sql, i); // encontra palavra 3
		return obterPalavra(sql, i); // lê palavra 3

	    case UPDATE:
		i = proximoCaractere(sql, 0); // encontra 1o char no sql
		i = proximaPalavra(sql, i); // encontra palavra 2
		return obterPalavra(sql, i); // lê palavra 2

	    default:
		return "?";
	}
    }

    /**
     * Finds SET, then reads field, skips the "=" word, and reads the value up to a comma. Null
     * comes back when SET is absent.
     */
    private static ValorBusca[] obterValoresUpdate (String sql, int inicio) {

	ValorBusca[] out = null;
	List itens = new ArrayList();

	int i = inicio;

	boolean encontrado = false;

	while (true) {
	    if (i == -1 || (sql.length() - (i+1)) < 3) break;;
	    String val = sql.substring(i, i+3);
	    if (val.equalsIgnoreCase("SET")) {
		encontrado = true;
		break;
	    }
	    i = proximaPalavra(sql, i+1);
	}

	if (encontrado) {

	    String campo;
	    String val = "";

	    while (i != -1 && i < sql.length()) {
		// After a comma-ended value such as "'DOIDAO'," the start falls on the comma, the next
		// blank is found and the scan lands on the next field, NUMERO.
		i = proximaPalavra(sql, i + val.length() + 1);
		// The loop stops when the word reached is WHERE or none is left; obterPalavra returns ""
		// for -1, so the comparison never fails on a -1 index.
		if (obterPalavra(sql, i).equalsIgnoreCase("WHERE") || i == -1)
		    break;
		campo = obterPalavra(sql, i);
		i = proximaPalavra(sql, i + campo.length() + 1);
		val = obterPalavra(sql, i, ',');
		ValorBusca vb = new ValorBusca();
		vb.campo = campo;
		vb.valor = val;
		itens.add(vb);
	    }

	    out = new ValorBusca[itens.size()];
	    for (i = 0; i < itens.size(); i ++)
		out[i] = (ValorBusca)itens.get(i);
	}

	return out;
    }

    private static ValorBusca[] obterValoresInsert (String Sql, int inicio) {

	// All scanning below runs on the result of Util.desmascarar with the characters ",()", not on
	// the statement as passed in.
	String sql = Util.desmascarar(",()", Sql);

	ValorBusca[] out = null;
	List itens = new ArrayList();

	int i = inicio;

	boolean encontrado = false;

	while (true) {
	    if (i == -1 || (sql.length() - (i+1)) < 4) break;;
	    String val = sql.substring(i, i+4);
	    if (val.equalsIgnoreCase("INTO")) {
		encontrado = true;
		break;
	    }
	    i= proximaPalavra(sql, i+1);
	}

	if (encontrado) {

	    // i+5 lies just past "INTO " at the table name, so proximaPalavra skips the table and
	    // lands on the first column word.
	    i = proximaPalavra(sql, i+5);

	    String campo;
	    String val = "";

	    // Every word before VALUES becomes a field whose value is still "?".
	    while (i != -1 && i < sql.length() &&
		   i != -1 && !obterPalavra(sql, i).equalsIgnoreCase("VALUES"))
	    {
		campo = obterPalavra(sql, i);
		i = proximaPalavra(sql, i+1);
		ValorBusca vb = new ValorBusca();
		vb.campo = campo;
		itens.add(vb);
	    }

	    i = proximaPalavra(sql, i+1);

	    int j = 0;
	    // Values are paired with fields by position. Extra values are ignored, and fields without
	    // a value keep "?".
	    while (i != -1 && i < sql.length() && i != -1 && j < itens.size()) {
		val = obterPalavra(sql, i);
		i = proximaPalavra(sql, i+1);

		ValorBusca vb = (ValorBusca)itens.get(j);
		vb.valor = val;

		j ++;
		if (j >= itens.size()) break;
	    }

	    out = new ValorBusca[itens.size()];
	    for (i = 0; i < itens.size(); i ++)
		out[i] = (ValorBusca)itens.get(i);
	}

	return out;
    }

    /**
     * Maps the statement type to a label; only main uses it.
     */
    private static String mostrarTipoSQL (String sql) {

	switch (tipoSQL(sql, 0)) {
	    case INSERT: return "INSERCAO";
	    case DELETE: return "EXCLUSAO";
	    case UPDATE: return "ATUALIZACAO";
	    case SELECT: return "BUSCA";
	    default: return "OUTRO";
	}
    }

    /**
     * A null array, which extrair returns for zero rows, becomes "". Pairs are joined with ", ",
     * and each row after the first is appended after a '\n' followed by ", ".
     */
    private static String prepararSalvar (Linha[] valores) {

	boolean primeiro = true;

	if (valores == null) return "";

	StringBuffer out = new StringBuffer();

	for (int i = 0; i < valores.length; i ++) {

	    if (i != 0) out.append('\n');

	    for (int j = 0; j < valores[i].colunas.length; j ++) {
		String val = valores[i].colunas[j].toString();
		if (val == null || val.length() == 0) continue;
		if (primeiro) {
		    out = new StringBuffer(val);
		    primeiro = false;
		} else {
		    out.append(", " + valores[i].colunas[j].toString());
		}
	    }
	}

	return out.toString();
    }

    /**
     * Null entries are skipped; the first pair replaces the empty buffer and later pairs are
     * appended after ", ".
     */
    private static String prepararSalvar (ValorBusca[] valores) {

	StringBuffer out = new StringBuffer();
	boolean primeiro = true;

	for (int j = 0; j < valores.length; j ++) {
	    if (valores[j] != null) {
		String val = valores[j].toString();
		if (val == null || val.length() == 0) continue;
		if (primeiro) {
		    out = new StringBuffer(valores[j].toString());
		    primeiro = false;
		} else {
		    out.append(", " + valores[j].toString());
		}
	    }
	}

	return out.toString();
    }

    /**
     * An empty condicao reads the whole table. Column names come from the SQL metadata, and each
     * row array from getMatrizPura is read by the same column index.
     */
    private static Linha[] extrair (Acesso acesso,
				    String tabela, String condicao)
    {
	Linha[] out = null;
	List vetor = new ArrayList();

	String sql;

	if (condicao.length() == 0)
	    sql = "SELECT * FROM " + tabela;
	else
	    sql = "SELECT * FROM " + tabela + " WHERE " + condicao;

	ResultSetMetaData md = acesso.getSqlMetaData(sql);
	List v = new ArrayList();
	acesso.getMatrizPura(sql, v);

	try {
	    for (int k = 0; k < v.size(); k ++) {

		Object[] l = (Object[]) v.get(k);

		ValorBusca[] vb = new ValorBusca[md.getColumnCount()];

		for (int i = 0; i < md.getColumnCount(); i ++) {

		    int j = i+1;
		    int tipo = md.getColumnType(j);

		    vb[i] = new ValorBusca();

		    // Binary and BLOB columns are logged as a fixed "binário" marker instead of their
		    // content.
		    if (tipo == Types.BINARY |
			tipo == Types.BLOB |
			tipo == Types.LONGVARBINARY)
		    {
			vb[i].campo = md.getColumnName(j);
			vb[i].valor = "binário";
		    } else {

			vb[i].campo = md.getColumnName(j);
			// Non-null values are stored already quoted; SQL NULL is stored as the bare word NULL.
			String val = Util.extrairStr(l[i]);
			if (val != null)
			    vb[i].valor = Util.quotarStr(val);
			else
			    vb[i].valor = "NULL";
		    }
		}

		Linha ln = new Linha();
		ln.colunas = vb;

		vetor.add(ln);
	    }

	} catch (Exception e) {
	    // Any metadata or conversion failure aborts the whole snapshot as an unchecked exception.
	    throw new RuntimeException("Falha ao extrair valor da tabela: " + e);
	}

	// Zero rows leave out as null, not as an empty array.
	if (vetor.size() > 0) {
	    out = new Linha[vetor.size()];
	    for (int i = 0; i < vetor.size(); i ++) {
		out[i] = (Linha) vetor.get(i);
	    }
	}

	return out;
    }

    /**
     * Returns whether the user's statement itself ran; a failure to write the log row is only
     * printed and does not change the result.
     */
    public static boolean processarRotinaUsuario (Acesso acesso, String sql,
						  String login, String orgao,
						  String sistema)
    {
	Date agora = new Date();
	String horario_local = Util.parseSqlTimestamp(agora);
	String horario_serv;
	String sql__;
	List v;

	// Reads the server clock from Firebird's one-row RDB$DATABASE table. If this fails, the method
	// returns false before the user's statement is executed.
	sql__ = "SELECT CURRENT_TIMESTAMP AS AGORA FROM RDB$DATABASE";
	v = new ArrayList();
	acesso.getMatrizPura(sql__, v);
	try {
	    horario_serv = Util.parseSqlTimestamp(Util.extrairTimestamp(
		((Object[])v.get(0)) [0]));
	} catch (Exception e) {
	    System.out.println("Falha ao obter horario do servidor. " + e);
	    return false;
	}

	String antes = "";
	String depois = "";
	String tabela = "";
	String tipo = "";

	login = Util.quotarStr(login);
	orgao = Util.quotarStr(orgao);
	sistema = Util.quotarStr(sistema);

	TipoSQL tipo_ = tipoSQL(sql, 0);
	boolean out;

	tabela = obterTabela(sql, tipo_);

	// SELECT has no case of its own, so it falls to default and is logged as 'OUTRO'.
	switch (tipo_) {

	    case INSERT:
		tipo = "'INSERCAO'";
		antes = "";
		out = acesso.executarSQLDireto(sql);
		depois = prepararSalvar(obterValoresInsert(sql, 0));
		break;

	    case DELETE:
		tipo = "'EXCLUSAO'";
		String where = obterWhere(sql);
		antes = prepararSalvar(extrair(acesso, tabela, where));
		depois = "";
		out = acesso.executarSQLDireto(sql);
		break;

	    case UPDATE:
		tipo = "'ALTERACAO'";
		where = obterWhere(sql);
		// The before-snapshot must be taken before executing, because afterwards the rows have
		// changed or, for DELETE, are gone.
		antes = prepararSalvar(extrair(acesso, tabela, where));
		out = acesso.executarSQLDireto(sql);
		// The after-snapshot reuses the original WHERE text.
		depois = prepararSalvar(extrair(acesso, tabela, where));
		break;

	    default:
		tipo = "'OUTRO'";
		out = acesso.executarSQLDireto(sql);
		break;
	}

	// A failed statement leaves no audit row.
	if (!out)
	    return false;

	antes = Util.quotarStr(antes);
	depois = Util.quotarStr(depois);
	sql = Util.quotarStr(sql);
	tabela = Util.quotarStr(tabela);

	// The key is taken from GEN_ROTINA before the insert; a collision is handled below.
	int chave = Acesso.generatorFirebird(acesso.getConexao(),
					     "GEN_ROTINA");

	String sql_ = "INSERT INTO USUARIO_ROTINA " +
	    "(LOGIN, SISTEMA, ID_ORGAO, " +
	    "TABELA, TIPO, ANTES, DEPOIS, SQL, " +
	    "HORARIO_LOCAL, HORARIO_SERVIDOR, ID_ROTINA) VALUES " +
	    "(" + login + ", " + sistema + ", " + orgao + ", " +
	    tabela + ", " + tipo + ", " + antes + ", " +
	    depois + ", " + sql + ", " + horario_local + ", " +
	    horario_serv + ", " + chave + ")";
	try {
	    acesso.executarSQLbd(sql_);

	} catch (Exception e) {

	    if (acesso.getUltimoCodigoErro() == 335544665) { // violacao chave

		// Resynchronises the generator to the current maximum ID_ROTINA plus 5, fetches a fresh
		// key and retries the insert once.
		try {
		    String sql___ = "select max(ID_ROTINA) from " +
			"USUARIO_ROTINA";
		    BelveVikSource.Query qry = acesso.newQuery(sql___);
		    qry.next();
		    sql___ = "set generator GEN_ROTINA to " +
			( qry.getInt(1) + 5);
		    if (!acesso.executarSQLDireto(sql___))
			throw new RuntimeException(acesso.getUltimaMensagem());

		    chave = Acesso.generatorFirebird(acesso.getConexao(),
						     "GEN_ROTINA");

		    sql_ = "INSERT INTO USUARIO_ROTINA " +
		    "(LOGIN, SISTEMA, ID_ORGAO, " +
		    "TABELA, TIPO, ANTES, DEPOIS, SQL, " +
		    "HORARIO_LOCAL, HORARIO_SERVIDOR, ID_ROTINA) VALUES " +
		    "(" + login + ", " + sistema + ", " + orgao + ", " +
		    tabela + ", " + tipo + ", " + antes + ", " +
		    depois + ", " + sql + ", " + horario_local + ", " +
		    horario_serv + ", " + chave + ")";

		    acesso.executarSQLbd(sql_);

		} catch (Exception ex) {
		    System.out.println("Falha ao registrar rotina do usuário.");
		    ex.printStackTrace();
		}

	    } else {
		System.out.println("Falha ao registrar rotina do usuário.");
		e.printStackTrace();
	    }
	}
	return out;
    }

    /**
     * Prints parser results for sample statements without touching a database.
     */
    public static void main (String[] args) {

	String sql;

	sql = "INSERT INTO TESTE (TESTE) VALUES ('ARO')";
	System.out.println(mostrarTipoSQL(sql));

	sql = "     SELECT TESTE FROM TESTE";
	System.out.println(mostrarTipoSQL(sql));

	sql = " UPDATE AA";
	System.out.println(mostrarTipoSQL(sql));

	sql = "     dElEtE AA";
	System.out.println(mostrarTipoSQL(sql));

	// "ElEtE " is not any of the four keywords, so this prints OUTRO.
	sql = "   ElEtE AA";
	System.out.println(mostrarTipoSQL(sql));

	System.out.println("");
	System.out.println("");

	ValorBusca[] vb;
	sql = "SELECT NOME, ENDERECO FROM TESTE " +
	    "WHERE ID_ENDERECO = 10 AND " +
	    "NOME = 'FULANO' OR STATUS = 'S' " +
	    "AND ID_PARENTE IS NULL";
	// Prints ID_ENDERECO = 10, NOME = 'FULANO', STATUS = 'S' and ID_PARENTE = NULL, because IS is
	// skipped as the operator word.
	vb = obterValoresWhere(sql, 0);
	if (vb != null) {
	    for (int i = 0; i < vb.length; i ++) {
		System.out.println(vb[i].toString());
	    }
	}

	System.out.println(obterWhere(sql));

	System.out.println("");
	System.out.println("");

	sql = "UPDATE INDIAO " +
	    "SET NOME = 'DOIDAO', NUMERO = 3, STATUS = NULL " +
	    "WHERE NOME = 'BELTRANO'";
	vb = obterValoresUpdate(sql, 0);
	if (vb != null) {
	    for (int i = 0; i < vb.length; i ++) {
		System.out.println(vb[i].toString());
	    }
	}

	System.out.println("");
	System.out.println("");

	sql = "INSERT INTO PPA " +
	    "(SISTEMA, LOGIN, ID_ORGAO, ANO1, ANO4, ANO3, ANO2, " +
	    "ID_PORTARIA, ID_PPA) " +
	    "VALUES (1, 4, 3, 2, ''303'', 2)";
	vb = obterValoresInsert(sql, 0);

	if (vb != null) {
	    for (int i = 0; i < vb.length; i ++) {
		System.out.println(vb[i].toString());
	    }
	}

	String depois = prepararSalvar(obterValoresInsert(sql, 0));
	System.out.println(depois);
    }
}
