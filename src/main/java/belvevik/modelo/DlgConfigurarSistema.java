/*
 * Swing frame that edits the database connection settings kept in a Propriedades store and saves
 * them back. The constructor builds the widgets first and only then loads the stored values into
 * them. OK, by button or F6, copies the fields into the store, saves it and closes. Cancel, by
 * button, F5 or closing the window, exits the whole program when Acesso has not been started and
 * otherwise just closes. Closing disposes the frame and then runs the callback. Host, database and
 * port go through ler and gravar, which apply criptografar32 plus hex only when the flag property
 * is true, while the password always gets that encoding.
 */
package belvevik.modelo;

import componente.Acesso;
import componente.Callback;
import componente.HotkeyFrame;
import componente.Propriedades;
import componente.Util;

import belvevik.DlgConfigurarFirebird;

/**
 * Configuração da conexão dos logins Login2 e Login3: servidor de banco de
 * dados, host, porta, banco, senha e aparência. Com flag = true, host, bd e
 * porta são gravados criptografados.
 */
public class DlgConfigurarSistema extends HotkeyFrame {

    /**
     * Choices for the database server combo. A stored sgbd that is not in this list leaves the
     * first entry selected, because a non-editable combo ignores setSelectedItem for items outside
     * its list.
     */
    private static final String[] SGBDS = {"firebirdsql", "postgresql"};

    /**
     * The fields must exist before carregarConfiguracoes fills them, so initComponents runs first.
     * acesso and propriedades are set beforehand because the load and cancel paths read them.
     */
    public DlgConfigurarSistema(Callback callback, Acesso acesso, Propriedades propriedades) {
        this.acesso = acesso;
        this.propriedades = propriedades;
        initComponents();
        this.callback = callback;
        carregarConfiguracoes();
        txtHost.requestFocus();
    }

    /**
     * Disposes first and notifies the caller afterwards, so the callback runs with this frame
     * already gone. A null callback is allowed.
     */
    private void fechar() {
        dispose();
        if (callback != null) {
            callback.acao();
        }
    }

    /**
     * Read on every call rather than cached, so the flag's current value decides how ler decodes
     * and how gravar encodes. A missing value, or any value other than true, means plain text.
     */
    private boolean isCriptografar() {
        return Boolean.parseBoolean(propriedades.getProperty("flag", "false"));
    }

    /**
     * Only a value actually present in the store is decoded, and a default is returned as given.
     * Decoding turns the hex back into chars and applies criptografar32 again, which undoes itself
     * with the same key. A stored value that is not valid hex raises NumberFormatException and is
     * returned as stored. For example, the nine-character localhost has an odd length, so plain
     * values written while the flag was off still load.
     */
    private String ler(String nome, String padrao) {
        String valor = propriedades.getProperty(nome, padrao);
        if (isCriptografar() && propriedades.getProperty(nome) != null) {
            try {
                return Util.criptografar32(Util.decriptografarHex(valor), chave);
            } catch (NumberFormatException ex) {
                return valor;
            }
        }
        return valor;
    }

    /**
     * The inverse of ler: transform with the key, then write two hex digits per char, so ler
     * returns what gravar was given as long as the flag is unchanged.
     */
    private void gravar(String nome, String valor) {
        propriedades.setProperty(nome, isCriptografar() ? Util.criptografarHex(Util.criptografar32(valor, chave)) : valor);
    }

    private void carregarConfiguracoes() {
        cmbSgbd.setSelectedItem(propriedades.getProperty("sgbd", "firebirdsql"));
        txtHost.setText(ler("host", "localhost"));
        String bd = ler("bd", "");
        // A blank bd falls back to the caminho property, and then to the default file path.
        txtBd.setText(bd.trim().length() == 0 ? propriedades.getProperty("caminho", "./belvevik.fdb") : bd);
        txtPorta.setText(ler("porta", ""));
        // The password is decoded whatever the flag says, matching salvarFechar, which always
        // encodes it. An empty stored value decodes to an empty field, and malformed hex clears
        // the field.
        try {
            txtSenha.setText(Util.criptografar32(Util.decriptografarHex(propriedades.getProperty("senha", "")), chave));
        } catch (NumberFormatException ex) {
            txtSenha.setText("");
        }
        // The stored number is an index into the look and feel names built in initComponents, so
        // the order of those names must stay fixed.
        cmbLookAndFeel.setSelectedIndex(Util.extrairInteiro(propriedades.getProperty("lookandfeel", "0")));
    }

    private void salvarFechar() {
        // The combo is not editable, so the selection is always one of SGBDS.
        propriedades.setProperty("sgbd", (String) cmbSgbd.getSelectedItem());
        gravar("host", txtHost.getText());
        gravar("bd", txtBd.getText());
        gravar("porta", txtPorta.getText());
        // Always encoded, whatever the flag says.
        propriedades.setProperty("senha", Util.criptografarHex(Util.criptografar32(new String(txtSenha.getPassword()), chave)));
        propriedades.setProperty("lookandfeel", String.valueOf(cmbLookAndFeel.getSelectedIndex()));
        // A failed save is reported, but the frame still closes below.
        try {
            propriedades.salvar();
        } catch (Exception ex) {
            Util.erro("Falha ao salvar propriedades.", ex);
        }
        fechar();
    }

