/*
 * Holds one registration record and moves it to and from a byte stream. writeData writes the key
 * and each field as transformed bytes, ending each one with the 9-byte separador and the whole
 * record with the 9-byte finalflag. The reading constructor collects bytes until finalParser sees
 * finalflag, drops that marker, and cuts the rest at each separador with split. It then decodes
 * the pieces by position, so the write order and the read indices must stay in step. Pieces 8 and
 * 9 are optional on read.
 */
package belvevik.registro;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

final class Serial {
	private int codSistema;
	///serial
	private byte[] chave;
	private Date ultimoAcesso;
	private Date dataExpira;
	private long tempoLimite;
	private long tempoUso;
	private String entidade;
	private String id;
	private String digito;
	private int idParceiro;
	private String serialExterno;
	
	Serial(int codSistema){
		this.codSistema = codSistema;
	}

	byte[] getChave(){
		return chave;
	}
	
	Date getUltimoAcesso(){
		return ultimoAcesso;
	}
	
	Date getDataExpira(){
		return dataExpira;
	}
	
	long getTempoLimite(){
		return tempoLimite;
	}
	
	long getTempoUso(){
		return tempoUso;
	}
	
	String getEntidade(){
		return entidade;
	}
	
	String getId(){
		return id;
	}
	
	String getDigito(){
		return digito;
	}
	
	
	//funcoes privadas
	private final static transient byte[] separador = new byte[]{-10, 45, 50, 124, 20, 12, 74, 39, 26};
	private final static transient byte[] finalflag = new byte[]{-45, 100, 34, 12, 28, 39, 66, 23, 12};
	private final static transient String algoritimo = "DES";
	
	/**
	 * Tracks a partial match of separador: state n means the last n bytes equal its first n bytes,
	 * and 9 means a full match. States 0 and 100 both mean no partial match, and only a -10 byte
	 * leaves them, because any -10 restarts at state 1.
	 */
	private byte splitParser(byte estado, byte valor){
		if(valor==-10) return 1;
		
		switch(estado){
		case 1:
			if(valor==45)	return 2;
		break;
		case 2:
			if(valor==50)	return 3;
		break;
		case 3:
			if(valor==124)	return 4;
		break;
		case 4:
			if(valor==20)	return 5;
		break;
		case 5:
			if(valor==12)	return 6;
		break;
		case 6:
			if(valor==74)	return 7;
		break;
		case 7:
			if(valor==39)	return 8;
		break;
		case 8:
			if(valor==26)	return 9;
		break;
		default:
			return 100;
		}
		
		return 0;
	}
	
	/**
	 * Returns the bytes before each full separador, without the separador. Bytes after the last
	 * separador are dropped, which is why writeData closes every field with one.
	 */
	private List<Byte[]> split(List<Byte> vetor){
		List out = new ArrayList(8);
		byte estado = 0;
		byte v;
		int lastIndex = 0;
		
		for(int i=0; i<vetor.size(); i++){
			v = estado;
			estado = splitParser(v, vetor.get(i));
			if(estado == 9){
				// Piece length is the span from lastIndex to the separador's first byte: with
				// lastIndex 0 and the match ending at i=14, 14-0-9+1 = 6 bytes, indices 0 to 5.
				byte[] bs = new byte[i-lastIndex-separador.length+1];
				int h=0;
				for(int ai=lastIndex; ai<i-separador.length+1; ai++)
					bs[h++] = vetor.get(ai);
				
				out.add(bs);
				lastIndex = i+1;
				estado=0;
			}
		}
		return out;
	}
	
	/**
	 * Same state machine as splitParser, but for finalflag; state 9 marks its last byte.
	 */
	private byte finalParser(byte estado, byte b){
		if(b==-45) return 1;
		
		switch(estado){
		case 1:
			if(b==100) return 2;
		break;
		case 2:
			if(b==34) return 3;
		break;
		case 3:
			if(b==12) return 4;
		break;
		case 4:
			if(b==28) return 5;
		break;
		case 5:
			if(b==39) return 6;
		break;
		case 6:
			if(b==66) return 7;
		break;
		case 7:
			if(b==23) return 8;
		break;
		case 8:
			if(b==12) return 9;
		break;
		default:
			return 100;
		}
		return 0;
	}

	private byte[] encrypt(String str){
		return Criptografia.decriptografar(str.getBytes(), codSistema);
	}
	
