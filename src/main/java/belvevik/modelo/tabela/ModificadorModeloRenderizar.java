/*
 * Deprecated hook that ModeloRenderizar calls after configuring its renderer, passing that
 * renderer, the cell arguments and the alignment.
 */
package belvevik.modelo.tabela;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@Deprecated
public abstract class ModificadorModeloRenderizar {

    public abstract void getTableCellRendererComponent(DefaultTableCellRenderer dtlr, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column, int alinhamento);
}
