/*
 * Unchecked exception built, only within this package, from a cause or a message.
 */
package componente;

public class BelvevikRuntimeException extends RuntimeException{
    BelvevikRuntimeException(Exception e){
        super(e);
    }
    BelvevikRuntimeException(String mensagem){
        super(mensagem);
    }
}