    private void cancelar() {
        // When the connection has never been started, cancelling this configuration ends the whole
        // program with status 0. Otherwise it only closes the frame.
        if (!acesso.isIniciado()) {
            System.exit(0);
        } else {
            fechar();
        }
    }

    private javax.swing.JLabel rotulo(String texto) {
        javax.swing.JLabel label = new javax.swing.JLabel(texto);
        label.setFont(new java.awt.Font("Dialog", 0, 11));
        return label;
    }

    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        btnFechar = new javax.swing.JButton();
        btnOk = new javax.swing.JButton();
        pnlCorpo = new javax.swing.JPanel();
        cmbSgbd = new javax.swing.JComboBox(SGBDS);
        txtHost = new javax.swing.JTextField();
        txtPorta = new javax.swing.JTextField();
        txtBd = new javax.swing.JTextField();
        txtSenha = new javax.swing.JPasswordField();
        // Each name's position in this array is the value stored as lookandfeel.
        cmbLookAndFeel = new javax.swing.JComboBox(new String[]{"Metal", "Sistema", "Motif", "Tonic"});
        javax.swing.JLabel lblSgbd = rotulo("Servidor de banco de dados:");
        javax.swing.JLabel lblHost = rotulo("Host:");
        javax.swing.JLabel lblPorta = rotulo("Porta:");
        javax.swing.JLabel lblBd = rotulo("Banco de dados:");
        javax.swing.JLabel lblSenha = rotulo("Senha:");
        javax.swing.JLabel lblLookAndFeel = rotulo("Aparência:");

        // Closing the window also goes through cancelar, so the title bar close button behaves
        // like Cancel, including the program exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                cancelar();
            }
        });
        setTitle("Configurar Sistema");
        setResizable(false);
        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setLayout(new java.awt.BorderLayout(10, 0));
        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 10, 8, 10));
        jLabel1.setFont(new java.awt.Font("Dialog", 1, 14));
        jLabel1.setText("CONFIGURAR CONEXÃO");
        jLabel2.setFont(new java.awt.Font("Dialog", 0, 12));
        jLabel2.setText("Informe as configurações com o banco de dados");
        // The icon is loaded from the classpath, and the image must be there for the constructor
        // to complete.
        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/belvevik/img/configurar.png")));
        javax.swing.JPanel pnlTitulo = new javax.swing.JPanel(new java.awt.GridLayout(2, 1));
        pnlTitulo.setOpaque(false);
        pnlTitulo.add(jLabel1);
        pnlTitulo.add(jLabel2);
        jPanel1.add(pnlTitulo, java.awt.BorderLayout.CENTER);
        jPanel1.add(jLabel6, java.awt.BorderLayout.EAST);
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        btnFechar.setFont(new java.awt.Font("Dialog", 0, 12));
        btnFechar.setMnemonic('C');
        btnFechar.setText("F5 - Cancelar");
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelar();
            }
        });
        btnOk.setFont(new java.awt.Font("Dialog", 0, 12));
        btnOk.setMnemonic('O');
        btnOk.setText("F6 - Ok");
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                salvarFechar();
            }
        });
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        jPanel2.add(btnFechar);
        jPanel2.add(btnOk);
        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));
        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setAutocreateGaps(true);
        pnlCorpoLayout.setAutocreateContainerGaps(true);
        // Two columns, labels and fields. The combos take a preferred width of 260 and may grow.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createSequentialGroup()
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(lblSgbd).add(lblHost).add(lblPorta).add(lblBd).add(lblSenha).add(lblLookAndFeel))
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(cmbSgbd, 0, 260, Short.MAX_VALUE).add(txtHost).add(txtPorta).add(txtBd).add(txtSenha).add(cmbLookAndFeel, 0, 260, Short.MAX_VALUE))
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createSequentialGroup()
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(lblSgbd).add(cmbSgbd))
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(lblHost).add(txtHost))
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(lblPorta).add(txtPorta))
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(lblBd).add(txtBd))
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(lblSenha).add(txtSenha))
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(lblLookAndFeel).add(cmbLookAndFeel))
        );
        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * F5 does the same as the Cancel button.
     */
    @Override
    public void eventoF5() {
        cancelar();
    }

    /**
     * F6 does the same as the OK button.
     */
    @Override
    public void eventoF6() {
        salvarFechar();
    }

    public javax.swing.JButton btnFechar;
    public javax.swing.JButton btnOk;
    private javax.swing.JComboBox cmbLookAndFeel;
    private javax.swing.JComboBox cmbSgbd;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JTextField txtBd;
    private javax.swing.JTextField txtHost;
    private javax.swing.JTextField txtPorta;
    private javax.swing.JPasswordField txtSenha;
    private Callback callback;
    private Acesso acesso;
    private Propriedades propriedades;
    /**
     * Taken from DlgConfigurarFirebird when this class is initialized. Values encoded here decode
     * only with this same key.
     */
    public static int chave = DlgConfigurarFirebird.chave;
}
