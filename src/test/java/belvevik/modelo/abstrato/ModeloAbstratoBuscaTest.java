/*
 * Tests the ModeloAbstratoBusca search panel through Busca, a subclass that fixes the table, grid
 * columns, filter and sort fields, and logs which hook methods fired. The first test rebuilds a
 * 120-row PRODUTO table on each database in Bancos.SGBDS. It then drives the panel through partial
 * listing, show-all, text and numeric filters, a background search, deletion and the F3, F4 and
 * F12 keys, checking both the grid contents and the SQL that getSql builds. The second test checks
 * that the menu methods place and remove components in the panels they name, and that the show
 * methods only toggle visibility.
 */
package belvevik.modelo.abstrato;

import static org.junit.Assert.*;

import componente.Acesso;

import java.sql.Types;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

import teste.Bancos;
import teste.Dialogos;

public class ModeloAbstratoBuscaTest {

    /**
     * Concrete search over PRODUTO. The filter and sort arrays are parallel and must line up index
     * by index: filter name 0 ("Código") goes with field ID and type entry -99, and name 1 with
     * NOME as VARCHAR. Sort index 1 selects "ID desc".
     */
    static class Busca extends ModeloAbstratoBusca {
        /**
         * Log of hook calls. Each of aoFechar, inserir and alterar appends its own tag and a
         * semicolon, so the order of calls can be compared as one string.
         */
        String chamado = "";

        Busca(Acesso a) {
            super(a, "Produtos");
        }

        protected String getTabela() { return "PRODUTO"; }
        protected String[] getGridColunas() { return new String[]{"Código", "Nome", "Preço"}; }
        protected String getGridSql() { return "select ID, NOME, PRECO from PRODUTO"; }
        protected int[] getGridColunasTamanho() { return new int[]{50, 200, 80}; }
        protected String[] getFiltrarNomes() { return new String[]{"Código", "Nome"}; }
        protected String[] getFiltrarCampos() { return new String[]{"ID", "NOME"}; }
        protected int[] getFiltrarTipo() { return new int[]{-99, Types.VARCHAR}; }
        protected String[] getOrdenarNomes() { return new String[]{"Nome", "Código decrescente"}; }
        protected String[] getOrdenarCampos() { return new String[]{"NOME", "ID desc"}; }
        protected String[] getChavePrimaria() { return new String[]{"ID"}; }
        protected void aoFechar() { chamado += "fechar;"; }
        /**
         * Returned by condicoesSqlGrid on every call, so the test can swap in a slow condition on
         * postgresql and restore it afterwards.
         */
        String condicao = "PRECO >= 0";
        protected String condicoesSqlGrid() { return condicao; }
        /**
         * Reports success without running any SQL of its own.
         */
        protected boolean remover(String[] chave) { return true; }
        protected void inserir() { chamado += "inserir;"; }
        protected void alterar() { chamado += "alterar;"; }

        /**
         * Exposes the protected getSql so assertions can inspect the query text.
         */
        String sql() { return getSql(); }
    }

    /**
     * Polls the grid every 100 ms, at most 100 times (about ten seconds), until it holds n rows,
     * because the grid may be refilled after the triggering call returns. The final assert reports
     * the last count if the wait runs out.
     */
    static void esperarLinhas(Busca b, int n) throws Exception {
        for (int i = 0; i < 100 && b.getTabelaListagem().getRowCount() != n; i++) {
            Thread.sleep(100);
        }
        assertEquals(n, b.getTabelaListagem().getRowCount());
    }

