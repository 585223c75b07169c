/*
 * Shows a modal Swing dialog where the user picks a certificate and signs the request's data with
 * it. Certificates come from the Windows certificate store or, on other systems, from a token
 * opened with a password. The constructor copies the request's data and action, sets the button
 * caption and text-or-file mode, fills the table with the store's aliases and then shows the
 * dialog. Because the dialog is modal, that final setVisible(true) does not return until a handler
 * hides the dialog. The sign handler maps the selected row to an alias in the same store, reads
 * the certificate's fields, works out a class, builds a PKCS#7 signature with PKCS7Generator, and
 * records fields, host addresses and an XML summary in the response. The response's close action
 * carries the outcome: "start" while open or after success, "failed", or "canceled".
 */
package emas.sign;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import emas.WebsignerRequest;
import emas.WebsignerResponse;
import emas.certviewer.CertViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import ralremex.sign.CancelException;
import ralremex.sign.KeystoreEntry;
import ralremex.sign.LinuxStore;
import ralremex.sign.P12Store;
import ralremex.sign.PasswordDialog;
import ralremex.sign.TableEntriesBean;
import ralremex.sign.Util;
import ralremex.sign.WindowsStore;

/**
 * All state is kept in instance fields. The sign, view and close handlers read the stores and
 * response that the constructor or linux() stored, so a store must not be replaced between filling
 * the table and a click on it.
 */
public class Websigner extends JDialog
{   
    /**
     * Taken unchanged from the request's tbs value and handed as is to PKCS7Generator. Its content
     * also decides whether a signature is attempted at all.
     */
    private  String toBeSignedData;
    /**
     * Base64 output of PKCS7Generator.generator(). It stays null until a signature is made, and
     * the sign handler reports null or empty as "Signature Cancelled/Failed".
     */
    private  String pkcs7Base64Encoded;
    private  String panNumberParam;
   
    private WebsignerRequest websignerRequest; 
    private WebsignerResponse websignerResponse;
    private P12Store p12Store;
    private WindowsStore windowsStore;
    /**
     * Compared against "register", "fsign" and "fdata" in the constructor to choose the button
     * caption and textOrFile. Any other value keeps the "Sign" defaults.
     */
    private String action=null;
    CertViewer certViewer= null;
    String certificateType=null;
    /**
     * True by default and false for the "fsign" and "fdata" actions. It is passed as the last
     * argument to PKCS7Generator.
     */
    private boolean textOrFile=true;
    String filePath=null;
    private LinuxStore linuxStore;
    /**
     * Reset to null at the start of linux() and set again on each sign click from the chosen
     * store. Signing goes on only when it is non-null and isReady() is true.
     */
    KeystoreEntry keystoreEntry =null;
    /**
     * Read once per instance. A "Windows" prefix selects WindowsStore in the constructor and in
     * both handlers, and any other value selects LinuxStore.
     */
    String osName=System.getProperty("os.name");
    /**
     * Set true when linux() ends because the user canceled or declined to retry, and then the
     * constructor skips setVisible(true). With nested retries, the value left by the innermost
     * call decides.
     */
    boolean statuscheck=false;
    /**
     * Holds the Base64 of the whole DER-encoded certificate from getEncoded(), not only its key.
     * It is handed to setPublicKey on the response.
     */
    String publickey;
    private JButton jButtonCancel;
    private JButton jButtonSign;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLayeredPane jLayeredPane1;
    private JLayeredPane jLayeredPaneWindows;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane3;
    private JTabbedPane jTabbedPane;
    private JTable jTableWindows;
    private JButton viewCertificate;

    /**
     * Builds the dialog's window but no components, and leaves the request and response null. main
     * sets a response before calling getSystemdetails, which stores its results on that response.
     */
    public Websigner() {}

