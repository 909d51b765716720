/*
 * Checks that ModeloCadastro maps Swing components to table columns by component name, on each
 * database in Bancos.SGBDS. It builds insert and update SQL from the components' contents and
 * fills them back from a row. The components are instance fields, so one test fills, reads back
 * and changes the same ones against a table recreated by criarTabela. A second test covers the
 * older constructor, which takes a root panel and saves through aplicar.
 */
package belvevik.modelo;

import static org.junit.Assert.*;

import belvevik.sql.Valor;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;

import java.sql.Types;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

import teste.Bancos;
import teste.Dialogos;

public class ModeloCadastroTest {

    /**
     * Drops the table when present and recreates it with the key ID plus one column for each named
     * component in formulario.
     */
    static void criarTabela(Acesso a, String tabela) {
        if (a.tabelaExiste(tabela)) {
            a.executarSQLbd("drop table " + tabela);
        }
        a.executarSQLbd("create table " + tabela + " (ID integer not null primary key, NOME varchar(40), NASC date,"
                + " CPF varchar(11), VALOR numeric(10,2), QTD integer, OBS varchar(200), GRUPO integer)");
    }

    JTextField nome = new JTextField();
    EddyFormattedTextField nasc = new EddyFormattedTextField(), cpf = new EddyFormattedTextField();
    EddyNumericField valor = new EddyNumericField(), qtd = new EddyNumericField();
    JTextArea obs = new JTextArea();
    JComboBox grupo = new JComboBox();

    /**
     * Names each component after its column; the masks on NASC and CPF shape how loaded values are
     * shown, and GRUPO items pair a stored integer with a label.
     */
    JPanel formulario() {
        JPanel p = new JPanel();
        nome.setName("NOME");
        nasc.setName("NASC");
        nasc.setMask("##/##/####");
        cpf.setName("CPF");
        cpf.setMask("###.###.###-##");
        valor.setName("VALOR");
        qtd.setName("QTD");
        qtd.setIntegerOnly(true);
        obs.setName("OBS");
        grupo.setName("GRUPO");
        grupo.addItem(new Valor<Integer>(1, "Um"));
        grupo.addItem(new Valor<Integer>(2, "Dois"));
        for (java.awt.Component c : new java.awt.Component[]{nome, nasc, cpf, valor, qtd, obs, grupo}) {
            p.add(c);
        }
        return p;
    }

    @Test
    public void insereCarregaEAlteraPelosComponentesNomeados() throws Exception {
        Dialogos.iniciar();
        for (String sgbd : Bancos.SGBDS) {
            Acesso a = Bancos.conectar(sgbd);
            criarTabela(a, "CADASTRO");
            ModeloCadastro m = new ModeloCadastro(a);
            m.setTabela("CADASTRO");
            m.getChavePrimaria().addCampo("ID", Types.INTEGER, null);
            m.addContainer(formulario());
            // ID has no component, so it is added as an internal field with value 1 and included
            // in the insert.
            m.addCampoInterno("ID", Types.INTEGER, null).setValor(1);

            // The apostrophe in the name goes through the generated insert and comes back
            // unchanged.
            nome.setText("Maria D'Ávila");
            nasc.setText("25/12/1990");
            cpf.setText("12345678900");
            valor.setText("1.234,50");
            qtd.setText("7");
            obs.setText("linha 1\nlinha 2");
            grupo.setSelectedIndex(1);
            a.executarSQLbd(m.gerarSqlInsercao());
            // The CPF column holds the bare 11 digits as typed.
            assertEquals("12345678900", a.getPrimeiroValorStr(a.getConexao(), "select CPF from CADASTRO where ID = 1"));

            // CPF is left as typed, yet it comes back masked below, so loading overwrites every
            // named component from the row.
            nome.setText("");
            nasc.setText("");
            valor.setText("");
            qtd.setText("");
            obs.setText("");
            grupo.setSelectedIndex(-1);
            // Selects the row by key value 1, given as text.
            m.setValor(new String[]{"1"});
            m.preencherCampos(false);
            assertEquals("Maria D'Ávila", nome.getText());
            assertEquals("25/12/1990", nasc.getText());
            assertEquals("123.456.789-00", cpf.getText());
            // VALOR comes back with a comma decimal and dot thousands: 1234.5 shows as 1.234,50.
            assertEquals("1.234,50", valor.getText());
            assertEquals("7", qtd.getText());
            assertEquals("linha 1\nlinha 2", obs.getText());
            // The selected item is the one whose value, 2, matches GRUPO in the row.
            assertEquals("Dois", grupo.getSelectedItem().toString());

            nome.setText("Maria Souza");
            valor.setText("10,25");
            // Emptying NASC makes the update write NULL, while QTD, left unchanged, keeps 7.
            nasc.setText("");
            a.executarSQLbd(m.gerarSqlAlteracao());
            Object[] linha = a.getVector("select NOME, VALOR, NASC, QTD from CADASTRO where ID = 1").get(0);
            assertEquals("Maria Souza", linha[0]);
            assertEquals(10.25, ((Number) linha[1]).doubleValue(), 0);
            assertNull(linha[2]);
            assertEquals(7, ((Number) linha[3]).intValue());
            // o campo só de inteiros mostra o valor negativo do registro, não o texto anterior
            a.executarSQLbd("update CADASTRO set QTD = -5 where ID = 1");
            m.preencherCampos(false);
            assertEquals("-5", qtd.getText());

            // Key 999 has no row, so loading throws a RuntimeException with this message.
            m.setValor(new String[]{"999"});
            try {
                m.preencherCampos(false);
                fail("registro inexistente");
            } catch (RuntimeException e) {
                assertEquals("Falha ao extrair valores da tabela.", e.getMessage());
            }
            // Ends the model's transaction before disconnecting.
            m.finalizarTransacao();
            a.desconectar();
        }
    }

