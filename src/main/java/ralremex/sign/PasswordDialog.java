/*
 * Modal Swing dialog that asks for a password, with a field and OK and Cancel buttons. The caller
 * shows it, then reads getSelectedOption and getPassword once it is hidden. Button actions and a
 * shared key listener each set selectedOption to OPTION_OK or OPTION_CANCEL before hiding the
 * dialog. Closing the window from its frame changes nothing in the handlers, so selectedOption
 * then keeps its earlier value, null on first use.
 */
package ralremex.sign;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class PasswordDialog extends javax.swing.JDialog implements ActionListener {
        public static final String OPTION_OK = "OK";
        public static final String OPTION_CANCEL = "CANCEL";
        /**
         * Filled only by the OK button's click handler; getPassword reads the field directly
         * instead.
         */
        char[] password;
        private String selectedOption;

        public String getSelectedOption() {
                return selectedOption;
        }

        /**
         * Returns a new array from the field on each call, so the caller may clear it; it gives
         * the typed text whether OK or Cancel was chosen.
         */
        public char[] getPassword() {
                return jPasswordField.getPassword();
        }

        public PasswordDialog(java.awt.Window parent, String title) {
                // APPLICATION_MODAL makes the dialog modal, so setVisible(true) blocks until one of the
                // handlers hides it.
                super(parent,title,ModalityType.APPLICATION_MODAL);
                initComponents();

                // The size matches the absolute bounds set in initComponents: the widest component
                // ends at x=270 and the buttons end at y=83.
                setSize(328, 140);
                setLocationRelativeTo(parent);
                // The empty windowClosing handler adds no behaviour; closing the frame falls back
                // to the dialog's default close operation.
                addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent we) {
                        }
                });
                jButtonOK.setActionCommand(OPTION_OK);
                jButtonOK.addActionListener(this);
                jButtonOK.addKeyListener( keyListener );
                jButtonCancel.setActionCommand(OPTION_CANCEL);
                jButtonCancel.addActionListener(this);
                jButtonCancel.addKeyListener( keyListener );
                // Enter in the password field fires the command "PASSWORD", which actionPerformed
                // does not match, so Enter there neither confirms nor closes the dialog.
                jPasswordField.setActionCommand("PASSWORD");
                jPasswordField.addActionListener(this);
                jPasswordField.addKeyListener( keyListener );                
        }
        
        /** This method is called from within the constructor to
         * initialize the form.
         */
        private void initComponents() {//GEN-BEGIN:initComponents
                jLabelPassword = new javax.swing.JLabel();
                jPasswordField = new javax.swing.JPasswordField();
                jButtonOK = new javax.swing.JButton();
                jButtonCancel = new javax.swing.JButton();

                // With a null layout each component is placed by its setBounds call, so resizing
                // the dialog does not move anything.
                getContentPane().setLayout(null);

                jLabelPassword.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 10));
                jLabelPassword.setText("Enter Password");
                getContentPane().add(jLabelPassword);
                jLabelPassword.setBounds(10, 30, 79, 20);

                getContentPane().add(jPasswordField);
                jPasswordField.setBounds(100, 30, 170, 20);

                jButtonOK.setText("OK");
                // OK therefore has two action listeners: this one copies the password into the
                // field, and the dialog's own actionPerformed sets OPTION_OK and hides it.
                jButtonOK.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                jButtonOKActionPerformed(evt);
                        }
                });

                getContentPane().add(jButtonOK);
                jButtonOK.setBounds(120, 60, 47, 23);

                jButtonCancel.setText("Cancel");
                getContentPane().add(jButtonCancel);
                jButtonCancel.setBounds(175, 60, 90, 23);
        }//GEN-END:initComponents

        private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
                password = jPasswordField.getPassword();
        }//GEN-LAST:event_jButtonOKActionPerformed

        /**
         * Shared by both buttons and the password field; only the OK and CANCEL commands change
         * selectedOption.
         */
        public void actionPerformed( ActionEvent e )
        {
                String cmd = e.getActionCommand();
                if( cmd.equals( OPTION_OK ) )
                {
                        selectedOption = OPTION_OK;
                        this.setVisible( false );
                } else if( cmd.equals( OPTION_CANCEL ) ) {
                        selectedOption = OPTION_CANCEL;
                        this.setVisible( false );
                } 
        }
        
        /**
         * Attached to both buttons and the field: Escape on any of them cancels, and Enter on a
         * focused button acts as that button.
         */
        KeyListener keyListener = new KeyAdapter()
        {
            public void keyPressed( KeyEvent e ) {
                if( e.getKeyCode() == KeyEvent.VK_ESCAPE || 
                    ( e.getSource() == jButtonCancel && e.getKeyCode() == KeyEvent.VK_ENTER ) )
                {
                    selectedOption = OPTION_CANCEL;
                    setVisible( false );
                }
                if( e.getSource() == jButtonOK && e.getKeyCode() == KeyEvent.VK_ENTER )
                {
                    selectedOption = OPTION_OK;
                    setVisible( false );
                }
            }
        };
        
        // Variables declaration - do not modify//GEN-BEGIN:variables
        private javax.swing.JButton jButtonCancel;
        private javax.swing.JButton jButtonOK;
        private javax.swing.JLabel jLabelPassword;
        private javax.swing.JPasswordField jPasswordField;
        // End of variables declaration//GEN-END:variables

}
