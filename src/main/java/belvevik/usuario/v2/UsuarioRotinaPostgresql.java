/*
 * Installs PostgreSQL audit triggers that write rows into usuario_rotina whenever a table is
 * inserted into, updated or deleted from, and drops such triggers again. Each create method reads
 * the primary key columns through JDBC metadata to build a key expression, drops any existing
 * trigger of that kind in a separate transaction, reads the column list from a select, then
 * assembles one script holding a PL/pgSQL function plus its CREATE TRIGGER and runs it through
 * acesso.executarSQLbd. The bulk methods walk the metadata table listing and apply the create or
 * remove steps to each table found.
 */
package belvevik.usuario.v2;

import componente.Acesso;
import componente.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Clase que cadastra as triggers que alimentam a tabela USUARIO_ROTINA
 */
public class UsuarioRotinaPostgresql {

	/**
	 * Método que cria trigger de atualização para uma dada tabela
	 * @param acesso Instancia de acesso
	 * @param tabela Tabela que será criada a trigger de atualização
	 * @throws SQLException
	 */
	public static void criarTriggerAtualizacao(Acesso acesso, String tabela) throws SQLException {
		
		StringBuffer sb     = new StringBuffer(2048);
		StringBuffer sbkey  = new StringBuffer();
		ResultSet    rs     = acesso.getConexao().getMetaData().getPrimaryKeys(null, null, tabela);

		try {
			// The loop builds a SQL expression, not a value. For primary key columns id and ano it
			// yields '<pk>' || coalesce('<id>' || CAST(OLD.id as VARCHAR) || '</id>', '<id/>') ||
			// coalesce(...ano...) || '</pk>', so an old row with id 7 and ano null logs
			// '<pk><id>7</id><ano/></pk>'. Concatenating null gives null in PostgreSQL, which is
			// why coalesce falls back to the empty tag. A table without a primary key gives just
			// '<pk>' || '</pk>'.
			sbkey.append("'<pk>'");
			while (rs.next()) {
				String pk = rs.getString("COLUMN_NAME");
				
				sbkey.append(" || coalesce('<" + pk + ">' || CAST(OLD." + pk + " as VARCHAR) || '</" + pk + ">', '<" + pk + "/>')");
			}
			sbkey.append(" || '</pk>'");
		} finally {
			rs.getStatement().close();
		}
		
		// Removendo a trigger caso já esteja criada.
		Connection transacao = acesso.novaTransacao();
		// Any failure here, such as the trigger not existing yet on the first run, is ignored so
		// creation goes on.
		try {
			transacao.createStatement().executeUpdate("DROP TRIGGER usuario_rotina_" + tabela + "_bu ON " + tabela);
		} catch (Exception e) {}
		
		// The commit and close happen only while the connection from novaTransacao is still open.
		if (!transacao.isClosed()) {
			transacao.commit();
			transacao.close();
		}

		// The rows are never read; the query is run only for its metadata, which lists every
		// column of the table in order.
		rs = acesso.getConexao().createStatement().executeQuery("select * from " + tabela);

		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			
			// Names are derived from the table, so for tabela iptu_lote this creates function
			// usuario_rotina_iptu_lote_bu_p and trigger usuario_rotina_iptu_lote_bu. OR REPLACE
			// lets a rerun overwrite the function.
			sb.append("CREATE OR REPLACE FUNCTION usuario_rotina_" + tabela + "_bu_p() RETURNS trigger AS\n");
			sb.append("$body$\n");
			sb.append("DECLARE\n");
			sb.append("    horario      TIMESTAMP;\n");
			sb.append("    alvo         VARCHAR(45);\n");
			sb.append("    especie      INTEGER;\n");
			sb.append("    operacao     INTEGER;\n");
			sb.append("    id_usuario   INTEGER;\n");
			sb.append("    id_sistema   VARCHAR(15);\n");
			sb.append("    usr      \tVARCHAR[];\n");
			sb.append("BEGIN\n");
			sb.append("    horario = CURRENT_TIMESTAMP;\n");
			sb.append("    alvo = '" + tabela + "';\n");
			sb.append("    especie = 0;\n");
			// operacao 1 marks updates; the insert trigger uses 0 and the delete trigger uses 2,
			// while especie is 0 in all three.
			sb.append("    operacao = 1;\n");
			// The session user is split on '$': a user named S1$LOGIN1 gives usr[1] = 'S1', looked
			// up in SISTEMA, and usr[2] = 'LOGIN1', looked up in USUARIO.
			sb.append("    usr = string_to_array(USER, '$');\n");
			sb.append("    select into id_usuario USUARIO.id_usuario from USUARIO where USUARIO.LOGIN = usr[2];\n");
			sb.append("    select into id_sistema SISTEMA.id_sistema from SISTEMA where SISTEMA.ID_SISTEMA = usr[1];\n");
			sb.append("\n");
			// Only the user has a fallback, to the ADMIN login; id_sistema stays null when no
			// system matches.
			sb.append("    if (id_usuario is null) then\n");
			sb.append("    \tselect into id_usuario USUARIO.id_usuario from USUARIO where LOGIN = 'ADMIN';\n");
			sb.append("    end if;\n");
			sb.append("\n");

			// One if-block is generated per column, so an update that changes three columns of a
			// row writes three audit rows.
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				String campo = rsmd.getColumnName(i);
				
				// A plain <> is null when either side is null, so the two extra clauses catch
				// changes from or to null. Columns left equal, including null to null, log
				// nothing.
				sb.append("    if ((OLD." + campo + " <> NEW." + campo + ") or (OLD." + campo + " is null and NEW." + campo + " is not null) or (OLD." + campo + " is not null and NEW." + campo + " is null)) then\n");
				// The VALUES list is positional and must follow the column order of
				// usuario_rotina: sequence id, time, table, column, especie, operacao, old text,
				// new text, key, user, system.
				sb.append("\t\tINSERT INTO usuario_rotina\n");
				sb.append("        \tVALUES (\n");
				sb.append("                 nextval('usuario_rotina_id_rotina_seq'::regclass),\n");
				sb.append("                 horario,\n");
				sb.append("                 alvo,\n");
				sb.append("                 '" + campo + "',\n");
				sb.append("                 especie,\n");
				sb.append("                 operacao,\n");
				sb.append("                 CAST(OLD." + campo + " as TEXT),\n");
				sb.append("                 CAST(NEW." + campo + " as TEXT),\n");
				// The key is read from OLD, so each audit row identifies the record by its key
				// before the update.
				sb.append("                 " + sbkey + ", \n");
				sb.append("                 id_usuario,\n");
				sb.append("                 id_sistema\n");
				sb.append("         );\n");
				sb.append("    end if;\n");
				sb.append("\n");
			}