    /** Cadastro pelo modelo antigo, como o PerfilCad. */
    static class CadastroAntigo extends ModeloCadastro {
        CadastroAntigo(Acesso a, String[] chave, JPanel raiz) {
            // Uses table CADASTRO2 with key column ID; the tests pass a null chave to insert a new
            // record and an array of key values to load an existing one.
            super(a, "CADASTRO2", new String[]{"ID"}, chave);
            setRoot(raiz);
        }

        @Override
        protected boolean salvar() {
            return true;
        }

        /**
         * Supplies ID 5 on insert, since no component is named ID.
         */
        @Override
        protected CampoValor[] camposExtrasInserir() {
            return new CampoValor[]{new CampoValor("5", "ID")};
        }
    }

    @Test
    public void modeloAntigoInsereEAlteraComAplicar() throws Exception {
        Dialogos.iniciar();
        for (String sgbd : Bancos.SGBDS) {
            Acesso a = Bancos.conectar(sgbd);
            criarTabela(a, "CADASTRO2");
            JPanel raiz = new JPanel();
            JTextField n = new JTextField("Primeiro");
            n.setName("NOME");
            EddyFormattedTextField d = new EddyFormattedTextField();
            d.setName("NASC");
            d.setMask("##/##/####");
            d.setText("01/02/2003");
            JComboBox g = new JComboBox(new Object[]{new CampoValor("Um", "1"), new CampoValor("Dois", "2")});
            g.setName("GRUPO");
            g.setSelectedIndex(0);
            raiz.add(n);
            raiz.add(d);
            raiz.add(g);
            // aplicar with no key inserts ID 5 from camposExtrasInserir, and GRUPO 1 from the
            // value of the selected CampoValor.
            assertTrue(new CadastroAntigo(a, null, raiz).aplicar());
            assertEquals(1, a.nItens("CADASTRO2", "ID = 5 and NOME = 'Primeiro' and GRUPO = 1"));

            n.setText("");
            CadastroAntigo alterar = new CadastroAntigo(a, new String[]{"5"}, raiz);
            // Loads row 5 into the same components, restoring the name and the masked date.
            alterar.inserirValoresCampos();
            assertEquals("Primeiro", n.getText());
            assertEquals("01/02/2003", d.getText());
            n.setText("Segundo");
            g.setSelectedIndex(1);
            assertTrue(alterar.aplicar());
            assertEquals(1, a.nItens("CADASTRO2", "ID = 5 and NOME = 'Segundo' and GRUPO = 2"));

            // chave que não busca: avisa e não carrega; componente sem coluna (Firebird): avisa e salva os outros
            new CadastroAntigo(a, new String[]{"abc"}, raiz).inserirValoresCampos();
            assertEquals("Segundo", n.getText());
            if (sgbd.equals("firebirdsql")) {
                JTextField apelido = new JTextField("Seg");
                apelido.setName("APELIDO");
                raiz.add(apelido);
                n.setText("Terceiro");
                assertTrue(alterar.aplicar());
                assertTrue(Dialogos.esperarMensagem("O campo 'APELIDO' não foi encontrado no banco de dados.", 1000));
                assertEquals(1, a.nItens("CADASTRO2", "ID = 5 and NOME = 'Terceiro'"));
            }
            a.desconectar();
        }
    }
}
