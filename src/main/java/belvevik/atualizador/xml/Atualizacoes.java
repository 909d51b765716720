package belvevik.atualizador.xml;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe que guarda a listagem de todos sistemas do servidor.
 */
public class Atualizacoes {

	/**
	 * Versão minima suportada do Atualizador no cliente.
	 */
	public int verminimacliente;

	/**
	 * Versão minima suportada do UploaderCliente.
	 */
	public int verminimauploader;

	private List<Sistema> sistemas = new ArrayList<Sistema>();

	/**
	 * Define as configurações para deserializar.
	 * @param xstream XStream
	 */
	public static void prepararXStream(XStream xstream) {
		// Applies the default security first, then allows only types from this package and its
		// subpackages ("**"). Any other type named in the XML is rejected.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] {
			Atualizacoes.class.getPackage().getName() + ".**"
		});

		xstream.alias("atualizacoes", Atualizacoes.class);
		xstream.alias("sistema", Sistema.class);
		xstream.alias("arquivo", Arquivo.class);

		// sistema elements sit directly under atualizacoes, with no wrapping sistemas element.
		xstream.addImplicitCollection(Atualizacoes.class, "sistemas");
	}

	/**
	 * Obtém todos os sistemas.
	 * @return List de Sistemas
	 */
	public List<Sistema> getSistemas() {
		// XStream can skip field initializers, so sistemas may be null after reading XML that has
		// no sistema elements.
		if (sistemas == null) {
			return (sistemas = new ArrayList<Sistema>(0));
		}
		return sistemas;
	}

	/**
	 * Define todos os sistemas.
	 * @param sistemas List
	 */
	public void setSistemas(List<Sistema> sistemas) {
		this.sistemas = sistemas;
	}

}
