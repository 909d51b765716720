/*
 * Table model that keeps its own list of Row objects whose cell vectors are also the rows of
 * DefaultTableModel's data vector. super.getValueAt therefore returns Cell objects, and getValueAt
 * unwraps them to their data. Column count and headers come from this class's Column list, not
 * from the superclass identifiers. Every value written through setValueAt first runs through the
 * ExternalFilter chain. The renderer reads per-cell styling through getCellAt. getDataVector is
 * blocked so that rows change only through methods that update both lists together.
 */
package belvevik.modelo.tabela;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class EddyTableModel extends DefaultTableModel {

    /**
     * Each Row here shares its celulas vector with the entry at the same index in the superclass
     * data vector; each add and remove below changes both lists at the same index.
     */
    private Vector<Row> linhas = new Vector<Row>();

    /**
     * Hook for transforming values; filters run in list order, and each one receives the previous
     * filter's output.
     */
    public static abstract class ExternalFilter {

        public abstract Object filter(EddyTableModel eddyModel, Object val, int row, int col);
    }

    /**
     * Holds a value and optional styling; a null color or font makes the renderer use the table's
     * own, and a new Cell is not editable.
     */
    public static class Cell {

        private Object data;
        private Color background = null;
        private Color foreground = null;
        private Font font = null;
        private boolean editable = false;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public Color getBackground() {
            return background;
        }

        public void setBackground(Color color) {
            background = color;
        }

        public Font getFont() {
            return font;
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public Color getForeground() {
            return foreground;
        }

        public void setForeground(Color foreground) {
            this.foreground = foreground;
        }
    }

    /**
     * Row of lazily created cells: slots start as null and a Cell is created on first access
     * through initCell.
     */
    public static class Row {

        /**
         * Only read and written through its accessor in this class.
         */
        private boolean overrideDraw = false;// Falta implementar
        private Vector<Cell> celulas;

        /**
         * Fills only an empty slot, so existing data and styling survive; a col outside the vector
         * throws ArrayIndexOutOfBoundsException.
         */
        private void initCell(int col) {
            if (celulas.get(col) == null) {
                celulas.set(col, new Cell());
            }
        }

        public Row(int nCol) {
            // The capacity argument alone leaves the size at 0, so the loop adds nCol null slots
            // to let set(col, ...) work.
            celulas = new Vector<Cell>(nCol);
            for (int i = 0; i < nCol; i++) {
                celulas.add(null);
            }
        }

        public int getCellCount() {
            return celulas.size();
        }

        public void setCellData(int col, Object data) {
            initCell(col);
            celulas.get(col).setData(data);
        }

        public Cell getCell(int col) {
            initCell(col);
            return celulas.get(col);
        }

        /**
         * Vector.setSize pads with null slots when growing and drops trailing cells when
         * shrinking.
         */
        private void resize(int nCol) {
            celulas.setSize(nCol);
        }

        private void setCell(int col, Cell cell) {
            celulas.set(col, cell);
        }

        /**
         * Creates any missing cells, so the setting reaches every column; the other setRow methods
         * below work the same way.
         */
        public void setRowEditable(boolean editable) {
            for (int i = 0; i < celulas.size(); i++) {
                initCell(i);
                celulas.get(i).setEditable(editable);
            }
        }

        public void setRowForeground(Color color) {
            for (int i = 0; i < celulas.size(); i++) {
                initCell(i);
                celulas.get(i).setForeground(color);
            }
        }

        public void setRowBackground(Color color) {
            for (int i = 0; i < celulas.size(); i++) {
                initCell(i);
                celulas.get(i).setBackground(color);
            }
        }

        public void setRowFont(Font font) {
            for (int i = 0; i < celulas.size(); i++) {
                initCell(i);
                celulas.get(i).setFont(font);
            }
        }

        public boolean isOverrideDraw() {
            return overrideDraw;
        }

        public void setOverrideDraw(boolean overrideDraw) {
            this.overrideDraw = overrideDraw;
        }
    }

    public static class Column {

        private int alinhamento;
        private Object coluna;
        private int dataType;

        public int getAlign() {
            return alinhamento;
        }

        public void setAlign(int align) {
            alinhamento = align;
        }

        public Object getColumn() {
            return coluna;
        }

        public void setColumn(Object column) {
            coluna = column;
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }
    }
    /**
     * Column definitions; their count is the model's column count.
     */
    private Vector<Column> colunas = new Vector<Column>();
    /**
     * Filters applied by setValueAt and executeExternalFilters.
     */
    private Vector<ExternalFilter> externalFilters = new Vector<ExternalFilter>(0);

    /**
     * Each existing row grows by one null slot; with redesenhar false, no structure event fires
     * and the caller must fire it.
     */
    public void addColumn(Column col, boolean redesenhar) {
        colunas.add(col);
        int cc = colunas.size();
        for (Row l : linhas) {
            l.resize(cc);
        }

        if (redesenhar) {
            fireTableStructureChanged();
        }
    }

    public void addColumn(Column col) {
        addColumn(col, true);
    }

    public Column getColumn(int i) {
        return colunas.get(i);
    }

    /**
     * Fires no event and does not resize the row, so a row built with fewer cells than the columns
     * reads as null in the extra columns.
     */
    public void addRow(int index, Row row) {
        super.getDataVector().add(index, row.celulas);
        linhas.add(index, row);
    }

    public Row addRow(boolean redesenhar) {
        Row lin;
        lin = new Row(colunas.size());
        // The same vector object goes into the superclass data, so super.getValueAt sees this
        // row's cells.
        super.getDataVector().add(lin.celulas);
        linhas.add(lin);
        if (redesenhar) {
            // The new row is last; with 3 rows before the call, the event covers index 3 only.
            int idx = linhas.size() - 1;
            fireTableRowsInserted(idx, idx);
        }

        return lin;
    }

    public Row addRow() {
        return addRow(true);
    }

    /**
     * Inserts at pos without firing any event.
     */
    public Row addRow(int pos) {
        Row lin = new Row(colunas.size());
        super.getDataVector().add(pos, lin.celulas);
        linhas.add(pos, lin);
        return lin;
    }

    public Row getRow(int i) {
        return linhas.get(i);
    }

    public void removeRow(int i, boolean redesenhar) {
        linhas.remove(i);
        super.getDataVector().remove(i);
        if (redesenhar) {
            fireTableRowsDeleted(i, i);
        }
    }

    @Override
    public void removeRow(int i) {
        removeRow(i, true);
    }

    /**
     * indexOf compares with equals, which Row does not override, so the row is found by identity;
     * a row not in the model gives -1 and the data-vector removal then throws.
     */
    public void removeRow(Row row) {
        int idx = linhas.indexOf(row);
        super.getDataVector().remove(idx);
        linhas.remove(row);
        fireTableRowsDeleted(idx, idx);
    }

    /**
     * Shifts cells left, then truncates. Example: cells [a,b,c,d] with column 1 removed become
     * [a,c,d,d] after the loop, and resizing to 3 drops the trailing d. getCell creates a Cell for
     * any empty slot it reads, so shifted slots are never null.
     */
    public void removeColumn(int i, boolean redesenhar) {

        colunas.remove(i);

        // Desloca para a esquerda as celulas apos a coluna removida, em todas as linhas
        for (int m = 0; m < getRowCount(); m++) {
            Row l = linhas.get(m);
            for (int j = i; j < l.getCellCount() - 1; j++) {
                l.setCell(j, l.getCell(j + 1));
            }
            l.resize(colunas.size());
        }
        if (redesenhar) {
            fireTableStructureChanged();
        }
    }

    public void removeColumn(int i) {
        removeColumn(i, true);
    }

    public ExternalFilter getExternalFilter(int i) {
        return externalFilters.get(i);
    }

    public void addExternalFilter(int pos, ExternalFilter externalFilter) {
        externalFilters.add(pos, externalFilter);
    }

    public void addExternalFilter(ExternalFilter externalFilter) {
        addExternalFilter(externalFilters.size(), externalFilter);
    }

    public void removeExternarFilter(int i) {
        externalFilters.remove(i);
    }

    @Override
    public String getColumnName(int i) {
        // The first header is wrapped in HTML with a trailing line break, so Swing renders it as
        // HTML; a null header object throws NullPointerException.
        if (i == 0) {
            return "<html>" + colunas.get(i).getColumn().toString() + "<br></html>";
        } else {
            return colunas.get(i).getColumn().toString();
        }
    }

    @Override
    public int getColumnCount() {
        return colunas.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            // An index past the end of a shorter row throws ArrayIndexOutOfBoundsException inside
            // the superclass call, and that case yields null.
            Cell cell = (Cell) super.getValueAt(rowIndex, columnIndex);
            return cell == null ? null : cell.getData();
        } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * The change event fires whether redesenhar is true or false.
     */
    public void clearRows(boolean redesenhar) {
        super.getDataVector().clear();
        fireTableDataChanged();
        linhas.clear();
    }

    @Override
    public Vector getDataVector() {
        // Outside callers cannot get the vector, because its rows are the Cell vectors tied to
        // linhas; this class reaches it through super.getDataVector.
        throw new UnsupportedOperationException("O método não pode ser chamado através dessa classe.");
    }

    public void clearRows() {
        clearRows(true);
    }

    public int getExternalFilterCount() {
        return externalFilters.size();
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Each filter in insertion order replaces the value; with an EddySqlExternalFilter
        // installed, the stored data is the filter's result, not the edited value.
        for (ExternalFilter ef : externalFilters) {
            aValue = ef.filter(this, aValue, rowIndex, columnIndex);
        }

        // setCellData creates the Cell if it is missing, then only the one cell is reported as
        // updated.
        linhas.get(rowIndex).setCellData(columnIndex, aValue);
        fireTableCellUpdated(rowIndex, columnIndex);



    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Creates the cell if it is absent; a fresh Cell is not editable.
        return linhas.get(rowIndex).getCell(columnIndex).isEditable();
    }

    public Cell getCellAt(int row, int column) {
        Row l = linhas.get(row);
        // Never null for a valid index, since getCell creates missing cells; rendering alone
        // therefore fills rows with Cell objects.
        return l.getCell(column);
    }

    public int getRowIndex(Row row) {
        return linhas.indexOf(row);
    }

    /**
     * Runs the same chain as setValueAt but stores nothing and fires no event.
     */
    public Object executeExternalFilters(Object object, int rowIndex, int columnIndex) {

        Object aValue = object;
        for (ExternalFilter ef : externalFilters) {
            aValue = ef.filter(this, aValue, rowIndex, columnIndex);
        }


        return aValue;
    }

    public boolean isEmpty() {
        return super.getDataVector().isEmpty();
    }
}
