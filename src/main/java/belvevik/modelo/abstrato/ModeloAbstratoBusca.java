/*
 * Provides an abstract Swing search screen: a title bar, Incluir/Alterar/Excluir/Fechar buttons,
 * order and filter combos, a search field and a JTable backed by an EddyTableModel, all driven by
 * SQL and column settings that subclasses supply through the abstract hooks. A search runs from
 * buscarPressionado to buscar to preencherGrid(true), which waits for any running fill to end and
 * then starts a ThreadPreencherGrid. On first use that thread builds the columns with iniciarGrid,
 * builds the query with getSql and writes rows into the model while keeping chavesPrimarias
 * index-aligned with the table rows. Selection, deletion and aoMudarSelecao all read keys from
 * that list. The connection opened in the constructor serves metadata queries and DELETE, while
 * each fill opens and closes its own connection.
 */
package belvevik.modelo.abstrato;

import componente.Acesso;
import componente.HotkeyPanel;
import componente.Util;

import belvevik.modelo.tabela.EddySqlExternalFilter;
import belvevik.modelo.tabela.EddyTableCellRenderer;
import belvevik.modelo.tabela.EddyTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public abstract class ModeloAbstratoBusca extends HotkeyPanel {
    protected JButton btnBuscar;
    protected javax.swing.JCheckBox chkExibirTodos;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    public JButton lblAlterar;
    public JButton lblExcluir;
    public JButton lblIncluir;
    public JButton lblSair;
    private javax.swing.JLabel lblTitulo;
    private javax.swing.JPanel pnlCentral;
    private javax.swing.JPanel pnlMenu;
    private javax.swing.JPanel pnlMenuPadrao;
    public javax.swing.JPanel pnlMenuPrincipal;
    private javax.swing.JPanel pnlPrincipal;
    private javax.swing.JPanel pnlSubmenu;
    private javax.swing.JScrollPane scrollPrincipal;
    /**
     * Row i of this table corresponds to entry i of chavesPrimarias, because limparGrid and the
     * fill routines keep both the same length.
     */
    protected javax.swing.JTable tblListagem;
    protected javax.swing.JTextField txtBuscar;
    /**
     * Items are added in getFiltrarNomes order, so the selected index also indexes
     * getFiltrarCampos and getFiltrarTipo in getSql.
     */
    protected javax.swing.JComboBox txtFiltrar;
    /**
     * The selected index indexes getOrdenarCampos. Changing the selection reloads the grid, but
     * only after grid_iniciada is set.
     */
    protected javax.swing.JComboBox txtOrdenar;

    /**
     * Table name placed after DELETE FROM in removerSelecao.
     */
    protected abstract String getTabela();
    /**
     * Column headings. Their count sets how many grid columns iniciarGrid creates, and heading i
     * takes its SQL type from result column i+1. The SQL must therefore list the displayed columns
     * first, and any later columns become extra data for CalcularGrid.
     */
    protected abstract String[] getGridColunas();
    /**
     * Base SELECT with no WHERE. condicoesSqlGrid is appended as WHERE, the user filter as WHERE
     * or AND, then getOrderGroupBy and the ORDER BY.
     */
    protected abstract String getGridSql();
    /**
     * Preferred widths, one per grid column. A missing entry only prints a message in iniciarGrid.
     */
    protected abstract int[] getGridColunasTamanho();
    protected abstract String[] getFiltrarNomes();
    /**
     * Parallel to getFiltrarNomes. preencherCombosBox loops over this array's length and reads
     * names at the same index, so the names array must be at least as long.
     */
    protected abstract String[] getFiltrarCampos();
    /**
     * SQL type per filter entry. A value of -99, a null array or a too-short array makes getSql
     * fall back to the type of the result column at the same position as the filter entry.
     */
    protected abstract int[] getFiltrarTipo();
    protected abstract String[] getOrdenarNomes();
    /**
     * Parallel to getOrdenarNomes, read with the same index as txtOrdenar's selection.
     */
    protected abstract String[] getOrdenarCampos();
    /**
     * Column names matched case-insensitively against the result columns of every fill; a name
     * missing from the SQL aborts the fill. Key values are stored in this order and paired with
     * these names in the DELETE WHERE clause.
     */
    protected abstract String[] getChavePrimaria();
    /**
     * Called by fechar after the panel is detached and before the transaction is closed, so
     * getTransacao is still usable here.
     */
    protected abstract void aoFechar();
    /**
     * Null or empty means no WHERE clause is added by prepararCondicoesSql.
     */
    protected abstract String condicoesSqlGrid();
    /**
     * Returning false cancels the deletion before the confirmation dialog is shown.
     */
    protected abstract boolean remover(String[] chave);
    
    public JTable getTabelaListagem() {
        return tblListagem;
    }
            
    /**
     * Starts a threaded search, then a separate timer thread disables btnBuscar for two seconds.
     * Because txtBuscarKeyPressed checks isEnabled, that pause also throttles repeated Enter
     * presses. The fill thread toggles the same button, so the button is re-enabled by whichever
     * thread sets it last.
     */
    protected void buscarPressionado() {
        buscar();
        
        // Travando o botão
        new Thread() {
            public void run() {
                btnBuscar.setEnabled(false);
                try {
                    sleep(2000); // Inativo por 2 segundos
                } catch (InterruptedException e) {                    
                }
                btnBuscar.setEnabled(true);
            }            
        }.start();
        
        // Alterando o foco da janela de digitação para exibição
        tblListagem.requestFocus();
        
        // Exibindo a seleção no primeiro item exibido
        tblListagem.changeSelection(0, 0, false, false);        
    }

    /**
     * Builds the layout: the title panel goes NORTH, and pnlPrincipal goes CENTER, holding the
     * toolbar at the top, the table in the centre, the checkbox panel at the south and the menu
     * panels to the west. Each listener forwards to one of the private handler methods below. The
     * layout uses the org.jdesktop.layout GroupLayout classes.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        lblTitulo = new JLabel();
        jSeparator3 = new JSeparator();
        pnlPrincipal = new JPanel();
        pnlCentral = new JPanel();
        jLabel4 = new JLabel();
        txtOrdenar = new JComboBox();
        jLabel2 = new JLabel();
        txtFiltrar = new JComboBox();
        jLabel3 = new JLabel();
        txtBuscar = new JTextField();
        btnBuscar = new JButton();
        lblIncluir = new JButton();
        lblAlterar = new JButton();
        lblExcluir = new JButton();
        lblSair = new JButton();
        jSeparator1 = new JSeparator();
        jPanel3 = new JPanel();
        chkExibirTodos = new JCheckBox();
        scrollPrincipal = new JScrollPane();
        tblListagem = new JTable();
        pnlMenuPrincipal = new JPanel();
        pnlMenu = new JPanel();
        pnlMenuPadrao = new JPanel();
        pnlSubmenu = new JPanel();
        // Each time the panel becomes visible, focus goes to the search field.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });
        setLayout(new java.awt.BorderLayout(5, 0));
        jPanel1.setBackground(new java.awt.Color(0, 102, 204));
        lblTitulo.setFont(new java.awt.Font("Tahoma", 1, 18));
        lblTitulo.setForeground(new java.awt.Color(255, 255, 255));
        // The constructor overwrites this text with the titulo it receives.
        lblTitulo.setText("TITULO");
        jSeparator3.setBackground(new java.awt.Color(0, 102, 204));
        jSeparator3.setForeground(new java.awt.Color(0, 0, 153));
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .add(18, 18, 18)
                .add(lblTitulo)
                .addContainerGap(836, Short.MAX_VALUE))
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator3)
                );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(lblTitulo)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                );
        add(jPanel1, java.awt.BorderLayout.NORTH);
        pnlPrincipal.setBackground(new java.awt.Color(255, 255, 255));
        pnlPrincipal.setLayout(new java.awt.BorderLayout(5, 0));
        pnlCentral.setBackground(new java.awt.Color(255, 255, 255));
        pnlCentral.setFont(new java.awt.Font("Dialog", 0, 11));
        pnlCentral.setRequestFocusEnabled(false);
        jLabel4.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel4.setText("Ordenar por:");
        txtOrdenar.setBackground(new java.awt.Color(254, 254, 254));
        txtOrdenar.setFont(new java.awt.Font("Dialog", 0, 11));
        txtOrdenar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtOrdenarActionPerformed(evt);
            }
        });
        jLabel2.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel2.setText("Filtrar por:");
        txtFiltrar.setBackground(new java.awt.Color(254, 254, 254));
        txtFiltrar.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel3.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel3.setText("Busca:");
        txtBuscar.setFont(new java.awt.Font("Dialog", 0, 11));
        txtBuscar.setPreferredSize(new java.awt.Dimension(69, 21));
        txtBuscar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtBuscarKeyPressed(evt);
            }
        });
        btnBuscar.setBackground(new java.awt.Color(250, 250, 250));
        btnBuscar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/belvevik/img/filter.png")));
        btnBuscar.setMnemonic('L');
        btnBuscar.setText("Filtrar");
        btnBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBuscarActionPerformed(evt);
            }
        });
        lblIncluir.setBackground(new java.awt.Color(250, 250, 250));
        lblIncluir.setFont(new java.awt.Font("Dialog", 0, 11));
        lblIncluir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/belvevik/img/new.png")));
        lblIncluir.setMnemonic('I');
        lblIncluir.setText("Incluir");
        lblIncluir.setToolTipText("Incluir um novo registro");
        lblIncluir.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblIncluir.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblIncluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lblIncluirActionPerformed(evt);
            }
        });
        lblAlterar.setBackground(new java.awt.Color(250, 250, 250));
        lblAlterar.setFont(new java.awt.Font("Dialog", 0, 11));
        lblAlterar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/belvevik/img/edit.png")));
        lblAlterar.setMnemonic('A');
        lblAlterar.setText("Alterar");
        lblAlterar.setToolTipText("Alterar o registro selecionado");
        lblAlterar.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblAlterar.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblAlterar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lblAlterarActionPerformed(evt);
            }
        });
        lblExcluir.setBackground(new java.awt.Color(250, 250, 250));
        lblExcluir.setFont(new java.awt.Font("Dialog", 0, 11));
        lblExcluir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/belvevik/img/delete.png")));
        lblExcluir.setMnemonic('E');
        lblExcluir.setText("Excluir");
        lblExcluir.setToolTipText("Apagar o registro selecionado");
        lblExcluir.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblExcluir.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblExcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lblExcluirActionPerformed(evt);
            }
        });
        lblSair.setBackground(new java.awt.Color(250, 250, 250));
        lblSair.setFont(new java.awt.Font("Dialog", 0, 11));
        lblSair.setIcon(new javax.swing.ImageIcon(getClass().getResource("/belvevik/img/door_out.png")));
        // The mnemonic gives Alt+F, while the tooltip refers to the separate F12 handler in
        // eventoF12.
        lblSair.setMnemonic('F');
        lblSair.setText("Fechar");
        lblSair.setToolTipText("F12 para fechar o módulo");
        lblSair.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblSair.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lblSairActionPerformed(evt);
            }
        });
        jSeparator1.setForeground(new java.awt.Color(204, 204, 204));
        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        org.jdesktop.layout.GroupLayout pnlCentralLayout = new org.jdesktop.layout.GroupLayout(pnlCentral);
        pnlCentral.setLayout(pnlCentralLayout);
        pnlCentralLayout.setHorizontalGroup(
                pnlCentralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlCentralLayout.createSequentialGroup()
                .addContainerGap()
                .add(lblIncluir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblAlterar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblExcluir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 71, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblSair, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 70, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pnlCentralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jLabel4)
                .add(txtOrdenar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 130, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(txtFiltrar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 149, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jLabel3)
                .add(pnlCentralLayout.createSequentialGroup()
                .add(txtBuscar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 182, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnBuscar)))
                .addContainerGap(23, Short.MAX_VALUE))
                );
        pnlCentralLayout.setVerticalGroup(
                pnlCentralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jSeparator1)
                .add(pnlCentralLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(lblIncluir, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lblAlterar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lblExcluir, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lblSair, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
                .add(pnlCentralLayout.createSequentialGroup()
                .add(11, 11, 11)
                .add(pnlCentralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel4)
                .add(jLabel3)
                .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(txtOrdenar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(txtFiltrar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(txtBuscar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(btnBuscar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
                );
        pnlPrincipal.add(pnlCentral, java.awt.BorderLayout.PAGE_START);
        jPanel3.setBackground(new java.awt.Color(255, 255, 255));
        jPanel3.setPreferredSize(new java.awt.Dimension(100, 40));
        chkExibirTodos.setBackground(new java.awt.Color(254, 254, 254));
        chkExibirTodos.setFont(new java.awt.Font("Dialog", 0, 11));
        chkExibirTodos.setText("Exibir todos os registros");
        chkExibirTodos.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Hidden until setExibirItensParcialmente(true) is called.
        chkExibirTodos.setVisible(false);
        chkExibirTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkExibirTodosActionPerformed(evt);
            }
        });      
        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                .add(255, 255, 255)
                .add(chkExibirTodos)
                .addContainerGap(532, Short.MAX_VALUE))
                );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(chkExibirTodos, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE)
                .addContainerGap())
                );
        pnlPrincipal.add(jPanel3, java.awt.BorderLayout.SOUTH);
        scrollPrincipal.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(212, 208, 200)));
        scrollPrincipal.setFont(new java.awt.Font("Dialog", 0, 10));
        scrollPrincipal.setPreferredSize(new java.awt.Dimension(452, 302));
        tblListagem.setBackground(new java.awt.Color(254, 254, 254));
        tblListagem.setFont(new java.awt.Font("Dialog", 0, 10));
        tblListagem.setForeground(new java.awt.Color(1, 1, 1));
        // The constructor reads this same instance back as eddyModel, and iniciarGrid sets it
        // again after adding columns.
        tblListagem.setModel(new EddyTableModel());
        // A double click opens the edit flow; any other click count only updates the tracked
        // selection.
        tblListagem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tblListagemMouseClicked(evt);
            }
        });
        tblListagem.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tblListagemKeyPressed(evt);
            }
        });
        scrollPrincipal.setViewportView(tblListagem);
        pnlPrincipal.add(scrollPrincipal, java.awt.BorderLayout.CENTER);
        pnlMenuPrincipal.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(204, 204, 204), 1, true));
        pnlMenuPrincipal.setMaximumSize(new java.awt.Dimension(156, 32767));
        pnlMenuPrincipal.setMinimumSize(new java.awt.Dimension(156, 450));
        pnlMenuPrincipal.setPreferredSize(new java.awt.Dimension(250, 50));
        pnlMenuPrincipal.setLayout(new java.awt.BorderLayout());
        pnlMenu.setOpaque(false);
        pnlMenu.setPreferredSize(new java.awt.Dimension(94, 450));
        pnlMenu.setLayout(new java.awt.BorderLayout());
        pnlMenuPadrao.setLayout(new java.awt.BorderLayout());
        pnlSubmenu.setBackground(new java.awt.Color(255, 255, 255));
        pnlSubmenu.setPreferredSize(new java.awt.Dimension(155, 464));
        pnlSubmenu.setRequestFocusEnabled(false);
        pnlSubmenu.setLayout(new java.awt.BorderLayout());
        // Nesting from inner to outer is pnlSubmenu, pnlMenuPadrao, pnlMenu, pnlMenuPrincipal,
        // placed WEST of the table. The exibirMenu* methods re-add panels into these same slots.
        pnlMenuPadrao.add(pnlSubmenu, java.awt.BorderLayout.CENTER);
        pnlMenu.add(pnlMenuPadrao, java.awt.BorderLayout.CENTER);
        pnlMenuPrincipal.add(pnlMenu, java.awt.BorderLayout.CENTER);
        pnlPrincipal.add(pnlMenuPrincipal, java.awt.BorderLayout.WEST);
        add(pnlPrincipal, java.awt.BorderLayout.CENTER);
    }

    /**
     * If the user declines the warning, the box is unchecked again. Either way the grid and keys
     * are cleared and reloaded, so getSql decides again whether to apply inserirClausulaParcial.
     */
    private void chkExibirTodosActionPerformed(java.awt.event.ActionEvent evt) {
        if (chkExibirTodos.isSelected() && !Util.confirmado("Tem certeza que deseja exibir todos os registros? Essa operação pode causar um grande tráfego na rede.")) {
            chkExibirTodos.setSelected(false);
        }
        limparGrid();
        buscar();
    }

    private void formComponentShown(java.awt.event.ComponentEvent evt) {
        txtBuscar.requestFocus();
    }

    /**
     * Enter searches only while btnBuscar is enabled, which respects both the two-second pause and
     * a running fill. Up and Down move focus to the filter combo or the table.
     */
    private void txtBuscarKeyPressed(java.awt.event.KeyEvent evt) {
        switch(evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                if (btnBuscar.isEnabled()) {
                    buscarPressionado();
                }
                break;
            case KeyEvent.VK_UP:
                txtFiltrar.requestFocus();
                break;
            case KeyEvent.VK_DOWN:
                tblListagem.requestFocus();
                break;
        }
    }

    private void tblListagemKeyPressed(java.awt.event.KeyEvent evt) {
        mudarSelecao();
    }

    /**
     * A double click first records the selection so that alterar sees the clicked row's key. It
     * calls the Alterar handler directly, which does not check whether the button is enabled or
     * visible.
     */
    private void tblListagemMouseClicked(java.awt.event.MouseEvent evt) {
        switch (evt.getClickCount()) {
            case 2: {
                mudarSelecao();
                lblAlterarActionPerformed(null);
            }
            break;
            default:
                mudarSelecao();
        }
    }

    /**
     * JComboBox fires an action event when preencherCombosBox adds the first item during
     * construction. The grid_iniciada check keeps that event from running a query before the grid
     * exists.
     */
    private void txtOrdenarActionPerformed(java.awt.event.ActionEvent evt) {
        if (grid_iniciada) {
            buscar();
        }
    }

    private void btnBuscarActionPerformed(java.awt.event.ActionEvent evt) {
        buscarPressionado();
    }

    /**
     * Waits for a running fill to end so that rows and keys do not change while the subclass
     * inserts.
     */
    private void lblIncluirActionPerformed(java.awt.event.ActionEvent evt) {
        pararPreencherGrid();
        inserir();
    }

    /**
     * Same wait as for Incluir, so the selected key read by alterar stays aligned with its row.
     */
    private void lblAlterarActionPerformed(java.awt.event.ActionEvent evt) {
        pararPreencherGrid();
        alterar();
    }

    private void lblExcluirActionPerformed(java.awt.event.ActionEvent evt) {
        removerSelecao();
    }

    private void lblSairActionPerformed(java.awt.event.ActionEvent evt) {
        fechar();
    }

    /**
     * One String[] per table row, in getChavePrimaria order, each value passed through
     * Util.formatarValor with its SQL type. Fills clear, replace, append and trim entries together
     * with the model rows.
     */
    private List<String[]> chavesPrimarias = new ArrayList<String[]>(50);
    /**
     * Set only by iniciarGrid, and set even when its metadata query fails. Until then the worker
     * thread calls iniciarGrid before filling.
     */
    private boolean grid_iniciada = false;
    /**
     * Optional hook run after a fill. The threaded fill runs it only when the fill was not
     * interrupted.
     */
    private CalcularGrid calcularGrid = null;
    protected EddyTableModel eddyModel;
    private EddyTableCellRenderer eddyCellRenderer = new EddyTableCellRenderer();
    // Dados da tela
    private String titulo;
    /**
     * Starts at -1 so the first real selection is reported to aoMudarSelecao.
     */
    private int ultimaSelecao = -1;
    private boolean exibirParcial = false;
    /**
     * Connection obtained once in the constructor. getSql, iniciarGrid and removerSelecao use it;
     * novaTransacao replaces the reference, and finalizarTransacao closes only the one currently
     * held.
     */
    private Connection transacao;

    // Quando muda uma seleção
    private void mudarSelecao() {
        // Fires the hook only when the selected row index differs from the previous one. With no
        // selection, getChaveSelecao returns null, so aoMudarSelecao can receive null.
        if (ultimaSelecao!=tblListagem.getSelectedRow()) {
            aoMudarSelecao(getChaveSelecao());
            ultimaSelecao = tblListagem.getSelectedRow();
        }
    }

    // Evento disparado quando a seleção muda
    protected void aoMudarSelecao(String[] chave) {}

    /**
     * JTable.getSelectedRows returns indices in ascending order, so keys come back in table order.
     * The result is a raw Vector returned as a List<String[]>.
     */
    public List<String[]> getChavesDasSelecoesNaSequencia() {
        int[] idxselecoes = tblListagem.getSelectedRows();
        Vector v = new Vector(idxselecoes.length);
        for (int idx : idxselecoes) {
            v.add(this.chavesPrimarias.get(idx));
        }
        return v;
    }

    public boolean isExibirParcial() {
        return exibirParcial;
    }

    // Filtro externo
    public static abstract class ExternalFilter {
        public abstract Object filter(EddyTableModel modelo, Object valor, int linha, int coluna);
    }

    // Classe para efetuar os cálculos das linhas do grid
    public static abstract class CalcularGrid {
        /**
         * Keys have the form "rowIndex_COLUMN" with the column name upper-cased, and hold the SQL
         * columns beyond the grid's cell count. The field stays null until the first fill that
         * uses this instance.
         */
        HashMap<String, Object> extraData;
        
        public abstract void calcular(EddyTableModel modelo, List chaves);

        /**
         * Retorna informações extras sobre o SQL originador do grid.
         * Para facilitar o processo para recuperar essas informações,
         * a nomenclatura da chave é rowIdx_colName.<BR>
         * Ex.: informações sobre a TAB_NEGOCIO da linha 3: 3_TAB_NEGOCIO
         * @param rowIndex Índice da linha na qual encontram-se as informações
         * @param colName Nome da coluna extra
         * @return Valor da coluna extra, ou null se não houver.
         */
        public Object getExtraSqlData(int rowIndex, String colName) {
            // Upper-casing colName makes lookups case-insensitive, because the fill code stores
            // the keys upper-cased. Before the first calcular call extraData is null and this
            // lookup throws NullPointerException.
            return extraData.get(rowIndex+"_"+colName.toUpperCase());
        }
    }

    // Exibe ou oculta a opção de exibir todos os registros
    public void setExibirItensParcialmente(boolean b) {
        // getSql limits the result only while this flag is true and the checkbox is unchecked.
        this.exibirParcial = b;
        chkExibirTodos.setVisible(b);
    }

    public Connection getTransacao() {
        return transacao;
    }
    
    // Construtor
    public ModeloAbstratoBusca(Acesso acesso, String titulo) {
        // initComponents must run first because every later step uses its components. Subclass
        // overrides called here, such as getFiltrarNomes through preencherCombosBox, run during
        // superclass construction and see subclass instance fields still at their default values.
        this.titulo = titulo;
        initComponents();
        eddyModel = (EddyTableModel) tblListagem.getModel();
        // Registers the SQL external filter before any filter added through addExternalFilter.
        eddyModel.addExternalFilter(new EddySqlExternalFilter());
        lblTitulo.setText(this.titulo);
        this.acesso = acesso;
        // The null check runs after the UI is built, so a null Acesso still builds the components
        // before the constructor throws.
        if (acesso == null) {
            throw new RuntimeException("Sem conexão com o banco de dados.");
        }
        transacao = acesso.novaTransacao();
        // Filled last, while grid_iniciada is false, so the action events from adding items do not
        // trigger a search.
        preencherCombosBox();
    }

    /**
     * Starts a threaded fill; it returns before the rows are loaded.
     */
    public void atualizarGrid() {
        preencherGrid();
    }

    public void setCalcularGrid(CalcularGrid calcularGrid) {
        this.calcularGrid = calcularGrid;
    }
    
    public int getPosicaoSelecao() {
        return tblListagem.getSelectedRow();
    }

    // Cláusula ORDER BY
    protected String getOrderGroupBy() {
        return "";
    }

    // Métodos de configuração Simplificados: EXIBIR GRID

    /**
     * Exibe o grid na área principal. Esse método já executa o método pararPreencherGrid.
     */
    public void exibirGrid(boolean exibir) {
        // Passes true, so any running fill is stopped before visibility changes.
        exibirGrid(exibir, true);
    }

    /**
     * Exibe o grid na área principal.
     * @param exibir - Quando verdadeiro o grid é exibido, quando não é ocultado.
     * @param chamarPararPreecherGrid - Quando verdadeiro o evento pararPreencherGrid é executado.
     */
    public void exibirGrid(boolean exibir, boolean chamarPararPreecherGrid) {
        // Waiting here keeps a background fill from updating a grid that is about to be hidden.
        if (chamarPararPreecherGrid) {
            pararPreencherGrid();
        }
        pnlPrincipal.setVisible(exibir);
        if (exibir) {
            // Re-adding to CENTER restores pnlPrincipal if another component took that
            // BorderLayout slot in the meantime.
            this.add(pnlPrincipal, java.awt.BorderLayout.CENTER);
        }
        pnlPrincipal.setVisible(exibir);
    }

    public Container getMenu() {
        return pnlMenu;
    }

    /**
     * Exibe o menu padrão do grid.
     */
    public void exibirMenuPadrao(boolean exibir) {
        // pnlMenu uses BorderLayout, and addMenu puts components in its CENTER slot, taking it
        // from pnlMenuPadrao. Re-adding gives the slot back to the default menu.
        if (exibir) {
            pnlMenu.add(pnlMenuPadrao, java.awt.BorderLayout.CENTER);
        }
        this.pnlMenuPadrao.setVisible(exibir);
    }

    /**
     * Exibe o menu esquerdo do grid.
     */
    public void exibirMenuEsquerdo(boolean exibir) {
        this.pnlMenuPrincipal.setVisible(exibir);
        if (exibir) {
            // Removing and re-adding puts pnlMenuPrincipal back in the WEST slot of pnlPrincipal
            // even if something else occupied it.
            pnlPrincipal.remove(pnlMenuPrincipal);
            pnlPrincipal.add(pnlMenuPrincipal, java.awt.BorderLayout.WEST);
        }
    }

    public EddyTableModel getEddyTableModel() {
        return eddyModel;
    }

    // Adicionando componente no menu padrão (Não adiciona no submenu).
    public void addMenu(Component component) {
        // With no constraint, BorderLayout places the component in CENTER, so the last component
        // added here occupies the centre and pnlMenuPadrao is no longer laid out there.
        pnlMenu.add(component);
    }
    /**
     * Adiciona um componente no submenu.
     * @param component
     */
    public void addSubmenu(Component component) {
        // pnlSubmenu also uses BorderLayout, so each component added without a constraint takes
        // the CENTER slot from the previous one.
        pnlSubmenu.add(component);
    }

    /**
     * Remove um componente do menu padrão.
     * @param component - Componente para remover.
     */
    public void removeMenu(Component component) {
        pnlMenu.remove(component);
    }

    /**
     * Remove um componente do submenu.
     * @param component - Componente para remover.
     */
    public void removeSubmenu(Component component) {
        pnlSubmenu.remove(component);
    }

    // Executando ações

    // buscar
    private void buscar() {
        preencherGrid();
    }

    /**
     * Hiding or disabling the Incluir button also disables this key. Unlike the button handler,
     * this handler does not wait for a running fill.
     */
    protected void eventoF3() {
        if (lblIncluir.isEnabled() && lblIncluir.isVisible()) {
            inserir();
        }
    }

    protected void eventoF4() {
        if (lblAlterar.isEnabled() && lblAlterar.isVisible()) {
            alterar();
        }
    }

    /**
     * Deletion here, as from the button, does not stop a running fill before reading the selected
     * key.
     */
    protected void eventoF5() {
        if (lblExcluir.isEnabled() && lblExcluir.isVisible()) {
            removerSelecao();
        }
    }

    protected void eventoF12() {
        if (lblSair.isEnabled() && lblSair.isVisible()) {
            fechar();
        }
    }

    /**
     * Filters are applied by the model; the threaded fill passes every cell through
     * executeExternalFilters along with its row and column index.
     */
    public void addExternalFilter(EddyTableModel.ExternalFilter filter) {
        eddyModel.addExternalFilter(filter);
    }
    
    public EddyTableModel.ExternalFilter getExternalFilter(int index) {
        return eddyModel.getExternalFilter(index);
    }
    
    /**
     * Indices count every registered filter, including the one added by the constructor.
     */
    public void removeExternalFilter(int index) {
        eddyModel.removeExternarFilter(index);
    }
    
    public int getExternalFilterCount() {
        return eddyModel.getExternalFilterCount();
    }
    
    // Pegando a chave
    public String[] getChaveSelecao() {
        // Returns null with no selection; otherwise the key at the same index as the selected row.
        if (tblListagem.getSelectedRow()== -1)
            return null;
        return this.chavesPrimarias.get(tblListagem.getSelectedRow());
    }

    public String[] getChaveNaPosicao(int indice) {
        // List.get throws IndexOutOfBoundsException for an index outside the loaded rows.
        return this.chavesPrimarias.get(indice);
    }
    
    // Excluir
    private void removerSelecao() {
        if (tblListagem.getSelectedRow() != -1) {
            String[] chave = this.chavesPrimarias.get(tblListagem.getSelectedRow());
            // A classe herdeira pode cancelar a remoção
            if (!remover(chave)) {
                return;
            }
            // Confirmação
            final String[] opcoes = {"Sim", "Não"};
            // showOptionDialog returns the index of the chosen option, so 0 means "Sim". Closing
            // the dialog returns -1 and nothing is deleted.
            if (JOptionPane.showOptionDialog(this,
                    "Deseja remover o item selecionado?",
                    "Confirmação",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    opcoes,
                    opcoes[0]) == 0) {
                // Montar SQL
                String sql = "";
                String[] chave_primaria = this.getChavePrimaria();
                for (int i = 0; i < chave_primaria.length; i++) {
                    // The first pair is written without AND. For example, key columns {"ID","SEQ"}
                    // with values {"7","2"} give "ID = 7 AND SEQ = 2", and the statement becomes
                    // "DELETE FROM " + getTabela() + " WHERE ID = 7 AND SEQ = 2".
                    if (sql.equals("")) {
                        sql = chave_primaria[i] + " = " + chave[i];
                    } else {
                        sql += " AND " + chave_primaria[i] + " = " + chave[i];
                    }
                }
                sql = "DELETE FROM " + getTabela() + " WHERE " + sql;
                // Enviar SQL
                Statement stmt = null;
                try {
                    // Inside the try, so an exception from the antesRemover hook also rolls back
                    // and shows the error.
                    antesRemover(chave);
                    stmt = transacao.createStatement();
                    int itensAfetados = stmt.executeUpdate(sql);
                    // Zero rows means another session already removed the row, and more than one
                    // means the key was not unique; both roll back. Rollback undoes the delete
                    // only when the connection is not in auto-commit mode.
                    if (itensAfetados == 0) {
                        Util.mensagemInformacao("O item selecionado ja foi removido!");
                        transacao.rollback();
                    } else if (itensAfetados > 1) {
                        Util.mensagemErro("Multiplos itens afetados. Exclusao cancelada.");
                        transacao.rollback();
                    } else {
                        this.transacao.commit();
                        // The refill is threaded, so aposRemover can run before the grid shows the
                        // removal.
                        atualizarGrid();
                        aposRemover(chave);
                    }
                } catch (Exception e) {
                    // Rollback failures are ignored so that the original error is the one
                    // reported.
                    try {
                        transacao.rollback();
                    }
                    catch(Exception e1){}
                    Util.erro("Falha ao remover registro.", e);
                } finally {
                    try {
                        if (stmt != null) {
                            stmt.close();
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }                
            }
        } else {
            JOptionPane.showMessageDialog(this,
                    "Selecione um item!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**Evento disparado antes de removerSelecao o item do banco de dados.*/
    protected void antesRemover(String[] chave) {}

    /**Evento disparado depois de removerSelecao o item do banco de dados.*/
    protected void aposRemover(String[] chave) {}

    /**
     * Retorna uma string com as cláusulas apropiadas do grid anexada ao sql primário
     * @param condicoes - SQL primário
     * @return Retorna uma string com condições primárias anexadas do grid
     */
    protected String prepararCondicoesSql(String condicoes) {
        // Callers pass an empty string, so the result is either "" or " WHERE " plus the subclass
        // conditions. For example, condicoesSqlGrid "ATIVO = 1" gives " WHERE ATIVO = 1". getSql
        // relies on this to choose WHERE or AND for the user filter.
        String sql = condicoes;
        String condicoes_ = condicoesSqlGrid();
        if (condicoes_ != null && condicoes_.length() > 0) {
            condicoes_ = sql + " WHERE " + condicoes_;
        } else {
            condicoes_ = sql;
        }
        return condicoes_;
    }

    protected abstract void inserir();
    protected abstract void alterar();

    /**
     * Adding the first item selects it, so the filter and order combos start at index 0 whenever
     * their arrays are non-empty.
     */
    private void preencherCombosBox() {
        String[] filtrar_nomes = this.getFiltrarNomes();
        String[] filtrar_campos = this.getFiltrarCampos();
        String[] ordenar_campos = this.getOrdenarCampos();
        String[] ordenar_nomes = this.getOrdenarNomes();
        int i;
        for (i = 0; i < filtrar_campos.length; i++) {
            txtFiltrar.addItem(filtrar_nomes[i]);
        }
        for (i = 0; i < ordenar_campos.length; i++) {
            txtOrdenar.addItem(ordenar_nomes[i]);
        }
    }

    //Iniciar o grid
    protected void iniciarGrid() {
        // Runs the full base query only to read its metadata, then creates one model column per
        // getGridColunas heading. Heading i is typed from result column i+1, and numeric types are
        // right-aligned.
        tblListagem.setDefaultRenderer(Object.class, eddyCellRenderer);
        String sql = getGridSql();
        sql += prepararCondicoesSql("");
        // OrderBy/Group By
        String groupBy = getOrderGroupBy();
        if (groupBy != null && groupBy.length() != 0) {
            sql += '\n' + groupBy;
        }
        ResultSetMetaData md = null;
        Statement stmt = null;
        try {            
            stmt = transacao.createStatement();
            // Only the metadata is used; closing the Statement in the finally block also closes
            // its ResultSet, as JDBC specifies.
            md = stmt.executeQuery(sql).getMetaData();
            String[] grid_colunas = getGridColunas();
            for (int i = 0; i < grid_colunas.length; i++) {
                EddyTableModel.Column c = new EddyTableModel.Column();
                c.setColumn(grid_colunas[i]);
                int dataType = md.getColumnType(i+1);
                switch (dataType) {
                    case Types.DOUBLE:
                    case Types.DECIMAL:
                    case Types.FLOAT:
                    case Types.NUMERIC:
                    case Types.REAL:
                        c.setAlign(SwingConstants.RIGHT);
                        break;
                    default: c.setAlign(SwingConstants.LEFT);
                }
                c.setDataType(dataType);
                eddyModel.addColumn(c);
            }
        } catch (Exception e) {
            // If the SQL returns fewer columns than there are headings, getColumnType throws. The
            // error is shown, and the columns added before the failure remain.
            Util.erro("Falha ao extrair informações sobre o banco de dados.", e);            
        } finally {
            try {
                if (stmt!=null) {
                    stmt.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        tblListagem.setModel(eddyModel);
        tblListagem.setRowHeight(0, 200);
        int[] grid_colunas_tamanho = getGridColunasTamanho();
        // Iterates over the table's column count. A widths array shorter than that prints a
        // message for each column without a width instead of aborting.
        for (int i = 0; i < tblListagem.getColumnModel().getColumnCount(); i++) {
            try {
                tblListagem.getColumnModel().getColumn(i).setPreferredWidth(grid_colunas_tamanho[i]);
            } catch (ArrayIndexOutOfBoundsException ex) {
                System.out.println("O número de coluna não coincide com o número de comprimento.");
            }
        }
        grid_iniciada = true;
    }

    public void limparGrid() {
        // Rows and keys are cleared together to keep indices aligned.
        eddyModel.clearRows(true);
        chavesPrimarias.clear();
    }

    /**
     * Preenche o grid com o resultado de uma query.<BR>
     * Chaves primárias são adicionadas a um List.<BR>
     * Os índices das chaves primárias e linhas exibidas são iguais.
     * @param eddyModel modelo do grid ao qual será adicionadas as informações.
     * @param sql SQL para geração das informações do grid.
     * @param chave chave primária da tabela alvo. (Importante evitar duplicação).
     * @param calcularGrid Executa funções logo após o preenchimento.
     * @param chavesPrimarias Lista das chaves primárias de cada linha. (Algumas informações do grid podem não estar acessíveis)
     */
    public static void preencherGrid(Connection transacao, EddyTableModel eddyModel, String sql, String[] chave, CalcularGrid calcularGrid, List chavesPrimarias) {
        // Synchronous fill used by other screens: find the key columns, clear the model and key
        // list, then add one row and one key per result row. Result columns beyond the row's cell
        // count go into a map passed to CalcularGrid. Errors are shown through Util.erro, after
        // which calcularGrid still runs and listeners are notified.
        HashMap<String, Object> xtra = new HashMap<String, Object>();
        try {
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            try {
                // Pegando dados sobre o SQL gerado
                ResultSetMetaData md = qry.getMetaData();
                // Recuperando índices das chaves primárias
                int[] idx_chaves = new int[chave.length];
                for (int i = 0; i < chave.length; i++) {
                    boolean encontrado = false;
                    int j;
                    // Searches from the last column down and stops at the first match, so with
                    // duplicate names the rightmost matching column is used. If no column matches,
                    // j ends at 0 and the exception aborts the whole fill.
                    for (j = md.getColumnCount(); j > 0; j--) {
                        if (md.getColumnName(j).equalsIgnoreCase(chave[i].toString())) {
                            encontrado = true;
                            break;
                        }
                    }
                    if (!encontrado) {
                        throw new RuntimeException("Chave primária não encontrada no SQL!");
                    }

                    // Salvando índice da chave primária
                    idx_chaves[i] = j;
                }
                eddyModel.clearRows(false);
                chavesPrimarias.clear();
                while (qry.next()) {
                    EddyTableModel.Row row = eddyModel.addRow(false);
                    String[] nova_chave = new String[chave.length];
                    for (int j = 0; j < idx_chaves.length; j++) {
                        int tipo = md.getColumnType(idx_chaves[j]);
                        Object chave__ = qry.getObject(idx_chaves[j]);
                        // A null key value aborts the fill with an error, leaving the rows added
                        // so far in the model.
                        if (chave__ == null) {
                            throw new RuntimeException("Query retornou chave primária nula.");
                        }
                        nova_chave[j] = Util.formatarValor(tipo, chave__.toString());
                    }
                    chavesPrimarias.add(nova_chave);
                    // Preenchendo dados no grid
                    int lastI = -1;
                    // Index of the row just appended by addRow.
                    int rowIdx = eddyModel.getRowCount()-1;
                    for (int i = 0; i < row.getCellCount(); i++) {
                        eddyModel.setValueAt(qry.getObject(i+1), rowIdx, i);
                        lastI = i;
                    }
                    // Pegando informações extras do SQL
                    int sqlFieldCount = md.getColumnCount();
                    if (sqlFieldCount > row.getCellCount()) {
                        // Example: with 3 grid cells and a 5-column result, columns 4 and 5 of row
                        // 0 are stored as "0_NAME4" and "0_NAME5", using the upper-cased column
                        // names.
                        for (int i = lastI+1; i < sqlFieldCount; i++) {
                            String columnName = md.getColumnName(i+1);
                            String id = rowIdx+"_"+columnName.toUpperCase();
                            // Looks up by name; JDBC returns the first matching column, so a
                            // duplicate name yields the value of the earlier column.
                            xtra.put(id, qry.getObject(columnName));
                        }
                    }
                }
            }finally {
                // Closing the Statement that created qry also closes qry.
                qry.getStatement().close();
            }
        }catch(Exception ex) {
            Util.erro("Falha ao preencher grid.", ex);
        }
        // Calculando linhas
        if (calcularGrid != null) {
            calcularGrid.extraData = xtra;
            calcularGrid.calcular(eddyModel, chavesPrimarias);
        }
        eddyModel.fireTableDataChanged();
    }

    // Cria uma nova transação
    public void novaTransacao() {
        transacao = acesso.novaTransacao(); // Cria uma nova conexão
    }
    
    private static void preencherGrid(Acesso acesso, EddyTableModel eddyModel, String sql, String[] chave, CalcularGrid calcularGrid, List chavesPrimarias) {
        // Opens a dedicated connection for this one fill and closes it afterwards, ignoring errors
        // on close.
        Connection trans = acesso.novaTransacao();
        try {
            preencherGrid(trans, eddyModel, sql, chave, calcularGrid, chavesPrimarias);
        }finally {
            try {
                trans.close();
            }catch(SQLException e) {}
        }
    }

    public static void preencherGrid(Acesso acesso, EddyTableModel eddyModel, String sql, String[] chave, List chavesPrimarias) {
        // Same fill without a CalcularGrid hook.
        preencherGrid(acesso, eddyModel, sql, chave, null, chavesPrimarias);
    }

    // Preencher o grid com a thread
    private class ThreadPreencherGrid  extends Thread {
        /**
         * Set by interrupt and reset by start; the row loop checks it before reading each result
         * row.
         */
        private boolean interrompido;
        /**
         * Holds the running calculation thread so that interrupt can stop it. The calculation
         * thread clears the field itself when it finishes.
         */
        private Thread threadCalcularGrid;

        private void preencherGrid(Connection transacao, EddyTableModel eddyModel, String sql, String[] chave, CalcularGrid calcularGrid, List chavesPrimaria) {            
            // Keeps btnBuscar disabled for the whole fill; the finally block re-enables it.
            btnBuscar.setEnabled(false);
            try {
                // Stays true while existing keys are overwritten and becomes false at the first
                // appended key, never switching back. Example: with 3 old rows and 5 new ones,
                // rows 0 to 2 fire updates and rows 3 and 4 fire inserts. With 2 new rows, rows 0
                // and 1 update and the trim loop removes row 2.
                boolean atualizando = true;
                HashMap<String, Object> xtra = new HashMap<String, Object>();
                try {
                    ResultSet qry = transacao.createStatement().executeQuery(sql);
                    try {               
                        // Pegando dados sobre o SQL gerado
                        ResultSetMetaData md = qry.getMetaData();
                        
                        // Recuperando índices das chaves primárias
                        int[] idx_chaves = new int[chave.length];                        
                        for (int i = 0; i < chave.length; i++) {
                            boolean encontrado = false;
                            int j;
                            for (j = md.getColumnCount(); j > 0; j--) {
                                if (md.getColumnName(j).equalsIgnoreCase(chave[i].toString())) {
                                    encontrado = true;
                                    break;
                                }
                            }
                            if (encontrado) {
                                // Salvando índice da chave primária
                                idx_chaves[i] = j;
                            } else {
                                throw new RuntimeException("Chave primária não encontrada no SQL!");
                            }
                        }
                        // Preenchendo o grid
                        int r = 0;
                        while (!interrompido && qry.next()) {
                            EddyTableModel.Row row;
                            // Row lookup and creation happen under the model's monitor, the same
                            // monitor taken around iniciarGrid and around notification and
                            // trimming below.
                            synchronized (eddyModel) {
                                if (r < eddyModel.getRowCount()) {
                                    row = eddyModel.getRow(r);
                                    // Clears the font and colours a reused row carried from its
                                    // previous contents.
                                    row.setRowFont(null);
                                    row.setRowForeground(null);
                                    row.setRowBackground(null);
                                } else {                                
                                    row = eddyModel.addRow(false);
                                }
                            }
                            String nova_chave[] = new String[chave.length];
                            for (int j = 0; j < idx_chaves.length; j++) {
                                int tipo = md.getColumnType(idx_chaves[j]);
                                // Unlike the static fill, this version passes the raw object and
                                // does not reject a null key value.
                                nova_chave[j] = Util.formatarValor(tipo, qry.getObject(idx_chaves[j]));
                            }
                            if (r < chavesPrimaria.size()) {
                                // Replaces the key at the same index, so the key list stays
                                // aligned with the reused row.
                                chavesPrimaria.set(r, nova_chave);
                            } else {
                                chavesPrimaria.add(nova_chave);
                                atualizando = false;
                            }
                            // Preenchendo dados no grid
                            int lastI = -1;
                            for (int i = 0; i < row.getCellCount(); i++) {
                                // Each value passes through the model's external filters with its
                                // row and column index before it is stored in the row.
                                row.setCellData(i, eddyModel.executeExternalFilters(qry.getObject(i+1), r, i));
                                lastI = i;
                            }
                            // Pegando informações extras do SQL
                            int sqlFieldCount = md.getColumnCount();
                            if (sqlFieldCount > row.getCellCount()) {
                                for (int i = lastI+1; i < sqlFieldCount; i++) {
                                    String columnName = md.getColumnName(i+1);
                                    String id = r+"_"+columnName.toUpperCase();
                                    xtra.put(id, qry.getObject(columnName));
                                }
                            }
                            synchronized (eddyModel) {
                                if (atualizando) {
                                    eddyModel.fireTableRowsUpdated(r, r);
                                } else {
                                    eddyModel.fireTableRowsInserted(r, r);
                                }
                                r++;
                            }
                        }
                        // Removendo linhas excedentes
                        synchronized (eddyModel) {
                            // Removes rows and keys from the end until r remain. After an
                            // interruption r counts only the rows processed, so older rows past
                            // that point are removed too. An exception before this block skips the
                            // trim.
                            while (eddyModel.getRowCount()!=r) {
                                int x = eddyModel.getRowCount()-1;
                                eddyModel.removeRow(x);
                                chavesPrimaria.remove(x);
                            }
                        }
                    }finally {
                        // Closing the Statement also closes qry; close errors are ignored.
                        try {qry.getStatement().close();}catch(Exception e){}
                    }
                }catch(Exception ex) {
                    Util.erro("Falha ao preencher grid.", ex);
                }
                // The calculation runs on its own thread, so the fill thread can finish and clear
                // thread without waiting for it.
                if (!interrompido && calcularGrid != null) {
                    // Executando cálculos necessários
                    threadCalcularGrid = new Thread() {
                        @Override
                        public void run() {
                            calcularGrid.extraData = xtra;
                            calcularGrid.calcular(eddyModel, chavesPrimaria);
                            threadCalcularGrid = null;
                        }
                    };
                    threadCalcularGrid.start();
                }
            } finally {
                // Runs even on error. pararPreencherGrid polls this field, so clearing it is what
                // releases a caller waiting to start a new fill.
                thread = null;
                btnBuscar.setEnabled(true);
            }
        }

        public void preencherGrid() {
            // The model lock keeps column creation from overlapping row work done under the same
            // lock.
            if (!grid_iniciada) {
                synchronized (eddyModel) {
                    iniciarGrid();
                }
            }
            tblListagem.getSelectionModel().clearSelection();
            String[] chave = getChavePrimaria();
            // getSql runs a metadata query on the long-lived connection; the data itself is read
            // on a fresh connection that is closed in the finally block.
            String sql = getSql();
            Connection transacao = acesso.novaTransacao();
            try {
                preencherGrid(transacao, eddyModel, sql, chave, calcularGrid, chavesPrimarias);
            } finally {
                try {
                    transacao.close();
                }catch(SQLException e) {}
            }
        }

        @Override
        public void run() {
            try {
                preencherGrid();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Calls Thread.interrupt directly, bypassing the override below, so neither
            // interrompido nor the calculation thread is affected when the run ends.
            super.interrupt();
        }

        @Override
        public void start() {
            // Resetting the flag before starting lets the row loop run.
            interrompido = false;
            super.start();
        }
        
        @Override
        public void interrupt() {
            // The flag ends the row loop before the next result row. Thread.stop forcibly ends a
            // calculation that is still running.
            interrompido = true;
            super.interrupt();
            if (threadCalcularGrid!=null) {
                this.threadCalcularGrid.stop();
            }
        }
    }

    /**
     * Preenche o grid com base em uma query definida pelo método {@link  #getGridSql() getGridSql}.<br>
     * Se for inicializada a thread interna chamar o método pararPreencherGrid faz com que o processo seja imediatamente abortado.
     * A chave primária é prenchida na propriedade chavesPrimarias.
     * @see #preencherGrid() preencherGrid()
     * @see #getChavePrimaria() getChavePrimaria()
     * @see #pararPreencherGrid() pararPreencherGrid()
     * @see #getGridSql() getGridSql();
     * @param criarThread - Se for verdadeiro será executado em uma thread, caso contrário será feito no próprio thread.<br>
     *                      Digite falso somente para casos onde você necessita de sincronismo total.
     */
    private volatile ThreadPreencherGrid thread;
    public void preencherGrid(boolean criarThread) {
        // Always waits for a running fill first, so at most one worker writes to the model at a
        // time.
        pararPreencherGrid();
        this.thread = new ThreadPreencherGrid();
        if (criarThread) {
            this.thread.setPriority(Thread.NORM_PRIORITY);
            this.thread.start();
        } else {
            // Synchronous path: the worker object's method runs on the caller's thread without
            // being started, then the field is cleared for pararPreencherGrid.
            thread.preencherGrid();
            this.thread = null;
        }
    }
    /**
     * O mesmo que preencherGrid(<b>true</b>)
     */
    public void preencherGrid() {
        preencherGrid(true);
    }
    // SQL da combo busca
    protected String getSql() {
        // Builds the search SQL: base query, subclass conditions, the user filter,
        // getOrderGroupBy, the ORDER BY from txtOrdenar and optionally the partial clause.
        // Example: base "SELECT ID, NOME FROM CLIENTE", no conditions, filter NOME of type
        // VARCHAR, text "ana", order NOME gives "SELECT ID, NOME FROM CLIENTE WHERE upper(NOME)
        // LIKE " + formatarValor(VARCHAR, "%ANA%") + " ORDER BY NOME".
        Object valor = txtBuscar.getText();
        String out = getGridSql();               
        String condicoes_primarias = prepararCondicoesSql("");        
        String group_by = getOrderGroupBy();
        int i;
        // Normalizes null to an empty string so the metadata query does not contain "null".
        if (group_by == null || group_by.length() == 0) {
            group_by = "";
        }
        int[] tipos = null;
        Statement stmt = null;
        try {
            // Extraindo tipos das colunas
            stmt = transacao.createStatement();
            // Executed only to learn the SQL type of each result column, used when no configured
            // filter type applies.
            ResultSetMetaData metaData = stmt.executeQuery(out + condicoes_primarias + group_by).getMetaData();
            tipos = new int[metaData.getColumnCount()];
            for (i = 0; i < tipos.length; i++) {
                tipos[i] = metaData.getColumnType(i+1);
            }
            // Adicionando condição primária
            out += condicoes_primarias;
            // SQL para o usuário
            int idx;
            if ((idx = txtFiltrar.getSelectedIndex()) != -1) {
                String[] filtrar_campos = this.getFiltrarCampos();
                int[] filtrar_tipo = this.getFiltrarTipo();
                String cSelecionado = filtrar_campos[idx];
                int tipo = -1;
                // -99 means "use the database type". So does a null or too-short getFiltrarTipo
                // array.
                if (filtrar_tipo != null && filtrar_tipo.length > idx && filtrar_tipo[idx]!=-99) {
                    // Buscando da configuração do grid
                    tipo = filtrar_tipo[idx];
                } else {
                    // Buscando tipo no banco de dados
                    tipo = tipos[idx];
                }
                // Adicionando restrição
                if (!valor.equals("")) {
                    // WHERE
                    if (condicoes_primarias.length() == 0) {
                        // prepararCondicoesSql returned "" only when no WHERE exists yet, so the
                        // filter either opens the WHERE clause or joins it with AND.
                        out += " WHERE ";
                    } else {
                        out += " AND ";
                    }
                    String inicio = "";
                    String fim = "";
                    String condicao;
                    // Text columns are matched by substring, with both the column and the typed
                    // text upper-cased. Other types use equality, and their text is also
                    // upper-cased before formatting.
                    if (tipo == Types.VARCHAR || tipo == Types.CHAR) {
                        condicao = " LIKE ";
                        fim = "%";
                        inicio = "%";
                        cSelecionado = "upper(" + cSelecionado + ")";
                    } else {
                        condicao = " = ";
                    }
                    out += cSelecionado + condicao + Util.formatarValor(tipo,
                            (inicio + valor + fim).toUpperCase());
                }
            }
            // OrderBy/Group By
            String orderGroupBy = getOrderGroupBy();
            if (orderGroupBy != null && orderGroupBy.length() != 0) {
                out += '\n' + orderGroupBy;
            }
            // Order By
            if (txtOrdenar.getSelectedIndex() != -1) {
                // Appended after getOrderGroupBy, using the field at the combo's selected index.
                out += " ORDER BY " + this.getOrdenarCampos()[txtOrdenar.getSelectedIndex()];
            }
            // Se for necessário buscar parcialmente os dados
            if (isExibirParcial() && !chkExibirTodos.isSelected()) {
                out = inserirClausulaParcial(out);
            }
            System.out.println("SQL da busca: " + out);
            return out;
        } catch (Exception e) {
            // On any failure the user sees the exception text and the method returns "", which the
            // fill then runs as a query and reports as a fill error.
            JOptionPane.showMessageDialog(this,
                    "Erro ao gerar busca. Mensagem: \'" + e + "\'.",
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
            return "";
        } finally {
            try {
                if (stmt!=null) {
                    stmt.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    // Dados do servidor
    private Acesso acesso;
    public Acesso getAcesso() {
        return acesso;
    }

    protected String inserirClausulaParcial(String sql) {
        // Finds the first "SELECT" case-insensitively. For "firebirdsql" it inserts " first 100"
        // after that keyword, keeping the keyword's original case and dropping any text before it.
        // For "postgresql" it appends " limit 100" to the whole statement. Example: "SELECT ID
        // FROM T" becomes "SELECT first 100 ID FROM T" or "SELECT ID FROM T limit 100". Other
        // databases, and strings shorter than 6 characters, return the SQL unchanged.
        if (sql.length() < 6) {
            return sql;
        }
        for (int i = 0; i < sql.length() - 6; i++) {
            if (sql.substring(i, i + 6).toUpperCase().equals("SELECT")) {
                if (acesso.getBD().equals("firebirdsql")) {
                    return sql.substring(i, i + 6) + " first 100" + sql.substring(i + 6);
                } else if (acesso.getBD().equals("postgresql")) {
                    return sql + " limit 100";
                }
            }
        }
        return sql;
    }

    public void exibirPanel() {
        this.pnlPrincipal.setVisible(true);
    }

    private void pararPreencherGrid() {
        // Busy-waits in 50 ms steps until the worker's finally block clears thread. Called from
        // the event thread, this blocks the UI until the current row finishes.
        if (thread != null) {
            thread.interrupt();
            while (thread != null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {}
            }
        } else {
            // With no fill running, the button is enabled at once, even during the two-second
            // pause started by buscarPressionado.
            btnBuscar.setEnabled(true);
        }
    }
    
    // Fecha a transação
    public void finalizarTransacao() {
        try {
            // Closes only if open; any error is ignored.
            if (transacao!=null && !transacao.isClosed()) {
                transacao.close();
            }
        } catch (Exception e) {}
    }

    public void fechar() {
        // Order matters: the fill stops before the panel is detached, and aoFechar runs before the
        // connection is closed.
        this.pararPreencherGrid();
        if (this.getParent() != null) {
            this.getParent().remove(this);
        }
        aoFechar();
        finalizarTransacao(); // Finalizando a conexão
    }

    public void addExternalFilter(int pos, EddyTableModel.ExternalFilter filter) {
        // Inserts the filter at pos, so it runs before the filters that follow it.
        eddyModel.addExternalFilter(pos, filter);        
    }
    
    // GETTERS

    public JButton getBtnBuscar() {
        return btnBuscar;
    }

    public CalcularGrid getCalcularGrid() {
        return calcularGrid;
    }

    public List<String[]> getChavesPrimarias() {
        // Returns the live list that fills mutate, not a copy.
        return chavesPrimarias;
    }

    public JCheckBox getChkExibirTodos() {
        return chkExibirTodos;
    }

    public EddyTableCellRenderer getEddyCellRenderer() {
        return eddyCellRenderer;
    }

    public EddyTableModel getEddyModel() {
        return eddyModel;
    }

    public boolean isGrid_iniciada() {
        return grid_iniciada;
    }

    public JLabel getjLabel2() {
        return jLabel2;
    }

    public JLabel getjLabel3() {
        return jLabel3;
    }

    public JLabel getjLabel4() {
        return jLabel4;
    }


    public javax.swing.JPanel getjPanel1() {
        return jPanel1;
    }

    public javax.swing.JPanel getjPanel3() {
        return jPanel3;
    }

    public JSeparator getjSeparator1() {
        return jSeparator1;
    }

    public JSeparator getjSeparator3() {
        return jSeparator3;
    }

    public JButton getLblAlterar() {
        return lblAlterar;
    }

    public JButton getLblExcluir() {
        return lblExcluir;
    }

    public JButton getLblIncluir() {
        return lblIncluir;
    }

    public JButton getLblSair() {
        return lblSair;
    }

    public JLabel getLblTitulo() {
        return lblTitulo;
    }

    public JPanel getPnlCentral() {
        return pnlCentral;
    }

    public JPanel getPnlMenu() {
        return pnlMenu;
    }

    public JPanel getPnlMenuPadrao() {
        return pnlMenuPadrao;
    }

    public JPanel getPnlMenuPrincipal() {
        return pnlMenuPrincipal;
    }

    public JPanel getPnlPrincipal() {
        return pnlPrincipal;
    }

    public JPanel getPnlSubmenu() {
        return pnlSubmenu;
    }

    public JScrollPane getScrollPrincipal() {
        return scrollPrincipal;
    }

    public JTable getTblListagem() {
        return tblListagem;
    }

    public ThreadPreencherGrid getThread() {
        // Null when no fill is running.
        return thread;
    }

    public String getTitulo() {
        return titulo;
    }

    public JTextField getTxtBuscar() {
        return txtBuscar;
    }

    public JComboBox getTxtFiltrar() {
        return txtFiltrar;
    }

    public JComboBox getTxtOrdenar() {
        return txtOrdenar;
    }

    public int getUltimaSelecao() {
        // -1 until mudarSelecao records a selection.
        return ultimaSelecao;
    }

}
