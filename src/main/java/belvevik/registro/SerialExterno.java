/*
 * Builds a Serial from an external serial text whose parts are split on the letter 'G'. Most parts
 * are hex-decoded with Criptografia and then decoded with codSistema; dates use the dd/MM/yyyy
 * pattern and counts are parsed as longs. The static criptografiaNormal flag chooses, for every
 * call in both methods, between the decriptografar and decriptografar2 routines. Since it is a
 * mutable static, changing it affects all later calls in the process. getNumeroRegistro turns a
 * machine key into six two-character hex groups.
 */
package belvevik.registro;

import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SerialExterno {
	private interface Decriptografar{
		public String decriptografar(int chave, byte[] bytea);
	}
	
	static boolean criptografiaNormal = true;
	
	/**
	 * The hex text must be at least 12 characters long, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	static String[] getNumeroRegistro(byte[] chavePc){
		String[] saida = new String[6];
		String s;
		byte[] num;
		if(criptografiaNormal){
			num = Criptografia.decriptografar(chavePc, 1745310); 
		}else{
			num = Criptografia.decriptografar2(chavePc, 1745310); 
		}
		s = Criptografia.criptografarHex(num);
		saida[0] = s.substring(0, 2);
		saida[1] = s.substring(2, 4);
		saida[2] = s.substring(4, 6);
		saida[3] = s.substring(6, 8);
		saida[4] = s.substring(8, 10);
		saida[5] = s.substring(10, 12);
		
		return saida;
	}

	static Serial gerarSerial(String serialExterno, int codSistema) throws RegistroException{
		// String.split drops trailing empty parts, so at least 9 non-empty leading parts are
		// needed. Any shortfall throws ArrayIndexOutOfBoundsException, which is reported as
		// "Serial inválido."
		String[] splited = serialExterno.split("G");
		Decriptografar decriptografar;
		if(criptografiaNormal){
			decriptografar = new Decriptografar() {
				@Override
				public String decriptografar(int chave, byte[] bytea) {
					return Criptografia.decriptografar(chave, bytea);
				}
			};
		}else{
			decriptografar = new Decriptografar() {
				@Override
				public String decriptografar(int chave, byte[] bytea) {
					return Criptografia.decriptografar2(chave, bytea);
				}
			};
		}
		Serial serial = new Serial(codSistema );
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
		try{
			serial.setChave(criptografiaNormal?Criptografia.decriptografar(Criptografia.decriptografarHex(splited[0]), codSistema):Criptografia.decriptografar2(Criptografia.decriptografarHex(splited[0]), codSistema));
			serial.setUltimoAcesso(f.parse(decriptografar.decriptografar(codSistema, Criptografia.decriptografarHex(splited[1]))));
			serial.setDataExpira(f.parse(decriptografar.decriptografar(codSistema, Criptografia.decriptografarHex(splited[2]))));
			serial.setTempoLimite(Long.parseLong(decriptografar.decriptografar(codSistema, Criptografia.decriptografarHex(splited[3]))));
			serial.setTempoUso(Long.parseLong(decriptografar.decriptografar(codSistema, Criptografia.decriptografarHex(splited[4]))));
			serial.setEntidade(decriptografar.decriptografar(codSistema, Criptografia.decriptografarHex(splited[5])));
			serial.setId(decriptografar.decriptografar(codSistema, Criptografia.decriptografarHex(splited[6])));
			// The check digits are kept as the raw text of parts 7 and 8, not decoded; Validar
			// later compares them with digits computed from entidade.
			serial.setDigito(splited[7] + splited[8]);
			// Stores the whole input text, not a single part.
			serial.setSerialExterno(serialExterno);
			if(splited.length>9){
				serial.setIdParceiro(Integer.parseInt(criptografiaNormal?Criptografia.decriptografar(codSistema, Criptografia.decriptografarHex(splited[9])):Criptografia.decriptografar2(codSistema, Criptografia.decriptografarHex(splited[9]))));
			}else{
				serial.setIdParceiro(0);
			}
			return serial;
		} catch (ParseException ex) {
			throw new RegistroException("Falha ao converter data.");
		} catch (Exception ex){			
			throw new RegistroException("Serial inválido.");
		}
	}
}