    @Test
    public void gradeFiltraOrdenaListaParcialEExclui() throws Exception {
        Dialogos.iniciar();
        for (String sgbd : Bancos.SGBDS) {
            Acesso a = Bancos.conectar(sgbd);
            // Drops any table left by an earlier run, so the create below cannot fail and the IDs
            // 1 to 120 start fresh.
            if (a.tabelaExiste("PRODUTO")) {
                a.executarSQLbd("drop table PRODUTO");
            }
            a.executarSQLbd("create table PRODUTO (ID integer not null primary key, NOME varchar(40), PRECO numeric(10,2))");
            // All 120 inserts share one transaction that is committed once. Item i gets the name
            // 'Item i' and the price i.5, so row 120 costs 120.5.
            java.sql.Connection c = a.novaTransacao();
            for (int i = 1; i <= 120; i++) {
                a.executarUpdate(c, "insert into PRODUTO values (" + i + ", 'Item " + i + "', " + i + ".5)");
            }
            c.commit();
            c.close();

            final Busca b = new Busca(a);
            JFrame f = new JFrame();
            f.add(b);
            f.setSize(800, 600);
            f.setVisible(true);
            // With partial display on and sort index 1 ("ID desc"), preencherGrid(false) must load
            // only the first 100 rows, starting at ID 120.
            b.setExibirItensParcialmente(true);
            b.getTxtOrdenar().setSelectedIndex(1);
            b.preencherGrid(false);
            assertEquals(100, b.getTabelaListagem().getRowCount());
            assertEquals("120", b.getTabelaListagem().getValueAt(0, 0).toString());
            // The price 120.5 comes back formatted with a comma as the decimal separator and two
            // decimal places.
            assertEquals("120,50", b.getTabelaListagem().getValueAt(0, 2));
            String parcial = b.sql();
            // Row limits differ by dialect: postgresql gets a trailing limit clause, and the other
            // database a leading first clause.
            assertTrue(parcial, sgbd.equals("postgresql") ? parcial.endsWith(" limit 100") : parcial.startsWith("select first 100 "));
            assertTrue(parcial, parcial.contains(" WHERE PRECO >= 0"));

            // exibir todos (pergunta antes)
            Dialogos.noEdt(new Runnable() {
                public void run() {
                    b.getChkExibirTodos().doClick();
                }
            });
            // Show-all asks for confirmation before reloading; the wait covers the whole table
            // coming back as 120 rows.
            esperarLinhas(b, 120);
            assertTrue(Dialogos.esperarMensagem("Tem certeza que deseja exibir todos os registros?", 1000));

            // filtro por texto (LIKE, sem caixa) e por número (=)
            b.getTxtFiltrar().setSelectedIndex(1);
            // Text filter on NOME: the SQL upper-cases the column and wraps the typed text in
            // wildcards. So 'item 11' matches Item 11 and Item 110 to 119, which is eleven rows.
            b.getTxtBuscar().setText("item 11");
            assertTrue(b.sql(), b.sql().contains("upper(NOME) LIKE '%ITEM 11%'"));
            b.preencherGrid(false);
            assertEquals(11, b.getTabelaListagem().getRowCount());
            b.getTxtFiltrar().setSelectedIndex(0);
            // The numeric filter on ID compares with equality, so '7' matches exactly one row
            // rather than 7, 17, 70 and so on.
            b.getTxtBuscar().setText("7");
            assertTrue(b.sql(), b.sql().contains("AND ID = 7"));
            b.preencherGrid(false);
            assertEquals(1, b.getTabelaListagem().getRowCount());
            if (sgbd.equals("postgresql")) { // em segundo plano o Buscar fica travado até o fim
                // pg_sleep(1) makes each query take about a second. The Buscar button must stay
                // disabled while the background search started by preencherGrid(true) runs, and
                // come back once getThread returns null.
                b.condicao = "PRECO >= 0 and 0 < (select count(*) from pg_sleep(1))";
                b.preencherGrid(true);
                Thread.sleep(1500); // getSql roda a busca uma vez antes
                assertFalse(b.btnBuscar.isEnabled());
                // Loops with no time limit until getThread reports no worker.
                while (b.getThread() != null) {
                    Thread.sleep(50);
                }
                assertTrue(b.btnBuscar.isEnabled());
                // Restores the plain condition so later grid refreshes run fast.
                b.condicao = "PRECO >= 0";
            }

            // excluir a linha selecionada (F5) depois da confirmação
            b.getTabelaListagem().setRowSelectionInterval(0, 0);
            // The filter left only ID 7, so the selected row's primary key is that single value.
            assertArrayEquals(new String[]{"7"}, b.getChaveSelecao());
            Dialogos.noEdt(new Runnable() {
                public void run() {
                    b.eventoF5();
                }
            });
            assertTrue(Dialogos.esperarMensagem("Deseja remover o item selecionado?", 1000));
            // After the confirmation, the row is gone from the database and the grid refresh
            // leaves the grid empty.
            assertEquals(0, a.nItens("PRODUTO", "ID = 7"));
            esperarLinhas(b, 0);

            // F3, F4 e F12
            b.eventoF3();
            b.eventoF4();
            b.eventoF12();
            // F3, F4 and F12 reach inserir, alterar and aoFechar in that order. Closing also
            // detaches the panel from its frame, as the next assert shows.
            assertEquals("inserir;alterar;fechar;", b.chamado);
            assertNull(b.getParent());
            f.dispose();
            a.desconectar();
        }
    }

    @Test
    public void menusAgemNoPainelQueNomeiam() throws Exception {
        // Only postgresql is used here; the panel is never filled, so no table is prepared.
        Acesso a = Bancos.conectar("postgresql");
        Busca b = new Busca(a);
        JButton menu = new JButton("Relatório");
        JLabel sub = new JLabel("Sub");
        b.addMenu(menu);
        b.addSubmenu(sub);
        assertSame(b.getPnlMenu(), menu.getParent());
        assertSame(b.getPnlSubmenu(), sub.getParent());
        b.removeMenu(menu);
        b.removeSubmenu(sub);
        assertNull(menu.getParent());
        assertNull(sub.getParent());

        // exibirMenuEsquerdo and exibirMenuPadrao only toggle visibility: each panel stays in its
        // parent, as the assertSame checks confirm.
        b.exibirMenuEsquerdo(false);
        assertFalse(b.getPnlMenuPrincipal().isVisible());
        b.exibirMenuEsquerdo(true);
        assertTrue(b.getPnlMenuPrincipal().isVisible());
        assertSame(b.getPnlPrincipal(), b.getPnlMenuPrincipal().getParent());
        b.exibirMenuPadrao(false);
        assertFalse(b.getPnlMenuPadrao().isVisible());
        b.exibirMenuPadrao(true);
        assertTrue(b.getPnlMenuPadrao().isVisible());
        assertSame(b.getPnlMenu(), b.getPnlMenuPadrao().getParent());
        b.fechar();
        a.desconectar();
    }
}
