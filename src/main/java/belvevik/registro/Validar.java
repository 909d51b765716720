/*
 * Computes two check digits from the entity text and validates a Serial against a list of accepted
 * keys. The checks run in a fixed order, and the first one that fails decides the result: check
 * digits (skipped when digito is empty), key match, last access not in the future, expiry date,
 * then usage time against its limit.
 */
package belvevik.registro;

import java.util.Date;
import java.util.List;

final class Validar {
	/**
	 * Returns (16 - sum % 16) % 16, always 0 to 15. Each product char*(i+1) is reduced by 255 once
	 * if above 255. For "AB": 65*1 + 66*2 = 197, 197 % 16 = 5, result 11, shown as "B".
	 */
	static byte getDigito_0(String str){
		int  soma=0;
		for(int i=0; i<str.length(); i++){
			int prod = (int)str.charAt(i) * (i+1);
			
			if(prod>255){
				prod -= 255;
			}
			
			soma += prod;
		}
		
		int rest = soma % 16;
		if(rest==0){
			return 0;
		}
		
		return (byte)(16-rest);
	}
	
	static byte getDigito_1(String str, byte digito1){
		int soma=0;
		for(int i=0; i<str.length(); i++){
			// The weights are i+1 plus half of i+1 rounded down, giving 1, 3, 4, 6, 7, 9 and so
			// on.
			int prod = (int)str.charAt(i) * (i+1 + (int)((i+1)*0.5f));
			
			soma += prod;
		}
		
		// Every branch yields 0 to 15, so one hex character is enough. For "AB": 65*1 + 66*3 =
		// 263, 263 % 17 = 8, result 9, making the full digito "B9".
		int rest = soma % 17;
		if(rest==0){
			return 0;
		}else if(rest>1){
			return (byte)(17-rest);			
		}else if(rest==1){
			return (byte)(15-digito1);
		}
		
		return 0;				
	}
		
	enum ResultadoValidacao {
		serialValido, digitoVerificadorInvalido, chavesNaoCoinscidem, ultimoAcessoDepoisDeHoje, expirado, expiradoPorTempoUso
	}
	
	static ResultadoValidacao validarSerial(Serial serial, List<byte[]> chave){
		long agora = new Date().getTime();
		if(!serial.getDigito().equals("")){
			//checar o digito verificador
			String emp = serial.getEntidade();
			byte d = getDigito_0(emp);
			String tmp = Integer.toHexString(d).toUpperCase();
			char d1 = tmp.charAt(0);
			tmp = Integer.toHexString(getDigito_1(emp, d)).toUpperCase();
			char d2 = tmp.charAt(0);
			
			tmp = new String( new char[]{d1, d2} );
			//testar o serial
			if(!serial.getDigito().equals(tmp)){
				return ResultadoValidacao.digitoVerificadorInvalido;
			}
		}
		boolean chavesCoincidem = false;
		byte[] val1 = serial.getChave();
		// Accepts the serial if any candidate matches the first val1.length bytes of its key. An
		// empty list leaves chavesCoincidem false.
		for(int z=0; z<chave.size(); z++){
			chavesCoincidem = true;
			byte[] val2 = chave.get(z);
			for(int i=0; i<val1.length; i++){
				if(val1[i] != val2[i]){
					chavesCoincidem = false;
					break;
				}
			}
			if(chavesCoincidem) break;
		}
		if(!chavesCoincidem){
			return ResultadoValidacao.chavesNaoCoinscidem;
		}
		if(serial.getUltimoAcesso().getTime()>agora){
			return ResultadoValidacao.ultimoAcessoDepoisDeHoje;
		}
		if(serial.getDataExpira().getTime()<agora){
			return ResultadoValidacao.expirado;
		}
		if(serial.getTempoUso()>serial.getTempoLimite()){
			return ResultadoValidacao.expiradoPorTempoUso;
		}		
		
		return ResultadoValidacao.serialValido;
	}
}
