/*
 * Builds a Swing calculator window that turns every button click and typed key into a short string
 * token, such as "7", "+", "=" or "M+". Each token goes to one shared Calculadora instance through
 * its processe method. The returned string is written straight into the read-only display. The
 * Calculadora object holds whatever state persists between presses, while this class only routes
 * input and shows output. The three memory buttons also refresh a small label from testeDeMemoria
 * after processing. The constructor must run jbInit once to build the layout and wire every
 * listener before the frame is used.
 */
package belvevik.calculadora;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A JFrame subclass that keeps every widget in a field, so each handler can reach the display, the
 * memory label and the shared calculator directly; it holds no arithmetic values of its own.
 */
public class Interface extends JFrame {

    /**
     * Made non-editable in jbInit, so its text changes only through the setText calls in the
     * handlers below, each of which replaces the whole text with whatever processe returned.
     */
    TextField textField1 = new TextField();
    JPanel panel1 = new JPanel();
    JButton dois = new JButton();
    JButton sete = new JButton();
    JButton memmais = new JButton();
    JButton um = new JButton();
    /**
     * Set to 4 rows and 5 columns in jbInit, but GridLayout ignores the column count whenever rows
     * is non-zero, so the 24 buttons added to panel1 end up as 4 rows of 6.
     */
    GridLayout gridLayout1 = new GridLayout();
    JButton memmenos = new JButton();
    JButton igual = new JButton();
    JButton oito = new JButton();
    JButton seis = new JButton();
    JButton dividido = new JButton();
    JButton nove = new JButton();
    JButton cinco = new JButton();
    JButton quatro = new JButton();
    JButton ac = new JButton();
    JButton porcento = new JButton();
    JButton tres = new JButton();
    JButton mais = new JButton();
    JButton vezes = new JButton();
    JButton memrec = new JButton();
    JButton menos = new JButton();
    JButton zero = new JButton();
    /**
     * One instance shared by every handler, so the sequence of tokens it receives is exactly the
     * sequence of clicks and recognised keystrokes, in arrival order.
     */
    Calculadora c = new Calculadora();
    JButton ponto = new JButton();
    JPanel panel2 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Shows the string from testeDeMemoria; only the M+, M- and Mr/Mc handlers refresh it, so AC
     * and every key leave it showing its last value.
     */
    JLabel memIndicator = new JLabel();
    JButton oposto = new JButton();
    JButton inverso = new JButton();
    JButton potencia = new JButton();
    JButton raiz = new JButton();
    JLabel label1 = new JLabel();