    public Websigner(WebsignerRequest request,WebsignerResponse response)
    {
        websignerRequest = request;      
        websignerResponse = response;
        // The dialog is made modal before anything is shown, so the setVisible(true) at the end
        // blocks the caller. The caller can read the response once the constructor returns.
        setModal(true);
        this.toBeSignedData=request.getTbs();
        this.action=request.getAction();
        this.filePath = request.getFilePath();
        this.panNumberParam = request.getPanNumberParam();
        System.out.println("TBS::"+this.toBeSignedData);
        // "start" marks an open session. Later steps overwrite it with "failed" or "canceled" and
        // set it back to "start" after a successful signature.
        websignerResponse.setCloseAction("start");
        certificateType = request.getCertificateType();
      
        // The look and feel is set before initComponents so the components created there use it.
        // If it is unsupported, the error is logged and the default look stays.
        if(osName.startsWith("Windows"))
        {
            try
            {
                UIManager.setLookAndFeel(new WindowsLookAndFeel());
            }
            catch (UnsupportedLookAndFeelException ex) {
                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            }   
        }
       
        initComponents();
        // The window icon is looked up through Util's class loader. A missing resource gives a
        // null URL, and the window keeps its default icon.
        URL url = Util.class.getClassLoader().
        getResource("images/Ap_Transcologo2.png");
        if (url != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }
        // A request without an action throws NullPointerException here. For "register" both
        // setText calls run and the later one wins, so the caption reads "Authenticate" and
        // textOrFile stays true.
        if (this.action.equals("register")) 
        {
            jButtonSign.setText("Register");
            jButtonSign.setText("Authenticate");
        } 
        else 
        if(this.action.equals("fsign") ) 
        {
            jButtonSign.setText("FileSign");
            textOrFile = false;

        } 
        else  if(this.action.equals("fdata") )  
        {
             jButtonSign.setText("Sign"); 
             // Hex.decodeHex throws on an odd length or a non-hex character. The catch then keeps
             // the raw string in temp instead.
             String temp = null;
                    try
                    {
                        temp = new String(Hex.decodeHex(this.toBeSignedData.toCharArray()));
                    }
                    catch(Exception ex){
                        temp = this.toBeSignedData;
                        
                    }  
            textOrFile = false;
        }
        else 
        {
            jButtonSign.setText("Sign"); 
            
        } 
        // This branch selects the store for the whole session. Later handlers repeat the same
        // os.name test to decide which store's alias list the table rows refer to.
        if (osName.startsWith("Windows"))
        {
            this.windowsStore=new WindowsStore();
            // A null status from init means the store could not be opened. The constructor then
            // records "failed" and returns without showing the dialog.
            String initStatus =  this.windowsStore.init(null,null);
            if(initStatus == null)
            {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
                websignerResponse.setCloseAction("failed");
                return;
            }
            // Without a requested certificate class, the overload without a class filter is used.
            // Otherwise the class is passed as a fourth filter.
            TableEntriesBean tableEntries = null;
           
            if(websignerRequest.getCertificateClass()==null)
                tableEntries = windowsStore.getTableEntries(websignerRequest.isEnableExpiryCheck(),websignerRequest.getRegexFilterIssuerName(),websignerRequest.getCertificateType());
            else
                tableEntries = windowsStore.getTableEntries(websignerRequest.isEnableExpiryCheck(),websignerRequest.getRegexFilterIssuerName(),websignerRequest.getCertificateType(),websignerRequest.getCertificateClass());
            // A null result or an empty alias list disposes the dialog and shows an error. It
            // records "failed" and returns before setVisible, so the constructor returns at once.
            if( tableEntries == null || tableEntries.getAliases().size() <= 0  )
            {
                dispose();
                JOptionPane.showMessageDialog(this,"No token plugged-in !! Please insert the token and continue","Signer", JOptionPane.ERROR_MESSAGE);
                websignerResponse.setCloseAction("failed");
                return;
            }
            jTableWindows.setModel(tableEntries.getTableModel());
            // The top-left corner is put at the screen centre minus a third of the dialog's size.
            // For example, a 1920x1080 screen and a 500x300 dialog give (960-166, 540-100) = (794,
            // 440) with integer division. pack() in initComponents has already set the size.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(screenSize.width/2 - this.getWidth()/3,screenSize.height/2 - this.getHeight()/3);
            // Blocks here until the sign, cancel or close handler hides the dialog.
            setVisible(true);
        } 
        else
            {
                System.out.println("Entering to linux");
                // linux() fills the table but does not show the dialog. The constructor shows it
                // afterwards unless the password step was abandoned.
                this.linux();
                if(!statuscheck)
                {
                    setVisible(true);

                }
            
            }
    }
    /**
     * Asks for the token password, opens a new LinuxStore with it and fills the table from it. On
     * a wrong password (if the user chooses Yes) or an empty one, it prompts again by calling
     * itself. Each call resets keystoreEntry and replaces linuxStore. The outcome is left in
     * statuscheck and in the response's close action.
     */
    public void linux()
    {
        websignerResponse.setCloseAction("start");
        this.keystoreEntry =null;
        linuxStore=new LinuxStore();
        PasswordDialog pwd=new PasswordDialog(this,"Enter password if token is inserted");
         pwd.setVisible(true);
         char pass[]=pwd.getPassword();
            
            // Only OK with a non-empty password opens the store. Cancel and OK with an empty
            // password are handled by the branches below.
            if(pwd.getSelectedOption().equalsIgnoreCase("OK") && pass!=null && pass.length != 0)
            {
                statuscheck=false;
                 
                String initStatus=this.linuxStore.init(pass);
                System.out.println("init status: "+initStatus);
                
                 // An init status containing "load failed" is treated as a wrong password. After a
                 // nested call returns, this call still goes on below. Because linuxStore is a
                 // field, it then reads entries from the store the nested call opened.
                 if(initStatus != null && initStatus.contains("load failed")){
                      int result = javax.swing.JOptionPane.showConfirmDialog(
                              this, "Wrong password. Please enter correct password.",
                              "Password Error",javax.swing.JOptionPane.YES_NO_OPTION,javax.swing.JOptionPane.QUESTION_MESSAGE);
                      if(result == javax.swing.JOptionPane.YES_OPTION){
                          System.out.println("again calling linux");
                          linux();
                      }
                      else if(result == javax.swing.JOptionPane.NO_OPTION){
                              pwd.setVisible(false);
                              pwd.dispose();
                              statuscheck=true;
                      }
                      
                }
                // A null status puts a failure message in the table and returns. statuscheck stays
                // false, so the constructor still shows the dialog with that message.
                if( initStatus == null ){
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
                return;
                 }
                // The third argument is null where the Windows path passes the request's
                // certificate type. This path never passes a certificate class.
                TableEntriesBean tableEntries = this.linuxStore.getTableEntries(websignerRequest.isEnableExpiryCheck(),websignerRequest.getRegexFilterIssuerName(),null);
                
                if( tableEntries != null)
                {
                    jTableWindows.setModel(tableEntries.getTableModel());
                }
                else
                {          
                    jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
                }

                // Same placement as the Windows path. Showing the dialog is left to the
                // constructor.
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                setLocation(screenSize.width/2 - this.getWidth()/3,screenSize.height/2 - this.getHeight()/3);
             }
            else if(pwd.getSelectedOption().equalsIgnoreCase("CANCEL")){
                websignerResponse.setCloseAction("canceled");
                pwd.setVisible(false);
                pwd.dispose();
                statuscheck=true;
                JOptionPane.showMessageDialog(this,"Password prompt canceled.");
            }
            else if(pwd.getSelectedOption().equalsIgnoreCase("OK") && pass.length==0){
                websignerResponse.setCloseAction("canceled");
                pwd.setVisible(false);
                statuscheck=true;
                  JOptionPane.showMessageDialog(this,"Password cannot be empty.");
                    System.out.println("again calling linux");
                    linux();

            }
    }
    /**
     * Used by main. The two-argument constructor assigns the request and response fields directly.
     */
    public void setWebsignerRequest(WebsignerRequest websignerRequest) {
        this.websignerRequest = websignerRequest;
    }

