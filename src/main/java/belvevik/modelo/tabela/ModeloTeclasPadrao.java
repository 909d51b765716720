/*
 * Adds Delete and Down-arrow handling to a JTable whose model is a DefaultTableModel. Delete
 * removes the selected row, and Down on the last row appends an empty row and selects it, each
 * only when the subclass's podeRemoverLinha or podeInserirNovaLinha allows it. The underscore
 * wrappers stop any cell edit before asking, so the subclass sees the committed values.
 * aposRemoverLinha and aposInserirNovaLinha run after each change, and invocarInserir and
 * invocarRemover follow the same paths without a key.
 */
package belvevik.modelo.tabela;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public abstract class ModeloTeclasPadrao {

    private JTable table;
    private DefaultTableModel mdl;

    public ModeloTeclasPadrao(JTable t) {
        table = t;
        // The cast throws ClassCastException for any other model type; the model is fixed here, so
        // a later setModel on the table is not seen.
        mdl = (DefaultTableModel) t.getModel();
        t.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                int row = table.getSelectedRow();
                // With no row selected, these keys do nothing.
                if (row == -1) {
                    return;
                }
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DELETE:
                        // The row's data vector goes to the subclass for validation, then is kept
                        // so the hook receives the removed data and its former index.
                        if (podeRemoverLinha_(mdl.getDataVector().get(row))) {

                            // Salva a linha e remove a linha  
                            Vector oldRow = mdl.getDataVector().get(row);
                            mdl.removeRow(row);

                            // Dispara o evento 
                            aposRemoverLinha(oldRow, row);

                        }
                        break;
                    case KeyEvent.VK_DOWN: //pressionou para baixo?
                        // Applies only on the last row, e.g. row 3 in a 4-row table; the last
                        // row's data goes to the subclass for validation.
                        if (row == table.getRowCount() - 1 && podeInserirNovaLinha_(mdl.getDataVector().get(row))) {
                            // Add row vazia
                            Vector novaLinha = new Vector();
                            // DefaultTableModel pads the empty vector to the column count.
                            mdl.addRow(novaLinha);

                            // Muda foco para a nova ultima linha
                            row++;
                            table.getSelectionModel().setSelectionInterval(row,
                                    row);

                            //Dispara evento apos inserir
                            aposInserirNovaLinha(novaLinha, row);
                        }
                        break;
                }
            }
        });
    }

    public boolean podeInserirNovaLinha_(Vector ultimaLinha) {
        // Forca parar a edicao
        table.editingStopped(null);
        return podeInserirNovaLinha(ultimaLinha);
    }

    public boolean podeRemoverLinha_(Vector selecao) {
        // Forca parar a edicao
        table.editingStopped(null);
        return podeRemoverLinha(selecao);
    }

    public abstract boolean podeInserirNovaLinha(Vector ultimaLinha);

    public abstract boolean podeRemoverLinha(Vector selecao);

    /**
     * Empty by default; both apos hooks run only after the model has changed.
     */
    public void aposInserirNovaLinha(Vector novaLinha, int rowIndex) {
    }

    public void aposRemoverLinha(Vector linhaAnterior, int rowIndex) {
    }

    public void invocarInserir() {
        int row = table.getRowCount() - 1;
        // An empty table gives row -1 and inserts without asking the subclass; row then becomes
        // the new last index, e.g. 0 for an empty table.
        if (row == -1 || podeInserirNovaLinha_(mdl.getDataVector().get(row))) {
            Vector novaLinha = new Vector();
            mdl.addRow(novaLinha);
            // Muda foco para a nova ultima linha
            row++;
            table.getSelectionModel().setSelectionInterval(row, row);

            //Dispara evento apos inserir
            aposInserirNovaLinha(novaLinha, row);
        }
    }

    public void invocarRemover() {
        int row = table.getSelectedRow();
        // Needs a selected row, then follows the same sequence as the Delete key.
        if (row != -1 && podeRemoverLinha_(mdl.getDataVector().get(row))) {
            Vector oldRow = mdl.getDataVector().get(row);
            mdl.removeRow(row);
            aposRemoverLinha(oldRow, row);
        }
    }
}
