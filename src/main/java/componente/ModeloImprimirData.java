/*
 * Builds a print dialog that asks for a date range, pre-filled with the first and last day of the
 * year passed to the constructor. A button click or the inherited F5, F6 and F7 hooks lead to the
 * same three actions: fechar disposes the dialog, while imprimir and visualizar are empty hooks
 * for subclasses. Subclasses read the chosen range back through getData1 and getData2 as raw field
 * text.
 */
package componente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public abstract class ModeloImprimirData extends HotkeyDialog {

    private ButtonGroup GroupOrdem;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVizualizar;
    private ButtonGroup buttonGroup;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtData2;

    /**
     * Este método é chamado do construtor para inicializar o form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        GroupOrdem = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        btnImprimir = new JButton();
        jSeparator3 = new JSeparator();
        btnVizualizar = new JButton();
        pnlCorpo = new JPanel();
        txtData1 = new EddyFormattedTextField();
        jLabel3 = new JLabel();
        txtData2 = new EddyFormattedTextField();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();

        // Closing through the window frame disposes the dialog, the same result as the Cancel
        // button.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", Font.BOLD, 14));
        labTitulo.setText("LISTAGEM POR PERÍODO");

        jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel2.setText("Informe o período para emissão");

        // The leading slash makes the lookup start at the classpath root, so the image must be
        // packaged under img at the top level.
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png"))); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The stretchable gap between the text column and the icon, at least 153 pixels and
        // growing without limit, pushes the icon to the right edge when the dialog widens.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 153, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        // The icon is aligned to the bottom of the text block with a preferred height of 42
        // pixels, and a fixed 12-pixel gap closes the header.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(labTitulo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2))
                    .add(GroupLayout.TRAILING, jLabel6, GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE))
                .add(12, 12, 12))
        );

        getContentPane().add(jPanel1, BorderLayout.PAGE_START);

        jPanel2.setLayout(new BorderLayout());

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new Font("Dialog", Font.PLAIN, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Each button listener forwards to a private handler that calls the same method as its
        // function-key hook, so a click and the key always do the same thing.
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setFont(new Font("Dialog", Font.PLAIN, 11));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btnVizualizar.setFont(new Font("Dialog", Font.PLAIN, 11));
        btnVizualizar.setMnemonic('V');
        btnVizualizar.setText("F7 - Visualizar");
        btnVizualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVizualizarActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The leading container gap, 37 pixels or more, absorbs extra width, so the buttons stay
        // right-aligned in the order Imprimir, Visualizar, Cancelar, with the separator spanning
        // the full width above them.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(37, Short.MAX_VALUE)
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnVizualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
        );
        // The separator is held at 10 pixels tall above the button row; Cancelar and Visualizar
        // are fixed at 25 pixels while Imprimir may stretch, and all three align on their text
        // baseline.
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnVizualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(250, 250, 250));
        txtData1.setFont(new Font("Dialog", Font.BOLD, 11));
        // The mask shape matches the day/month/year text the constructor writes into the field.
        txtData1.setMask("##/##/####");
        txtData1.setName(""); // NOI18N

        jLabel3.setFont(new Font("Dialog", Font.BOLD, 12));
        jLabel3.setText("à");

        txtData2.setFont(new Font("Dialog", Font.BOLD, 11));
        txtData2.setMask("##/##/####");
        txtData2.setName(""); // NOI18N

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
        jLabel1.setText("Período:");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // Horizontally the row runs label, start field, the "à" label, end field; the fixed parts
        // add up to 31 + 12 + 78 + 12 + 17 + 78 = 228 pixels, plus both labels and a trailing gap
        // of at least 68.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(31, 31, 31)
                .add(jLabel1)
                .add(12, 12, 12)
                .add(txtData1, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                .add(12, 12, 12)
                .add(jLabel3)
                .add(17, 17, 17)
                .add(txtData2, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(68, Short.MAX_VALUE))
        );
        // Vertically a 2-pixel separator is followed by a 32-pixel gap and one baseline-aligned
        // row whose fields are 21 pixels tall, with at least 42 pixels below.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .add(32, 32, 32)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(txtData1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(txtData2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3))
                .addContainerGap(42, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // pack must come last, after every region is filled, because it sizes the dialog from the
        // preferred sizes these layouts compute.
        pack();
    }

    private void btnVizualizarActionPerformed(ActionEvent evt) {
        visualizar();
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    private void btnImprimirActionPerformed(ActionEvent evt) {
        imprimir();
    }

    /**
     * Overrides the inherited F5 hook so the key closes the dialog, as the Cancel button does.
     */
    @Override
    protected void eventoF5() {
        fechar();
    }

    /**
     * F6 runs the same imprimir hook as the Imprimir button.
     */
    @Override
    protected void eventoF6() {
        imprimir();
    }

    /**
     * F7 runs visualizar, like the Visualizar button.
     */
    @Override
    protected void eventoF7() {
        visualizar();
    }

    /** Creates new form ModeloImprimirData */
    public ModeloImprimirData(int id_exercicio) {
        // initComponents must run first; before it the date fields are null and setText would
        // throw.
        initComponents();
        // The year is appended as the int's decimal text, so a four-digit value fills the pattern
        // exactly; fewer digits leave the text shorter than the mask.
        txtData1.setText("01/01/" + id_exercicio);
        txtData2.setText("31/12/" + id_exercicio);
    }

    private void fechar() {
        dispose();
    }

    /**
     * Empty by default, so Visualizar and F7 do nothing until a subclass overrides this; imprimir
     * below works the same way for Imprimir and F6.
     */
    protected void visualizar() {
    }

    protected void imprimir() {
    }

    /**
     * Returns the field text as it stands, with no parsing or range check; a caller that needs a
     * date must convert and validate it.
     */
    public String getData1() {
        return txtData1.getText();
    }

    public String getData2() {
        return txtData2.getText();
    }
}
