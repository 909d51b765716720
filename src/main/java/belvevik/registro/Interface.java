package belvevik.registro;

import java.util.Date;

/**
 * Acesso do programa ao registro: número de registro deste computador,
 * registro de um serial e datas do registro atual.
 */
public interface Interface {

    String[] getNumeroRegistro();

    void registrar(String serial) throws RegistroException;

    Date getDateExpiracao();

    Date getUltimoAcesso();
}
