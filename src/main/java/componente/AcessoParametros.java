/*
 * Defines two parameter kinds, each holding a short command string that getComando returns.
 */
package componente;

public enum AcessoParametros {

    TRIGGERS("tg"),
    QUERIES("sql");

    String comando;

    private AcessoParametros(String comando) {
        this.comando = comando;
    }

    public String getComando() {
        return comando;
    }
}
