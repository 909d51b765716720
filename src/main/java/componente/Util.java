/*
 * Static helpers used across the program. One group turns values into SQL literals (quotarStr,
 * formatarValor, parseSqlDate) and into display text (exibirValor). Both share lerNumero and
 * lerData, so pt-BR text such as 1.234,56 or dd/MM/yyyy is accepted as well as ISO-style text.
 * montarInsert and montarUpdate expect values already formatted this way. Others strip or apply
 * masks, split and join strings, show JOptionPane messages, encode configuration values with
 * criptografar32 plus hex, read flags and write log rows through Acesso, reset Swing fields, and
 * read or write UTF-8 text files.
 */
package componente;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.sql.Connection;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Funções utilitárias: valores para SQL e para exibição, máscaras,
 * criptografia das configurações, mensagens e arquivos.
 */
public class Util {

    /**
     * Supplies the comma decimal point and dot grouping used by exibirValor.
     */
    private static final Locale BRASIL = new Locale("pt", "BR");

    /**
     * Only static members; no instances are created.
     */
    private Util() {
    }

    // ****** VALORES PARA SQL E PARA EXIBIÇÃO

    public static String quotarStr(String str) {
        // Null becomes the SQL keyword NULL. Otherwise single quotes inside are doubled and the
        // text is wrapped in quotes, e.g. it's becomes 'it''s'.
        if (str == null) {
            return "NULL";
        }
        return "'" + str.replace("'", "''") + "'";
    }

    /** Nome de papel ou usuário do banco entre aspas duplas, com as aspas do nome dobradas. */
    public static String quotarNome(String nome) {
        // A null name throws NullPointerException.
        return "\"" + nome.replace("\"", "\"\"") + "\"";
    }

