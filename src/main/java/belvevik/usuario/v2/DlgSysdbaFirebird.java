/*
 * Finds a SYSDBA password that works for a Firebird database and caches it in static fields shared
 * by all callers. getSysdbaPassword tries the cached value first, then the value stored in
 * VERSAO_BD, decoding the stored value when a FLAG row is 'S'. passOk tests each candidate by
 * logging in on a cloned Acesso. If no candidate works, a modal dialog opens, and its Ok handler
 * logs in with the typed password, writes it back to VERSAO_BD (encoded when flagged) and sets the
 * cache, which getSysdbaPassword returns after the dialog closes.
 */
package belvevik.usuario.v2;

import componente.Acesso;
import componente.Util;

import belvevik.modelo.DlgConfigurarSistema;

import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;

import org.firebirdsql.jdbc.FBSQLException;

public class DlgSysdbaFirebird extends JDialog
{
    private final Acesso acesso;
    private static String senha = null; // senha em texto plano
    /**
     * Set from the count of VERSAO_BD rows with FLAG = 'S'; it decides whether the stored password
     * is decoded on read and encoded on write.
     */
    private static boolean flag = false;
    /**
     * passOk sets this to true only when the decoded form of the candidate was the one that logged
     * in.
     */
    private static boolean alterada = false;

