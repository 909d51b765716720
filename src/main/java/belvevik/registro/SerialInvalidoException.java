package belvevik.registro;

/**
 * Serial invalido
 * 
 */
public class SerialInvalidoException extends Exception {
	//erro causado sempre devido a pararada do serial ou a corrupcao dele.
}