    private static boolean isNumero(int tipo) {
        // JDBC numeric types, which formatarValor writes unquoted.
        switch (tipo) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return true;
            default:
                return false;
        }
    }

    private static boolean isData(int tipo) {
        return tipo == Types.DATE || tipo == Types.TIME || tipo == Types.TIMESTAMP;
    }

    /** Lê um número de um Number ou de um texto em pt-BR (1.234,56) ou com ponto decimal. */
    private static BigDecimal lerNumero(Object valor) {
        // A BigDecimal is used as is, and other Numbers go through their decimal text, so the
        // double 0.1 becomes 0.1 rather than its binary expansion.
        if (valor instanceof BigDecimal) {
            return (BigDecimal) valor;
        }
        if (valor instanceof Number) {
            return new BigDecimal(valor.toString());
        }
        String s = valor.toString().trim();
        // Only text containing a comma is read as pt-BR: the dots are grouping and are removed,
        // and the comma becomes the decimal point, so 1.234,56 gives 1234.56. Text without a
        // comma, such as 1.5, is parsed directly. Anything unparsable throws
        // NumberFormatException.
        if (s.indexOf(',') >= 0) {
            s = desmascarar(".", s).replace(',', '.');
        }
        return new BigDecimal(s);
    }

    /** Lê uma data de um java.util.Date ou de um texto dd/MM/yyyy[ HH:mm[:ss]] ou yyyy-MM-dd[ HH:mm:ss]. */
    private static Date lerData(Object valor) {
        if (valor instanceof Date) {
            return (Date) valor;
        }
        String s = valor.toString().trim();
        // Tried in this order with strict parsing: pt-BR forms, then ISO-like forms, then time
        // only.
        String[] formatos = {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss", "HH:mm"};
        for (String f : formatos) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f);
                sdf.setLenient(false);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = sdf.parse(s, pos);
                // A format is accepted only if it consumed the whole text or stopped at a dot, so
                // timestamps with fractional seconds after a dot are accepted.
                if (d != null && (pos.getIndex() == s.length() || s.charAt(pos.getIndex()) == '.')) {
                    return d;
                }
            } catch (IllegalArgumentException e) {
            }
        }
        // No format matched. exibirValor catches this, while formatarValor lets it propagate.
        throw new IllegalArgumentException("Data inválida: " + s);
    }

    public static String formatarValor(int tipo, Object valor) {
        // Null or blank input becomes NULL for every type.
        if (valor == null || valor.toString().trim().length() == 0) {
            return "NULL";
        }
        if (isNumero(tipo)) {
            // Plain text without an exponent, e.g. the text 1.234,50 gives 1234.50.
            return lerNumero(valor).toPlainString();
        }
        if (tipo == Types.DATE) {
            // DATE gives a quoted yyyy-MM-dd literal, TIME a quoted HH:mm:ss, and TIMESTAMP a
            // quoted yyyy-MM-dd HH:mm:ss.
            return parseSqlDate(lerData(valor));
        }
        if (tipo == Types.TIME) {
            return quotarStr(new SimpleDateFormat("HH:mm:ss").format(lerData(valor)));
        }
        if (tipo == Types.TIMESTAMP) {
            return parseSqlTimestamp(lerData(valor));
        }
        if (tipo == Types.BOOLEAN || tipo == Types.BIT) {
            return valor.toString();
        }
        return quotarStr(valor.toString());
    }

    public static String exibirValor(int tipo, Object valor) {
        if (valor == null) {
            return "";
        }
        // Date text that does not parse is shown as it is instead of failing, and TIMESTAMP shows
        // only the date part.
        if (isData(tipo)) {
            Date d;
            try {
                d = lerData(valor);
            } catch (IllegalArgumentException e) {
                return valor.toString();
            }
            if (tipo == Types.TIME) {
                return new SimpleDateFormat("HH:mm:ss").format(d);
            }
            return new SimpleDateFormat("dd/MM/yyyy").format(d);
        }
        switch (tipo) {
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                // For decimal types, text is assumed to be already formatted. Numbers get pt-BR
                // grouping with 2 to 10 decimals, e.g. 1234.5 shows as 1.234,50. Integer types
                // fall through to plain toString.
                if (valor instanceof String) {
                    return (String) valor;
                }
                return new DecimalFormat("#,##0.00########", new DecimalFormatSymbols(BRASIL)).format(lerNumero(valor));
            default:
                return valor.toString();
        }
    }

    public static String extrairStr(Object valor) {
        return valor == null ? "" : valor.toString();
    }

    public static int extrairInteiro(Object valor) {
        // Null or blank gives 0. Numbers and numeric text are truncated toward zero by intValue,
        // e.g. the text 2,9 gives 2.
        if (valor == null || valor.toString().trim().length() == 0) {
            return 0;
        }
        if (valor instanceof Number) {
            return ((Number) valor).intValue();
        }
        return lerNumero(valor).intValue();
    }

    public static Date extrairTimestamp(Object valor) {
        // Null stays null. Text that matches none of the lerData formats throws
        // IllegalArgumentException.
        return valor == null ? null : lerData(valor);
    }

    public static String parseSqlDate(Date data) {
        return data == null ? "NULL" : quotarStr(new SimpleDateFormat("yyyy-MM-dd").format(data));
    }

    public static String parseSqlTimestamp(Date data) {
        return data == null ? "NULL" : quotarStr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data));
    }

    public static String parseDoubleToXML(double valor) {
        // Infinity and NaN keep Java's text. Other values use the shortest decimal text, with no
        // trailing zeros and no exponent, e.g. 1.0E10 gives 10000000000.
        if (Double.isInfinite(valor) || Double.isNaN(valor)) {
            return String.valueOf(valor);
        }
        return BigDecimal.valueOf(valor).stripTrailingZeros().toPlainString();
    }

    public static double truncarValor(double valor, int casas) {
        // Cuts extra digits without rounding, toward zero: 2.789 with 2 places gives 2.78, and
        // -2.789 gives -2.78.
        return BigDecimal.valueOf(valor).setScale(casas, RoundingMode.DOWN).doubleValue();
    }

    // ****** TEXTO

    public static String desmascarar(String caracteres, String texto) {
        // Removes every character listed in caracteres, so removing slash and space from an empty
        // date mask leaves an empty string. Null text stays null.
        if (texto == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(texto.length());
        for (char c : texto.toCharArray()) {
            if (caracteres.indexOf(c) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String mascarar(String mascara, String texto) {
        StringBuilder sb = new StringBuilder();
        int j = 0;
        // Each # takes the next text char, and other mask chars are copied as they are. Output
        // stops when the text runs out, so mask ##/## with 123 gives 12/3.
        for (int i = 0; i < mascara.length() && j < texto.length(); i++) {
            char c = mascara.charAt(i);
            sb.append(c == '#' ? texto.charAt(j++) : c);
        }
        return sb.toString();
    }

    public static Stack desmembrarStr(String separador, String texto) {
        Stack pilha = new Stack();
        int ini = 0;
        int pos;
        // Splits on the literal separator and keeps empty pieces. Pieces are pushed left to right,
        // so the last piece is on top: a;;b with ; gives a, an empty piece, then b. Text without
        // the separator gives one element.
        while ((pos = texto.indexOf(separador, ini)) >= 0) {
            pilha.push(texto.substring(ini, pos));
            ini = pos + separador.length();
        }
        pilha.push(texto.substring(ini));
        return pilha;
    }

    private static String juntar(List itens, String separador) {
        StringBuilder sb = new StringBuilder();
        for (Object o : itens) {
            if (sb.length() > 0) {
                sb.append(separador);
            }
            sb.append(o);
        }
        return sb.toString();
    }

    public static String colocarAnd(List itens) {
        return juntar(itens, " AND ");
    }

    public static String colocarVirgula(List itens) {
        return juntar(itens, ", ");
    }

    /**
     * Each pair is a column name followed by an already formatted SQL value, for example one from
     * formatarValor; nothing is quoted here.
     */
    public static String montarInsert(List<String[]> camposValores, String tabela) {
        StringBuilder campos = new StringBuilder();
        StringBuilder valores = new StringBuilder();
        for (String[] cv : camposValores) {
            if (campos.length() > 0) {
                campos.append(", ");
                valores.append(", ");
            }
            campos.append(cv[0]);
            valores.append(cv[1]);
        }
        return "INSERT INTO " + tabela + " (" + campos + ") VALUES (" + valores + ")";
    }

    public static String montarUpdate(List<String[]> camposValores, String tabela, String condicao) {
        StringBuilder sb = new StringBuilder();
        for (String[] cv : camposValores) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(cv[0]).append(" = ").append(cv[1]);
        }
        String sql = "UPDATE " + tabela + " SET " + sb;
        // A null or blank condition leaves the UPDATE without a WHERE, so it applies to every row.
        if (condicao != null && condicao.trim().length() > 0) {
            sql += " WHERE " + condicao;
        }
        return sql;
    }

    // ****** MENSAGENS

    public static void mensagemErro(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Erro", JOptionPane.ERROR_MESSAGE);
    }

    public static void mensagemAlerta(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Atenção", JOptionPane.WARNING_MESSAGE);
    }

    public static void mensagemInformacao(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Informação", JOptionPane.INFORMATION_MESSAGE);
    }

    public static boolean confirmado(String msg) {
        // Only the Yes button returns true; No or closing the dialog gives false.
        return JOptionPane.showConfirmDialog(null, msg, "Confirmação", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    public static void erro(String msg, Throwable e) {
        // The trace goes both to standard error and into the dialog. With a null throwable the
        // detail is empty, so only the message is shown.
        if (e != null) {
            e.printStackTrace();
        }
        StringWriter sw = new StringWriter();
        if (e != null) {
            e.printStackTrace(new PrintWriter(sw));
        }
        erro(msg, sw.toString());
    }

    public static void erro(String msg, String detalhe) {
        // Without detail, a plain error box is shown. Otherwise the detail sits below the message
        // in a read-only scrolling text area.
        if (detalhe == null || detalhe.length() == 0) {
            mensagemErro(msg);
            return;
        }
        JTextArea txt = new JTextArea(detalhe, 10, 50);
        txt.setEditable(false);
        JOptionPane.showMessageDialog(null, new Object[]{msg, new JScrollPane(txt)}, "Erro", JOptionPane.ERROR_MESSAGE);
    }

    // ****** CRIPTOGRAFIA DAS CONFIGURAÇÕES

    /** Transformação com chave que desfaz a si mesma: criptografar32(criptografar32(s, k), k) = s. */
    public static String criptografar32(String texto, int chave) {
        // A running int state is advanced for each char, and bits 16 to 23 of it are XORed into
        // that char. Only the low eight bits of a char can change, and the output has the same
        // length as the input.
        StringBuilder sb = new StringBuilder(texto.length());
        int k = chave;
        for (int i = 0; i < texto.length(); i++) {
            k = k * 1103515245 + 12345;
            sb.append((char) (texto.charAt(i) ^ ((k >>> 16) & 0xFF)));
        }
        return sb.toString();
    }

    public static String criptografarHex(String texto) {
        StringBuilder sb = new StringBuilder(texto.length() * 2);
        for (char c : texto.toCharArray()) {
            // Chars up to 0xFF each become two uppercase hex digits, e.g. A (65) gives 41;
            // decriptografarHex reverses this.
            sb.append(String.format("%02X", (int) c));
        }
        return sb.toString();
    }

    public static String decriptografarHex(String hex) {
        // Null, an odd length or any non-hex digit throws NumberFormatException, which
        // DlgConfigurarSistema uses to tell plain stored values from encoded ones. An empty string
        // decodes to an empty string.
        if (hex == null || hex.length() % 2 != 0) {
            throw new NumberFormatException("Hexadecimal inválido: " + hex);
        }
        StringBuilder sb = new StringBuilder(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            int alto = Character.digit(hex.charAt(i), 16);
            int baixo = Character.digit(hex.charAt(i + 1), 16);
            if (alto < 0 || baixo < 0) {
                throw new NumberFormatException("Hexadecimal inválido: " + hex);
            }
            sb.append((char) (alto << 4 | baixo));
        }
        return sb.toString();
    }

    /** As senhas em USUARIO_SISTEMA são guardadas em MD5 quando VERSAO_BD.FLAG = 'S'. */
    public static boolean utilizarCriptografia(Acesso acesso) {
        // Without the FLAG column, the result is false and no query runs.
        if (!acesso.campoExiste("VERSAO_BD", "FLAG")) {
            return false;
        }
        // Uses its own connection, closed in finally with close errors ignored. The result is true
        // when at least one VERSAO_BD row has FLAG S.
        Connection c = acesso.novaTransacao();
        try {
            return extrairInteiro(acesso.getPrimeiroValorStr(c,
                    "SELECT COUNT(*) AS QTDE FROM VERSAO_BD WHERE FLAG = 'S'")) > 0;
        } finally {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    /** Registra o evento do usuário, com o horário do servidor, em USUARIO_ROTINA. */
    public static void inserirLogUsuario(Acesso acesso, String evento, String login, String idSistema) {
        // The INSERT takes its row from USUARIO by login, so an unknown login inserts nothing. The
        // timestamp comes from the database.
        acesso.executarSQLbd("INSERT INTO USUARIO_ROTINA (HORARIO, ALVO, ESPECIE, OPERACAO, ID_USUARIO, ID_SISTEMA) "
                + "SELECT CURRENT_TIMESTAMP, " + quotarStr(evento) + ", 1, 0, ID_USUARIO, " + quotarStr(idSistema)
                + " FROM USUARIO WHERE LOGIN = " + quotarStr(login));
    }

    // ****** COMPONENTES

    public static void limparCampos(Container container) {
        // Recursive: text components are emptied, combos lose their selection, and other
        // containers are searched. Text components and combos are matched first, so their own
        // children are not visited.
        for (Component c : container.getComponents()) {
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).setText("");
            } else if (c instanceof JComboBox) {
                ((JComboBox) c).setSelectedIndex(-1);
            } else if (c instanceof Container) {
                limparCampos((Container) c);
            }
        }
    }

    public static void selecionarItemCombo(Object id, JComboBox combo) {
        // Compares the id's text with the id of each CampoValor item and skips items of other
        // types. A null id matches only an item whose id is null, and with no match the selection
        // is cleared.
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            if (item instanceof CampoValor) {
                String idItem = ((CampoValor) item).getId();
                if (id == null ? idItem == null : id.toString().equals(idItem)) {
                    combo.setSelectedIndex(i);
                    return;
                }
            }
        }
        combo.setSelectedIndex(-1);
    }

    public static void abrirURL(String url) {
        try {
            // Any failure ends in an error message rather than an exception, including a platform
            // without Desktop browsing.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            mensagemErro("Não foi possível abrir o endereço: " + url);
        }
    }

    // ****** ARQUIVOS

    public static void criarArquivoBranco(String caminho) throws IOException {
        File f = new File(caminho);
        // Creates missing parent directories. createNewFile leaves an existing file as it is.
        if (f.getAbsoluteFile().getParentFile() != null) {
            f.getAbsoluteFile().getParentFile().mkdirs();
        }
        f.createNewFile();
    }

    public static void criarArquivoTexto(String caminho, String texto) throws IOException {
        criarArquivoBranco(caminho);
        // FileOutputStream replaces the file's contents with the text, written in UTF-8.
        Writer w = new OutputStreamWriter(new FileOutputStream(caminho), "UTF-8");
        try {
            w.write(texto);
        } finally {
            w.close();
        }
    }

    public static void lerTxt(String caminho, List<String> linhas) throws IOException {
        // Reads the file as UTF-8 and appends each line, without its line terminator, to the
        // caller's list. The reader is closed in finally.
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(caminho), "UTF-8"));
        try {
            String linha;
            while ((linha = r.readLine()) != null) {
                linhas.add(linha);
            }
        } finally {
            r.close();
        }
    }
}
