/*
 * Exercises the calculator two ways: feeding key labels straight to Calculadora.processe and
 * reading the display string it returns, and driving a visible Interface window through its
 * buttons and typed keys while reading the TextField that serves as its display. Most sequences
 * use a fresh Calculadora. A few reuse one instance to check state carried between sequences, such
 * as memory or recovery after a division by zero.
 */
package belvevik.calculadora;

import static org.junit.Assert.*;

import java.awt.TextField;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

import org.junit.Test;

import teste.Dialogos;

public class CalculadoraTest {

    /**
     * Sends each label in order and keeps only the string returned by the last one, so assertions
     * see the display after the whole sequence; with no labels it returns null.
     */
    private static String processar(Calculadora c, String... acoes) {
        String saida = null;
        for (String a : acoes) {
            saida = c.processe(a);
        }
        return saida;
    }

    @Test
    public void cadeiasDeOperacoes() {
        assertEquals("15", processar(new Calculadora(), "1", "2", "+", "3", "="));
        assertEquals("5", processar(new Calculadora(), "9", "-", "4", "="));
        assertEquals("2.5", processar(new Calculadora(), "1", "0", "/", "4", "="));
        // Operators apply left to right as they are entered: 2 + 3 gives 5, then * 4 gives 20, not
        // 14.
        assertEquals("20", processar(new Calculadora(), "2", "+", "3", "*", "4", "="));
        assertEquals("10", processar(new Calculadora(), "5", "0", "%", "2", "0", "="));
        assertEquals("8", processar(new Calculadora(), "2", "x^y", "3", "="));
        assertEquals("1.5", processar(new Calculadora(), "1", ".", "5"));
        // The second decimal point is ignored, so the entry stays 1.5 and times 2 shows 3.
        assertEquals("3", processar(new Calculadora(), "1", ".", "5", ".", "*", "2", "="));
        assertEquals("0.25", processar(new Calculadora(), "4", "1/x"));
        assertEquals("3", processar(new Calculadora(), "9", "sqrt"));
        assertEquals("-7", processar(new Calculadora(), "7", "+/-"));
        Calculadora zero = new Calculadora();
        // The same instance is reused: after 5 / 0 shows Infinity, typing 3 and = shows 3, so the
        // next entry starts fresh.
        assertEquals("Infinity", processar(zero, "5", "/", "0", "="));
        assertEquals("3", processar(zero, "3", "="));
        assertEquals("NaN", processar(new Calculadora(), "4", "+/-", "sqrt"));
        assertEquals("0", processar(new Calculadora(), "7", "+", "AC"));
        Calculadora m = new Calculadora();
        assertEquals("6", processar(m, "6", "M+"));
        assertEquals(" M ", m.testeDeMemoria());
        // AC leaves memory alone: 6 stored by M+, minus 1 by M-, is recalled as 5, and again after
        // another AC.
        assertEquals("5", processar(m, "AC", "1", "M-", "Mr"));
        assertEquals("5", processar(m, "AC", "Mr"));
    }

    @Test
    public void janelaResponde() throws Exception {
        Dialogos.iniciar();
        final Interface[] janela = new Interface[1];
        Dialogos.noEdt(new Runnable() {
            public void run() {
                janela[0] = new Interface();
                janela[0].setVisible(true);
            }
        });
        final TextField visor = Dialogos.buscar(janela[0].getContentPane(), TextField.class);
        final String[] botoes = {"7", "*", "6", "="};
        Dialogos.noEdt(new Runnable() {
            public void run() {
                for (String b : botoes) {
                    Dialogos.botao(janela[0].getContentPane(), b).doClick();
                }
            }
        });
        // The assertion depends on all four clicks having run by the time Dialogos.noEdt returns.
        assertEquals("42", visor.getText());
        // teclado: Esc limpa, Enter é igual
        final JButton algum = Dialogos.buscar(janela[0].getContentPane(), JButton.class);
        Dialogos.noEdt(new Runnable() {
            public void run() {
                // Char 27 is Esc, which clears. The listeners of a single button receive every
                // typed key, so 8 / 2 Enter leaves 4 on the display.
                for (char ch : new char[]{27, '8', '/', '2', '\n'}) {
                    for (java.awt.event.KeyListener l : algum.getKeyListeners()) {
                        l.keyTyped(new KeyEvent(algum, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
                    }
                }
            }
        });
        assertEquals("4", visor.getText());
        janela[0].dispose();
    }
}
