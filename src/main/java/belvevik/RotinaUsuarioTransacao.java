/*
 * Runs a data-changing SQL statement for a user and writes an audit row into USUARIO_ROTINA
 * describing it. executarUpdate classifies the statement by its first word and pulls the table
 * name out with small word scanners. Depending on the kind, it snapshots the affected rows with
 * extrair before and/or after running the statement, or parses the inserted values from the
 * statement text. prepararSalvar flattens those results to text, which is stored with login,
 * orgao, sistema, the statement and both client and server timestamps. The scanners split words
 * only on spaces and newlines, so a tab counts as part of a word.
 */
package belvevik;

import componente.Acesso;
import componente.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RotinaUsuarioTransacao
{
	// Estruturas

	public static class ValorBusca
	{
		/**
		 * Keeps "?" when a parser finds a field but no value for it, as obterValoresInsert does
		 * for columns beyond the value list.
		 */
		public String campo = "?";

		public String valor = "?";

		public String toString()
		{
			return campo + " = " + valor;
		}
	}

	/**
	 * One result row from extrair, with one ValorBusca per column in result-set order.
	 */
	public static class Linha
	{
		public ValorBusca[] colunas;
	}

	// Metodos

	/**
	 * Obtem a posicao do proximo caractere que nao seja ' ' ou '\n'
	 */
	private static int proximoCaractere(String val, int inicio)
	{
		// -1 is passed through so calls can be chained without checking each step; -1 is also
		// returned when only blanks remain.
		if (inicio == -1)
			return -1;

		for (int i = inicio; i < val.length(); i++)
		{
			char c = val.charAt(i);
			if (c == ' ' || c == '\n')
				continue;

			return i;
		}

		return -1;
	}

	/**
	 * Obtem a posicao da proxima palavra.
	 */
	private static int proximaPalavra(String val, int inicio)
	{
		// Skips the rest of the current word and then any blanks. Gives -1 when no blank follows
		// (last word) or only blanks follow. Starting on a blank skips no word and returns the
		// start of the next one.
		if (inicio == -1)
			return -1;

		for (int i = inicio; i < val.length(); i++)
		{
			char c = val.charAt(i);

			if (c == ' ' || c == '\n')
				return proximoCaractere(val, i);
		}

		return -1;
	}

	/**
	 * Obtem uma palavra.
	 */
	private static String obterPalavra(String val, int posicao)
	{
		if (posicao == -1)
			return "";

		// Collects characters from posicao up to the first blank or the end; -1 yields an empty
		// string.
		StringBuffer out = new StringBuffer();
		for (int i = posicao; i < val.length(); i++)
		{
			char c = val.charAt(i);

			if (c == ' ' || c == '\n')
				return out.toString();

			out.append(c);
		}

		return out.toString();
	}

	/**
	 * Obtem uma palavra.
	 */
	private static String obterPalavra(String val, int posicao, char extra)
	{
		if (posicao == -1)
			return "";

		// Also stops at extra, so with ',' the trailing comma in "NOME = 'X'," is left out of the
		// value.
		StringBuffer out = new StringBuffer();
		for (int i = posicao; i < val.length(); i++)
		{
			char c = val.charAt(i);

			if (c == ' ' || c == '\n' || c == extra)
				return out.toString();

			out.append(c);
		}

		return out.toString();
	}

	/**
	 * Diz qual é o tipo de transação de SQL.
	 */
	private static TipoTransacao TipoTransacao(String sql, int inicio)
	{
		TipoTransacao out = TipoTransacao.OTHER;
		int i = proximoCaractere(sql, inicio);
		if (i == -1)
			return out;

		// tamanho counts the characters after i, so at least seven are needed from i. " UPDATE AA"
		// gives i=1 and tamanho=8, and substring(1,7) is UPDATE, while a bare "DELETE" with
		// nothing after it stays OTHER.
		int tamanho = sql.length() - (i + 1);

		if (tamanho < 6)
			return out;

		// Only six characters are compared, ignoring case: "     dElEtE AA" is DELETE, but "
		// ElEtE AA" yields "ElEtE " and so OTHER.
		String comando = sql.substring(i, i + 6);

		if (comando.equalsIgnoreCase("INSERT"))
			out = TipoTransacao.INSERT;
		else if (comando.equalsIgnoreCase("SELECT"))
			out = TipoTransacao.SELECT;
		else if (comando.equalsIgnoreCase("DELETE"))
			out = TipoTransacao.DELETE;
		else if (comando.equalsIgnoreCase("UPDATE"))
			out = TipoTransacao.UPDATE;
		else
			out = TipoTransacao.OTHER;

		return out;
	}

	/**
	 * Obtém a seção WHERE do comando SQL.
	 */
	private static String obterWhere(String sql)
	{
		int i;
		// Visits the start of each word and compares its first five characters with WHERE,
		// ignoring case; the length test keeps substring in range.
		for (i = 0; i != -1 && ((sql.length() - (i + 1)) >= 5); i = proximaPalavra(sql, i + 1))
		{
			String val = sql.substring(i, i + 5);
			if (val.equalsIgnoreCase("WHERE"))
				break;
		}

		// An empty result means no WHERE or nothing after it, and extrair then selects the whole
		// table; otherwise the text after WHERE is returned unchanged.
		if (i == -1 || ((sql.length() - (i + 1)) < 5))
			return "";
		i = proximaPalavra(sql, i + 1);

		if (i == -1)
			return "";

		return sql.substring(i, sql.length());
	}

	/**
	 * Obtém um array de ValorBusca após o WHERE.
	 */
	private static ValorBusca[] obterValoresWhere(String sql, int inicio)
	{
		// Stays null when no WHERE is found.
		ValorBusca[] out = null;
		List itens = new ArrayList();

		int i = inicio;

		boolean encontrado = false;
		for (; i != -1 && ((sql.length() - (i + 1)) >= 5); i = proximaPalavra(sql, i + 1))
		{
			String val = sql.substring(i, i + 5);
			if (val.equalsIgnoreCase("WHERE"))
			{
				encontrado = true;
				break;
			}
		}

		if (!encontrado)
			return out;

		String campo, val = "";
		ValorBusca vb;
		// Each pass takes a field and the word two places after it, skipping the operator; the
		// next pass skips that value and one connector word. For "WHERE ID_ENDERECO = 10 AND NOME
		// = 'BELTRANO'" this yields ID_ENDERECO = 10 and NOME = 'BELTRANO', and "ID_PARENTE IS
		// NULL" is recorded as ID_PARENTE = NULL.
		while (i != -1)
		{
			if (i >= sql.length())
				break;

			// On the first pass val is empty, so this moves from WHERE to the first field.
			i = proximaPalavra(sql, i + val.length() + 1);
			if (i == -1)
				break;

			campo = obterPalavra(sql, i);

			i = proximaPalavra(sql, i + campo.length() + 1);
			val = obterPalavra(sql, i);

			vb = new ValorBusca();
			vb.campo = campo;
			vb.valor = val;

			itens.add(vb);
		}

		out = new ValorBusca[itens.size()];
		for (i = 0; i < itens.size(); i++)
		{
			out[i] = (ValorBusca) itens.get(i);
		}

		return out;
	}

	/**
	 * Obtém a tabela em que o comando SQL é realizado.
	 */
	private static String obterTabela(String sql, TipoTransacao tipo)
	{
		// Counts words from the start: the third word for "INSERT INTO t" and "DELETE FROM t", the
		// second for "UPDATE t"; SELECT and OTHER give "?".
		int i;

		switch (tipo)
		{
		case INSERT:
			i = proximoCaractere(sql, 0);
			i = proximaPalavra(sql, i);
			i = proximaPalavra(sql, i);
			return obterPalavra(sql, i);
		case DELETE:
			i = proximoCaractere(sql, 0);
			i = proximaPalavra(sql, i);
			i = proximaPalavra(sql, i);
			return obterPalavra(sql, i);
		case UPDATE:
			i = proximoCaractere(sql, 0);
			i = proximaPalavra(sql, i);
			return obterPalavra(sql, i);
		}

		return "?";
	}

	/**
	 * Obtém o array de ValorBusca de uma instrução UPDATE.
	 */
	private static ValorBusca[] obterValoresUpdate(String sql, int inicio)
	{
		// Stays null when no word starts with SET.
		ValorBusca[] out = null;
		List itens = new ArrayList();

		int i = inicio;

		boolean encontrado = false;
		for (; i != -1 && ((sql.length() - (i + 1)) >= 3); i = proximaPalavra(sql, i + 1))
		{
			String val = sql.substring(i, i + 3);
			if (val.equalsIgnoreCase("SET"))
			{
				encontrado = true;
				break;
			}
		}

		if (!encontrado)
			return out;

		String campo, val = "";
		ValorBusca vb;
		while (i != -1)
		{
			if (i >= sql.length())
				break;

			// val excludes the comma, so i + val.length() lands on the comma and +1 on the blank
			// after it, from which proximaPalavra returns the next field. For "SET NOME =
			// 'DOIDAO', NUMERO = 3" this yields NOME = 'DOIDAO' and NUMERO = 3.
			i = proximaPalavra(sql, i + val.length() + 1);

			String teste = obterPalavra(sql, i);
			// Stops when the word in the field position is WHERE.
			if (teste.equalsIgnoreCase("WHERE"))
				break;

			if (i == -1)
				break;

			campo = obterPalavra(sql, i);

			i = proximaPalavra(sql, i + campo.length() + 1);
			val = obterPalavra(sql, i, ',');

			vb = new ValorBusca();
			vb.campo = campo;
			vb.valor = val;

			itens.add(vb);
		}

		out = new ValorBusca[itens.size()];
		for (i = 0; i < itens.size(); i++)
		{
			out[i] = (ValorBusca) itens.get(i);
		}

		return out;
	}

	/**
	 * Obtém o array de ValorBusca de um comando INSERT.
	 */
	private static ValorBusca[] obterValoresInsert(String Sql, int inicio)
	{
		// The text goes through Util.desmascarar with ",()" before parsing; the word scans below
		// still split only on blanks.
		String sql = Util.desmascarar(",()", Sql);
		ValorBusca[] out = null;
		List itens = new ArrayList();

		int i = inicio;

		boolean encontrado = false;
		for (; i != -1 && (((sql.length() - (i + 1)) >= 4)); i = proximaPalavra(sql, i + 1))
		{
			String val = sql.substring(i, i + 4);
			if (val.equalsIgnoreCase("INTO"))
			{
				encontrado = true;
				break;
			}
		}

		if (!encontrado)
			return out;

		// i + 5 passes INTO and one blank to reach the table name, and proximaPalavra skips that,
		// so the first column name comes next.
		i = proximaPalavra(sql, (i + 5));

		String val = "", campo;
		ValorBusca vb;
		// Every word up to VALUES becomes a column, in order.
		while (i != -1)
		{
			if (i >= sql.length())
				break;

			if (i == -1)
				break;

			campo = obterPalavra(sql, i);

			if (obterPalavra(sql, i).equalsIgnoreCase("VALUES"))
				break;

			i = proximaPalavra(sql, i + 1);

			vb = new ValorBusca();
			vb.campo = campo;

			itens.add(vb);
		}

		// Skips the VALUES word itself.
		i = proximaPalavra(sql, i + 1);
		int j = 0;

		// Values are paired with columns by position and stop when either list ends, so unmatched
		// columns keep valor "?".
		while (i != -1 && j < itens.size())
		{
			if (i >= sql.length())
				break;

			if (i == -1)
				break;

			val = obterPalavra(sql, i);

			i = proximaPalavra(sql, i + 1);

			vb = (ValorBusca) itens.get(j);
			vb.valor = val;

			j++;

			if (j >= itens.size())
				break;
		}

		out = new ValorBusca[itens.size()];
		for (i = 0; i < itens.size(); i++)
		{
			out[i] = (ValorBusca) itens.get(i);
		}

		return out;
	}

	/**
	 * Labels used only by main for printing; executarUpdate writes its own quoted labels, with
	 * 'ALTERACAO' instead of ATUALIZACAO for updates.
	 */
	private static String mostrarTipoTransacao(String sql)
	{
		switch (TipoTransacao(sql, 0))
		{
		case INSERT:
			return "INSERCAO";
		case DELETE:
			return "EXCLUSAO";
		case UPDATE:
			return "ATUALIZACAO";
		case SELECT:
			return "BUSCA";
		}

		return "OUTRO";
	}

	/**
	 * Prepara uma lista de ValorBusca para ser gravada.
	 */
	private static String prepararSalvar(Linha[] valores)
	{
		// primeiro is set once per call, so only the very first value has no leading separator and
		// every later row starts with a newline followed by ", ". Two rows {A = 1, B = 2} give "A
		// = 1, B = 2\n, A = 1, B = 2".
		boolean primeiro = true;

		// extrair returns null when no row matches, which yields an empty string here.
		if (valores == null)
			return "";

		StringBuffer out = new StringBuffer();

		for (int i = 0; i < valores.length; i++)
		{
			if (i != 0)
				out.append('\n');

			for (int j = 0; j < valores[i].colunas.length; j++)
			{
				String val = valores[i].colunas[j].toString();

				if (val == null || val.length() == 0)
					continue;

				if (primeiro)
				{
					out = new StringBuffer(val);
					primeiro = false;
				}
				else
				{
					out.append(", " + valores[i].colunas[j]);
				}
			}
		}

		return out.toString();
	}

	/**
	 * Prepara uma lista de ValorBusca para ser gravada.
	 */
	private static String prepararSalvar(ValorBusca[] valores)
	{
		// Null entries are skipped; the result is "campo = valor" pairs joined by ", ", or empty
		// when none remain.
		StringBuffer out = new StringBuffer();

		boolean primeiro = true;
		for (int j = 0; j < valores.length; j++)
		{
			if (valores[j] == null)
				continue;

			String val = valores[j].toString();

			if (val == null || val.length() == 0)
				continue;

			if (primeiro)
			{
				out = new StringBuffer(valores[j].toString());
				primeiro = false;
			}
			else
			{
				out.append(", " + valores[j].toString());
			}
		}

		return out.toString();
	}

	/**
	 * Extrai todas as colunas de uma tabela.
	 */
	private static Linha[] extrair(Connection transacao, String tabela, String condicao)
	{
		// condicao is the raw WHERE text taken from the user statement and is appended as is; an
		// empty one selects every row.
		Linha[] out = null;
		String sql;
		List lista = new ArrayList();

		if (condicao.length() == 0)
			sql = "SELECT * FROM " + tabela;
		else
			sql = "SELECT * FROM " + tabela + " WHERE " + condicao;

		try
		{
			ResultSet qry = transacao.createStatement().executeQuery(sql);
			ResultSetMetaData md = qry.getMetaData();

			while (qry.next())
			{
				ValorBusca[] vb = new ValorBusca[md.getColumnCount()];
				for (int i = 0; i < md.getColumnCount(); i++)
				{
					int j = i + 1;
					int tipo = md.getColumnType(j);
					vb[i] = new ValorBusca();
					// Binary and BLOB columns are stored as the word "binário" instead of their
					// content; other values are quoted with Util.quotarStr, and SQL nulls become
					// an unquoted NULL.
					if (tipo == Types.BINARY | tipo == Types.BLOB | tipo == Types.LONGVARBINARY)
					{
						vb[i].campo = md.getColumnName(j);
						vb[i].valor = "binário";
					}
					else
					{
						vb[i].campo = md.getColumnName(j);
						String val = qry.getString(j);
						if (val != null)
							vb[i].valor = Util.quotarStr(val);
						else
							vb[i].valor = "NULL";
					}
				}

				Linha ln = new Linha();
				ln.colunas = vb;

				lista.add(ln);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		// Null rather than an empty array when no row was read.
		if (lista.size() > 0)
		{
			out = new Linha[lista.size()];

			for (int i = 0; i < lista.size(); i++)
			{
				out[i] = (Linha) lista.get(i);
			}
		}

		return out;
	}

	/**
	 * Executa e registra SQL executado por um usuario.
	 */
	public static int executarUpdate(Connection transacao, String sql, String login,
			String orgao, String sistema)
	{
		// Returns the update count of the caller's statement; the audit insert's count is not
		// returned.
		int saida = 0;
		Date agora = new Date();
		String horario_local = Util.parseSqlTimestamp(agora);
		// Reads the current time from a single-row system table, so the audit row carries both the
		// client clock and the server clock.
		String sql__ = "select CURRENT_TIMESTAMP as AGORA from RDB$DATABASE";
		String horario_serv;

		try
		{
			ResultSet qry = transacao.createStatement().executeQuery(sql__);

			qry.next();
			horario_serv = Util.parseSqlTimestamp(qry.getTimestamp(1));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		String antes = "";
		String depois = "";
		String tabela = "";
		String tipo = "";

		// Quoted once here because they are concatenated straight into the audit INSERT below.
		login = Util.quotarStr(login);
		orgao = Util.quotarStr(orgao);
		sistema = Util.quotarStr(sistema);

		TipoTransacao tipo_ = TipoTransacao(sql, 0);

		tabela = obterTabela(sql, tipo_);

		try
		{
			Statement stmt = transacao.createStatement();

			switch (tipo_)
			{
			case INSERT:
				// These labels carry their own quotes because they go into the audit SQL without
				// Util.quotarStr.
				tipo = "'INSERCAO'";
				antes = "";

				saida = stmt.executeUpdate(sql);

				// For an insert, the after-state comes from parsing the statement text, not from
				// reading the table back.
				depois = prepararSalvar(obterValoresInsert(sql, 0));
				break;

			case DELETE:
				tipo = "'EXCLUSAO'";

				String where = obterWhere(sql);

				// The snapshot has to be taken before executeUpdate, or the deleted rows would no
				// longer be found.
				antes = prepararSalvar(extrair(transacao, tabela, where));

				depois = "";

				saida = stmt.executeUpdate(sql);
				break;

			case UPDATE:
				// where is the variable declared in the DELETE case; the whole switch is one
				// scope, so here it is only reassigned.
				tipo = "'ALTERACAO'";

				where = obterWhere(sql);

				// Both snapshots use the same WHERE text, so depois holds only the rows that still
				// match it after the change.
				antes = prepararSalvar(extrair(transacao, tabela, where));

				saida = stmt.executeUpdate(sql);

				// pega os campos de acordo com a clausula where depois da
				// alteracao
				depois = prepararSalvar(extrair(transacao, tabela, where));

				break;

			// Any other statement, SELECT included, is passed to executeUpdate and logged with
			// empty before and after values.
			default:
				tipo = "'OUTRO'";
				saida = stmt.executeUpdate(sql);
				break;
			}

			stmt.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		// Quoted as a whole for the INSERT, on top of the per-value quoting that extrair already
		// did.
		antes = Util.quotarStr(antes);
		depois = Util.quotarStr(depois);

		sql = Util.quotarStr(sql);
		tabela = Util.quotarStr(tabela);

		// ID_ROTINA key taken from Acesso.generator with GEN_ROTINA on the same connection.
		int chave = Acesso.generator(transacao, "GEN_ROTINA");

		String sql_ = "INSERT INTO USUARIO_ROTINA (LOGIN, SISTEMA, ID_ORGAO, TABELA, TIPO, "
				+ "ANTES, DEPOIS, SQL, HORARIO_LOCAL, HORARIO_SERVIDOR, ID_ROTINA) VALUES ("
				+ login
				+ ", "
				+ sistema
				+ ", "
				+ orgao
				+ ", "
				+ tabela
				+ ", "
				+ tipo
				+ ", "
				+ antes
				+ ", "
				+ depois
				+ ", "
				+ sql
				+ ", "
				+ horario_local
				+ ", "
				+ horario_serv
				+ ", "
				+ chave
				+ ")";

		try
		{
			Statement stmt = transacao.createStatement();
			stmt.executeUpdate(sql_);
			stmt.close();
		}
		catch (SQLException e)
		{
			// Reached after the caller's statement has already run; the error is printed and
			// rethrown.
			System.out.println("Violação de chave-primária.");
			throw new RuntimeException(e);
		}

		return saida;
	}

	/**
	 * Prints the classification of sample statements and the pairs each parser extracts from them.
	 */
	public static void main(String[] args)
	{
		String sql = "INSERT INTO TESTE (TESTE) VALUES ('ARO')";
		System.out.println(mostrarTipoTransacao(sql));

		sql = "     SELECT TESTE FROM TESTE";
		System.out.println(mostrarTipoTransacao(sql));

		sql = " UPDATE AA";
		System.out.println(mostrarTipoTransacao(sql));

		sql = "     dElEtE AA";
		System.out.println(mostrarTipoTransacao(sql));

		sql = "   ElEtE AA";
		System.out.println(mostrarTipoTransacao(sql));

		System.out.println("");
		System.out.println("");

		sql = "SELECT NOME, ENDERECO FROM TESTE WHERE ID_ENDERECO = 10 AND NOME = 'BELTRANO' OR STATUS = 'S' AND ID_PARENTE IS NULL";
		ValorBusca[] vb = obterValoresWhere(sql, 0);

		if (vb != null)
		{
			for (int i = 0; i < vb.length; i++)
			{
				System.out.println(vb[i].toString());
			}
		}

		System.out.println(obterWhere(sql));

		System.out.println("");
		System.out.println("");

		sql = "UPDATE INDIAO SET NOME = 'DOIDAO', NUMERO = 3, STATUS = NULL WHERE NOME = 'FULANO'";
		vb = obterValoresUpdate(sql, 0);

		if (vb != null)
		{
			for (int i = 0; i < vb.length; i++)
			{
				System.out.println(vb[i].toString());
			}
		}

		System.out.println("");
		System.out.println("");

		sql = "INSERT INTO PPA (SISTEMA, LOGIN, ID_ORGAO, ANO1, ANO4, ANO3, ANO2, ID_PORTARIA, ID_PPA)"
				+ " VALUES (1, 4, 3, 2, '303')";
		vb = obterValoresInsert(sql, 0);

		if (vb != null)
		{
			for (int i = 0; i < vb.length; i++)
			{
				System.out.println(vb[i].toString());
			}
		}

		obterWhere(sql);

		String depois = prepararSalvar(obterValoresInsert(sql, 0));

		System.out.println(depois);
	}
}