    public void setWebsignerResponse(WebsignerResponse websignerResponse) {
        this.websignerResponse = websignerResponse;
    }
    
    /**
     * Builds one tab holding the certificate table, the three buttons and two image panels, laid
     * out with GroupLayout. The closing pack() sizes the window, and the getWidth and getHeight
     * used for placement depend on that size.
     */
    @SuppressWarnings("unchecked")

    private void initComponents() {
        this.jLayeredPane1 = new JLayeredPane();
        this.jTabbedPane = new JTabbedPane();
        this.jLayeredPaneWindows = new JLayeredPane();
        this.jScrollPane3 = new JScrollPane();
        this.jTableWindows = new JTable();
        this.viewCertificate = new JButton();
        this.jButtonSign = new JButton();
        this.jButtonCancel = new JButton();
        this.jPanel1 = new JPanel();
        this.jLabel3 = new JLabel();
        this.jPanel2 = new JPanel();
        this.jLabel4 = new JLabel();
        GroupLayout jLayeredPane1Layout = new GroupLayout(this.jLayeredPane1);
        this.jLayeredPane1.setLayout(jLayeredPane1Layout);
        jLayeredPane1Layout.setHorizontalGroup(jLayeredPane1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 100, Short.MAX_VALUE));
        jLayeredPane1Layout.setVerticalGroup(jLayeredPane1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 100, Short.MAX_VALUE));
        // Closing the window goes only through formWindowClosing, which records "canceled".
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setBackground(Color.white);
        setResizable(false);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });
        this.jTabbedPane.setFont(new Font("Calibri", Font.PLAIN, 12));
        this.jTabbedPane.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                jTabbedPaneStateChanged(evt);
            }
        });
        // The row height and non-focusable table only affect appearance. Selection still works by
        // mouse.
        this.jTableWindows.setFocusable(false);
        this.jTableWindows.setRowHeight(20);
        // Single selection ensures that getSelectedRow() identifies exactly one alias for signing.
        this.jTableWindows.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns keep the order of the store's table model.
        this.jTableWindows.getTableHeader().setReorderingAllowed(false);
        this.jTableWindows.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                jTableWindowsMouseClicked(evt);
            }
            public void mousePressed(MouseEvent evt)
            {
                jTableWindowsMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt)
            {
                jTableWindowsMouseReleased(evt);
            }
        });
        this.jScrollPane3.setViewportView(this.jTableWindows);
        // Column selection is also restricted to one, matching the single row selection.
        this.jTableWindows.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // JLayeredPane has no layout manager, so the scroll pane needs explicit bounds. Without
        // setBounds it would have zero size and the table would not show.
        this.jLayeredPaneWindows.add(this.jScrollPane3);
        this.jScrollPane3.setBounds(0, 0, 480, 80);
        // This is the only tab, so jLayeredPaneWindows is visible whenever the dialog is. The sign
        // and view handlers check its visibility before reading a row.
        this.jTabbedPane.addTab("Certificate store", this.jLayeredPaneWindows);
        this.viewCertificate.setFont(new Font("Calibri", Font.PLAIN, 12));
        this.viewCertificate.setText("View Certificate");
        this.viewCertificate.setToolTipText("View Certificate Details");
        this.viewCertificate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                viewCertificateActionPerformed(evt);
            }
        });
        this.jButtonSign.setFont(new Font("Calibri", Font.PLAIN, 12));
        this.jButtonSign.setText("Sign");
        this.jButtonSign.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonSignActionPerformed(evt);
            }
        });
        this.jButtonCancel.setFont(new Font("Calibri", Font.PLAIN, 12));
        this.jButtonCancel.setText("Cancel");
        this.jButtonCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonCancelActionPerformed(evt);
            }
        });
        this.jPanel1.setBackground(new Color(255, 255, 255));
        this.jLabel3.setHorizontalAlignment(JLabel.RIGHT);
        // The image is loaded from the classpath root, using the same file as the window icon.
        this.jLabel3.setIcon(new ImageIcon(getClass().getResource("/images/Ap_Transcologo2.png")));
        this.jLabel3.setOpaque(true);
        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.jLabel3).add(196, 196, 196)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(this.jLabel3, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE));
        GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
        this.jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(0, 0, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(0, 60, Short.MAX_VALUE));
        this.jLabel4.setHorizontalAlignment(JLabel.RIGHT);
        this.jLabel4.setIcon(new ImageIcon(getClass().getResource("/images/powered_emudhra.png")));
        this.jLabel4.setOpaque(true);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The sign button is fixed at 83 pixels wide and the tabbed pane at 486 by 111. The bottom
        // row is View Certificate, the second image, a spacer panel, and then Sign and Cancel
        // pushed to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, layout.createSequentialGroup().add(this.viewCertificate).add(18, 18, 18).add(this.jLabel4).addPreferredGap(LayoutStyle.RELATED).add(this.jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.jButtonSign, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(this.jButtonCancel)).add(GroupLayout.LEADING, layout.createSequentialGroup().add(this.jTabbedPane, GroupLayout.PREFERRED_SIZE, 486, GroupLayout.PREFERRED_SIZE).add(0, 0, Short.MAX_VALUE)))
                .addContainerGap()).add(GroupLayout.TRAILING, this.jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(this.jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.jTabbedPane, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addPreferredGap(LayoutStyle.UNRELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(this.jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(layout.createParallelGroup(GroupLayout.TRAILING).add(this.viewCertificate).add(this.jLabel4)))).add(layout.createSequentialGroup().add(21, 21, 21).add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.jButtonSign).add(this.jButtonCancel))))));
        pack();
    }
   
    /**
     * Runs on the Sign button. It turns the selected row into an alias, gets the key entry from
     * the store and reads the certificate's fields. It then derives a class, signs the data if
     * needed and fills the response. A failure in parsing or signing, or a missing signature,
     * keeps the dialog open so the user can try again. Success, or empty data, hides it.
     */
    private void jButtonSignActionPerformed(ActionEvent evt)
    {
        String alias =null;
        // If the tab is not visible, alias stays null and keystoreEntry keeps whatever an earlier
        // click or linux() left in it.
        if(jLayeredPaneWindows.isVisible())
            {
                if(osName.startsWith("Windows"))
                {
                    System.out.println("Windows Tab Selected");
                    int selectedRow = jTableWindows.getSelectedRow();
                    // Table row i is alias i of the store's list, so the row is checked against
                    // that list's size. getSelectedRow() returns -1 when nothing is selected.
                    if(selectedRow >= windowsStore.getAliasesList().size() || selectedRow < 0)
                    {
                        System.out.println("Please select a valid certificate");
                        JOptionPane.showMessageDialog(this,"Please select the certificate");
                        return;
                    }
                    String selectedAlias = windowsStore.getAliasesList().get(selectedRow);
                    System.out.println("Alias:: "+selectedAlias);
                    alias = selectedAlias;
                    keystoreEntry = this.windowsStore.getKeyStoreEntry(alias,this);
                }
                else
                {
                    System.out.println("Linux Tab Selected");
                    int selectedRow = jTableWindows.getSelectedRow(); 
                    if(selectedRow >= linuxStore.getAliasesList().size() || selectedRow < 0)
                    {
                        System.out.println("Please select a valid certificate");
                        JOptionPane.showMessageDialog(this,"Please select the certificate");
                        return;
                    }
                    String selectedAlias = this.linuxStore.getAliasesList().get(selectedRow);
                    System.out.println("Alias:: "+selectedAlias); 
                    alias = selectedAlias;
                    // The Linux store takes null as its first argument, and the selected alias and
                    // this dialog as the others.
                    keystoreEntry = linuxStore.getKeyStoreEntry(null, alias, this);
                }
            }
           if(keystoreEntry==null)
           {
                    JOptionPane.showMessageDialog(this,"Unable to get the Keystore");
                   return;
           }
           
          if(!keystoreEntry.isReady())
           {
                JOptionPane.showMessageDialog(this,"Unable to get the Keystore");
                   return;
           }
          String commonName=null;
          String serialNumber=null;
          String subjectDN=null;
          String expiryDate=null;
          String issuedDate=null;
          String issuerCommonName=null;
          String country=null;
          String email=null;
          String certificateClass=null;
          // Dates are formatted as a two-digit day, a month abbreviation in the default locale and
          // a four-digit year.
          SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy");
       
        
        // When the entry has no certificate, nothing is parsed or signed. The fields below then
        // reach the response as null.
        if(keystoreEntry != null)
             if(keystoreEntry.getCertificate() != null)
             {   
                  try
                  {
                    
                       X509Certificate cert= keystoreEntry.getCertificate();
                        
                       // subjectDN keeps the X500Principal string form. A separate X509Name is
                       // parsed from getSubjectDN().getName() so single attributes can be looked
                       // up.
                       subjectDN = cert.getSubjectX500Principal().toString();
                       X509Name subjectName=new X509Name(cert.getSubjectDN().getName());
                       
                        // Only the first CN value is used. A missing CN gives placeholder text
                        // here, while a missing issuer CN, country or email gives null.
                        commonName=subjectName.getValues(X509Name.CN).size()>0?subjectName.getValues(X509Name.CN).get(0).toString():"Could not be retrieved";
                        serialNumber=cert.getSerialNumber().toString();
                        issuedDate=sdf.format(cert.getNotBefore());
                        expiryDate=sdf.format(cert.getNotAfter());
                      System.out.println(issuedDate+"subjectName"+expiryDate);
                      X509Name issuerX509Name=new X509Name(cert.getIssuerDN().getName());
                      issuerCommonName=issuerX509Name.getValues(X509Name.CN).size()>0?issuerX509Name.getValues(X509Name.CN).get(0).toString():null;
                      country=subjectName.getValues(X509Name.C).size()>0?subjectName.getValues(X509Name.C).get(0).toString():null;
                      email=subjectName.getValues(X509Name.E).size()>0?subjectName.getValues(X509Name.E).get(0).toString():null;
                
                      
                      // getExtensionValue returns the extension wrapped in a DER OCTET STRING. The
                      // parse below first unwraps that string and then reads the inner sequence of
                      // policy entries.
                      byte[]  extvalue = cert.getExtensionValue(X509Extensions.CertificatePolicies.getId());
                      publickey = Base64.encodeBase64String(cert.getEncoded());
                      if(extvalue!=null)
                      {
                      
                          try {
                              DEROctetString oct = (DEROctetString)(new ASN1InputStream(new ByteArrayInputStream(extvalue)).readObject());
                              ASN1Sequence  seq = (ASN1Sequence)(new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject());
                              
                              int pos=0;
                          if (seq.size()<(pos+1)) {
                                System.out.println("NULL AGAIN");
                             
                          }
                              

                              // Only the first policy entry at position 0 is read.
                              PolicyInformation pol = new PolicyInformation((ASN1Sequence)seq.getObjectAt(pos));
                              String id = pol.getPolicyIdentifier().getId();
                              System.out.println("id::"+id);
                              // The class is the last character of the policy OID's dotted form.
                              // For example, an OID ending in ".3" gives "3". Any other last
                              // character leaves certificateClass null.
                              String tempChar = id.substring(id.length()-1, id.length());
                              if(tempChar.equals("1"))
                              {
                                  certificateClass = "1";
                              }
                              if(tempChar.equals("2"))
                              {
                                  certificateClass = "2";
                              }
                              if(tempChar.equals("3"))
                              {
                                  certificateClass = "3";
                              }
                              
                          } catch (IOException e) {
                              e.printStackTrace();
                          }
                      }

                      else
                      {
                          // Without a policy extension, the class is guessed from the issuer CN.
                          // The tests run in order and the first match wins, class 3 first since
                          // "Class I" is also part of "Class II" and "Class III"; an issuer without
                          // a CN, or one that matches none, gives class "3".
                          if(issuerCommonName == null)
                        {
                          certificateClass = "3";
                        }
                      else if(issuerCommonName.contains("Class 3") || issuerCommonName.contains("Class III"))
                        {
                          certificateClass = "3";
                        }
                      else if(issuerCommonName.contains("Class 2") || issuerCommonName.contains("Class II"))
                        {
                          certificateClass = "2";
                        }
                        else if(issuerCommonName.contains("Class 1") || issuerCommonName.contains("Class I"))
                        {
                          certificateClass = "1";
                        }
                        else
                        {
                          certificateClass = "3";
                        }
                      }

                      System.out.println("certificateClass::"+certificateClass);
                      System.out.println("textOrFile----->"+textOrFile);
                      // No signature is attempted for empty data or for this one literal value.
                      // Either way pkcs7Base64Encoded is left as it was.
                      if(!toBeSignedData.equals("gfg") && !toBeSignedData.isEmpty())
                          {
                       
                         // Signs with the alias and entry chosen above. textOrFile is false for
                         // the "fsign" and "fdata" actions.
                         PKCS7Generator pKCS7Generator=new PKCS7Generator(alias,this.toBeSignedData,keystoreEntry,this.textOrFile);
                         pkcs7Base64Encoded = pKCS7Generator.generator();
                     

                     
                 }
             }catch(Exception ex)
                 {
                     // Any exception from parsing or signing ends up here. Yes returns with the
                     // dialog still open and the close action unchanged. No, or closing the
                     // prompt, records "failed" and hides the dialog, which releases the caller.
                     System.out.println("Error : "+ex);
                     ex.printStackTrace();
                     int result = javax.swing.JOptionPane.showConfirmDialog(
                                  this, "Signature Failed",
                                  "Error",javax.swing.JOptionPane.YES_NO_OPTION,javax.swing.JOptionPane.ERROR_MESSAGE);
                     if(result == javax.swing.JOptionPane.YES_OPTION){
                          return;
                      }
                    
                      websignerResponse.setCloseAction("failed");
                      setVisible(false);
                     return;
                 }
        }
       
        // Fields that could not be read are passed on as null.
        websignerResponse.setCommonName(commonName);
        websignerResponse.setSerialNumber(serialNumber);
        websignerResponse.setIssuerCommonName(issuerCommonName);
        websignerResponse.setSubjectDN(subjectDN);
        websignerResponse.setIssuedDate(issuedDate);
        websignerResponse.setExpiryDate(expiryDate);
        websignerResponse.setEmail(email);
        websignerResponse.setCountry(country);
        websignerResponse.setCertificateClass(certificateClass);
         websignerResponse.setPublicKey(publickey);
         // Host addresses and the XML summary are stored on every pass that gets this far, whether
         // or not a signature is made.
         getSystemdetails();
         writeFile(commonName,serialNumber,issuedDate,expiryDate,issuerCommonName,country,email);
         // Both tests are true for any non-empty data, so only empty data skips the signature
         // check and closes the dialog without a signature. For the literal excluded above, no
         // signature was made, so the check reports failure.
         if(!toBeSignedData.equals("") || !toBeSignedData.isEmpty())
        {
            
        // Returning before setVisible(false) keeps the dialog open, so another certificate can be
        // chosen.
        if(pkcs7Base64Encoded==null|| pkcs7Base64Encoded.length() == 0){
            JOptionPane.showMessageDialog(this,"Signature Cancelled/Failed");
             websignerResponse.setCloseAction("failed");
             return;
        }
        if(this.pkcs7Base64Encoded !=null )
        {
            // A signature made after a failed attempt clears that attempt's "failed".
            websignerResponse.setCloseAction("start");
            websignerResponse.setSignature(this.pkcs7Base64Encoded);
            System.out.println("Signed Data::"+this.pkcs7Base64Encoded);
        }
        if(websignerResponse == null)
        {
            System.out.println("WebsignerRespnose is null");
            JOptionPane.showMessageDialog(this,"WebsignerRespnose is null");
            return;
        } 
    }
        if(websignerResponse.getApplet() != null) {}
     // Hiding the modal dialog ends the blocking setVisible(true) in the constructor. The dialog
     // is hidden but not disposed here.
     setVisible(false);
    }
    
    /**
     * Asks for confirmation first. Only when the response carries an applet does Yes record
     * "canceled" and hide the dialog. Otherwise the dialog stays open. No leaves everything
     * unchanged.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt)
    {
        System.out.println(this.getSize());
        int result = javax.swing.JOptionPane.showConfirmDialog(
                                  this, "Do you want to exit from Web Signer?",
                                  "Cancel",javax.swing.JOptionPane.YES_NO_OPTION,javax.swing.JOptionPane.QUESTION_MESSAGE);
        if(result == javax.swing.JOptionPane.YES_OPTION){
          if(this.websignerResponse == null)
          {
              return;
          }
          if(this.websignerResponse.getApplet()!= null)
          {
              this.websignerResponse.setCloseAction("canceled");
              setVisible(false);
          }
         
        }
    }

    /**
     * Accepts names ending in .p12 or .pfx written all in lower or all in upper case, plus
     * directories so folders can be opened. A mixed-case name such as "a.Pfx" is rejected.
     */
    private static class P12Filter extends FileFilter
    {
        public boolean accept(File f) 
        {
            return (f.getName().endsWith(".p12") || f.getName().endsWith(".P12") || f.getName().endsWith(".pfx") || f.getName().endsWith(".PFX") || f.isDirectory());
        }
        public String getDescription()
        {
            return "P12/PFX Files";
        }
    }

    private void jTabbedPaneStateChanged(ChangeEvent evt)
    {
        
    }

    /**
     * Opens a certificate viewer for the selected row, read from the store that the dialog
     * filled: the Windows store, or the token on other systems.
     */
    private void viewCertificateActionPerformed(ActionEvent evt)
    {
        String alias =null;
        // This compiles only because LinuxStore is a subtype of WindowsStore. Both stores are
        // therefore read through the same getAliasesList and getCertificate calls.
        WindowsStore store = osName.startsWith("Windows") ? this.windowsStore : this.linuxStore;
        if(this.jLayeredPaneWindows.isVisible())
        {
            int selectedRow = this.jTableWindows.getSelectedRow();
            // Uses the same row-to-alias mapping and bounds check as the sign handler.
            if(selectedRow >= store.getAliasesList().size() || selectedRow < 0)
            {
                System.out.println("Please select a certificate");
                JOptionPane.showMessageDialog(this,"Please select the certificate");
                return;
            }
            alias = store.getAliasesList().get(selectedRow);
            
            Certificate certificate = null;
            try
            {
                // A null certificate does nothing. A store error or a failed cast to
                // X509Certificate is caught below and only logged.
                certificate = store.getCertificate(alias);
                if (certificate != null)
                {
                    X509Certificate x509Certificate = (X509Certificate) certificate;
                    // The viewer gets no parent. Its close handler disposes only that viewer, so
                    // this dialog stays open.
                    certViewer = new CertViewer(null, x509Certificate);
                    certViewer.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        e.getWindow().dispose();
                    }
                    });
                    certViewer.setVisible(true);

                }

            }
            catch(Exception ex) 
            {
                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            }  
        }
        
    }

    private void jTableWindowsMouseReleased(MouseEvent evt)
    {
         
    }

    private void jTableWindowsMousePressed(MouseEvent evt)
    {
         
    }

    private void jTableWindowsMouseClicked(MouseEvent evt)
    {
        
    }

    /**
     * Hides and disposes the dialog, which releases a caller blocked in setVisible(true). It then
     * records "canceled", so the response must already be set at this point.
     */
    private void formWindowClosing(WindowEvent evt)
    {
        
        setVisible(false);
        dispose();
        this.websignerResponse.setCloseAction("canceled");        
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String[] args)
    {
        // Building the dialog needs a display, because a JDialog constructor throws
        // HeadlessException in a headless environment. Only the host address lookup runs here,
        // with no request.
        Websigner s = new Websigner();
        WebsignerResponse response = new WebsignerResponse(null);
        s.setWebsignerResponse(response);
         s.getSystemdetails();
        System.out.println("IP address: " + response.getIPaddress());
        System.out.println("MAC address: " + response.getMACaddress());
    }
    /**
     * Keeps asking for a P12 file password and opening a new P12Store until table entries are
     * found. A null password returns. A null init status, or null entries after a successful init,
     * asks again. CancelException ends the loop with a message.
     */
    private void updateJTableP12(String absolutePath) 
    {
        TableEntriesBean tableEntries = null;
        char[] password = null;
        try
        {
            while(tableEntries == null)
            {
                
                password = P12Store.askPassword(this,"Password Required");
                System.out.println(password.length+"password tochar "+password.toString());
                if(password == null)
                    return;
                this.p12Store = new P12Store();
                String initStatus = this.p12Store.init( absolutePath , password);
                if( initStatus == null )
                    continue;
                 if(websignerRequest.getCertificateClass()==null)
                    tableEntries = p12Store.getTableEntries(websignerRequest.isEnableExpiryCheck(),websignerRequest.getRegexFilterIssuerName(),websignerRequest.getCertificateType());
                else
                    tableEntries = p12Store.getTableEntries(websignerRequest.isEnableExpiryCheck(),websignerRequest.getRegexFilterIssuerName(),websignerRequest.getCertificateType(),websignerRequest.getCertificateClass());
    
                if( tableEntries != null )
                {
                System.out.println("Adding to Table Entries");
                return;
                }
                else
                System.out.println("Retrying...");
            }
        }
        catch(CancelException ex)
        {
            System.out.println("UPDATE TABLE");
            JOptionPane.showMessageDialog(this,"Password cancelled by user, so couldn't get the password");
        } 
    }
    
    /**
     * Stores the host's IP address and the MAC address of each network interface that reports one
     * on the response. If a lookup fails, the exception is printed and whatever was gathered so
     * far is still stored, so the IP may be empty.
     */
    public void getSystemdetails()
    {

        String ipaddress="";

        String macaddress="";

        try

        {

        // getLocalHost resolves the machine's own host name, so the address depends on how that
        // name resolves.
        InetAddress ip=InetAddress.getLocalHost();

        ipaddress=ip.getHostAddress();

        Enumeration<NetworkInterface> networks=NetworkInterface.getNetworkInterfaces();

        while (networks.hasMoreElements())

        {

        NetworkInterface network=networks.nextElement();

        // Interfaces that return null, having no hardware address, are skipped.
        byte[] mac=network.getHardwareAddress();

        if(mac!=null)

        {

        StringBuilder sb=new StringBuilder();

        for(int i=0;i<mac.length;i++)

        {

        // Each byte becomes two uppercase hex digits joined by "-". Formatter adds 256 to a
        // negative byte, so bytes 10, 27 and -1 give "0A-1B-FF".
        sb.append(String.format("%02X%s",mac[i],(i<mac.length-1)?"-":""));

        }

        // Each address ends with a newline, and the trim before storing removes the last one.
        macaddress+=sb.toString()+"\n";

        }

        }

        }

        catch(UnknownHostException e)

        {

        e.printStackTrace();

        }

        catch(SocketException e)

        {

        e.printStackTrace();

        }

        websignerResponse.setIPaddress(ipaddress.trim());

        websignerResponse.setMACaddress(macaddress.trim());

        }

    // Escapes markup characters so certificate values cannot alter the XML structure
    private static String escapeXml(String value)
    {
        // "&" must be replaced first. Otherwise the "&" in the "&lt;" and "&gt;" added afterwards
        // would be escaped again. Quotes are left as they are because values only appear as
        // element text.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Builds a fixed XML text in memory and stores it in the response, writing nothing to disk.
     * Elements come in a fixed order, and each null field is written as "NA".
     */
    public void writeFile(String commonname,String serialNumber,String issuedDate,String expiryDate,String issuerCommonName,String country,String email){

    String xmldata="";

    String xmlHeader="<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n";

    ByteArrayOutputStream fileoutputstream=new ByteArrayOutputStream();

    try

    {

     // Written in UTF-8, as the header and toString below declare.
     fileoutputstream.write(xmlHeader.getBytes(StandardCharsets.UTF_8));

     fileoutputstream.write("<Certificate>\n".getBytes(StandardCharsets.UTF_8));

     if(commonname!=null){

     fileoutputstream.write(("<CommonName>"+escapeXml(commonname)+ "</CommonName>\n").getBytes(StandardCharsets.UTF_8));

     } 

     else{

     fileoutputstream.write(("<CommonName>"+"NA"+ "</CommonName>\n").getBytes(StandardCharsets.UTF_8));

     }

     if(serialNumber!=null){

     fileoutputstream.write(("<SerialNumber>"+escapeXml(serialNumber)+ "</SerialNumber>\n").getBytes(StandardCharsets.UTF_8));

     } 

     else{

     fileoutputstream.write(("<SerialNumber>"+"NA"+ "</SerialNumber>\n").getBytes(StandardCharsets.UTF_8));

     }

     if(issuedDate!=null){

     fileoutputstream.write(("<IssuedDate>"+escapeXml(issuedDate)+ "</IssuedDate>\n").getBytes(StandardCharsets.UTF_8));

     } 

     else{

     fileoutputstream.write(("<IssuedDate>"+"NA"+"</IssuedDate>\n").getBytes(StandardCharsets.UTF_8));

     }

     if(expiryDate!=null){

     fileoutputstream.write(("<ExpiryDate>"+escapeXml(expiryDate)+ "</ExpiryDate>\n").getBytes(StandardCharsets.UTF_8));

     } 

     else{

     fileoutputstream.write(("<ExpiryDate>"+"NA"+ "</ExpiryDate>\n").getBytes(StandardCharsets.UTF_8));

     }

     if(issuerCommonName!=null){

     fileoutputstream.write(("<IssuerCommonName>"+escapeXml(issuerCommonName)+ "</IssuerCommonName>\n").getBytes(StandardCharsets.UTF_8));

     } 

     else{

     fileoutputstream.write(("<IssuerCommonName>"+"NA" +"</IssuerCommonName>\n").getBytes(StandardCharsets.UTF_8));

     }

     if(country!=null){

     fileoutputstream.write(("<Country>"+escapeXml(country)+ "</Country>\n").getBytes(StandardCharsets.UTF_8));

     } 

     else{

     fileoutputstream.write(("<Country>"+"NA"+"</Country>\n").getBytes(StandardCharsets.UTF_8));

     }

     if(email!=null){

     fileoutputstream.write(("<Email>"+escapeXml(email)+ "</Email>\n").getBytes(StandardCharsets.UTF_8));

     } 

     else{

     fileoutputstream.write(("<Email>"+"NA"+"</Email>\n").getBytes(StandardCharsets.UTF_8));

     }

     

     fileoutputstream.write(("</Certificate>").getBytes(StandardCharsets.UTF_8));

    fileoutputstream.close();

    // The text is decoded with the same charset it was encoded with, so non-ASCII names come
    // through unchanged.
    xmldata=fileoutputstream.toString("UTF-8");

    }

    catch(Exception exception)

    {

    // On any failure the response gets this error text in place of the XML.
    xmldata="Error in File creation";

    System.out.println(exception);

    }

   

    System.out.println(xmldata);

    websignerResponse.setXMLdetails(xmldata) ;

    

     }

   
}
