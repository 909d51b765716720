package belvevik;

/**
 * Diz qual é o tipo de transação de SQL.
 */
enum TipoTransacao
{
	/**
	 * OTHER covers any statement not starting with one of the four keywords.
	 */
	SELECT, INSERT, DELETE, UPDATE, OTHER
};
