/*
 * Deprecated renderer that gives every cell the same horizontal alignment and then, if a modifier
 * is set, lets it adjust the configured component.
 */
package belvevik.modelo.tabela;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@Deprecated
public class ModeloRenderizar extends DefaultTableCellRenderer {

    private ModificadorModeloRenderizar mod = null;
    private int alinhamento;

    public ModeloRenderizar(int alinhamento) {
        this.alinhamento = alinhamento;
    }

    public void setModificador(ModificadorModeloRenderizar mod) {
        this.mod = mod;
    }

    public ModificadorModeloRenderizar getModificador() {
        return mod;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setHorizontalAlignment(alinhamento);

        // The modifier runs after the superclass call and the alignment, so its changes take
        // effect last; it receives this renderer and the alignment.
        if (mod != null) {
            mod.getTableCellRendererComponent(this, table, value, isSelected, hasFocus, row, column, alinhamento);
        }

        return this;
    }
}
