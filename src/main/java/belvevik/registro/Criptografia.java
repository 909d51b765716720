package belvevik.registro;

import componente.Util;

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

	// duas letras hexadecimais por byte
	static String criptografarHex(byte[] dados) {
		return Util.criptografarHex(texto(dados));
	}

	static byte[] decriptografarHex(String hex) {
		try {
			return Util.decriptografarHex(hex).getBytes(Registro.codificacao);
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}
}
