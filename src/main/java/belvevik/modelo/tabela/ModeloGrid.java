/*
 * Deprecated read-only table model over a Vector whose elements are Object arrays, one per row,
 * indexed by column. Headers are the given names followed by the optional extra names.
 */
package belvevik.modelo.tabela;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

@Deprecated
public class ModeloGrid extends AbstractTableModel {

    private String[] colunas;
    private Vector dados;

    public ModeloGrid(String[] colNome, String[] colExtraNome, Vector dados) {

        // A null extra-name array adds no columns; e.g. 3 names and 2 extras give 5 headers, with
        // the extras at indices 3 and 4.
        int n = colExtraNome == null ? 0 : colExtraNome.length;
        int nCol = colNome.length + n;
        colunas = new String[nCol];

        for (int i = 0; i < nCol; i++) {
            if (i < colNome.length) {
                colunas[i] = colNome[i];
            } else {
                colunas[i] = colExtraNome[i - colNome.length];
            }
        }
        this.dados = dados;
    }

    @Override
    public int getColumnCount() {
        return colunas.length;
    }

    @Override
    public int getRowCount() {
        // A null data vector reads as zero rows.
        return dados == null ? 0 : dados.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        return ((Object[]) dados.elementAt(row))[col];
    }

    @Override
    public String getColumnName(int col) {
        // A null header shows as an empty string.
        return colunas[col] == null ? "" : colunas[col];
    }

    public Vector getDados() {
        return dados;
    }

    /**
     * Replaces the rows and notifies listeners that all data changed.
     */
    public void setDatos(Vector dados) {
        this.dados = dados;
        fireTableDataChanged();
    }
}
