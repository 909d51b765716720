/*
 * Checked exception for registration failures, constructible only within this package.
 */
package belvevik.registro;

public class RegistroException extends Exception {
    
    RegistroException(String msg) {
        super(msg);
    }
    
}
