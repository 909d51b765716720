/*
 * Renders cells of an EddyTableModel using each Cell's own background, foreground and font, and
 * falls back to the table's values when the cell sets none. Horizontal alignment comes from the
 * model's Column for that index. Tables with any other model get plain DefaultTableCellRenderer
 * behavior.
 */
package belvevik.modelo.tabela;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class EddyTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        TableModel modelo = table.getModel();

        if (modelo instanceof EddyTableModel) {

            Color color;

            // The superclass call must come first: it sets the text and the selection colors that
            // the selected branch below reads back through getBackground.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            EddyTableModel eddyModelo = (EddyTableModel) modelo;

            setHorizontalAlignment(eddyModelo.getColumn(column).getAlign());

            color = eddyModelo.getCellAt(row, column) == null ? null : eddyModelo.getCellAt(row, column).getBackground();

            if (!isSelected && !hasFocus) {// Neste caso nao esta selecionado nem focado
                color = eddyModelo.getCellAt(row, column) == null ? null : eddyModelo.getCellAt(row, column).getBackground();

                if (color != null) {
                    setBackground(color);
                } else {
                    setBackground(table.getBackground());
                }
            } else {// Selecionado ou focado
                // When the cell is only focused and not selected, the background left by the
                // superclass call stays.
                Color c;
                if (isSelected) {
                    // With more than one row selected, the first selected row is lightened by 10
                    // per channel, capped at 255, with alpha 170; e.g. a selection color of
                    // (50,100,250) becomes (60,110,255,170).
                    if (table.getSelectedRowCount() > 1 && row == table.getSelectedRows()[0]) {
                        c = getBackground();
                        c = new Color(Math.min(255, c.getRed() + 10), Math.min(255, c.getGreen() + 10), Math.min(255, c.getBlue() + 10), 170);
                    } else {
                        c = getBackground();
                    }
                    // A cell with its own background gets the selection color at alpha 170 instead
                    // of its own color.
                    if (color != null) {
                        setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), 170));
                    } else {
                        setBackground(c);
                    }
                }

            }

            // Foreground and font are set whether or not the cell is selected, so a cell's own
            // foreground replaces the selection foreground chosen by the superclass.
            color = eddyModelo.getCellAt(row, column) == null ? null : eddyModelo.getCellAt(row, column).getForeground();

            if (color != null) {
                setForeground(color);
            } else {
                setForeground(table.getForeground());
            }

            Font font = eddyModelo.getCellAt(row, column) == null ? null : eddyModelo.getCellAt(row, column).getFont();
            if (font != null) {
                setFont(font);
            } else {
                setFont(table.getFont());
            }


        } else {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        return this;
    }
}