    /**
     * Returns true if SYSDBA can log in with senha as given, or else with senha decoded from hex
     * and passed through criptografar32 with the shared key. Each attempt runs on a clone, so the
     * caller's Acesso object is not used for the login.
     */
    private static boolean passOk( Acesso acesso, String senha )
    {
        alterada = false;
        try
        {
            acesso = acesso.clone();
            acesso.iniciar(acesso.getHost(), acesso.getCaminho(),
                      acesso.getPorta(), "SYSDBA",
                      senha, null, acesso.getBD() );
            // Stops the clone's update checking once its login has succeeded.
            acesso.pararVerificarAtualizacao();

            return true;
        }
        catch(Exception ex)
        {
            /*
             * experimenta criptografada
             */
            try
            {
                // Blank input returns false without any attempt to decode it.
                if ( senha == null || senha.trim().equals("") )
                    return false;
                String senhaDescriptografada =
                Util.criptografar32(Util.decriptografarHex( senha ),
                                    DlgConfigurarSistema.chave);
                acesso = acesso.clone();
                if ( senhaDescriptografada == null ||
                     senhaDescriptografada.trim().equals("") )
                    return false;
                // The static cache takes the decoded text before the decoded login is tried.
                DlgSysdbaFirebird.senha = senhaDescriptografada;
                acesso.iniciar(acesso.getHost(), acesso.getCaminho(),
                               acesso.getPorta(), "SYSDBA",
                               senhaDescriptografada, null, acesso.getBD() );
                acesso.pararVerificarAtualizacao();
                alterada = true;

                return true;
            }
            catch(Exception e){}
        }
        return false;
    }

    
    private DlgSysdbaFirebird(Acesso acesso, Window parent)
    {        
        // The dialog is application-modal, so setVisible blocks getSysdbaPassword until the dialog
        // is disposed.
        super( parent, Dialog.ModalityType.APPLICATION_MODAL );
        initComponents();
        this.acesso = acesso;
        // Passing null centres the dialog on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Returns the first candidate that passes passOk, in this order: cached value, stored value,
     * typed value. The queries on VERSAO_BD run on c, and any exception is wrapped in a
     * RuntimeException.
     */
    public static String getSysdbaPassword(Acesso acesso, Connection c, Window parent)
    {
        try
        {
            /*
             * verifica se a em memória funciona
             */
            if ( senha != null && DlgSysdbaFirebird.passOk( acesso, senha ) )
                return senha;
            /*
             * em memória não passou
             * verifica a flag no BD
             */
            flag = false;
            // FLAG is read only when the column exists; otherwise flag stays false and the stored
            // password is read as plain text.
            if ( acesso.isIniciado() && acesso.campoExiste("VERSAO_BD", "FLAG") )
            {
                String registro = acesso.getPrimeiroValorStr( c,
                        "SELECT COUNT(*) AS QTDE FROM VERSAO_BD WHERE FLAG = 'S'");
                // For example, a count of 2 sets flag to true.
                flag = Util.extrairInteiro(registro) > 0;
            }
            /*
             * verifica a senha no BD
             */
            String sql = "select FB_SYSDBAPASSWORD from VERSAO_BD";
            String senha_ = null;
            try
            {
                if ( flag )
                    senha_ =
                        Util.criptografar32(
                            Util.decriptografarHex(
                                acesso.getPrimeiroValorStr( c, sql)),
                        DlgConfigurarSistema.chave
                        );
                else
                    senha_ = acesso.getPrimeiroValorStr( c, sql );
                /*
                 * O sysdba foi resetado? voltar à senha inicial
                 */
                if ( "".equals(senha_) ) // sim
                    senha_ = acesso.getPrimeiroValorStr( c, sql );
            }
            catch(RuntimeException ex_)
            {
                // A Firebird error with this exact code is handled by adding the FB_SYSDBAPASSWORD
                // column and committing. Any other Firebird error is rethrown. A
                // NumberFormatException from decoding is swallowed and leaves senha_ null, while
                // any other exception is rethrown.
                if ( ex_.getCause() instanceof FBSQLException )
                {
                    FBSQLException fbsqle = (FBSQLException) ex_.getCause();
                    if ( fbsqle.getErrorCode() != 335544569 )
                        throw ex_;
                    sql = "alter table VERSAO_BD add FB_SYSDBAPASSWORD varchar(30)";
                    acesso.executarUpdate(c, sql);
                    c.commit();
                }
                else
                    if ( ex_ instanceof NumberFormatException ) // a versão criptografada não
                                                                // funcionou!
                    {
                        // tenta desespero
                    }
                    else
                        throw ex_;
            }

            // A null or failing candidate opens the dialog on a clone. The return is then whatever
            // the Ok handler cached, or the cache's earlier value, null included, after Cancel or
            // closing the window.
            if ( senha_ == null || !DlgSysdbaFirebird.passOk( acesso, senha_ ) )
            {
                DlgSysdbaFirebird dlg = new DlgSysdbaFirebird(acesso.clone(),
                        parent);
                dlg.setVisible(true);
                return senha;
            }
            // When only the decoded form logged in, passOk has already placed that form in the
            // cache, so the cache is returned instead of the encoded senha_.
            if (alterada && senha != null)
                return senha;
            senha = senha_;
            return senha_;
        }
        catch ( Exception ex )
        {
            throw new RuntimeException( ex ) ;
        }
    }

    // VARIABLES BEGIN
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPasswordField txtSenha;
    // VARIABLES END

    // FORM INITIALIZATION
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jLabel1 = new javax.swing.JLabel();
        txtSenha = new javax.swing.JPasswordField();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        // Closing the window ends the modal wait just as Cancel does, and leaves the cache
        // unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Senha do SYSDBA");

        jLabel1.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel1.setText("Digite a senha do SYSDBA:");

        txtSenha.setFont(new java.awt.Font("Dialog", 0, 11));

        jButton1.setFont(new java.awt.Font("Dialog", 0, 11));
        jButton1.setText("Ok");
        jButton1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setFont(new java.awt.Font("Dialog", 0, 11));
        jButton2.setText("Cancelar");
        jButton2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton2ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(txtSenha, GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtSenha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2))
                .addContainerGap())
        );
        pack();

    }


    /**
     * Logs in with the typed password on the dialog's own Acesso clone, then caches it and closes
     * the dialog. It then reads FLAG again and writes the password to VERSAO_BD, encoded with
     * criptografar32 and hex when flagged, so that getSysdbaPassword can decode it next time.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
        final String senha_ = txtSenha.getText();
        try
        {
            acesso.iniciar(acesso.getHost(), acesso.getCaminho(),
                           acesso.getPorta(), "SYSDBA",
                           senha_, null, acesso.getBD() );
            // The cache is set as soon as the login succeeds, so a failure during the later write
            // still leaves the password available to getSysdbaPassword.
            senha = senha_;
            dispose();

            flag = false;
            if ( acesso.isIniciado() && acesso.campoExiste("VERSAO_BD", "FLAG") )
            {
                final String registro = acesso.getPrimeiroValorStr( acesso.getConexao(),
                        "SELECT COUNT(*) AS QTDE FROM VERSAO_BD WHERE FLAG = 'S'");
                flag = Util.extrairInteiro(registro) > 0;
            }
            
            String senha__ = senha_;
            if ( flag )
                senha__ = Util.criptografarHex(
                        Util.criptografar32(senha__, DlgConfigurarSistema.chave)
                        );
            // The update has no WHERE clause, so it sets the column on every VERSAO_BD row.
            String sql = "update VERSAO_BD set FB_SYSDBAPASSWORD = " + 
                    Util.quotarStr(senha__);
            acesso.executarSQLbd(sql);            
        }
        catch(RuntimeException ex)
        {
            // A Firebird error with this code still caches the typed text and closes the dialog;
            // any other failure prints the trace, shows an alert and keeps the dialog open for
            // another attempt.
            if ( ex.getCause() instanceof FBSQLException &&
                 ((FBSQLException)ex.getCause()).getErrorCode() ==
                 335544745 )
            {
                senha = txtSenha.getText();
                dispose();
            }
            else
            {
                ex.printStackTrace();
                Util.mensagemAlerta("Senha inválida para o usuário SYSDBA!");
            }
        }
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
    {//GEN-HEADEREND:event_jButton2ActionPerformed
        // Cancel leaves the static cache untouched, so getSysdbaPassword returns its previous
        // value.
        dispose();
    }//GEN-LAST:event_jButton2ActionPerformed

}
