package belvevik.registro;

/**
 * Resposta da validação de um serial digitado.
 */
public class InfoRegistro {

    public boolean valido;
    public String mensagem;
}
