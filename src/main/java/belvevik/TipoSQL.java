package belvevik;

/**
 * Diz qual é o tipo de transação de SQL.
 */
enum TipoSQL
{
	/**
	 * Same constants and order as TipoTransacao.
	 */
	SELECT, INSERT, DELETE, UPDATE, OTHER
};
