/*
 * Binds the named Swing components of a record form to the columns of a database table, loading
 * one row into them and turning their contents back into insert or update SQL text. Registered
 * containers are scanned recursively, and each component with a name is treated as a column; a
 * combo may name several columns separated by commas. preencherCampos selects the row matching the
 * primary key and fills the components and the internal fields. gerarSqlInsercao and
 * gerarSqlAlteracao read the components against a one-row probe query and build the statement
 * text. The key, its values, the table name and one open connection are shared by these paths, and
 * setTabela should come before addContainer, because registering a container queries the table at
 * once.
 */
package belvevik.modelo;

import componente.Acesso;
import componente.CampoInvisivel;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyPanel;
import componente.Util;

import belvevik.sql.Campo;
import belvevik.sql.CampoValor;
import belvevik.sql.Chave;
import belvevik.sql.Conjunto;
import belvevik.sql.Valor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ModeloCadastro extends HotkeyPanel {

    /**
     * The three modes a form can be in: insertion, alteration and consultation.
     */
    public enum TipoOperacao {

        insercao, alteracao, consulta
    }
    /**
     * Primary key definition. Its fields name the columns of the WHERE clause built by
     * preencherCampos and gerarSqlAlteracao.
     */
    private Chave chave;
    /**
     * Key values, built by chave.novoValor and indexed in the same order as chave's fields. It
     * stays null until setValor is called, and while it is null selecionarItemCombo clears every
     * combo.
     */
    private Chave.Valor valor;
    /**
     * Source of connections (novaTransacao, getConexao) and of the DBMS name that picks the
     * probe-query dialect. It also provides the SQL helpers used by the deprecated block.
     */
    private Acesso acesso;
    private String tabela;
    /**
     * CampoValor entries with no on-screen component. Their columns are added to the select in
     * preencherCampos, and their current values are appended to the insert and update column
     * lists.
     */
    private List camposInternos;
    /**
     * One entry per registered container, kept in registration order, which is also the order of
     * fields in generated SQL.
     */
    private List<ContainerEcampos> containers;
    /**
     * Connection used by every query in the newer path. novaTransacao and setTransacao close the
     * previous one before replacing it.
     */
    private Connection transacao;

    /**
     * Table name of the deprecated flow; ContainerEcampos.refresh also falls back to it when
     * tabela is null.
     */
    @Deprecated
    private String tabela__;
    @Deprecated
    private String[] chave_;
    @Deprecated
    private String[] chave_valor_;
    @Deprecated
    private String ultimaMsgErro_;
    /**
     * Single container used by the deprecated flow, set by setRoot; the newer path uses containers
     * instead.
     */
    @Deprecated
    private ContainerEcampos root;

    ///
    /// Classe para armazenar o container principal e a lista de campos deste container 
    ///
    private class ContainerEcampos {

        /**
         * Root of the component tree whose named descendants become the form fields.
         */
        private Container container;
        /**
         * Flattened list of named components, rebuilt on each refresh. It is null when the object
         * was built with refresh set to false and refresh has not run yet.
         */
        private List<Component> campos;
        /**
         * Connection passed at construction and used only for the column-size query. Later changes
         * to the outer transacao do not reach it.
         */
        private Connection c;

        /**
         * Delegates with refresh set to true, so the container is scanned and the table queried
         * during construction.
         */
        public ContainerEcampos(Connection c, Container container) {
            this(c, container, true);
        }

        public ContainerEcampos(Connection c, Container container, boolean refresh) {
            this.container = container;
            this.c = c;

            if (refresh) {
                refresh();
            }
        }

        public List getCampos() {
            return campos;
        }

        public Container getContainer() {
            return container;
        }

        //
        // Pegar recursivamente uma lista de campos do container
        //
        private List<Component> refresh(Container raiz) {

            // Depth-first walk in which a named panel is added after its own named descendants.
            // Example: an unnamed panel holding a text field "nome" and a scroll pane around a
            // text area "obs" yields [nome, obs].
            List<Component> saida = new ArrayList<Component>(0 * raiz.getComponentCount());

            for (int i = 0; i < raiz.getComponentCount(); i++) {
                Component componente = raiz.getComponent(i);

                // Only JPanel children and JScrollPane viewports are descended. Fields inside any
                // other kind of container are not collected unless that container is registered
                // itself.
                if (componente instanceof JPanel) {
                    List saidaFilho = refresh((JPanel) componente);
                    saida.addAll(saidaFilho);
                } else if (componente instanceof JScrollPane) {
                    List saidaFilho = refresh(((JScrollPane) componente).getViewport());
                    saida.addAll(saidaFilho);
                }

                // Any component with a non-empty name is collected, whatever its class, so giving
                // a name to a label or panel makes it a field too.
                String nomeComponente = componente.getName();
                if (nomeComponente != null && nomeComponente.length() > 0) {
                    saida.add(componente);
                }
            }

            return saida;
        }

        /**
         * Rebuilds the field list, then reads column metadata to cap how many characters the text
         * fields accept.
         */
        public void refresh() {

            campos = refresh(container);

            // Gathers the component names, whose text form is turned into the select list below.
            Conjunto nomeCampos = new Conjunto();
            for (Component comp : campos) {
                nomeCampos.addElemento(comp.getName());
            }

            ResultSet rs = null;

            //
            // Instalar tamanho maximo de caracteres nos campos
            //
            if (nomeCampos.size() != 0) {

                try {
                    String strCampos = nomeCampos.toString();
                    // Strips one character from each end of the set's text form. The remaining
                    // comma-separated names, including multi-column combo names such as "uf,
                    // cidade", become the select list.
                    strCampos = strCampos.substring(1, strCampos.length() - 1);
                    // Only the result set's metadata is read and no row is fetched, so an empty
                    // table still yields column types and precisions.
                    String sql = "select " + strCampos + " from " + (tabela != null ? tabela : tabela__);
                    rs = c.createStatement().executeQuery(sql);

                    ResultSetMetaData rsmd = rs.getMetaData();

                    for (Component comp : campos) {

                        // Tem mais de um campo
                        if (comp.getName().split(",").length != 1) {
                            // A name holding a comma belongs to a multi-column combo, and
                            // findColumn takes a single column label, so such components get no
                            // limit.
                            continue;
                        }

                        // A name not found in the result set throws. The exception is caught
                        // below, which also stops the limits for every component after it.
                        int idx = rs.findColumn(comp.getName());

                        // Only CHAR and VARCHAR columns are capped, using the column precision as
                        // the maximum length; a VARCHAR(40) column gives a limit of 40.
                        switch (rsmd.getColumnType(idx)) {
                            case Types.CHAR:
                            case Types.VARCHAR:
                                instalarTamanhoMaximo(comp, rsmd.getPrecision(idx));
                                break;
                        }
                    }
                } catch (Exception ex) {
                    // Failures are printed and not rethrown, so the form still opens, only without
                    // length limits.
                    System.out.println("Falha ao instalar tamanho máximo nos campos.");
                    ex.printStackTrace();
                } finally {
                    // Closing the statement also closes its result set. When executeQuery failed,
                    // rs is null and there is nothing to close.
                    try {
                        if(rs != null) {
                            rs.getStatement().close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Truncates the text after each key release. Only plain text fields, meaning JTextField but
     * not JFormattedTextField, and text areas get the listener; other components are ignored.
     * Example: with a limit of 5, releasing the key that typed "abcdef" leaves "abcde". Text set
     * by code is not checked until the next key release. Each call adds another listener, so every
     * atualizarContainers adds one more per field.
     */
    public void instalarTamanhoMaximo(Component c, int tamanhoMaximo) {

        //
        // Checar tamanho de strings
        //
        if (c instanceof JTextField && (!(c instanceof JFormattedTextField))) {
            JTextField t = (JTextField) c;
            final int _tamanhoMaximo = tamanhoMaximo;
            t.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if (t.getText().length() > _tamanhoMaximo) {
                        t.setText(t.getText().substring(0, _tamanhoMaximo));
                    }
                }
            }
            );
        } else if (c instanceof JTextArea) {
            JTextArea t = (JTextArea) c;
            final int _tamanhoMaximo = tamanhoMaximo;
            t.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if (t.getText().length() > _tamanhoMaximo) {
                        t.setText(t.getText().substring(0, _tamanhoMaximo));
                    }
                }
            }
            );
        }
    }

    /**
     * The new entry holds no value until preencherCampos reads one from the row or the caller sets
     * it. It is returned so the caller can set its value directly.
     */
    public CampoValor addCampoInterno(Campo campo) {
        CampoValor campoEvalor = new CampoValor(campo);
        camposInternos.add(campoEvalor);

        return campoEvalor;
    }

    public int getCampoInternoCount() {
        return camposInternos.size();
    }

    /**
     * Builds the Campo from its name, domain and alias, then registers it like the overload above.
     */
    public CampoValor addCampoInterno(String nomeCampo, int dominio, String alias) {
        return addCampoInterno(new Campo(nomeCampo, dominio, alias));
    }

    /**
     * Positions follow insertion order; an index out of range throws IndexOutOfBoundsException.
     */
    public CampoValor getCampoInterno(int posicao) {
        return (CampoValor) camposInternos.get(posicao);
    }

    /**
     * Removes by index; removing a field also drops its column from the next select and from the
     * next generated SQL.
     */
    public void removerCampoInterno(int posicao) {
        camposInternos.remove(posicao);
    }

    /**
     * Removes the first entry the list's equality matches, if any.
     */
    public void removerCampoInterno(CampoValor campo) {
        camposInternos.remove(campo);
    }

    /**
     * The table name is unset and valor is null at this point, and a connection is opened at once
     * through novaTransacao.
     */
    public ModeloCadastro(Acesso acesso) {
        this.chave = new Chave();
        this.acesso = acesso;
        camposInternos = new ArrayList<CampoValor>();
        containers = new ArrayList<ContainerEcampos>();

        novaTransacao();
    }

    /**
     * Concatenates each container's fields in registration order into a new list, so callers may
     * change the result without touching the containers.
     */
    private List getCampos() {
        List saida = new ArrayList();

        for (int i = 0; i < containers.size(); i++) {
            ContainerEcampos c = containers.get(i);
            saida.addAll(c.getCampos());
        }

        return saida;
    }

    /**
     * Scanning and the column-size query happen here with the current transacao, so the table name
     * must already be set.
     */
    public void addContainer(Container container) {
        ContainerEcampos c = new ContainerEcampos(transacao, container);
        containers.add(c);
    }

    /**
     * Rescans every container; needed after components are added or renamed at runtime.
     */
    public void atualizarContainers() {
        for (ContainerEcampos c : containers) {
            c.refresh();
        }
    }

    /**
     * Compares containers by identity and removes only the first match.
     */
    public void removeContainer(Container container) {
        for (int i = 0; i < containers.size(); i++) {
            ContainerEcampos c = containers.get(i);
            // The break stops the loop right after removal, so the shifted indices are never
            // visited.
            if (c.getContainer() == container) {
                containers.remove(c);
                break;
            }
        }
    }

    public Chave getChavePrimaria() {
        return chave;
    }

    /**
     * Values follow chave's field order and are concatenated into the WHERE text as given. A key
     * field "id" with value "7" yields "id = 7", so text keys must already carry their SQL quotes.
     */
    public void setValor(String[] valor) {
        this.valor = chave.novoValor(valor);
    }

    /**
     * Throws NullPointerException if setValor was never called.
     */
    public String[] getValor() {
        return valor.getValor();
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    public String getTabela() {
        return tabela;
    }

    /**
     * Every collected component has a non-empty name, so each entry of the fresh list is replaced
     * by its name. A combo named "uf, cidade" passes through whole and so selects two columns.
     */
    private List obterNomeCampos() {
        List campos = getCampos();

        for (int i = 0; i < campos.size(); i++) {
            Component componente = (Component) campos.get(i);

            String nomeComponente = componente.getName();
            if (nomeComponente != null && nomeComponente.length() > 0) {
                campos.set(i, nomeComponente);
            }
        }

        return campos;
    }

    public Acesso getAcesso() {
        return acesso;
    }

    /**
     * Selects the combo item that matches the current row, reading the row through the combo's
     * comma-separated column names.
     */
    private void selecionarItemCombo(JComboBox comboBox, ResultSet query) {
        // No key values means a new record, so the combo starts with no selection.
        if (valor == null) {
            comboBox.setSelectedIndex(-1);
            return;
        }

        try {
            //
            // Processar lista de campos do combo
            //
            String[] campos = comboBox.getName().split(",");
            // One value is read per named column, with names trimmed, in the order they appear in
            // the combo name.
            Object[] val = new Object[campos.length];

            // Extrair valor do ResultSet
            for (int i = 0; i < campos.length; i++) {
                try {
                    val[i] = query.getObject(campos[i].trim());
                } catch (Exception e) {
                    throw new Exception("O campo '" + campos[i] + "' não foi encontrado no banco de dados.");
                }
            }

            //
            // Existe apenas um campo no combo, seto o valor diretamente
            //
            if (campos.length == 1) {
                // For a single column, the value is wrapped in a Valor and
                // JComboBox.setSelectedItem looks for an equal item. Clearing the selection first
                // makes a miss leave nothing selected instead of keeping the old item.
                Valor v = new Valor();
                v.setValor(val[0]);
                comboBox.setSelectedIndex(-1);
                comboBox.setSelectedItem(v);
                return;
            }

            // Existe um combo com mais de um campo?
            // Verifico item a item se este combo pode ser setado para o item analisado
            //
            for (int k = 0; k < comboBox.getItemCount(); k++) {

                // For several columns, items are scanned in order and the first whose Object[]
                // value matches the row is selected.
                boolean ok = true;
                //
                // Comparar a lista de itens com a lista de campos do ResultSet
                Object itemCombo = comboBox.getItemAt(k);

                // An item that is not a Valor aborts the whole selection with an exception.
                if (itemCombo instanceof Valor) {
                } else {
                    throw new UnsupportedOperationException("Combo com valores não suportados.");
                }

                Object valorCombo = ((Valor) itemCombo).getValor();
                // Items whose value is not an Object[] are skipped instead of failing.
                if (valorCombo.getClass() == Object[].class) {
                } else {
                    continue;
                }

                Object[] v = (Object[]) valorCombo;
                //
                // Checar quantidade de itens no valor
                if (v.length != campos.length) {
                    // Every array item must have exactly one entry per named column.
                    throw new UnsupportedOperationException("Número de valores do combo não confere com o número de campos.");
                }

                // A null column in the row matches anything, and the others are compared through
                // toString. Row (3, null) matches the item value {3, "x"}, and row (3, 5) matches
                // {"3", "5"}.
                for (int j = 0; j < v.length; j++) {

                    if (val[j] == null) {
                    } else if (val[j].toString().equals(v[j].toString())) {
                    } else {
                        ok = false;
                        break;
                    }
                }

                if (ok) {
                    Valor vl = (Valor) itemCombo;
                    comboBox.setSelectedIndex(k);
                    return;
                }
            }

            // No item matched, so the selection is cleared.
            comboBox.setSelectedIndex(-1);
            return;
        } catch (Exception ex) {
            // Every failure, including a missing column, reaches the caller as a RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Clears the selection, then selects the item equal to a Valor wrapping valor. Returns the
     * selected index, which is -1 when valor is null or no item is equal.
     */
    public static int selecionarItemCombo(JComboBox comboBox, Object valor) {
        comboBox.setSelectedIndex(-1);

        Valor vl = new Valor();
        vl.setValor(valor);

        if (valor != null) {
            comboBox.setSelectedItem(vl);
        }

        return comboBox.getSelectedIndex();
    }

    /**
     * Returns null when nothing is selected; an item of another type throws ClassCastException.
     */
    public static Valor extrairValorItemSelecionadoCombo(JComboBox comboBox) {
        return (Valor) comboBox.getSelectedItem();
    }

    /**
     * Pushes the current row into each collected component, choosing the conversion by the
     * component's exact class. The first failure is reported through Util.erro and ends the loop,
     * so the components after it keep their old contents.
     */
    private void inserirValoresNosComponentes(ResultSet query) {
        List campos = getCampos();

        try {
            ResultSetMetaData metadata = query.getMetaData();

            for (int j = 0; j < campos.size(); j++) {

                //
                // Campo a ser processado
                //
                Component comp = (Component) campos.get(j);
                String nomeComponente = comp.getName();

                //
                // Menos combo: Procurar o campo pelo seu nome
                //
                if (comp.getClass() == JComboBox.class) {

                    // The class test is exact, so a JComboBox subclass falls to the else branch
                    // and is looked up by name as a single column.
                    JComboBox combo = (JComboBox) comp;
                    selecionarItemCombo(combo, query);

                } else {

                    //
                    // Extrair valor do ResultSet
                    int i = 0;
                    try {
                        // findColumn throws for a name the select did not return, and that is
                        // turned into a message naming the field.
                        i = query.findColumn(nomeComponente);
                    } catch (Exception e) {
                        i = 0;
                        throw new Exception("O campo '" + nomeComponente + "' não foi encontrado no banco de dados.");
                    }

                    // The JDBC column type is what Util.exibirValor uses to format the value for
                    // display.
                    int dominioCampo = metadata.getColumnType(i);

                    // Each branch also matches by exact class, so subclasses of these components
                    // are rejected as unsupported.
                    if (comp.getClass() == JTextField.class) {

                        ((JTextField) comp).setText(Util.exibirValor(dominioCampo, query.getObject(i)));

                    } else if (comp.getClass() == EddyFormattedTextField.class) {

                        ((EddyFormattedTextField) comp).setText(Util.exibirValor(dominioCampo, query.getObject(i)));

                    } else if (comp.getClass() == EddyNumericField.class) {

                        // A null value empties the numeric field, and a Number in a field that
                        // accepts decimals goes through setValue. Anything else is shown as
                        // formatted text.
                        if (query.getObject(i) == null) {
                            // Null
                            ((EddyNumericField) comp).setText(null);

                        } else if (query.getObject(i) instanceof Number && (!((EddyNumericField) comp).getIntegerOnly())) {

                            // Decimal
                            ((EddyNumericField) comp).setValue(((Number) query.getObject(i)));

                        } else {

                            ((EddyNumericField) comp).setText(Util.exibirValor(dominioCampo, query.getObject(i)));
                        }

                    } else if (comp.getClass() == JTextArea.class) {

                        ((JTextArea) comp).setText(Util.exibirValor(dominioCampo, query.getObject(i)));

                    } else {
                        // Any other named component class stops the filling with this exception.
                        throw new UnsupportedOperationException("Classe de componente não suportado: " + comp.getClass());
                    }

                }

            }

        } catch (Exception e) {
            // The error is reported here and not rethrown, so preencherCampos goes on to fill the
            // internal fields.
            Util.erro("Falha ao inserir valores nos campos.", e);
        }

    }

    /**
     * Reads each internal field's value from the same row by column name; any failure is wrapped
     * in a RuntimeException.
     */
    private void inserirValoresNosCamposInternos(ResultSet query) {
        try {
            for (int i = 0; i < getCampoInternoCount(); i++) {
                CampoValor campoEvalor = getCampoInterno(i);
                // The column was added to the select in preencherCampos, which is why it can be
                // read from this row.
                campoEvalor.setValor(query.getObject(campoEvalor.getCampo().getNomeCampo()));
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Selects the row for the current key and fills the components and then the internal fields
     * from it. It needs tabela, valor and an open transacao.
     */
    public void preencherCampos(boolean bloquearAtualizacaoRegistro) {
        try {
            // The select list is the component names, then the key columns, then the internal
            // field columns, so all three can be read from one row.
            List campoContainers = obterNomeCampos();
            List campos = new ArrayList(campoContainers.size() + chave.getCampoCount() + getCampoInternoCount());
            campos.addAll(campoContainers);

            for (int i = 0; i < chave.getCampoCount(); i++) {
                campos.add(chave.getCampo(i).getNomeCampo());
            }

            for (int i = 0; i < getCampoInternoCount(); i++) {
                campos.add(getCampoInterno(i).getCampo().getNomeCampo());
            }

            // The names are joined with Util.colocarVirgula, and the key conditions below with
            // Util.colocarAnd.
            String select = Util.colocarVirgula(campos);
            select = "select " + select;

            // Montar chave
            List itens = new Vector(chave.getCampoCount());
            // There is one condition per key field, using the value at the same index. Key "id"
            // with value 7 gives the condition "id = 7".
            for (int i = 0; i < chave.getCampoCount(); i++) {
                // valor must hold at least as many entries as chave has fields.
                itens.add(chave.getCampo(i).getNomeCampo() + " = " + valor.getValor()[i]);
            }

            String where = Util.colocarAnd(itens);
            String sql = select + " from " + tabela + " where " + where;

            Statement stmt = transacao.createStatement();
            try {
                ResultSet query = stmt.executeQuery(sql);
                // A missing row becomes an error; when several rows match, only the first is used.
                if (query.next() == false) {
                    throw new Exception("Registro não encontrado.");
                }

                // Components are filled before internal fields; both read the same cursor
                // position.
                inserirValoresNosComponentes(query);
                inserirValoresNosCamposInternos(query);
            } finally {
                // Closing the statement in finally also closes its result set, whether the fill
                // succeeded or not.
                stmt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, "Registro não encontrado." included, reaches the caller with this
            // generic message; the cause is only printed.
            throw new RuntimeException("Falha ao extrair valores da tabela.");
        }
    }

    /**
     * Turns the combo's selected item into one CampoValor per named column, typed from the probe
     * result set. With no selection it returns an empty list, so those columns are left out of the
     * insert or update entirely.
     */
    private List extrairValorCombo(JComboBox comboBox, ResultSet query) {
        // Names are trimmed here so findColumn sees bare column labels.
        String[] campos = comboBox.getName().split(",");
        for (int i = 0; i < campos.length; i++) {
            campos[i] = campos[i].trim();
        }

        Object itemCombo = comboBox.getSelectedItem();

        // With no selected item, the combo contributes no columns.
        if (itemCombo == null) {
            return new ArrayList();
        } else {
            ArrayList saida = new ArrayList();

            if (itemCombo instanceof Valor) {
            } else {
                throw new UnsupportedOperationException("Valor do combo não suportado.");
            }

            Object valor_campo = ((Valor) itemCombo).getValor();
            CampoValor campoEvalor;

            if (campos.length == 1) {
                try {
                    // The type lookup uses the trimmed name, while the Campo keeps the combo's
                    // name as written.
                    int posicao = query.findColumn(campos[0]);
                    campoEvalor = new CampoValor(new Campo(comboBox.getName(), query.getMetaData().getColumnType(posicao), null));

                    campoEvalor.setValor(valor_campo);
                } catch (Exception e) {
                    throw new RuntimeException("O campo '" + comboBox.getName() + "' não foi encontrado no banco de dados.");
                }

                campoEvalor.setValor(valor_campo);
                saida.add(campoEvalor);
            } else {
                // With several columns, the selected value must be an Object[] holding exactly one
                // entry per column.
                if (valor_campo.getClass() == Object[].class) {
                } else {
                    throw new UnsupportedOperationException("Valor do campo não é um vetor.");
                }

                Object[] v = (Object[]) valor_campo;
                if (v.length != campos.length) {
                    throw new UnsupportedOperationException("Quantidade de campos não confere com a de valores.");
                }

                // Values are paired with columns by position. The name "uf, cidade" with value
                // {"SP", 10} gives the entries uf = "SP" and cidade = 10.
                for (int i = 0; i < v.length; i++) {
                    try {
                        int posicao = query.findColumn(campos[i]);
                        campoEvalor = new CampoValor(new Campo(campos[i], query.getMetaData().getColumnType(posicao), null));

                        campoEvalor.setValor(v[i]);
                    } catch (Exception e) {
                        throw new RuntimeException("O campo '" + comboBox.getName() + "' não foi encontrado no banco de dados.");
                    }

                    saida.add(campoEvalor);
                }
            }

            return saida;
        }
    }

    /**
     * Moves focus to the component after the current focus owner. It needs the panel to sit in a
     * Window that currently holds the focus, since a missing ancestor or focus owner leaves
     * nothing to call transferFocus on.
     */
    public void proximoFoco() {
        Component c = ((Window) this.getTopLevelAncestor()).getFocusOwner();
        c.transferFocus();
    }

    /**
     * Reads each component's value into a CampoValor typed from the probe query's metadata; no row
     * of the query is read. With incluirNulos set, blank fields become null values; without it,
     * they are left out.
     */
    public List obterValoresDosComponentes(ResultSet query, boolean incluirNulos) {
        try {
            int dominioCampo = -99;
            List campos = getCampos();
            Object valorComponente = null;
            List saida = new ArrayList();

            String nomeComponente = null;
            // Metadata gives the JDBC type for each column, which Util.formatarValor later uses
            // when the SQL is built.
            ResultSetMetaData metadata = query.getMetaData();

            for (int j = 0; j < campos.size(); j++) {
                valorComponente = "";
                Component comp = (Component) campos.get(j);

                dominioCampo = -1;
                nomeComponente = comp.getName();

                // Combos go through extrairValorCombo whatever incluirNulos is, and an unselected
                // combo adds nothing.
                if (comp.getClass() == JComboBox.class) {

                    JComboBox combo = (JComboBox) comp;
                    saida.addAll(extrairValorCombo(combo, query));

                } else {

                    int i;
                    try {
                        i = query.findColumn(nomeComponente);
                        dominioCampo = metadata.getColumnType(i);
                    } catch (Exception e) {
                        throw new Exception("O campo '" + nomeComponente + "' não foi encontrado no banco de dados.");
                    }

                    // Plain text is kept as typed, and empty text stays an empty string rather
                    // than null.
                    if (comp.getClass() == JTextField.class) {

                        valorComponente = ((JTextField) comp).getText();

                    } else if (comp.getClass() == EddyFormattedTextField.class) {
                        //
                        // Enquadrar valor de acordo com o dominio do campo
                        //
                        valorComponente = ((EddyFormattedTextField) comp).getText();

                        // These are the JDBC type codes 91 to 93 (java.sql.Types DATE, TIME and
                        // TIMESTAMP). For them, the masked text is kept as typed and becomes null
                        // only when blank with incluirNulos set.
                        if (dominioCampo == Integer.parseInt("91") || dominioCampo == Integer.parseInt("92") || dominioCampo == Integer.parseInt("93")) {

                            String tmp = Util.desmascarar(((EddyFormattedTextField) comp).getMask(), valorComponente.toString()).trim();

                            // When the field is blank and incluirNulos is false, the masked text
                            // itself remains the value and is still added below.
                            if (tmp.length() == 0 && incluirNulos) {
                                valorComponente = null;
                            }

                        } else if (Util.desmascarar(((EddyFormattedTextField) comp).getMask(), valorComponente.toString()).trim().length() == 0) {

                            if (incluirNulos) {
                                valorComponente = null;
                            } else {
                                continue;
                            }
                        } else {

                            // Other types keep the text with the mask removed and trimmed.
                            valorComponente = Util.desmascarar(((EddyFormattedTextField) comp).getMask(), valorComponente.toString()).trim();

                        }
                    } else if (comp.getClass() == EddyNumericField.class) {
                        // Numeric text is kept as shown; only an empty field turns into null or is
                        // skipped.
                        valorComponente = ((EddyNumericField) comp).getText();

                        if (valorComponente.toString().length() == 0) {
                            if (incluirNulos) {
                                valorComponente = null;
                            } else {
                                continue;
                            }
                        }

                    } else if (comp.getClass() == JTextArea.class) {

                        valorComponente = ((JTextArea) comp).getText();

                    } else {
                        // Other named classes give null, which the check below keeps only when
                        // incluirNulos is set.
                        valorComponente = null;
                    }

                    // Nulls are added only when incluirNulos is set, so the insert and update
                    // builders receive explicit NULL columns.
                    if (valorComponente == null && (!incluirNulos)) {
                    } else {
                        CampoValor campoEvalor = new CampoValor(new Campo(nomeComponente, dominioCampo, null));
                        campoEvalor.setValor(valorComponente);

                        saida.add(campoEvalor);
                    }
                }
            }

            return saida;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the column list and the value list in step, formatting each value with
     * Util.formatarValor for its column type. Entries (codigo, 5) and (descricao, "x") give
     * "insert into t (codigo, descricao) values (...)" with the two formatted values in that
     * order; an empty list gives "insert into t () values ()".
     */
    private String montarInsert(List camposEvalores, String tabela) {
        StringBuffer valoresInsert = new StringBuffer(128), camposInsert = new StringBuffer(128);

        for (int i = 0; i < camposEvalores.size(); i++) {
            CampoValor campoEvalor = (CampoValor) camposEvalores.get(i);

            // The separator is added only once a buffer holds text, which keeps the lists free of
            // a leading comma.
            if (valoresInsert.length() == 0) {
                valoresInsert.append(String.valueOf(Util.formatarValor(campoEvalor.getCampo().getDominio(), campoEvalor.getValor())));
            } else {
                valoresInsert.append(", " + Util.formatarValor(campoEvalor.getCampo().getDominio(), campoEvalor.getValor()));
            }

            if (camposInsert.length() == 0) {
                camposInsert.append(String.valueOf(campoEvalor.getCampo().getNomeCampo()));
            } else {
                camposInsert.append(", " + campoEvalor.getCampo().getNomeCampo());
            }
        }

        return "insert into " + tabela + " (" + new String(camposInsert) + ") " + "values (" + new String(valoresInsert) + ")";
    }

    /**
     * Runs a probe query only for its metadata, then builds the insert from every component, nulls
     * included, followed by the internal fields.
     */
    public String gerarSqlInsercao() {
        try {
            ResultSet query;
            // The dialect is picked by the name acesso reports: "firebirdsql" uses FIRST 1,
            // "postgresql" uses LIMIT 1, and any other name selects the whole table.
            if ("firebirdsql".equals(acesso.getSgbd())) {
                query = transacao.createStatement().executeQuery("SELECT FIRST 1 * FROM " + tabela);
            } else if ("postgresql".equals(acesso.getSgbd())) {
                query = transacao.createStatement().executeQuery("SELECT * FROM " + tabela + " LIMIT 1");
            } else {
                query = transacao.createStatement().executeQuery("SELECT * FROM " + tabela);
            }

            List camposEvalores = new ArrayList();
            // Values are read while the probe query is still open, because the column types come
            // from its metadata.
            camposEvalores.addAll(obterValoresDosComponentes(query, true));
            query.getStatement().close();
            // Internal fields are appended with whatever value they hold now, which is either what
            // preencherCampos read or what the caller set.
            camposEvalores.addAll(camposInternos);

            return montarInsert(camposEvalores, tabela);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces "update t set a = x, b = y where cond", with each value formatted for its column
     * type and the condition used as given.
     */
    private String montarUpdate(List camposEvalores, String tabela, String condicao) {
        StringBuffer valoresUpdate = new StringBuffer(128);

        for (int i = 0; i < camposEvalores.size(); i++) {
            CampoValor campoEvalor = (CampoValor) camposEvalores.get(i);

            if (valoresUpdate.length() == 0) {
                valoresUpdate.append(campoEvalor.getCampo().getNomeCampo() + " = "
                        + Util.formatarValor(campoEvalor.getCampo().getDominio(), campoEvalor.getValor()));
            } else {
                valoresUpdate.append(", " + campoEvalor.getCampo().getNomeCampo() + " = "
                        + Util.formatarValor(campoEvalor.getCampo().getDominio(), campoEvalor.getValor()));
            }
        }

        return "update " + tabela + " set " + new String(valoresUpdate) + " where " + condicao;
    }

    /**
     * Builds the update for the current key. Every component column is set, nulls included, and
     * the key columns appear in the SET list only when they are also components or internal
     * fields.
     */
    public String gerarSqlAlteracao() {

        // Montar chave
        List itens = new ArrayList();
        // The condition is built the same way as in preencherCampos, so valor must be set.
        for (int i = 0; i < chave.getCampoCount(); i++) {
            itens.add(chave.getCampo(i).getNomeCampo() + " = " + valor.getValor()[i]);
        }

        String where = Util.colocarAnd(itens);
        List camposEvalores = new ArrayList();

        ResultSet query;

        try {
            if ("firebirdsql".equals(acesso.getSgbd())) {
                query = transacao.createStatement().executeQuery("SELECT FIRST 1 * FROM " + tabela);
            } else if ("postgresql".equals(acesso.getSgbd())) {
                query = transacao.createStatement().executeQuery("SELECT * FROM " + tabela + " LIMIT 1");
            } else {
                query = transacao.createStatement().executeQuery("SELECT * FROM " + tabela);
            }

            // Values are read with nulls included, so a cleared field writes NULL over the stored
            // value.
            camposEvalores.addAll(obterValoresDosComponentes(query, true));
            query.getStatement().close();
            camposEvalores.addAll(camposInternos);

            return montarUpdate(camposEvalores, tabela, where);
        } catch (SQLException ex) {
            // Only SQLException is converted here, keeping just its message; runtime exceptions
            // from reading the components pass through unchanged.
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * Closes the current connection before opening the next one. Containers already registered
     * keep the connection they were created with.
     */
    public void novaTransacao() {
        finalizarTransacao();
        // The new connection comes from acesso; every later query in the newer path uses it.
        transacao = acesso.novaTransacao();
    }

    public Connection getTransacao() {
        return transacao;
    }

    /**
     * The held connection is closed before the argument is stored, so the argument must be a
     * different connection from the one already held.
     */
    public void setTransacao(Connection transacao) {
        finalizarTransacao();
        this.transacao = transacao;
    }

    /**
     * Close errors are only printed.
     */
    public void finalizarTransacao() {
        if (transacao != null) {
            try {
                transacao.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                // The field is cleared even when close fails, so further calls do nothing and
                // getTransacao returns null.
                transacao = null;
            }
        }
    }

    /**
     * Finaliza a transação e remove este painel do seu pai.
     */
    public void fechar() {
        // The connection is closed first, even when the panel has no parent to be removed from.
        finalizarTransacao();
        // Without a parent only the connection is closed and visibility is left unchanged.
        if (this.getParent() != null) {
            this.getParent().remove(this);
            this.setVisible(false);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes a connection still open when the panel is garbage-collected.
        finalizarTransacao();
        super.finalize();
    }

/////////////
// Bloco de obsoletos 
/////////////     
    @Deprecated
    protected boolean salvar() {
        // Subclasses override this to return true. With this default, inserir and alterar do
        // nothing and return false.
        return false;
    }

    @Deprecated
    protected void antesInserir() {

    }

    @Deprecated
    protected void aposInserir() {

    }

    /**
     * Sets only the deprecated fields and acesso. chave, camposInternos, containers and transacao
     * stay null, so the newer methods cannot be used on an instance built this way.
     */
    @Deprecated
    public ModeloCadastro(Acesso acesso, String tabela, String[] chave, String[] chave_valor) {
        tabela__ = tabela;
        chave_ = chave;
        chave_valor_ = chave_valor;
        this.acesso = acesso;
    }

    /**
     * A record counts as new when no key values were set.
     */
    @Deprecated
    public synchronized boolean isInsercao() {
        return (getChaveValor() == null);
    }

    /**
     * Same name extraction as obterNomeCampos, but applied to a copy of root's field list.
     */
    @Deprecated
    private List obterCampos_nomes() {

        List campos = new ArrayList();
        campos.addAll(root.getCampos());

        for (int i = 0; i < campos.size(); i++) {
            Component componente = (Component) campos.get(i);

            String nomeComponente = componente.getName();
            if (nomeComponente != null && nomeComponente.length() > 0) {
                campos.set(i, nomeComponente);
            }
        }

        return campos;
    }

    /**
     * Loads one row for the deprecated key into root's fields. It needs setRoot and setChaveValor
     * beforehand.
     */
    @Deprecated
    public void inserirValoresCampos() {

        root.refresh();

        // The number of key columns and key values must match, otherwise the panel is closed and
        // an error shown.
        if (chave_.length != getChaveValor().length) {
            fechar();
            Util.erro("Falha ao alterar. Número de chaves e valores não conferem!", "");
            return;
        }

        // Montar lista de campos: pegar nome dos campos
        String select = Util.colocarVirgula(obterCampos_nomes());
        select = "SELECT " + select;

        // Montar chave
        List itens = new ArrayList();
        for (int i = 0; i < chave_.length; i++) {
            itens.add(chave_[i] + " = " + getChaveValor()[i]);
        }

        String where = Util.colocarAnd(itens);
        String sql = select + " FROM " + tabela__ + " WHERE " + where;

        Vector v = null;

        try {
            // getMatrizPura returns the rows, each read below as an Object[] in select-list order.
            v = acesso.getMatrizPura(sql);
        } catch (Exception e) {
            System.out.println(sql);
            Util.erro("Falha ao inserir valores no campo.", e);
            return;
        }

        System.out.println("SQL para buscar item: " + sql);

        // Exactly one row is accepted; zero or several close the panel and report the count found.
        if (v.size() != 1) {
            fechar();
            Util.erro("Itens encontrados: " + v.size() + ". Um item único era esperado.", "");
        } else {

            try {
                Object[] data = ((Object[]) v.get(0));

                // The values and the metadata for the same SQL are handed over together, so
                // columns are found by name and read by position.
                inserirCampos_valores(data, acesso.getSqlMetaData(sql));
            } catch (Exception e) {
                fechar();
                Util.erro("Não foi possível extrair os valores da tabela.", e.getMessage());
            }
        }
    }

    /**
     * Returns [name, formatted SQL literal] String pairs for root's fields. Columns are found in
     * the metadata by case-insensitive name, and a missing one is reported and skipped. Blank
     * fields become the text "NULL" with incluirNulos set and are skipped otherwise.
     */
    @Deprecated
    public List obterCampos_valores(ResultSetMetaData md, boolean incluirNulos) throws SQLException {

        List out = new ArrayList();
        List campos = root.getCampos();

        for (int j = 0; j < campos.size(); j++) {
            String[] saida_vetor;
            String valor_componente = "";
            int i = -1;
            Component comp = (Component) campos.get(j);
            String comp_nome = comp.getName();

            //
            // Procurar o campo pelo seu nome
            boolean encontrado = false;
            // The loop stops on the matching column, leaving i as its one-based index for
            // getColumnType.
            for (i = 1; i <= md.getColumnCount(); i++) {
                if (md.getColumnName(i).equalsIgnoreCase(comp_nome)) {
                    encontrado = true;
                    break;
                }
            }

            if (!encontrado) {
                Util.erro("O campo '" + comp_nome + "' não foi encontrado no banco de dados.", "");
                continue;
            }

            int tipo = md.getColumnType(i);

            if (comp.getClass() == JTextField.class) {
                valor_componente = ((JTextField) comp).getText();
                valor_componente = Util.formatarValor(tipo, valor_componente);
            } else if (comp.getClass() == EddyFormattedTextField.class) {
                //
                // Enquadrar valor de acordo com o dominio do campo
                //
                valor_componente = ((EddyFormattedTextField) comp).getText();

                // For non-date types, a blank unmasked value becomes NULL; otherwise the unmasked,
                // trimmed text is formatted.
                if (tipo != 91 && tipo != 92 && tipo != 93) {
                    if (Util.desmascarar(((EddyFormattedTextField) comp).getMask(), valor_componente).trim().length() == 0) {
                        if (incluirNulos) {
                            valor_componente = "NULL";
                        } else {
                            continue;
                        }
                    } else {
                        valor_componente = Util.formatarValor(tipo, Util.desmascarar(((EddyFormattedTextField) comp).getMask(), valor_componente).trim());
                    }
                } else if (Util.desmascarar(((EddyFormattedTextField) comp).getMask(), valor_componente).trim().length() == 0) {
                    if (incluirNulos) {
                        valor_componente = "NULL";
                    } else {
                        continue;
                    }
                } else {
                    valor_componente = Util.formatarValor(tipo, valor_componente);
                }
            } else if (comp.getClass() == JComboBox.class) {
                // An unselected combo keeps the empty string, which drops the pair at the end;
                // selected items are read as componente.CampoValor and their id is formatted.
                JComboBox combo = (JComboBox) comp;

                if (combo.getSelectedIndex() == -1) {
                } else {
                    Object val_obj = combo.getSelectedItem();
                    valor_componente = Util.formatarValor(tipo, ((componente.CampoValor) val_obj).getId());
                }
            } else if (comp.getClass() == CampoInvisivel.class) {
                // Invisible fields added by processarCamposExtras carry their value in getInfo,
                // which is turned into text before formatting.
                valor_componente = Util.extrairStr(((CampoInvisivel) comp).getInfo());
                valor_componente = Util.formatarValor(tipo, valor_componente);
            } else if (comp.getClass() == EddyNumericField.class) {
                valor_componente = ((EddyNumericField) comp).getText();

                if (valor_componente.length() == 0) {
                    if (incluirNulos) {
                        valor_componente = "NULL";
                    } else {
                        continue;
                    }
                } else {
                    valor_componente = Util.formatarValor(tipo, valor_componente);
                }

            } else if (comp.getClass() == JTextArea.class) {
                valor_componente = ((JTextArea) comp).getText();
                valor_componente = Util.formatarValor(tipo, valor_componente);
            }

            // Criar vetor que sera colocado na lista
            if (valor_componente.length() > 0 && i != -1) {
                saida_vetor = new String[2];
                saida_vetor[0] = comp_nome;
                saida_vetor[1] = valor_componente;
                out.add(saida_vetor);
            }
        }

        return out;
    }

    /**
     * Same as above without nulls, so blank fields are left out.
     */
    @Deprecated
    public List obterCampos_valores(ResultSetMetaData md) throws SQLException {
        return obterCampos_valores(md, false);
    }

    /**
     * Returns false when any collected value is empty or "NULL", and true otherwise, including
     * when nothing was collected. Unselected combos and missing columns give no pair, so they
     * never fail the check.
     */
    @Deprecated
    public boolean todosCamposNotNull(Container pai) {

        List valores;

        try {

            if ("firebirdsql".equals(acesso.getSgbd())) {
                valores = obterCampos_valores(acesso.getSqlMetaData("SELECT FIRST 1 * FROM " + tabela__), true);
            } else if ("postgresql".equals(acesso.getSgbd())) {
                valores = obterCampos_valores(acesso.getSqlMetaData("SELECT * FROM " + tabela__ + " LIMIT 1"), true);
            } else {
                valores = obterCampos_valores(acesso.getSqlMetaData("SELECT * FROM " + tabela__), true);
            }

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        for (int i = 0; i < valores.size(); i++) {
            String[] v = (String[]) valores.get(i);
            if (v == null || v[1] == null || v[1].length() == 0 || v[1].equals("NULL")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Chooses inserir when no key values are set and alterar otherwise; both return false unless
     * salvar is overridden to return true.
     */
    @Deprecated
    public boolean aplicar() {
        if (isInsercao()) {
            // Inserir
            return inserir();
        } else {
            return alterar();
        }
    }

    /**
     * Each non-null entry becomes a CampoInvisivel appended to root's live field list, not to the
     * Swing container. obterCampos_valores then reads it, and limparCamposInvisiveis removes it;
     * null entries are skipped.
     */
    @Deprecated
    private void processarCamposExtras(componente.CampoValor[] c) {
        if (c != null) {
            CampoInvisivel[] ci = new CampoInvisivel[c.length];

            for (int i = 0; i < ci.length; i++) {
                if (c[i] == null) {
                } else {
                    ci[i] = new CampoInvisivel();
                    ci[i].setInfo(c[i].getValor());
                    ci[i].setName(c[i].getCampo());
                    root.getCampos().add(ci[i]);
                }
            }
        }
    }

    /**
     * Order matters here: rescan root, add the extra fields from both hooks, read every value with
     * nulls, then remove the invisible fields before building the insert.
     */
    @Deprecated
    protected String getSqlInsercao() {
        root.refresh();
        processarCamposExtras(camposExtrasInserir());
        processarCamposExtras(camposExtrasSalvar());

        List campos_valores;

        try {

            if ("firebirdsql".equals(acesso.getSgbd())) {

                campos_valores = obterCampos_valores(acesso.getSqlMetaData("SELECT FIRST 1 * FROM " + tabela__), true);

            } else if ("postgresql".equals(acesso.getSgbd())) {

                campos_valores = obterCampos_valores(acesso.getSqlMetaData("SELECT * FROM " + tabela__ + " LIMIT 1"), true);

            } else {

                campos_valores = obterCampos_valores(acesso.getSqlMetaData("SELECT * FROM " + tabela__), true);
            }

        } catch (SQLException ex) {
            throw new RuntimeException(ex.getMessage());
        }

        limparCamposInvisiveis();
        return Util.montarInsert(campos_valores, tabela__);
    }

    /*
     * Função para processar campos adicionais
     *
     */
    @Deprecated
    protected componente.CampoValor[] camposExtrasInserir() {
        // Default returns no extra fields, which processarCamposExtras treats as nothing to add.
        return null;
    }

    /*
     * Função para aplicar campos extras
     *
     */
    @Deprecated
    protected componente.CampoValor[] camposExtrasSalvar() {
        // Used by both insertion and alteration; the default adds nothing.
        return null;
    }

    /**
     * Same sequence as getSqlInsercao, but only camposExtrasSalvar is applied, and the key pairs
     * become the WHERE condition.
     */
    @Deprecated
    protected String getSqlAlteracao() {

        root.refresh();

        // Montar chave
        List itens = new ArrayList();
        for (int i = 0; i < chave_.length; i++) {
            itens.add(chave_[i] + " = " + getChaveValor()[i]);
        }

        String where = Util.colocarAnd(itens);
        processarCamposExtras(camposExtrasSalvar());

        List campos_valores;

        try {

            if ("firebirdsql".equals(acesso.getSgbd())) {

                campos_valores = obterCampos_valores(acesso.getSqlMetaData("SELECT FIRST 1 * FROM " + tabela__), true);

            } else if ("postgresql".equals(acesso.getSgbd())) {

                campos_valores = obterCampos_valores(acesso.getSqlMetaData("SELECT * FROM " + tabela__ + " LIMIT 1"), true);

            } else {

                campos_valores = obterCampos_valores(acesso.getSqlMetaData("SELECT * FROM " + tabela__), true);
            }

        } catch (SQLException ex) {
            throw new RuntimeException(ex.getMessage());
        }

        limparCamposInvisiveis();
        return Util.montarUpdate(campos_valores, tabela__, where);
    }

    /**
     * Runs only when salvar returns true. On success aposAlterar is called and the last error
     * cleared; on failure acesso's last message is kept for getUltimaMsgErro.
     */
    @Deprecated
    private boolean alterar() {

        boolean out = false;

        if (salvar()) {
            antesAlterar();
            String sql = getSqlAlteracao();

            System.out.println("SQL da alteracao: " + sql);

            if (getAcesso().executarSQL(sql)) {
                out = true;
                ultimaMsgErro_ = null;
                aposAlterar();
            } else {
                ultimaMsgErro_ = getAcesso().getUltimaMensagem();
                out = false;
            }
        }

        return out;
    }

    @Deprecated
    public String getUltimaMsgErro() {
        return ultimaMsgErro_;
    }

    /**
     * Fills root's fields from one row array. Metadata indexes are one-based and the array is
     * zero-based, so column 3 in the metadata is read from data[2].
     */
    @Deprecated
    private void inserirCampos_valores(Object[] data, ResultSetMetaData md) {

        List campos = root.getCampos();
        try {

            for (int j = 0; j < campos.size(); j++) {
                Component comp = (Component) campos.get(j);
                String comp_nome = comp.getName();

                int i;

                // Procurar o campo pelo seu nome
                boolean encontrado = false;
                // Column names are compared case-insensitively, and a field with no matching
                // column is reported and skipped.
                for (i = 1; i <= md.getColumnCount(); i++) {
                    if (md.getColumnName(i).equalsIgnoreCase(comp_nome)) {
                        encontrado = true;
                        break;
                    }
                }

                if (!encontrado) {
                    Util.erro("O campo '" + comp_nome + "' não foi encontrado no banco de dados.", "");
                    continue;
                }

                int tipo = md.getColumnType(i);
                i--;

                boolean combo_flag = false;

                if (comp.getClass() == JTextField.class) {
                    ((JTextField) comp).setText(Util.exibirValor(tipo, data[i]));
                } else if (comp.getClass() == EddyFormattedTextField.class) {
                    ((EddyFormattedTextField) comp).setText(Util.exibirValor(tipo, data[i]));
                } else if (comp.getClass() == JComboBox.class) {
                    JComboBox combo = (JComboBox) comp;

                    // Items are matched by the string form of their id against the row value, and
                    // the first match is selected.
                    for (int y = 0; y < combo.getItemCount(); y++) {
                        Object val_obj = combo.getItemAt(y);

                        if (val_obj == null) {
                        } else if (((componente.CampoValor) val_obj).getId() == null && data[i] == null) {

                            combo.setSelectedIndex(y);
                        } else if (Util.extrairStr(((componente.CampoValor) val_obj).getId()).equals(Util.extrairStr(data[i]))) {

                            componente.CampoValor vl = (componente.CampoValor) val_obj;

                            combo.setSelectedIndex(y);
                            combo_flag = true;
                            break;
                        }
                    }

                    // When no item matched, the combo ends up with no selection.
                    if (!combo_flag) {
                        combo.setSelectedIndex(-1);
                    }

                } else if (comp.getClass() == EddyNumericField.class) {

                    if (data[i] == null) {
                        // Null
                        ((EddyNumericField) comp).setText(null);
                    } else if (data[i] instanceof Number && (!((EddyNumericField) comp).getIntegerOnly())) {
                        // Decimal
                        ((EddyNumericField) comp).setValue(((Number) data[i]));
                    } else {
                        ((EddyNumericField) comp).setText(Util.exibirValor(tipo, data[i]));
                    }

                } else if (comp.getClass() == JTextArea.class) {

                    ((JTextArea) comp).setText(Util.exibirValor(tipo, data[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.erro("Falha ao inserir valores nos campos.", e.getMessage());
        }
    }

    /**
     * Same flow as alterar, with the insert hooks and getSqlInsercao.
     */
    @Deprecated
    private boolean inserir() {

        boolean out = false;

        if (salvar()) {
            antesInserir();
            String sql = getSqlInsercao();

            System.out.println("SQL da insercao: " + sql);

            if (getAcesso().executarSQL(sql)) {
                out = true;
                ultimaMsgErro_ = null;
                aposInserir();
            } else {
                ultimaMsgErro_ = getAcesso().getUltimaMensagem();
                out = false;
            }
        }

        return out;
    }

    @Deprecated
    protected void aposAlterar() {

    }

    @Deprecated
    protected void antesAlterar() {

    }

    /**
     * Collects the invisible fields first and removes them afterwards, so the index loop is not
     * shifted while it runs.
     */
    @Deprecated
    public void limparCamposInvisiveis() {
        Stack ext = new Stack();

        for (int i = 0; i < root.getCampos().size(); i++) {

            Component comp = (Component) root.getCampos().get(i);

            if (comp.getClass() == CampoInvisivel.class) {
                ext.push(comp);
            }
        }

        while (!ext.isEmpty()) {
            root.getCampos().remove(ext.pop());
        }
    }

    /**
     * Throws NullPointerException when setRoot was never called.
     */
    @Deprecated
    public Container getRoot() {
        return root.getContainer();
    }

    /**
     * Scans the container at once with acesso's own connection rather than transacao, so tabela or
     * tabela__ must already be set.
     */
    @Deprecated
    public void setRoot(Container root) {
        this.root = new ContainerEcampos(acesso.getConexao(), root, true);
    }

    /**
     * Synchronized together with the setter and isInsercao, so they all see the same array
     * reference.
     */
    @Deprecated
    public synchronized String[] getChaveValor() {
        return chave_valor_;
    }

    @Deprecated
    public synchronized void setChaveValor(String[] chave_valor_) {
        this.chave_valor_ = chave_valor_;
    }

}
