package belvevik.atualizador;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

/**
 * Classe para facilitar leitura de arquivos via Url.
 */
public class URLDownload {

	private String url;

	/**
	 * Construtor da classe que já recebe o endereço.
	 * @param url Endereço
	 */
	public URLDownload(String url) {
		this.url = url;
	}

	/**
	 * Obtém um inputstream apartir do endereço informado.
	 * @return InputStream
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException {
		//prepara para leitura
		URLConnection urlc = (new URL(url)).openConnection();
		// Caches are disabled so that each call fetches the current content from the server
		// instead of a stored copy.
		urlc.setUseCaches(false);
		urlc.connect();

		// The caller owns the returned stream and must close it.
		return urlc.getInputStream();
	}

	/**
	 * Optem String do endereço informado.
	 * @return String contendo o arquivo
	 * @throws IOException
	 */
	public String readString() throws IOException {
		InputStream is = getInputStream();
		try {
			byte[] buffer = new byte[1024];
			StringBuffer sb = new StringBuffer();
			int count;
			while ((count = is.read(buffer)) != -1) {
				//alimenta buffer
				sb.ensureCapacity(sb.capacity() + count);
				// Each byte becomes the char with the same value (0 to 255), so the text is read
				// as ISO-8859-1. A multi-byte character comes out as one char per byte.
				for (int i = 0; i < count; i++)
					sb.append((char)(buffer[i] & 0xFF));
			}
			return sb.toString();
		}
		finally {
			is.close();
		}
	}

	/**
	 * Obtém um array de bytes do endereço informado.
	 * @return byte[]
	 * @throws IOException
	 */
	public byte[] readBytes() throws IOException {
		InputStream is = getInputStream();
		try {
			LinkedList<byte[]> bytes = new LinkedList<byte[]>(); 

			byte[] buffer = new byte[1024];
			int fullcount = 0;
			int count;
			// Each chunk is copied because read reuses buffer. Summing the counts lets the result
			// be allocated once at its exact size. Empty content gives a zero-length array.
			while ((count = is.read(buffer)) != -1) {
				//alimenta buffer
				byte[] lidos = new byte[count];
				System.arraycopy(buffer, 0, lidos, 0, count);

				fullcount += count;
				bytes.add(lidos);
			}

			byte[] fullbytes = new byte[fullcount];

			int i = 0;
			for (byte[] b : bytes) {
				System.arraycopy(b, 0, fullbytes, i, b.length);
				i += b.length;
			}

			return fullbytes;
		}
		finally {
			is.close();
		}
	}

}