	private byte[] decrypt(String str){
		try {
			return Criptografia.decriptografar(str.getBytes("ISO-8859-1"), codSistema);
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * dataExpira, ultimoAcesso, digito, id and entidade must be non-null here, or a
	 * NullPointerException is thrown part-way through writing.
	 */
	void writeData(DataOutput dataOutput) throws IOException{
		// Only the first 6 transformed key bytes are written, so that output needs at least 6
		// bytes; the reader takes them back as piece 0.
		dataOutput.write(Criptografia.decriptografar(getChave(), codSistema), 0, 6);		
		dataOutput.write(separador);
			 String str =String.valueOf(getDataExpira().getTime()); //converter em string
			 byte[] encb = encrypt(str);
		dataOutput.write(encb);
		dataOutput.write(separador); // 2
		dataOutput.write(encrypt(getDigito()));
		dataOutput.write(separador); // 3
		dataOutput.write(encrypt(getId()));
		dataOutput.write(separador); // 4
		dataOutput.write(encrypt(getEntidade()));
		dataOutput.write(separador); // 5
		dataOutput.write(encrypt(String.valueOf(getTempoLimite())));
		dataOutput.write(separador); // 6
		dataOutput.write(encrypt(String.valueOf(getTempoUso())));
		dataOutput.write(separador); // 7
		dataOutput.write(encrypt(String.valueOf(getUltimoAcesso().getTime())));
		dataOutput.write(separador); // 8
		dataOutput.write(encrypt(String.valueOf( getIdParceiro() )));
		dataOutput.write(separador); // 9
		// A null serialExterno goes through String.valueOf(Object) and is written as the text
		// "null".
		dataOutput.write(encrypt(String.valueOf( getSerialExterno() )));
		dataOutput.write(separador); // 10
		dataOutput.write(finalflag);
	}
	
	/**
	 * An EOF before finalflag is complete becomes SerialInvalidoException. Fewer than 8 pieces, or
	 * text that does not parse as a number, fails with an unchecked exception instead.
	 */
	Serial(int codSistema, DataInput dataInput) throws IOException, SerialInvalidoException{
		this(codSistema);
		List<Byte> vetor = new ArrayList<Byte>(4096);
		byte b=0; 
		for(byte estado=0; estado!=9;){
			
			try{
				b = dataInput.readByte();
			} catch(EOFException ex){
				throw new SerialInvalidoException();
			}
			vetor.add(b);
			estado = finalParser(estado, b);
		}
		
		// Removes exactly the 9 finalflag bytes, so split only sees the fields and their
		// separators.
		int tamanho = vetor.size()-finalflag.length;
		while(vetor.size() != tamanho){
			vetor.remove(vetor.size()-1);
		}
		
		List s = split(vetor);
		
		setChave(Criptografia.decriptografar( (byte[]) s.get(0), codSistema));
		String str = new String( Criptografia.decriptografar( (byte[]) s.get(1), codSistema ) );
		setDataExpira( new Date(Long.parseLong( str ))); 		//s.get(1)
		setDigito(new String( Criptografia.decriptografar( (byte[]) s.get(2), codSistema) )); 	//s.get(2)
		setId(new String( Criptografia.decriptografar( (byte[]) s.get(3), codSistema) )); 			//s.get(3)
		setEntidade(new String( Criptografia.decriptografar( (byte[]) s.get(4), codSistema) )); 	//s.get(4)
		setTempoLimite(Long.parseLong( new String( Criptografia.decriptografar( (byte[]) s.get(5), codSistema)))); //s.get(5)
		setTempoUso(Long.parseLong( new String( Criptografia.decriptografar( (byte[]) s.get(6), codSistema)))); 	//s.get(6)
		setUltimoAcesso(new Date(Long.parseLong( new String( Criptografia.decriptografar( (byte[]) s.get(7), codSistema ) ))));		//s.get(7)
		
		// Records with no partner piece read as partner 0.
		if(s.size()>8){
			setIdParceiro( Integer.parseInt( new String( Criptografia.decriptografar( (byte[]) s.get(8), codSistema ) ) ) );
		}else{
			setIdParceiro(0);
		}
		
		// A failure on the external-serial piece is only logged, so serialExterno stays null and
		// the record is still built.
		if(s.size()>9){
			try{
			setSerialExterno( new String( Criptografia.decriptografar( (byte[]) s.get(9), codSistema ) ).trim() );
			}catch(Exception ex){
				Logger.getLogger(Registro.class.getName()).log(Level.WARNING, null, ex);
			}
		}
	}

	
	/**
	 * Zero is accepted and changes nothing; only negative values are refused. The sum is not
	 * checked for long overflow.
	 */
	void incrementarTempo(long incrementarTempo){
		if(incrementarTempo<0)
			throw new IllegalArgumentException("O tempo deve ser maior do que zero!");
		
		setTempoUso(getTempoUso()+incrementarTempo);
	}
	// -------------------------------
	void setChave(byte[] chave) {
		this.chave = chave;
	}
	
	void setUltimoAcesso(Date ultimoAcesso) {
		this.ultimoAcesso = ultimoAcesso;
	}
	
	void setDataExpira(Date dataExpira) {
		this.dataExpira = dataExpira;
	}
	
	void setTempoLimite(long tempoLimite) {
		this.tempoLimite = tempoLimite;
	}
	
	void setTempoUso(long tempoUso) {
		this.tempoUso = tempoUso;
	}
			
	void setEntidade(String entidade) {
		this.entidade = entidade;
	}
	
	void setId(String id) {
		this.id = id;
	}
	
	void setDigito(String digito) {
		this.digito = digito;
	}

	int getIdParceiro() {
		return idParceiro;
	}
	void setIdParceiro(int idParceiro) {
		this.idParceiro = idParceiro;
	}	

	/**
	 * Trims on every read, so padding kept in the field is never returned.
	 */
	public String getSerialExterno() {
		return serialExterno==null?null:serialExterno.trim();
	}

	public void setSerialExterno(String serialExterno) {
		this.serialExterno = serialExterno;
	}
}
