package belvevik.atualizador.xml;

/**
 * Classe que representa um Arquivo.
 * As informações deste arquivo poderão estar no lado cliente (localmente)
 * ou no servidor (remotamente).
 */
public class Arquivo {

	/**
	 * Caminho e nome do arquivo no servidor.
	 */
	private String caminhosrv;

	/**
	 * Caminho e nome do arquivo no cliente (localmente).
	 */
	private String caminholocal;

	/**
	 * Tamanho do arquivo descompactado.
	 */
	private long tamanhodescompactado;

	/**
	 * Valor CRC do arquivo<br/>
	 * Este valor é utilizado para identificar se o arquivo local corresponde ao mesmo arquivo
	 * do servidor.
	 */
	private long crc;

	/**
	 * Bytes do arquivo.
	 */
	public transient byte[] bytes;

	/**
	 * Versão do arquivo.
	 */
	private transient int versao;


	/**
	 * Obtém o caminho e nome do arquivo remoto.
	 * @return String o caminho e nome.
	 */
	public String getCaminhosrv() {
		return caminhosrv;
	}

	/**
	 * Atribui o caminho de nome do arquivo remoto.
	 * @param caminhosrv String
	 */
	public void setCaminhosrv(String caminhosrv) {
		this.caminhosrv = caminhosrv;
	}

	/**
	 * Obtém o caminho e nome local do arquivo (na máquina).
	 * @return String o caminho e nome.
	 */
	public String getCaminholocal() {
		return caminholocal;
	}

	/**
	 * Atribui o caminho e nome local do arquivo.
	 * @param caminholocal String
	 */
	public void setCaminholocal(String caminholocal) {
		this.caminholocal = caminholocal;
	}

	/**
	 * Obtém o caminho e nome local do arquivo (na máquina).
	 * @return String o caminho e nome.
	 */
	@Override
	public String toString() {
		// Returns the local path, which is null when only server-side data was set.
		return caminholocal;
	}


	/**
	 * Obtém o tamanho do arquivo descompactado.
	 * @return long
	 */
	public long getTamanhodescompactado() {
		return tamanhodescompactado;
	}

	/**
	 * Atribui o tamanho do arquivo descompactado.
	 * @param tamanho long
	 */
	public void setTamanhodescompactado(long tamanho) {
		// This is the size after decompression, not the size of the downloaded bytes.
		this.tamanhodescompactado = tamanho;
	}

	/**
	 * Obtém o CRC do arquivo.
	 * @return long
	 */
	public long getCrc() {
		return crc;
	}

	/**
	 * Atribui o CRC do arquivo.
	 * @param crc long
	 */
	public void setCrc(long crc) {
		// Stays 0 when the XML has no crc value.
		this.crc = crc;
	}

	/**
	 * Obtém a versão do arquivo.
	 * @return versão
	 */
	public int getVersao() {
		// versao and bytes are transient, so XStream neither writes nor reads them. versao stays 0
		// and bytes stays null until they are set in code.
		return versao;
	}

	/**
	 * Atribui a versão do arquivo.
	 * @param versao versão
	 */
	public void setVersao(int versao) {
		this.versao = versao;
	}
}