    /**
     * Builds the whole window through jbInit; any exception there is printed and not rethrown, so
     * construction still returns a frame that may be only partly laid out or wired.
     */
    public Interface() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the layout and registers listeners in one pass: each button gets an ActionListener
     * that calls its own handler and a KeyAdapter that calls teclado_keyTyped, so keyboard input
     * works whichever button holds focus.
     */
    private void jbInit() throws Exception {
        // Starting size in pixels, 470 wide by 200 tall; the display row and the = button take
        // their preferred heights and the grid gets the rest.
        this.setSize(470, 200);
        textField1.setEditable(false);
        // Shown until the first token is processed; from then on every handler overwrites it with
        // processe's result.
        textField1.setText("0");
        // Style 0 is Font.PLAIN; a monospaced 28-point face keeps every digit the same width as
        // results change.
        textField1.setFont(new java.awt.Font("Monospaced", 0, 28));
        textField1.setBackground(Color.white);
        // The display forwards typed characters too, since it can hold keyboard focus even though
        // it is not editable.
        textField1.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        panel1.setLayout(gridLayout1);
        panel1.setOpaque(false);
        // With content-area filling off the button draws only its border and label, and panel1 is
        // non-opaque, so what lies behind the grid shows through; the same call is repeated for
        // every button below.
        dois.setContentAreaFilled(false);
        dois.setText("2");
        dois.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        // Each button calls a dedicated handler rather than a shared one, so the token it sends is
        // fixed by which handler it names, not by its label text.
        dois.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dois_actionPerformed(e);
            }
        });
        sete.setText("7");
        sete.setContentAreaFilled(false);
        sete.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        sete.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                sete_actionPerformed(e);
            }
        });
        memmais.setText("M+");
        memmais.setContentAreaFilled(false);
        memmais.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        memmais.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                memmais_actionPerformed(e);
            }
        });
        um.setActionCommand("um");
        um.setContentAreaFilled(false);
        um.setText("1");
        um.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        um.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                um_actionPerformed(e);
            }
        });
        // Rows is the value that governs the grid: 24 buttons over 4 rows gives ceil(24 / 4) = 6
        // columns, and a 25th button would make ceil(25 / 4) = 7 columns rather than a fifth row.
        gridLayout1.setRows(4);
        gridLayout1.setColumns(5);
        memmenos.setText("M-");
        memmenos.setContentAreaFilled(false);
        memmenos.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        memmenos.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                memmenos_actionPerformed(e);
            }
        });
        igual.setText("=");
        igual.setContentAreaFilled(false);
        igual.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        igual.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                igual_actionPerformed(e);
            }
        });
        oito.setText("8");
        oito.setContentAreaFilled(false);
        oito.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        oito.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                oito_actionPerformed(e);
            }
        });
        seis.setText("6");
        seis.setContentAreaFilled(false);
        seis.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        seis.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                seis_actionPerformed(e);
            }
        });
        dividido.setText("/");
        dividido.setContentAreaFilled(false);
        dividido.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        dividido.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dividido_actionPerformed(e);
            }
        });
        nove.setText("9");
        nove.setContentAreaFilled(false);
        nove.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        nove.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                nove_actionPerformed(e);
            }
        });
        cinco.setText("5");
        cinco.setContentAreaFilled(false);
        cinco.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        cinco.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cinco_actionPerformed(e);
            }
        });
        quatro.setText("4");
        quatro.setContentAreaFilled(false);
        quatro.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        quatro.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                quatro_actionPerformed(e);
            }
        });
        ac.setText("AC");
        ac.setContentAreaFilled(false);
        ac.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        ac.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ac_actionPerformed(e);
            }
        });
        porcento.setText("%");
        porcento.setContentAreaFilled(false);
        porcento.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        porcento.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                porcento_actionPerformed(e);
            }
        });
        tres.setText("3");
        tres.setContentAreaFilled(false);
        tres.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        tres.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                tres_actionPerformed(e);
            }
        });
        mais.setText("+");
        mais.setContentAreaFilled(false);
        mais.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        mais.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                mais_actionPerformed(e);
            }
        });
        vezes.setText("*");
        vezes.setContentAreaFilled(false);
        vezes.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        vezes.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                vezes_actionPerformed(e);
            }
        });
        memrec.setText("Mr/Mc");
        memrec.setContentAreaFilled(false);
        memrec.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        memrec.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                memrec_actionPerformed(e);
            }
        });
        menos.setText("-");
        menos.setContentAreaFilled(false);
        menos.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        menos.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                menos_actionPerformed(e);
            }
        });
        zero.setActionCommand("zero");
        zero.setContentAreaFilled(false);
        zero.setText("0");
        zero.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        zero.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                zero_actionPerformed(e);
            }
        });
        this.setTitle("Calculadora");
        ponto.setText(".");
        ponto.setContentAreaFilled(false);
        ponto.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        ponto.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ponto_actionPerformed(e);
            }
        });
        // A separate BorderLayout lets the display stretch across the top while the memory label
        // keeps its narrow preferred width on the left.
        panel2.setLayout(borderLayout1);
        // Two spaces give the label a non-zero preferred width, so the WEST slot keeps some room
        // before the first memory update.
        memIndicator.setText("  ");
        memIndicator.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        oposto.setText("+/-");
        oposto.setContentAreaFilled(false);
        oposto.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        oposto.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                oposto_actionPerformed(e);
            }
        });
        inverso.setText("1/x");
        inverso.setContentAreaFilled(false);
        inverso.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        inverso.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                inverso_actionPerformed(e);
            }
        });
        potencia.setText("x^y");
        potencia.setContentAreaFilled(false);
        potencia.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        potencia.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                potencia_actionPerformed(e);
            }
        });
        raiz.setText("sqrt");
        raiz.setContentAreaFilled(false);
        raiz.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        raiz.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                raiz_actionPerformed(e);
            }
        });
        panel1.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                teclado_keyTyped(e);
            }
        });
        // The frame's content pane uses BorderLayout, so the grid fills CENTER and absorbs any
        // extra space when the window is resized.
        this.add(panel1, BorderLayout.CENTER);
        // Add order fills the grid row by row, left to right: 7 8 9 / % AC, then 4 5 6 * M+ x^y,
        // then 1 2 3 - M- 1/x, then 0 . +/- + Mr/Mc sqrt; reordering these calls moves buttons on
        // screen.
        panel1.add(sete, null);
        panel1.add(oito, null);
        panel1.add(nove, null);
        panel1.add(dividido, null);
        panel1.add(porcento, null);
        panel1.add(ac, null);
        panel1.add(quatro, null);
        panel1.add(cinco, null);
        panel1.add(seis, null);
        panel1.add(vezes, null);
        panel1.add(memmais, null);
        panel1.add(potencia, null);
        panel1.add(um, null);
        panel1.add(dois, null);
        panel1.add(tres, null);
        panel1.add(menos, null);
        panel1.add(memmenos, null);
        panel1.add(inverso, null);
        panel1.add(zero, null);
        panel1.add(ponto, null);
        panel1.add(oposto, null);
        panel1.add(mais, null);
        panel1.add(memrec, null);
        panel1.add(raiz, null);
        // The = button sits alone in the SOUTH region, spanning the full width below the grid.
        this.add(igual, BorderLayout.SOUTH);
        this.add(panel2, BorderLayout.NORTH);
        panel2.add(textField1, BorderLayout.CENTER);
        panel2.add(memIndicator, BorderLayout.WEST);
        panel2.add(label1, BorderLayout.SOUTH);
    }

    void this_windowClosing(WindowEvent e) {
        this.setVisible(false);
    }

    /**
     * Every digit handler follows this pattern: send the digit as a one-character token and
     * replace the whole display with the returned string, so the display never builds up text on
     * its own.
     */
    void sete_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("7"));
    }

    void oito_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("8"));
    }

    void nove_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("9"));
    }

    /**
     * Operator tokens use the same symbols as the keyboard path in teclado_keyTyped, so clicking /
     * and typing / give processe identical input.
     */
    void dividido_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("/"));
    }

    /**
     * Sends "AC" but leaves the memory label as it is; the label only changes on the next
     * memory-button press.
     */
    void ac_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("AC"));
    }

    void quatro_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("4"));
    }

    void cinco_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("5"));
    }

    void seis_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("6"));
    }

    void vezes_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("*"));
    }

    /**
     * processe runs before testeDeMemoria, so the indicator is read after the M+ token has been
     * handled; swapping the two lines would read it before.
     */
    void memmais_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("M+"));
        memIndicator.setText(c.testeDeMemoria());
    }

    void um_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("1"));
    }

    void dois_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("2"));
    }

    void tres_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("3"));
    }

    void menos_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("-"));
    }

    /**
     * Same two-step order as memmais_actionPerformed, with "M-" as the token.
     */
    void memmenos_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("M-"));
        memIndicator.setText(c.testeDeMemoria());
    }

    void zero_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("0"));
    }

    /**
     * Also reached from the keyboard, where Enter and '=' both send this same "=" token.
     */
    void igual_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("="));
    }

    void porcento_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("%"));
    }

    void mais_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("+"));
    }

    void ponto_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("."));
    }

    /**
     * The button is labelled Mr/Mc, but this handler sends the same single token "Mr" on every
     * press and makes no distinction between recall and clear itself; the indicator is refreshed
     * afterwards, as with M+ and M-.
     */
    void memrec_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("Mr"));
        memIndicator.setText(c.testeDeMemoria());
    }

    /**
     * x^y, 1/x, sqrt and +/- have no keyboard mapping in teclado_keyTyped, so they can only be
     * reached by clicking.
     */
    void potencia_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("x^y"));
    }

    void inverso_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("1/x"));
    }

    void raiz_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("sqrt"));
    }

    /**
     * "+/-" is a three-character token, distinct from the "-" token sent by menos, so processe can
     * tell sign change from subtraction.
     */
    void oposto_actionPerformed(ActionEvent e) {
        textField1.setText(c.processe("+/-"));
    }

    /**
     * Maps typed characters to the same tokens the buttons send; any other character, such as a
     * letter or a space, fails every test and leaves the display untouched.
     */
    void teclado_keyTyped(KeyEvent e) {
        // This local shadows the calculator field of the same name, which is why each call below
        // must go through this.c to reach the calculator.
        char c = e.getKeyChar();
        // The tests are separate ifs rather than else-ifs, but each compares against a different
        // character, so at most one fires per keystroke.
        if (c == '0')
            textField1.setText(this.c.processe("0"));
        if (c == '1')
            textField1.setText(this.c.processe("1"));
        if (c == '2')
            textField1.setText(this.c.processe("2"));
        if (c == '3')
            textField1.setText(this.c.processe("3"));
        if (c == '4')
            textField1.setText(this.c.processe("4"));
        if (c == '5')
            textField1.setText(this.c.processe("5"));
        if (c == '6')
            textField1.setText(this.c.processe("6"));
        if (c == '7')
            textField1.setText(this.c.processe("7"));
        if (c == '8')
            textField1.setText(this.c.processe("8"));
        if (c == '9')
            textField1.setText(this.c.processe("9"));
        if (c == '+')
            textField1.setText(this.c.processe("+"));
        if (c == '-')
            textField1.setText(this.c.processe("-"));
        if (c == '*')
            textField1.setText(this.c.processe("*"));
        if (c == '/')
            textField1.setText(this.c.processe("/"));
        // Enter arrives from getKeyChar as '\n', so it is mapped to "=" just like the '=' key
        // below.
        if (c == '\n')
            textField1.setText(this.c.processe("="));
        if (c == '=')
            textField1.setText(this.c.processe("="));
        if (c == '.')
            textField1.setText(this.c.processe("."));
        if (c == '%')
            textField1.setText(this.c.processe("%"));
        // Character 27 is the Escape control character, so pressing Esc clears the same way the AC
        // button does.
        if (c == (char) 27)
            textField1.setText(this.c.processe("AC"));
    }
}
