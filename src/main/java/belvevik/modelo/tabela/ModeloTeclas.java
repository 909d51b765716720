/*
 * Key-driven state machine for editing a JTable row by row. instalar attaches a key listener and
 * resets the state to NAVEGACAO. Each key press is then mapped to one of the abstract actions
 * (insert, alter, save, cancel, remove), and the StatusTabela that action returns becomes the new
 * state; personalizado handles every other key. instalar must be called before the invocar
 * methods, because switching to a non-navigation state reads the table's editing row.
 */
package belvevik.modelo.tabela;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public abstract class ModeloTeclas {

    private JTable jtable;
    private StatusTabela statusTabela;
    /**
     * Editing row recorded when the state last changed to a non-navigation state; it is -1 if the
     * table was not editing then.
     */
    private int iEdicao;
    private KeyListener keyadapter = new KeyAdapter() {

        @Override
        public void keyPressed(KeyEvent e) {
            teclaPrecionada(e);
        }
    };

    public void invocarInserir() {
        setStatusTabela(inserir());
    }

    public void invocarAlterar() {
        setStatusTabela(alterar());
    }

    public void invocarCancelar() {
        setStatusTabela(cancelar());
    }

    public void invocarRemover() {
        setStatusTabela(remover());
    }

    public void invocarSalvar() {
        setStatusTabela(salvar());
    }

    public abstract StatusTabela inserir();

    public abstract StatusTabela salvar();

    public abstract StatusTabela cancelar();

    public abstract StatusTabela remover();

    public abstract StatusTabela alterar();

    /**
     * Default keeps the current state; override to react to other keys.
     */
    public StatusTabela personalizado(KeyEvent e) {
        return getStatusTabela();
    }

    private void teclaPrecionada(KeyEvent e) {
        int k = e.getKeyCode();
        char c = e.getKeyChar();
        int iSelecao;

        iSelecao = jtable.getSelectedRow();
        // Down arrow on the last row while navigating starts an insert; e.g. with 5 rows and row 4
        // selected, 4 + 1 equals 5.
        if (k == KeyEvent.VK_DOWN && jtable.getRowCount() == jtable.getSelectedRow() + 1 && getStatusTabela() == StatusTabela.NAVEGACAO) {
            //Estamos na ultima linha em modo de navegacao
            setStatusTabela(inserir());
        } else if ((k == KeyEvent.VK_DOWN || k == KeyEvent.VK_UP || k == KeyEvent.VK_ENTER) && getStatusTabela() != StatusTabela.NAVEGACAO && iEdicao == iSelecao) {
            //Estamos saindo do modo de edicao
            setStatusTabela(salvar());

            // The result of salvar decides this: a new row is inserted only if salvar returned
            // NAVEGACAO and the selection is still the last row.
            if (k == KeyEvent.VK_DOWN && getStatusTabela() == StatusTabela.NAVEGACAO && jtable.getRowCount() == jtable.getSelectedRow() + 1) {
                // Ao descer da ultima linha, insere uma nova
                setStatusTabela(inserir());
            }
        } else if (k == KeyEvent.VK_ESCAPE && getStatusTabela() != StatusTabela.NAVEGACAO) {
            setStatusTabela(cancelar());
        } else if (getStatusTabela() == StatusTabela.NAVEGACAO && k == KeyEvent.VK_DELETE && jtable.getRowCount() > 0) {
            setStatusTabela(remover());
        } else if (getStatusTabela() == StatusTabela.NAVEGACAO && jtable.getRowCount() > 0 && (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || k == KeyEvent.VK_F2 || k == KeyEvent.VK_SPACE)) {
            setStatusTabela(alterar());
        } else {
            setStatusTabela(personalizado(e));
        }
    }

    public void instalar(JTable jtable) {

        // A table already installed is detached first, so only one table at a time holds the
        // listener.
        if (jtable == null) {
            throw new IllegalArgumentException("JTable alvo nulo.");
        } else if (this.jtable != null) {
            desinstalar();
        }

        // Setting NAVEGACAO before the table is assigned works, because only a change to another
        // state reads the table.
        setStatusTabela(StatusTabela.NAVEGACAO);
        this.jtable = jtable;
        this.jtable.addKeyListener(keyadapter);
        jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public void desinstalar() {
        jtable.removeKeyListener(keyadapter);
        jtable = null;
    }

    public StatusTabela getStatusTabela() {
        return statusTabela;
    }

    public void setStatusTabela(StatusTabela statusTabela) {
        // The editing row is recorded only on a real change to a non-navigation state, so
        // repeating the same state keeps the original row.
        if (statusTabela != this.statusTabela) {
            if (statusTabela != StatusTabela.NAVEGACAO) {
                iEdicao = jtable.getEditingRow();
            }

            this.statusTabela = statusTabela;
        }
    }
}
