/*
 * A document filter checks every insertion and replacement, whether typed or pasted, and drops the
 * whole string if any character is refused. setText raises definindoTexto around the call so that
 * text set by the program, such as the formatted value from setValue, is never filtered.
 * integerOnly chooses between digits only and digits plus comma, dot and minus.
 */
package componente;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Campo de entrada numérico: aceita somente dígitos, ou números em pt-BR
 * (1.234,56) quando não for somente inteiro.
 */
public class EddyNumericField extends JTextField {

    private boolean integerOnly;
    private boolean definindoTexto; // o texto vem do programa, não do usuário

    {
        // Inizialize
        integerOnly = false;
    }

    public EddyNumericField() {
        super();
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {

            @Override
            public void insertString(FilterBypass fb, int offset, String texto, AttributeSet attr) throws BadLocationException {
                // An insertion is treated as replacing zero characters, so one rule covers both
                // paths.
                replace(fb, offset, 0, texto, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String texto, AttributeSet attrs) throws BadLocationException {
                // A null text means a pure removal and is always allowed.
                if (texto == null || definindoTexto || aceito(texto)) {
                    super.replace(fb, offset, length, texto, attrs);
                }
            }
        });
    }

    private boolean aceito(String texto) {
        for (char c : texto.toCharArray()) {
            // The check is per character, not per format: with integerOnly false, "1-2,,3" is
            // accepted. Character.isDigit also admits digits from other scripts.
            if (!Character.isDigit(c) && (integerOnly || ",.-".indexOf(c) < 0)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setText(String texto) {
        definindoTexto = true;
        // The finally block clears the flag even if setText throws, so later user input is
        // filtered again.
        try {
            super.setText(texto);
        } finally {
            definindoTexto = false;
        }
    }

    public void setValue(Number valor) {
        setText(Util.exibirValor(java.sql.Types.NUMERIC, valor));
    }

    public boolean getIntegerOnly() {
        return integerOnly;
    }

    /**
     * Affects only later input; text already in the field is not rechecked.
     */
    public void setIntegerOnly(boolean integerOnly) {
        this.integerOnly = integerOnly;
    }
}
