/*
 * Exposes one fixed, shared version object and a constant identifier string.
 */
package componente;

public class InfoComponente {

    private static Versao versao = new Versao(25, 5, 5);

    public static Versao getVersaoComponente() {
        return versao;
    }

    public static String getId_aplicativo() {
        return "COMPONENTE";
    }
}