			// Returning NEW lets the update go ahead with the row as given.
			sb.append("    return NEW;\n");
			sb.append("END;\n");
			sb.append("$body$\n");
			sb.append("LANGUAGE 'plpgsql';\n");
			sb.append("\n\n");			
			// BEFORE UPDATE with FOR EACH ROW fires the function once per updated row.
			sb.append("CREATE TRIGGER usuario_rotina_" + tabela + "_bu BEFORE UPDATE\n");
			sb.append("ON " + tabela + " FOR EACH ROW\n");
			sb.append("EXECUTE PROCEDURE usuario_rotina_" + tabela + "_bu_p();");
		} finally {
			rs.getStatement().close();
		}
		// The script holds two statements, the function and the trigger, sent in one call.
		acesso.executarSQLbd(sb.toString());
	}
	
	/**
	 * Método que cria trigger de exclusão para uma dada tabela
	 * @param acesso Instancia de acesso
	 * @param tabela Tabela que será criada a trigger de exclusão
	 * @throws SQLException
	 */
	public static void criarTriggerExclusao(Acesso acesso, String tabela) throws SQLException {
		StringBuffer sb     = new StringBuffer(2048);
		StringBuffer sbkey  = new StringBuffer();
		ResultSet    rs     = acesso.getConexao().getMetaData().getPrimaryKeys(null, null, tabela);

		try {
			sbkey.append("'<pk>'");
			while (rs.next()) {
				String pk = rs.getString("COLUMN_NAME");
				
				// OLD is used because a delete trigger has no NEW row.
				sbkey.append(" || coalesce('<" + pk + ">' || CAST(OLD." + pk + " as VARCHAR) || '</" + pk + ">', '<" + pk + "/>')");
			}
			sbkey.append(" || '</pk>'");
		} finally {
			rs.getStatement().close();
		}
		
		// Removendo a trigger caso já esteja criada.
		Connection transacao = acesso.novaTransacao();
		try {
			transacao.createStatement().executeUpdate("DROP TRIGGER usuario_rotina_" + tabela + "_bd ON " + tabela);
		} catch (Exception e) {}
		
		if (!transacao.isClosed()) {
			transacao.commit();
			transacao.close();
		}

		rs = acesso.getConexao().createStatement().executeQuery("select * from " + tabela);

		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			
			sb.append("CREATE OR REPLACE FUNCTION usuario_rotina_" + tabela + "_bd_p() RETURNS trigger AS\n");
			sb.append("$body$\n");
			sb.append("DECLARE\n");
			sb.append("    horario      TIMESTAMP;\n");
			sb.append("    alvo         VARCHAR(45);\n");
			sb.append("    especie      INTEGER;\n");
			sb.append("    operacao     INTEGER;\n");
			sb.append("    id_usuario   INTEGER;\n");
			sb.append("    id_sistema   VARCHAR(15);\n");
			sb.append("    usr      \tVARCHAR[];\n");
			sb.append("BEGIN\n");
			sb.append("    horario = CURRENT_TIMESTAMP;\n");
			sb.append("    alvo = '" + tabela + "';\n");
			sb.append("    especie = 0;\n");
			// operacao 2 marks deletes.
			sb.append("    operacao = 2;\n");
			sb.append("    usr = string_to_array(USER, '$');\n");
			sb.append("    select into id_usuario USUARIO.id_usuario from USUARIO where USUARIO.LOGIN = usr[2];\n");
			sb.append("    select into id_sistema SISTEMA.id_sistema from SISTEMA where SISTEMA.ID_SISTEMA = usr[1];\n");
			sb.append("\n");
			sb.append("    if (id_usuario is null) then\n");
			sb.append("    \tselect into id_usuario USUARIO.id_usuario from USUARIO where LOGIN = 'ADMIN';\n");
			sb.append("    end if;\n");
			sb.append("\n");

			// sbcampos snapshots the whole deleted row. For table t with columns a = 5 and b null
			// it produces '<t><a>5</a><b/></t>'. Unlike the key, columns are concatenated without
			// an explicit CAST.
			StringBuffer sbcampos = new StringBuffer();
			sbcampos.append("'<" + tabela + ">'");
			
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				String campo = rsmd.getColumnName(i);
				
				sbcampos.append(" || coalesce('<" + campo + ">' || OLD." + campo + " || '</" + campo + ">', '<" + campo + "/>')");
			}
			sbcampos.append(" || '</" + tabela + ">'");
			
			// A single audit row is written per deleted row, with a null column name, the snapshot
			// as old value and a null new value.
			sb.append("\t\tINSERT INTO usuario_rotina\n");
			sb.append("        \tVALUES (\n");
			sb.append("                 nextval('usuario_rotina_id_rotina_seq'::regclass),\n");
			sb.append("                 horario,\n");
			sb.append("                 alvo,\n");
			sb.append("                 null,\n");
			sb.append("                 especie,\n");
			sb.append("                 operacao,\n");
			sb.append("                 cast(" + sbcampos + " as TEXT),\n");
			sb.append("                 null,\n");
			sb.append("                 " + sbkey + ",\n");
			sb.append("                 id_usuario,\n");
			sb.append("                 id_sistema\n");
			sb.append("         );\n");
			sb.append("\n");
			// A BEFORE DELETE trigger must return OLD for the delete to proceed; returning null
			// would skip it.
			sb.append("    return OLD;\n");
			sb.append("END;\n");
			sb.append("$body$\n");
			sb.append("LANGUAGE 'plpgsql';\n");
			sb.append("\n\n");			
			sb.append("CREATE TRIGGER usuario_rotina_" + tabela + "_bd BEFORE DELETE\n");
			sb.append("ON " + tabela + " FOR EACH ROW\n");
			sb.append("EXECUTE PROCEDURE usuario_rotina_" + tabela + "_bd_p();");
		} finally {
			rs.getStatement().close();
		}
		acesso.executarSQLbd(sb.toString());
	}
	
	/**
	 * Método que cria trigger de inserção para uma dada tabela
	 * @param acesso Instancia de acesso
	 * @param tabela Tabela que será criada a trigger de inserção
	 * @throws SQLException
	 */
	public static void criarTriggerInsercao(Acesso acesso, String tabela) throws SQLException {
		StringBuffer sb     = new StringBuffer(2048);
		StringBuffer sbkey  = new StringBuffer();
		ResultSet    rs     = acesso.getConexao().getMetaData().getPrimaryKeys(null, null, tabela);

		try {
			sbkey.append("'<pk>'");
			while (rs.next()) {
				String pk = rs.getString("COLUMN_NAME");
				
				// NEW is used because an insert trigger has no OLD row.
				sbkey.append(" || coalesce('<" + pk + ">' || CAST(NEW." + pk + " as VARCHAR) || '</" + pk + ">', '<" + pk + "/>')");
			}
			sbkey.append(" || '</pk>'");
		} finally {
			rs.getStatement().close();
		}
		
		// Removendo a trigger caso já esteja criada.
		Connection transacao = acesso.novaTransacao();
		try {
			transacao.createStatement().executeUpdate("DROP TRIGGER usuario_rotina_" + tabela + "_bi ON " + tabela);
		} catch (Exception e) {}
		
		if (!transacao.isClosed()) {
			transacao.commit();
			transacao.close();
		}

		rs = acesso.getConexao().createStatement().executeQuery("select * from " + tabela);

		try {
			// The insert log records only the key, so no loop over the columns follows.
			rs.getMetaData();
			
			sb.append("CREATE OR REPLACE FUNCTION usuario_rotina_" + tabela + "_bi_p() RETURNS trigger AS\n");
			sb.append("$body$\n");
			sb.append("DECLARE\n");
			sb.append("    horario      TIMESTAMP;\n");
			sb.append("    alvo         VARCHAR(45);\n");
			sb.append("    especie      INTEGER;\n");
			sb.append("    operacao     INTEGER;\n");
			sb.append("    id_usuario   INTEGER;\n");
			sb.append("    id_sistema   VARCHAR(15);\n");
			sb.append("    usr      \tVARCHAR[];\n");
			sb.append("BEGIN\n");
			sb.append("    horario = CURRENT_TIMESTAMP;\n");
			sb.append("    alvo = '" + tabela + "';\n");
			sb.append("    especie = 0;\n");
			sb.append("    operacao = 0;\n");
			sb.append("    usr = string_to_array(USER, '$');\n");
			sb.append("    select into id_usuario USUARIO.id_usuario from USUARIO where USUARIO.LOGIN = usr[2];\n");
			sb.append("    select into id_sistema SISTEMA.id_sistema from SISTEMA where SISTEMA.ID_SISTEMA = usr[1];\n");
			sb.append("\n");
			sb.append("    if (id_usuario is null) then\n");
			sb.append("    \tselect into id_usuario USUARIO.id_usuario from USUARIO where LOGIN = 'ADMIN';\n");
			sb.append("    end if;\n");
			sb.append("\n");
			// One audit row per inserted row, with column name, old value and new value all null.
			sb.append("\t\tINSERT INTO usuario_rotina\n");
			sb.append("        \tVALUES (\n");
			sb.append("                 nextval('usuario_rotina_id_rotina_seq'::regclass),\n");
			sb.append("                 horario,\n");
			sb.append("                 alvo,\n");
			sb.append("                 null,\n");
			sb.append("                 especie,\n");
			sb.append("                 operacao,\n");
			sb.append("                 null,\n");
			sb.append("                 null,\n");
			sb.append("                 " + sbkey + ",\n");
			sb.append("                 id_usuario,\n");
			sb.append("                 id_sistema\n");
			sb.append("         );\n");
			sb.append("\n");
			// Returning NEW lets the insert proceed with the row unchanged.
			sb.append("RETURN NEW;");
			sb.append("END;\n");
			sb.append("$body$\n");
			sb.append("LANGUAGE 'plpgsql';\n");
			sb.append("\n\n");			
			sb.append("CREATE TRIGGER usuario_rotina_" + tabela + "_bi BEFORE INSERT\n");
			sb.append("ON " + tabela + " FOR EACH ROW\n");
			sb.append("EXECUTE PROCEDURE usuario_rotina_" + tabela + "_bi_p();");
		} finally {
			rs.getStatement().close();
		}
		acesso.executarSQLbd(sb.toString());		
	}

	/**
	 * Método que cria as triggers de inserção, atualização e exclusão para dada tabela
	 * @param acesso Instãncia da classe acesso
	 * @param tabela Tabela para a qual serão criadas as triggers
	 * @throws SQLException
	 */
	public static void criarTriggersUsuarioRotina(Acesso acesso, String tabela) throws SQLException {
		// The three creators are independent; each drops and recreates only its own trigger, so an
		// exception in one leaves the earlier ones installed.
		criarTriggerExclusao   (acesso, tabela);
		criarTriggerInsercao   (acesso, tabela);
		criarTriggerAtualizacao(acesso, tabela);
	}
	
	/**
	 * Método que cria as trigger de inserção, atualização, exclusão para cada tabela iptu_%
	 * @param acesso Instãncia da classe acesso
	 */
	public static void criarTriggersUsuarioRotina(Acesso acesso) {
		String tabela = null;
		String type   = null;
		
		try {
			// The name is a metadata pattern, where % matches any run of characters and _ any
			// single character, so the filter is slightly wider than the literal prefix iptu_.
			ResultSet rs = acesso.getConexao().getMetaData().getTables(null, null, "iptu_%", null);
			
			try {
				while (rs.next()) {
					type = rs.getString("TABLE_TYPE");
					
					// Only entries of type TABLE get triggers; views and other objects in the
					// listing are skipped.
					if (type.equals("TABLE")) {
						tabela = rs.getString("TABLE_NAME");

						criarTriggerExclusao   (acesso, tabela);
						criarTriggerInsercao   (acesso, tabela);
						criarTriggerAtualizacao(acesso, tabela);
					}
				}
			} finally {
				rs.getStatement().close();
			}
		} catch (SQLException ex) {
			// An SQLException from any table ends the loop, so later tables are left without
			// triggers; the error goes to Util.erro instead of being thrown.
			Util.erro("Falha ao criar triggers", ex);
		}
	}

	/**
	 * Método que remove as triggers antigas de inserção, atualização e exclusão da tabela informada
	 * @param acesso Instãncia da classe acesso
	 * @param tabela Tabela da qual serão removidas as triggers
	 * @throws SQLException
	 */
	private static void removerTriggersAntigo(Acesso acesso, String tabela) throws SQLException {

		// Removendo as triggers e funções antigas; cada remoção usa sua própria transação.
		try {
			// These names lack the usuario_rotina_ prefix that the create methods use. Every drop
			// sits in its own try and transaction, so a missing trigger or function only prints a
			// stack trace and the remaining drops still run.
			Connection transacao = acesso.novaTransacao();
			try {
				transacao.createStatement().executeUpdate("DROP TRIGGER " + tabela + "_bd ON " + tabela);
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
				// The function is dropped after its trigger, since PostgreSQL refuses to drop a
				// function that a trigger still uses unless CASCADE is given.
				transacao.createStatement().executeUpdate("DROP FUNCTION " + tabela + "_bd_p()");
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
				transacao.createStatement().executeUpdate("DROP TRIGGER " + tabela + "_bi ON " + tabela);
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
				transacao.createStatement().executeUpdate("DROP FUNCTION " + tabela + "_bi_p()");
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
				transacao.createStatement().executeUpdate("DROP TRIGGER " + tabela + "_bu ON " + tabela);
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
				transacao.createStatement().executeUpdate("DROP FUNCTION " + tabela + "_bu_p()");
				transacao.commit();
			} finally {
				transacao.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Método que remove as triggers de inserção, atualização e exclusão da tabela usuario_rotina
	 * na tabela informada
	 * @param acesso Instãncia da classe acesso
	 * @param tabela Tabela da qual serão removidas as triggers
	 * @throws SQLException
	 */
	public static void removerTriggers(Acesso acesso, String tabela) throws SQLException {

		// Removendo as triggers e funções; cada remoção usa sua própria transação.
		try {
			// These names match exactly what the create methods build, so this undoes all three of
			// them for one table.
			Connection transacao = acesso.novaTransacao();
			try {
				transacao.createStatement().executeUpdate("DROP TRIGGER usuario_rotina_" + tabela + "_bd ON " + tabela);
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
				// Dropping the function after its trigger keeps the dependency order PostgreSQL
				// requires.
				transacao.createStatement().executeUpdate("DROP FUNCTION usuario_rotina_" + tabela + "_bd_p()");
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
				transacao.createStatement().executeUpdate("DROP TRIGGER usuario_rotina_" + tabela + "_bi ON " + tabela);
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
				transacao.createStatement().executeUpdate("DROP FUNCTION usuario_rotina_" + tabela + "_bi_p()");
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
				transacao.createStatement().executeUpdate("DROP TRIGGER usuario_rotina_" + tabela + "_bu ON " + tabela);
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
				transacao.createStatement().executeUpdate("DROP FUNCTION usuario_rotina_" + tabela + "_bu_p()");
				transacao.commit();
			} finally {
				transacao.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Método que remove as triggers antigas de inserção, atualização e exclusão em cada
	 * tabela existente
	 * @param acesso acesso Instância da classe acesso
	 */
	public static void removerTriggersUsuarioRotinaAntigo(Acesso acesso) {
		String tabela = null;
		String type   = null;
		
		try {
			// The pattern % lists every table visible through the connection metadata, not only
			// the iptu_ tables.
			ResultSet rs = acesso.getConexao().getMetaData().getTables(null, null, "%", null);
			
			try {
				while (rs.next()) {
					type = rs.getString("TABLE_TYPE");

					// A null or non-TABLE type is skipped, so views and other objects are never
					// touched.
					if ((type == null) || (!type.equals("TABLE"))) continue;
					
					tabela = rs.getString("TABLE_NAME");

					removerTriggersAntigo(acesso, tabela);
				}
			} finally {
				rs.getStatement().close();
			}
		} catch (SQLException ex) {
			Util.erro("Falha ao criar triggers", ex);
		}
	}}
