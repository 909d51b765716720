/*
 * Builds one fixed-width text row from a list of column definitions. Columns are registered with
 * addColuna, whose running width total may not pass 80, and can be realigned by index with
 * setAlinhamentoColuna. criarLinha then cuts or space-pads each cell to its column width and joins
 * the cells in the order the columns were added, so every column must be added before any row is
 * built.
 */
package belvevik.matricial;

import java.util.LinkedList;
import java.util.List;

public class Colunas {

    public enum Alinhamento {

        ESQUERDO, CENTRO, DIREITO;
    };

    /**
     * Width and alignment of one column, kept in the order the columns were added.
     */
    private class Coluna {

        int tamanho;
        Alinhamento alinhamento;
    }
    /**
     * Sum of all registered widths, checked on each addColuna.
     */
    private int tamanho;
    private List< Coluna> colunas = new LinkedList< Coluna>();

    public Colunas() {
        tamanho = 0;
    }

    public int getNumeroColunas() {
        return colunas.size();
    }

    public void setAlinhamentoColuna(int idx, Alinhamento alinhamento) {
        Coluna c = colunas.get(idx);
        c.alinhamento = alinhamento;
    }

    public void addColuna(int tamanho, Alinhamento alinhamento) {
        // Example: with columns of 30 and 40 already added, a width of 10 fits exactly at 80, but
        // 11 throws and nothing is recorded.
        if (tamanho + this.tamanho > 80) {
            throw new IllegalArgumentException("O total de colunas não pode exceder o tamanho de 80.");
        }
        Coluna c = new Coluna();
        c.tamanho = tamanho;
        c.alinhamento = alinhamento;
        colunas.add(c);
        this.tamanho += tamanho;
    }

    public String criarLinha(String[] linha) {
        if (linha.length != colunas.size()) {
            throw new IllegalArgumentException("O número de elementos não confere com o número de colunas.");
        }
        StringBuffer sb = new StringBuffer(80);
        int i = 0;
        for (Coluna c : colunas) {
            // A null cell prints as blanks; text longer than the width is cut, so "abcdef" in
            // width 4 becomes "abcd".
            String s = linha[i] == null ? "" : linha[i];
            if (s.length() > c.tamanho) {
                s = s.substring(0, c.tamanho);
            }
            switch (c.alinhamento) {
                case ESQUERDO:
                    int diferenca = c.tamanho - s.length();
                    StringBuffer espaco = new StringBuffer(diferenca);
                    for (int j = 0; j < diferenca; j++) {
                        espaco.append(' ');
                    }
                    sb.append(s + new String(espaco));
                    break;
                case DIREITO:
                    diferenca = c.tamanho - s.length();
                    espaco = new StringBuffer(diferenca);
                    for (int j = 0; j < diferenca; j++) {
                        espaco.append(' ');
                    }
                    sb.append(new String(espaco) + s);
                    break;
                // Padding is split evenly with any odd remainder placed on the left, so "abc" in
                // width 6 becomes two spaces, "abc", then one space.
                case CENTRO:
                    diferenca = c.tamanho - s.length();
                    espaco = new StringBuffer(diferenca);
                    for (int j = 0; j < diferenca / 2; j++) {
                        espaco.append(' ');
                    }
                    if (diferenca % 2 != 0) {
                        sb.append(' ');
                    }
                    sb.append(new String(espaco) + s + new String(espaco));
                    break;
            }
            i++;
        }
        return new String(sb);
    }
}
