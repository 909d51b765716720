/*
 * Shows this computer's registration number in six read-only fields and takes a serial, leaving
 * its validation to the subclass through registroValido. Enter, F6 and the Registrar button all
 * call registrar, which marks the dialog registered and disposes it only when the returned
 * InfoRegistro has valido set; otherwise it shows the message and stays open. F5, the Fechar
 * button and the window's close box all go through fechar, so the exit rule lives in one place. A
 * caller fills the six fields with setNumeroRegistro after construction, because initComponents
 * creates them empty.
 */
package belvevik.registro;

import componente.HotkeyDialog;
import componente.Util;

import java.awt.Frame;

/**
 * Diálogo de registro: mostra o número de registro deste computador e
 * recebe o serial. Sem passivo, fechar sem um serial válido encerra o programa.
 */
public abstract class DlgRegistrar extends HotkeyDialog {

    /**
     * When true, closing without a valid serial only disposes the dialog; when false, the same
     * close ends the whole program. Set once in the constructor.
     */
    private final boolean passivo;
    /**
     * Becomes true only after registroValido accepts a serial; fechar reads it so that closing
     * after a successful registration never exits the program.
     */
    private boolean registrado = false;

    public DlgRegistrar(Frame parent, boolean modal, boolean passivo) {
        super(parent, modal);
        this.passivo = passivo;
        initComponents();
        // Centres on the screen rather than over the parent, and runs after initComponents because
        // the size used for centring comes from the pack call there.
        setLocationRelativeTo(null);
    }

    /**
     * Valida o serial digitado.
     */
    public abstract InfoRegistro registroValido(String serial);

    /**
     * Abre o registro pela internet.
     */
    protected void registrarWeb() {
    }

    /**
     * Expects at least six strings: element i goes into field i+1 and extra elements are ignored.
     * A shorter array throws ArrayIndexOutOfBoundsException and a null array throws
     * NullPointerException.
     */
    public void setNumeroRegistro(String[] numero) {
        javax.swing.JTextField[] campos = {txtNum1, txtNum2, txtNum3, txtNum4, txtNum5, txtNum6};
        for (int i = 0; i < campos.length; i++) {
            campos[i].setText(numero[i]);
        }
    }

    private void registrar() {
        // The serial is trimmed first, so surrounding spaces never reach the validator. The
        // subclass must return a non-null InfoRegistro, or reading info.valido throws
        // NullPointerException.
        InfoRegistro info = registroValido(txtSerial.getText().trim());
        if (info.valido) {
            registrado = true;
            Util.mensagemInformacao(info.mensagem);
            dispose();
        } else {
            // A rejected serial only shows the alert; the dialog stays open for another attempt
            // and registrado stays false.
            Util.mensagemAlerta(info.mensagem);
        }
    }

    private void fechar() {
        dispose();
        // Exits with status 0 only when no serial was accepted and the dialog is not passive; for
        // example, passivo false and registrado false ends the program, while passivo true just
        // leaves the dialog disposed.
        if (!registrado && !passivo) {
            System.exit(0);
        }
    }

    /**
     * Enter and F6 both run the same validation as the Registrar button.
     */
    @Override
    protected void eventoEnter() {
        registrar();
    }

    @Override
    protected void eventoF6() {
        registrar();
    }

    /**
     * F5 behaves exactly like the Fechar button and the close box.
     */
    @Override
    protected void eventoF5() {
        fechar();
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        txtNum1 = new javax.swing.JTextField();
        txtNum2 = new javax.swing.JTextField();
        txtNum3 = new javax.swing.JTextField();
        txtNum4 = new javax.swing.JTextField();
        txtNum5 = new javax.swing.JTextField();
        txtNum6 = new javax.swing.JTextField();
        txtSerial = new javax.swing.JTextField();
        btnRegistrar = new javax.swing.JButton();
        btnWeb = new javax.swing.JButton();
        btnFechar = new javax.swing.JButton();

        // DO_NOTHING_ON_CLOSE keeps the close box from simply hiding the dialog; the listener
        // below sends it through fechar so the exit rule still applies.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Registro do sistema");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                fechar();
            }
        });

        jLabel1.setText("Número de registro:");
        jLabel2.setText("Serial:");
        // The number fields are two columns wide and read-only, so their text can only come from
        // setNumeroRegistro.
        for (javax.swing.JTextField txt : new javax.swing.JTextField[]{txtNum1, txtNum2, txtNum3, txtNum4, txtNum5, txtNum6}) {
            txt.setEditable(false);
            txt.setColumns(2);
            txt.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        }
        txtSerial.setColumns(40);

        btnRegistrar.setText("Registrar - F6");
        btnRegistrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                registrar();
            }
        });
        btnWeb.setText("Registrar pela internet");
        btnWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // registrarWeb is empty here, so this button does nothing unless a subclass
                // overrides it.
                registrarWeb();
            }
        });
        btnFechar.setText("Fechar - F5");
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fechar();
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The six number fields sit side by side in one row, while the serial field and labels
        // stack in a column; the three buttons form a row aligned to the trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(layout.createSequentialGroup()
                        .add(txtNum1).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtNum2).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtNum3).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtNum4).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtNum5).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtNum6))
                    .add(jLabel2)
                    .add(txtSerial)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnWeb)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnRegistrar)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnFechar)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtNum1).add(txtNum2).add(txtNum3).add(txtNum4).add(txtNum5).add(txtNum6))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtSerial, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnWeb).add(btnRegistrar).add(btnFechar))
                .addContainerGap())
        );
        // Sizes the dialog to the preferred layout; the constructor's centring depends on this
        // size.
        pack();
    }

    private javax.swing.JButton btnFechar;
    private javax.swing.JButton btnRegistrar;
    private javax.swing.JButton btnWeb;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField txtNum1;
    private javax.swing.JTextField txtNum2;
    private javax.swing.JTextField txtNum3;
    private javax.swing.JTextField txtNum4;
    private javax.swing.JTextField txtNum5;
    private javax.swing.JTextField txtNum6;
    private javax.swing.JTextField txtSerial;
}
