/*
 * Holds the control strings and characters written around printed text; Impressao sends RESET and
 * then TAMANHO_DA_PAGINA at the start of every job.
 */
package belvevik.matricial;

public class Constantes {

	/**
	 * Impressao appends, right after this prefix, one character whose code is the page length.
	 */
	public static final String TAMANHO_DA_PAGINA = String.valueOf((char) 0x1b) + "C";

	public static final String RESET = String.valueOf((char) 0x1b) + "@";

	/**  Irá imprimir a tablea de caracteres da impressora */
	public static final String TABELA_CARACTERES = "";

	/**  Irá imprimir a tablea de caracteres da impressora, numa página */
	public static final String TABELA_CARACTERES_2 = "";

	/**
	 * ALIMENTA_PAGINA holds this same character, so both names produce the same output.
	 */
	public static final String FORM_FEED = String.valueOf((char) 0x0c);

	public static final String VOLTAR_LINHA = String.valueOf((char) 0x0d);

	public static final String NOVA_LINHA = String.valueOf((char) 0x0a);

    /** Alimenta a página inteira. */
	public static final String ALIMENTA_PAGINA = String.valueOf((char) 0x0c);

	public static final String TAMANHO_8 = "";

	public static final String TAMANHO_10 = "";

	public static final String TAMANHO_56 = "";

	public static final String ALINHA_ESQUERDA = "";

	public static final String ALINHA_CENTRO = "";

	public static final String ALINHA_DIREITA = "";

	public static final String ALINHA_TOTAL = "";

	public static final String COLUNA_A = "";

	public static final String COLUNA_B = "";

	public static final String COLUNA_C = "";

	public static final String COLUNA_D = "";

	/**
	 * A single space character, not a string.
	 */
	public static final char VAZIO = ' ';
}
