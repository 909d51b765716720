package componente;

import java.math.BigInteger;
import java.security.MessageDigest;

public class StringMD5 {

    /** Os 32 dígitos hexadecimais (minúsculos) do MD5 do texto em UTF-8. */
    public static String md5(String texto) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
