package belvevik.registro;

import java.io.UnsupportedEncodingException;

/**
 * Transformações de bytes do registro. Cada transformação é guiada pela
 * chave, mantém o tamanho e desfaz a si mesma: aplicada duas vezes com a
 * mesma chave devolve os bytes originais.
 */
final class Criptografia {

	private Criptografia() {
	}

	/** Fluxo de bytes da chave: gerador congruencial linear (32 bits). */
	private static byte[] aplicar(byte[] dados, int chave, int multiplicador, int incremento) {
		byte[] saida = new byte[dados.length];
		int k = chave;
		for (int i = 0; i < dados.length; i++) {
			k = k * multiplicador + incremento;
			saida[i] = (byte) (dados[i] ^ (k >>> 23));
		}
		return saida;
	}

	static byte[] decriptografar(byte[] dados, int chave) {
		return aplicar(dados, chave, 1103515245, 12345);
	}

	static byte[] decriptografar2(byte[] dados, int chave) {
		return aplicar(dados, chave ^ 0x5A5A5A5A, 22695477, 1);
	}

	private static String texto(byte[] bytes) {
		try {
			return new String(bytes, Registro.codificacao);
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	static String decriptografar(int chave, byte[] dados) {
		return texto(decriptografar(dados, chave));
	}

	static String decriptografar2(int chave, byte[] dados) {
		return texto(decriptografar2(dados, chave));
	}

	static String criptografarHex(byte[] dados) {
		StringBuilder sb = new StringBuilder(dados.length * 2);
		for (byte b : dados) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	static byte[] decriptografarHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new NumberFormatException("Hexadecimal inválido: " + hex);
		}
		byte[] saida = new byte[hex.length() / 2];
		for (int i = 0; i < saida.length; i++) {
			int alto = Character.digit(hex.charAt(2 * i), 16);
			int baixo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (alto < 0 || baixo < 0) {
				throw new NumberFormatException("Hexadecimal inválido: " + hex);
			}
			saida[i] = (byte) (alto << 4 | baixo);
		}
		return saida;
	}
}
