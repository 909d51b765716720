/*
 * Reads test-database settings from an environment variable picked by SGBD name and splits them on
 * '|' into host, port, database, password and, for Firebird, a SYSDBA password. It then uses them
 * to open an Acesso connection or to write an acesso.ini; every path throws IllegalStateException
 * when the variable is unset.
 */
package teste;

import componente.Acesso;
import componente.Propriedades;
import componente.Util;

import java.io.File;

/**
 * Acesso aos bancos de teste que scripts/testar.sh prepara
 * (variáveis BELVEVIK_TESTE_PG e BELVEVIK_TESTE_FB: host|porta|banco|senha[|senha do SYSDBA]).
 */
public class Bancos {

    public static final String USUARIO = "BELVEVIK_2007//6966";
    public static final String[] SGBDS = {"postgresql", "firebirdsql"};

    public static String[] parametros(String sgbd) {
        // Any SGBD name other than "postgresql" selects the Firebird variable.
        String v = System.getenv(sgbd.equals("postgresql") ? "BELVEVIK_TESTE_PG" : "BELVEVIK_TESTE_FB");
        if (v == null) {
            throw new IllegalStateException("Rode os testes com scripts/testar.sh (bancos de teste não configurados).");
        }
        return v.split("\\|");
    }

    public static String senhaSysdba() {
        // Index 4 exists only when the variable carries the optional fifth field; otherwise this
        // throws ArrayIndexOutOfBoundsException.
        return parametros("firebirdsql")[4];
    }

    public static Acesso conectar(String sgbd) {
        return conectar(sgbd, USUARIO, parametros(sgbd)[3]);
    }

    public static Acesso conectar(String sgbd, String usuario, String senha) {
        String[] p = parametros(sgbd);
        Acesso a = new Acesso();
        boolean fb = sgbd.equals("firebirdsql");
        // The fields go to Acesso in the order p[0], p[2], p[1], so the database comes before the
        // port.
        if (!a.conectar(fb ? "org.firebirdsql.jdbc.FBDriver" : "org.postgresql.Driver", p[0], p[2], p[1], usuario, senha,
                fb ? "ISO8859_1" : "", sgbd)) {
            throw new IllegalStateException(a.getUltimaMensagem());
        }
        return a;
    }

    /** Grava um acesso.ini (como DlgConfigurarSistema o grava) e devolve as propriedades carregadas. */
    public static Propriedades acessoIni(String arquivo, String sgbd) throws Exception {
        String[] p = parametros(sgbd);
        // Removes a file left by an earlier run before the properties object is built on that
        // path.
        new File(arquivo).delete();
        Propriedades prop = new Propriedades(arquivo);
        prop.setProperty("sgbd", sgbd);
        prop.setProperty("host", p[0]);
        prop.setProperty("porta", p[1]);
        prop.setProperty("bd", p[2]);
        prop.setProperty("senha", Util.criptografarHex(Util.criptografar32(p[3], 267074)));
        prop.salvar();
        // Reloading after saving returns the values as read back from disk.
        prop.carregar();
        return prop;
    }
}
