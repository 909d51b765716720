/*
 * Tests the grid classes of the tabela package: EddyTableModel with its column metadata, external
 * filter and cell renderer; the keyboard handlers ModeloTeclasPadrao and ModeloTeclas; and the
 * older ModeloGrid with ModeloRenderizar. Key presses are simulated by calling each registered
 * KeyListener directly, so no visible window or keyboard focus is needed. Each test builds its own
 * model and table, and the tests share no state.
 */
package belvevik.modelo.tabela;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.sql.Types;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TabelaTest {

    /**
     * Sends a key with no character, for keys such as the arrows, Delete, Escape and F2.
     */
    static void pressionar(JTable t, int tecla) {
        pressionar(t, tecla, KeyEvent.CHAR_UNDEFINED);
    }

    /**
     * Builds a KEY_PRESSED event with time 0 and no modifiers, and hands it to each listener on
     * the table in registration order, bypassing the AWT event queue.
     */
    static void pressionar(JTable t, int tecla, char letra) {
        KeyEvent e = new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, tecla, letra);
        for (java.awt.event.KeyListener l : t.getKeyListeners()) {
            l.keyPressed(e);
        }
    }

    @Test
    public void modeloDaGradeComFiltroERenderizador() {
        EddyTableModel m = new EddyTableModel();
        EddyTableModel.Column data = new EddyTableModel.Column();
        data.setColumn("Data");
        data.setDataType(Types.DATE);
        EddyTableModel.Column valor = new EddyTableModel.Column();
        valor.setColumn("Valor");
        valor.setDataType(Types.NUMERIC);
        valor.setAlign(SwingConstants.RIGHT);
        m.addColumn(data);
        m.addColumn(valor);
        // The filter is expected to turn raw values into display text. A DATE becomes
        // day/month/year, and a NUMERIC gets dot thousands grouping and a comma with two decimals,
        // so 1234.5 shows as 1.234,50. The trailing arguments pass the row and column, 0,0 and
        // 0,1.
        m.addExternalFilter(new EddySqlExternalFilter());
        EddyTableModel.Row r = m.addRow();
        r.setCellData(0, m.executeExternalFilters(java.sql.Date.valueOf("2024-03-05"), 0, 0));
        r.setCellData(1, m.executeExternalFilters(new java.math.BigDecimal("1234.5"), 0, 1));
        // The column name only has to contain the label, so the model may decorate it.
        assertTrue(m.getColumnName(0).contains("Data"));
        assertEquals("05/03/2024", m.getValueAt(0, 0));
        assertEquals("1.234,50", m.getValueAt(0, 1));
        assertFalse(m.isEmpty());

        JTable t = new JTable(m);
        // The RIGHT alignment set on the Valor column must reach the label the renderer returns.
        JLabel c = (JLabel) new EddyTableCellRenderer().getTableCellRendererComponent(t, m.getValueAt(0, 1), false, false, 0, 1);
        assertEquals("1.234,50", c.getText());
        assertEquals(SwingConstants.RIGHT, c.getHorizontalAlignment());
        m.removeRow(0);
        assertTrue(m.isEmpty());

        // com linhas: a coluna nova ganha células e a removida sai delas; a tabela é avisada
        m.addRow();
        m.addRow();
        EddyTableModel.Column obs = new EddyTableModel.Column();
        obs.setColumn("Obs");
        m.addColumn(obs);
        // Row 1 gets a value in the new third column, index 2, showing that adding a column also
        // added cells to the existing rows.
        m.setValueAt("nova", 1, 2);
        final StringBuilder eventos = new StringBuilder();
        // Events whose first row is HEADER_ROW mean a structure change; all others are logged as
        // cell updates.
        m.addTableModelListener(e -> eventos.append(e.getFirstRow() == TableModelEvent.HEADER_ROW ? "estrutura " : "celula "));
        m.setValueAt("outra", 1, 2);
        // Removing column 0 shifts Obs to index 1 and trims each row to two cells. The listener
        // sees one cell event, then one structure event.
        m.removeColumn(0);
        assertEquals(2, m.getRow(1).getCellCount());
        assertEquals("outra", m.getValueAt(1, 1));
        assertEquals("celula estrutura ", eventos.toString());
        // várias linhas selecionadas com a cor de seleção clara
        t.setSelectionBackground(Color.WHITE);
        t.setRowSelectionInterval(0, 1);
        // Only checks that rendering a selected cell with a white selection background across two
        // selected rows completes without an exception; nothing is asserted.
        new EddyTableCellRenderer().getTableCellRendererComponent(t, "x", true, false, 0, 0);
    }

    @Test
    public void tecladoNaTabelaInsereERemoveLinhas() {
        // Two rows in one column. The anonymous handler allows a new row only when the last row's
        // first cell is non-null, and always allows removal.
        DefaultTableModel mdl = new DefaultTableModel(new Object[][]{{"a"}, {"b"}}, new Object[]{"Coluna"});
        final JTable t = new JTable(mdl);
        final StringBuilder eventos = new StringBuilder();
        ModeloTeclasPadrao teclas = new ModeloTeclasPadrao(t) {
            public boolean podeInserirNovaLinha(Vector ultimaLinha) { return ultimaLinha.get(0) != null; }
            public boolean podeRemoverLinha(Vector selecao) { return true; }
            public void aposInserirNovaLinha(Vector novaLinha, int rowIndex) { eventos.append("+" + rowIndex); }
            public void aposRemoverLinha(Vector linhaAnterior, int rowIndex) { eventos.append("-" + linhaAnterior.get(0)); }
        };
        t.setRowSelectionInterval(1, 1);
        // Down on the last row (index 1) appends row 2, moves the selection to it and logs +2.
        pressionar(t, KeyEvent.VK_DOWN);
        assertEquals(3, t.getRowCount());
        assertEquals(2, t.getSelectedRow());
        t.setRowSelectionInterval(0, 0);
        // Delete on row 0 removes 'a', leaving 'b' first. The appended empty row stays, so the
        // count goes from 3 to 2.
        pressionar(t, KeyEvent.VK_DELETE);
        assertEquals(2, t.getRowCount());
        assertEquals("b", t.getValueAt(0, 0));
        assertEquals("+2-a", eventos.toString());
        t.setRowSelectionInterval(0, 0);
        // invocarRemover removes the selected row without any key event and fires the same
        // after-remove hook, logging -b.
        teclas.invocarRemover();
        assertEquals("+2-a-b", eventos.toString());
    }

    @Test
    public void modeloDeTeclasComEstados() {
        JTable t = new JTable(new DefaultTableModel(new Object[][]{{"a"}}, new Object[]{"Coluna"}));
        final StringBuilder chamados = new StringBuilder();
        // Each hook logs its name and returns the status the handler should move to.
        ModeloTeclas teclas = new ModeloTeclas() {
            public StatusTabela inserir() { chamados.append("inserir "); return StatusTabela.INSERCAO; }
            public StatusTabela salvar() { chamados.append("salvar "); return StatusTabela.NAVEGACAO; }
            public StatusTabela cancelar() { chamados.append("cancelar "); return StatusTabela.NAVEGACAO; }
            public StatusTabela remover() { chamados.append("remover "); return StatusTabela.NAVEGACAO; }
            public StatusTabela alterar() { chamados.append("alterar "); return StatusTabela.ALTERACAO; }
        };
        teclas.instalar(t);
        t.setRowSelectionInterval(0, 0);
        // Down on the last row calls inserir, and the handler keeps the returned INSERCAO status.
        pressionar(t, KeyEvent.VK_DOWN);
        assertEquals(StatusTabela.INSERCAO, teclas.getStatusTabela());
        // Escape maps to cancelar, Delete to remover and F2 to alterar; the expected log below
        // lists every call in the order pressed.
        pressionar(t, KeyEvent.VK_ESCAPE);
        pressionar(t, KeyEvent.VK_DELETE);
        pressionar(t, KeyEvent.VK_F2);
        pressionar(t, KeyEvent.VK_ESCAPE);
        pressionar(t, KeyEvent.VK_F, 'f'); // letra minúscula também começa a edição
        assertEquals("inserir cancelar remover alterar cancelar alterar ", chamados.toString());
    }

    @Test
    public void gradeAntiga() {
        Vector dados = new Vector();
        dados.add(new String[]{"1", "Ana", "x"});
        ModeloGrid g = new ModeloGrid(new String[]{"Código", "Nome"}, new String[]{"Extra"}, dados);
        assertEquals("Nome", g.getColumnName(1));
        assertEquals("Ana", g.getValueAt(0, 1));
        assertEquals(1, g.getRowCount());
        final int[] avisos = {0};
        g.addTableModelListener(e -> avisos[0]++);
        // Replacing the data vector fires exactly one table-model event.
        g.setDatos(new Vector());
        assertEquals(1, avisos[0]);
        // ModeloRenderizar applies the alignment given to its constructor, here CENTER.
        JLabel c = (JLabel) new ModeloRenderizar(SwingConstants.CENTER).getTableCellRendererComponent(new JTable(g), "Ana", false, false, 0, 1);
        assertEquals(SwingConstants.CENTER, c.getHorizontalAlignment());
    }
}
