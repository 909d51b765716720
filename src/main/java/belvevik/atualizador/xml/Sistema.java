package belvevik.atualizador.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe que representa um Sistema do servidor de atualizações,
 * com sua versão, nota da versão e arquivos.
 */
public class Sistema {

	/**
	 * Identificação do sistema (ID_APLICATIVO).
	 */
	private String id;

	/**
	 * Versão do sistema no servidor.
	 */
	private int versao;

	/**
	 * Nota da versão, exibida após a atualização.
	 */
	private String notaversao;

	/**
	 * Arquivos do sistema.
	 */
	private List<Arquivo> arquivos = new ArrayList<Arquivo>();

	/**
	 * Obtém a identificação do sistema.
	 * @return String
	 */
	public String getId() {
		return id;
	}

	/**
	 * Obtém a versão do sistema.
	 * @return int
	 */
	public int getVersao() {
		return versao;
	}

	/**
	 * Obtém a nota da versão.
	 * @return String
	 */
	public String getNotaversao() {
		return notaversao;
	}

	/**
	 * Obtém os arquivos do sistema.
	 * @return List de Arquivos
	 */
	public List<Arquivo> getArquivos() {
		if (arquivos == null) {
			return (arquivos = new ArrayList<Arquivo>(0));
		}
		return arquivos;
	}
}
