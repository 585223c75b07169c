/*
 * Runs a modal dialog that lets the user pick a certificate and sign PDF data with it. The
 * constructor reads the request, picks a certificate source from the operating system name and
 * token type, and fills the single table with the matching certificates. It shows itself only
 * after that, so with the dialog modal the constructor blocks until the dialog is hidden. The Sign
 * button maps the selected row to an alias in the same store that filled the table, gets its key
 * entry, reads display details from the X.509 certificate and passes the data to
 * PDFSignatureGenerator. The signature, the details and a final status ("start", "canceled",
 * "failed" or "success") go into the shared WebsignerResponse, which is how the caller learns the
 * outcome. Two helpers compare start and end dates from a bundled properties resource with a
 * network time source.
 */
package ralremex.sign;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import emas.certviewer.CertViewer;

import ralremex.PublicServerTime;
import ralremex.WebsignerRequest;
import ralremex.WebsignerResponse;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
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
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import mscapi.GetTokenCertificates;

import org.bouncycastle.asn1.x509.X509Name;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog for choosing a certificate and signing a PDF with it.
 */
public class Websigner extends javax.swing.JDialog {
    /**
     * toBeSignedData is the request's data, handed to the generator on each Sign click;
     * signedPdfBase64 holds the generator's result and keeps its value between clicks.
     */
    private String toBeSignedData, signedPdfBase64;
    private WebsignerRequest websignerRequest;
    private WebsignerResponse websignerResponse;
    private P12Store p12Store;
    /**
     * Filled by the constructor on Windows; the Sign and View handlers treat table row N as entry
     * N of this store's alias list, so the table model and that list must stay in the same order.
     */
    private WindowsStore windowsStore;
    CertViewer certViewer =null;
    String pdfOutputFile;
    String outputFileName;
    /**
     * These identifiers start out null and are not assigned in the methods here.
     */
    String tinNumber =null, panNumberDSC =null,applicationNumber=null;
    /**
     * osName is set once in the constructor and chooses the store in every handler; isfolder and
     * pagelevel are read from the request again on each Sign click.
     */
    String osName=null, isfolder=null,pagelevel=null;
    String[] options = new String[] { "OK" };
    /**
     * Native token details from GetTokenCertificates; an empty string is taken to mean no token is
     * inserted.
     */
    String tokenDetails = null;
    GetTokenCertificates nativeCall = null;
    /**
     * Set by mac() and read by the Sign handler whenever osName starts with "Mac".
     */
    private MACStore macStore;
    KeystoreEntry keystoreEntry =null;
    /**
     * mac() sets this to true when the user cancels the prompt, gives an empty password or
     * declines a retry; the constructor shows the dialog on a Mac only while it is false.
     */
    boolean statuscheck=false;
    /**
     * Compared ignoring case with "hardtoken" and "softtoken"; on Windows it is dereferenced, so
     * the request must supply a non-null value there.
     */
    String tokenType=null;
    /** Creates new form Websigner */
    public Websigner(WebsignerRequest websignerRequest, WebsignerResponse websignerResponse) {
        // Must be modal before the setVisible(true) calls below, so that those calls block the
        // caller until the dialog is hidden.
        setModal(true);
        this.websignerRequest = websignerRequest;
        this.websignerResponse = websignerResponse;
        this.toBeSignedData = websignerRequest.getTbs();
        this.pdfOutputFile = websignerRequest.getPdfOutputFile();
        this.outputFileName = websignerRequest.getToBeDisplayed();
        this.tokenType=websignerRequest.getTokenType();
        System.out.println("to be signed data is"+toBeSignedData);
        boolean tokenpresent=true;
        osName=System.getProperty("os.name");
        
        System.out.println("OS: "+osName);
        // The look and feel is set before initComponents, so the components created there use it;
        // if it is unsupported, the error is logged and the default look is kept.
        if (osName.startsWith("Windows")) {
                try {
                    UIManager.setLookAndFeel(new WindowsLookAndFeel());
                } catch (UnsupportedLookAndFeelException ex) {
                    Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
                }
        }
        
        initComponents();
                
        // The title-bar close does nothing by itself; the listener sends it to close(), which asks
        // for confirmation first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent windowEvent) {
                close();
            }
        });
        websignerRequest.getToBeDisplayed();
                jTextAreaTBS.setText("To sign the PDF file");
                jTextAreaTBS.setEditable(false);
                // Initial status; the branches below may change it to "canceled", and the Sign
                // handler may later set "failed" or "success".
                websignerResponse.setFinalStatus("start");
                
        
        
        // Hardware-token path: the native call runs first, and an empty result skips the store
        // entirely and shows the "Token not found" error.
        if(osName.startsWith("Windows") && tokenType.equalsIgnoreCase("hardtoken")){
						System.out.println("inside hardtoken");
                                                nativeCall = new GetTokenCertificates();
                                                System.out.println("after GetTokenCertificates()");
                                                tokenDetails = nativeCall.getDetails();
                                                if(tokenDetails.isEmpty())
                                                    tokenpresent=false;

                                        if (tokenpresent) {
                                        windowsStore = new WindowsStore();
                                        // Both arguments are null here; a null return means the
                                        // store could not be opened, so the table shows a message
                                        // and the constructor returns without showing the dialog,
                                        // leaving the status at "start".
                                        String initStatus = windowsStore.init(null, null);
                                        if (initStatus == null) {
                                                jTableWindows.setModel(Util.getMessageDefaultTableModel("Failed to fetch digital certificates from the store.", ""));
                                                return;
                                        }

                                        // The token details go along with the request's filters
                                        // (expiry check, issuer regex, certificate type and
                                        // class), and the result also sets the shared
                                        // Util.aliascheck read just below.
                                        TableEntriesBean tableEntries = windowsStore.getWindowsTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass(), tokenDetails);

                                        // "zero" in Util.aliascheck means no certificate matched.
                                        if ((tableEntries != null) && !"zero".equals(Util.aliascheck)) {
                                                jTableWindows.setModel(tableEntries.getTableModel());

                                        } else if ("zero".equals(Util.aliascheck) || tableEntries == null) {
                                            // The dialog is disposed before the message and the
                                            // status is set to "canceled" only after the user
                                            // dismisses it.
                                            dispose();
                                            JOptionPane.showMessageDialog(this,
                                             "Certificate not found. Please import the certificate in Token.","Web Signer", JOptionPane.ERROR_MESSAGE);
                                           websignerResponse.setFinalStatus("canceled");
                                            return;

                                        }
                                        // Centers the dialog from the size pack() gave it: a
                                        // 1920x1080 screen and a 600x400 dialog give (960-300,
                                        // 540-200) = (660, 340).
                                        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                        this.setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
                                        // Being modal, this call returns only when a handler hides
                                        // or disposes the dialog.
                                        this.setVisible(true);
                                        } else {
                                            // The parent is null because the dialog was never
                                            // shown.
                                            JOptionPane.showMessageDialog(null, "Token not found. Please insert the Token.", "Error", JOptionPane.ERROR_MESSAGE);
                                            dispose();
                                            websignerResponse.setFinalStatus("canceled");
                                        }

                  }
		// A new if rather than an else-if: its else-if branch for a Mac runs whenever this
		// condition is false, and on a Mac it always is, because osName does not start with
		// "Windows".
		if(osName.startsWith("Windows") && tokenType.equalsIgnoreCase("softtoken")){
                                System.out.println("inside softtoken");
				windowsStore = new WindowsStore();
				String initStatus=windowsStore.init(null, null);
				System.out.println("initStatus "+initStatus);
				if(initStatus==null){
					jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
					return;
				}
				// An empty string is passed as the first argument; a result with zero aliases is
				// handled the same way as a null result.
				TableEntriesBean tableEntries = windowsStore.getTableEntries("", websignerRequest.isEnableExpiryCheck(),websignerRequest.getRegexFilterIssuerName(),websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());
				System.out.println("tableEntries "+tableEntries);
				System.out.println("Alias size "+(tableEntries != null ? tableEntries.getAliases().size() : 0));
				if(tableEntries != null && tableEntries.getAliases().size()>0){
					jTableWindows.setModel(tableEntries.getTableModel());
					Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
					this.setLocation(screenSize.width/2 - this.getWidth()/2, screenSize.height/2 - this.getHeight()/2);
					this.setVisible(true);	
				}else{
                                    // This branch sets no final status, so the response keeps
                                    // "start".
                                    this.dispose();
                                    JOptionPane.showMessageDialog(this,
                                    "Please install Digital Signature certificate to proceed","Northwind Signer", JOptionPane.ERROR_MESSAGE);                                   
                                    return;
				}
			}else if (osName.startsWith("Mac")) {
                            System.out.println("entering to Mac");
                            // mac() fills the table but does not show the dialog; that happens
                            // here only if the user neither canceled nor gave up.
                            mac();
                            if(statuscheck==false){
                                    this.setVisible(true);
                            }
                        } 
    }

    /**
     * Replaces the request reference; the Sign handler reads pagelevel, isfolder and sign type
     * from whichever request is set when it runs.
     */
    public void setWebsignerRequest(WebsignerRequest websignerRequest) {
        this.websignerRequest = websignerRequest;
    }

    /**
     * The Sign, Cancel and close paths all read this field when they run, so a replacement takes
     * effect on the next click.
     */
    public void setWebsignerResponse(WebsignerResponse websignerResponse) {
        this.websignerResponse = websignerResponse;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates each component, wires each listener to one of the handler methods below and lays
        // everything out with GroupLayout.
        jLabel3 = new JLabel();
        jScrollPaneTBS = new JScrollPane();
        jTextAreaTBS = new JTextArea();
        jTabbedPane = new JTabbedPane();
        jLayeredPaneWindows = new JLayeredPane();
        jScrollPane3 = new JScrollPane();
        jTableWindows = new JTable();
        jLabelTBS = new JLabel();
        viewCertificate = new JButton();
        jButtonSign = new JButton();
        jButtonCancel = new JButton();
        jPanelLogo = new JPanel();
        jLabel4 = new JLabel();
        jLabel1 = new JLabel();

        jLabel3.setText("jLabel3");

        setTitle("Northwind Signer");
        setAlwaysOnTop(true);
        setResizable(false);

        jTextAreaTBS.setColumns(20);
        jTextAreaTBS.setRows(2);
        // The text area sits inside a scroll pane sized to 58 pixels high in the vertical group;
        // the constructor sets its text and makes it read-only.
        jScrollPaneTBS.setViewportView(jTextAreaTBS);

        jTabbedPane.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        // Delegates to jTabbedPaneStateChanged, which has an empty body.
        jTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jTabbedPaneStateChanged(evt);
            }
        });

        jTableWindows.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jTableWindows.setFocusable(false);
        jTableWindows.setRowHeight(20);
        // Single selection means getSelectedRow names exactly one row, and so exactly one alias.
        jTableWindows.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTableWindows.getTableHeader().setReorderingAllowed(false);
        // All three mouse handlers have empty bodies, so clicks only change the selection.
        jTableWindows.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableWindowsMouseClicked(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jTableWindowsMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                jTableWindowsMouseReleased(evt);
            }
        });
        jScrollPane3.setViewportView(jTableWindows);
        jTableWindows.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // JLayeredPane has no layout manager, so the scroll pane needs explicit bounds or it would
        // have zero size.
        jLayeredPaneWindows.add(jScrollPane3);
        jScrollPane3.setBounds(0, 0, 540, 90);

        // This is the only tab; viewCertificateActionPerformed checks this pane's visibility
        // before reading the selection.
        jTabbedPane.addTab("Certificate Store", jLayeredPaneWindows);

        jLabelTBS.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jLabelTBS.setText(" Content to Sign:");

        viewCertificate.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        viewCertificate.setText("View Certificate");
        viewCertificate.setToolTipText("View Certificate Details");
        viewCertificate.setCursor(new Cursor(Cursor.HAND_CURSOR));
        viewCertificate.setFocusable(false);
        viewCertificate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewCertificateActionPerformed(evt);
            }
        });

        jButtonSign.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jButtonSign.setText("Sign");
        jButtonSign.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButtonSign.setFocusable(false);
        jButtonSign.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jButtonCancel.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jButtonCancel.setText("Cancel");
        jButtonCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButtonCancel.setFocusable(false);
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jPanelLogo.setBackground(new Color(255, 255, 255));

        GroupLayout jPanelLogoLayout = new GroupLayout(jPanelLogo);
        jPanelLogo.setLayout(jPanelLogoLayout);
        jPanelLogoLayout.setHorizontalGroup(
            jPanelLogoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 573, Short.MAX_VALUE)
        );
        jPanelLogoLayout.setVerticalGroup(
            jPanelLogoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        jLabel4.setText("    Copyright \u00a9 2017-18. Sample Corp. All Rights Reserved.");

        // The image is loaded from the classpath, so this resource path must exist when the dialog
        // is built.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/images/Ap_Transcologo1.jpg"))); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelLogo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap(259, Short.MAX_VALUE)
                        .add(jLabel4))
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(18, 18, 18)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(viewCertificate)
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jButtonSign, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                .add(15, 15, 15)
                                .add(jButtonCancel, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE))
                            .add(jScrollPaneTBS)
                            .add(layout.createSequentialGroup()
                                .add(jLabelTBS)
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jLabel1))
                            .add(jTabbedPane))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanelLogo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(67, 67, 67)
                        .add(jLabelTBS, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(4, 4, 4))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED, 9, Short.MAX_VALUE)))
                .add(jScrollPaneTBS, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 10, Short.MAX_VALUE)
                .add(jTabbedPane, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED, 8, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(viewCertificate)
                    .add(jButtonSign, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonCancel))
                .add(1, 1, 1)
                .add(jLabel4)
                .add(5, 5, 5))
        );

        // pack() gives the dialog its preferred size, which the centering code in the constructor
        // and in mac() reads through getWidth and getHeight.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    /** Prompts for the token password and loads the certificates of the Mac store into the table. */
    public void mac(){
         // Clears the entry before a new attempt; a fresh MACStore is also made on every call,
         // including the recursive retries below.
         keystoreEntry = null;
        macStore = new MACStore();
        // getPassword and getSelectedOption are read right after setVisible, so this relies on the
        // password dialog having closed by then.
        PasswordDialog pwd = new PasswordDialog(null,
                "Enter password if token is inserted");
        pwd.setVisible(true);
        char pass[] = pwd.getPassword();
        // Three outcomes: CANCEL sets statuscheck and returns; OK with an empty password shows a
        // message and calls mac() again; OK with a non-empty password goes to the else branch and
        // tries to open the store.
        if (!pwd.getSelectedOption().equalsIgnoreCase("OK") || (pass == null || pass.length == 0)) {
            if (pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {
                pwd.setVisible(false);
                statuscheck = true;
                JOptionPane.showMessageDialog(this, "Password prompt canceled.");
            } else if (pwd.getSelectedOption().equalsIgnoreCase("OK") && pass.length == 0) {
                pwd.setVisible(false);
                statuscheck = true;
                JOptionPane.showMessageDialog(this, "Password cannot be empty.");
                System.out.println("again calling mac");
                    // The nested call decides statuscheck again from the user's next answer, since
                    // each path through mac() assigns it.
                    mac();
            }
        } else {

            // Cleared so the constructor shows the dialog once the store has loaded.
            statuscheck = false;
            String initStatus = macStore.init(pass);
            // A status containing "load failed" is taken as a wrong password; Yes starts a nested
            // mac() call, and No sets statuscheck so the dialog is never shown.
            if (initStatus != null && initStatus.contains("load failed")) {
                int result = JOptionPane.showConfirmDialog(this, "Wrong password. Please enter correct password.",
                        "Password Error", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                        System.out.println("again calling mac");
                        mac();
                } else if (result == JOptionPane.NO_OPTION) {
                    pwd.setVisible(false);
                    pwd.dispose();
                    statuscheck = true;
                }
            }
            // A null status means init failed; the table shows a message row and centering is
            // skipped.
            if (initStatus == null) {
                System.out.println("Mac Store init failed");
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Mac Store init failed", ""));
                return;
            }
            System.out.println("reaching tableEntries");
            // The same request filters as on Windows, without token details.
            TableEntriesBean tableEntries = macStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());
            if (tableEntries != null) {
                jTableWindows.setModel(tableEntries.getTableModel());
            } else {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
            }
            // Centers the dialog like the constructor does; the constructor then makes it visible
            // if statuscheck is still false.
            Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
            this.setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
        }
    }
    /**
     * Resolves the selected row to a key entry, reads the certificate details, runs the generator,
     * and writes the outcome into the response; each early return leaves the dialog open for
     * another try.
     */
    private void jButtonSignActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSignActionPerformed
        String alias = null;
        KeystoreEntry keystoreEntry = null;
        // Read from the request on every click, so a request replaced through the setter is
        // honored.
        pagelevel=websignerRequest.getPagelevel();
        isfolder=websignerRequest.getIsfolder();
        
            if (osName.startsWith("Windows")) {
                            System.out.println("Windows Tab Selected");
                            int selectedRow = jTableWindows.getSelectedRow();
                            // getSelectedRow returns -1 when nothing is selected; with 3 aliases,
                            // rows -1 and 3 are rejected and rows 0 to 2 are accepted.
                            if (selectedRow >= windowsStore.getAliasesList().size() || selectedRow < 0) {
                                    System.out.println("Please select a valid certificate");
                                    JOptionPane.showMessageDialog(this, "Please select the digital certificate");
                                    return;
                            }
                            String selectedAlias = windowsStore.getAliasesList().get(selectedRow);
                            System.out.println("Alias:: " + selectedAlias);
                            alias = selectedAlias;
                            // The second argument is null here.
                            keystoreEntry = windowsStore.getKeyStoreEntry(alias, null);					
			 } else if (osName.startsWith("Mac")) {
                                    System.out.println("Mac Tab Selected");
                                    int selectedRow = jTableWindows.getSelectedRow();
                                    // Same bounds check against the Mac store's alias list.
                                    if (selectedRow >= macStore.getAliasesList().size() || selectedRow < 0) {
                                            System.out.println("Please select a valid certificate");
                                            JOptionPane.showMessageDialog(this, "Please select the certificate");
                                            return;
                                    }
                                    alias = macStore.getAliasesList().get(selectedRow);
                                    keystoreEntry = macStore.getKeyStoreEntry(alias);
		}
		// A null entry and an entry that is not ready show the same message and return.
		if (keystoreEntry == null) {
			JOptionPane.showMessageDialog(this, "Failed to fetch digital certificates from the store.");
			return;
		}
		if (!keystoreEntry.isReady()) {
			JOptionPane.showMessageDialog(this, "Failed to fetch digital certificates from the store.");
			return;
		}   
                
                System.out.println("toBeSignedData-------->>>>>>>>>>>>>"+toBeSignedData);
                
                // "errorreadingfile" in the request data marks a file that could not be read, so
                // no signing is attempted.
                if(toBeSignedData.equalsIgnoreCase("errorreadingfile")){
                    JOptionPane.showMessageDialog(this, "Error reading the Pdf report.");
                    return;
                }
                String commonName = null;
                String serialNumber = null;
                String expiryDate = null;
                String issuedDate = null;
                String issuerCommonName = null;
        // Dates for the response use a day, an abbreviated month name and a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        if (keystoreEntry != null && keystoreEntry.getCertificate() != null) {
            try {
                X509Certificate cert = keystoreEntry.getCertificate();
                // X509Name parses the distinguished name string; with no CN value the subject
                // falls back to a placeholder text, while the issuer name stays null.
                X509Name subjectName = new X509Name(cert.getSubjectDN().getName());
                commonName = subjectName.getValues(X509Name.CN).size() > 0 ? subjectName.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";
                X509Name issuerX509Name = new X509Name(cert.getIssuerDN().getName());
                issuerCommonName = issuerX509Name.getValues(X509Name.CN).size() > 0 ? issuerX509Name.getValues(X509Name.CN).get(0).toString() : null;
                serialNumber = cert.getSerialNumber().toString();
                issuedDate = sdf.format(cert.getNotBefore());
                expiryDate = sdf.format(cert.getNotAfter());
                System.out.println(issuedDate + "subjectName" + expiryDate);
                System.out.println("commonName " + commonName);
                // The dialog is hidden before the generator runs; the catch below shows it again
                // if the user chooses to retry.
                setVisible(false);
                PDFSignatureGenerator pdfSignatureGenerator = new PDFSignatureGenerator(alias, toBeSignedData, pagelevel,keystoreEntry,websignerRequest.getSignType());
                // A signature is produced only when isfolder is "false". For any other value
                // signedPdfBase64 is left as it was, which is null on the first call.
                if(isfolder.equalsIgnoreCase("false")){
                    signedPdfBase64 = pdfSignatureGenerator.generator(isfolder,outputFileName,websignerResponse);
                }
                
            } catch (Exception e) {
                // When isfolder is not "false", the exception is ignored and the code goes on to
                // the result checks below.
                if(isfolder.equalsIgnoreCase("false")){
                    int result = JOptionPane.showConfirmDialog(this, "Signature cancelled/failed. Do you want to try again ?",
                            "Error", JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                    // Choosing "Yes" shows the hidden dialog again, so the user can retry.
                    if (result == JOptionPane.YES_OPTION) {
                        setVisible(true);
                        return;
                    } else {
                        // Choosing "No" records the failure, then drops the response reference.
                        websignerResponse.setFinalStatus("failed");
                        websignerResponse = null;
                        setVisible(false);
                        return;
                    } 
                } 
            }
        }

        // A missing signature, the generator's "ex" or a blank one counts as failed.
        if (signedPdfBase64 == null || "ex".equals(signedPdfBase64) || signedPdfBase64.trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "Digital signing operation Cancelled/Failed");
                            websignerResponse.setFinalStatus("failed");
            return;
        } else if (websignerResponse == null) {
            System.out.println("WebsignerRespnose is null");
            JOptionPane.showMessageDialog(this, "WebsignerRespnose is null");
            return;
        }       
        if (!"ex".equals(signedPdfBase64)) {
        // Copies the signature and the certificate details read above into the response, for the
        // caller to read once the dialog closes.
        websignerResponse.setSignature(signedPdfBase64);
        websignerResponse.setCommonName(commonName);
        websignerResponse.setIssuerCommonName(issuerCommonName);
        websignerResponse.setSerialNumber(serialNumber);
        websignerResponse.setIssuedDate(issuedDate);
        websignerResponse.setExpiryDate(expiryDate);
        }
        // "success" is set only when getApplet() is not null; otherwise the status keeps its
        // earlier value.
        if (websignerResponse.getApplet() != null) {
                    websignerResponse.setFinalStatus("success");
        }
        // Hiding the modal dialog returns control to the constructor's setVisible call.
        setVisible(false);
    }//GEN-LAST:event_jButtonSignActionPerformed

    /**
     * After a Yes, a null response does nothing, and a response whose getApplet() is null leaves
     * the dialog open and the status unchanged.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
                if (websignerResponse == null) {
                    System.out.println("WebsignerRespnose is null");
                    return;
                } 
                if (websignerResponse.getApplet() != null) {
                    System.out.println("Applet@@@@@@@@");
                    setVisible(false);
                    websignerResponse.setFinalStatus("canceled");
                    dispose();
                }
        }
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Accepts directories, so a chooser can move between folders, and files ending in ".p12" or
     * ".pfx" in all-lower or all-upper case; a mixed-case ending such as ".Pfx" is rejected.
     */
    private static class P12Filter extends FileFilter {

        @Override
        public boolean accept(File f) {
            return f.getName().endsWith(".p12") || f.getName().endsWith(".P12") || f.getName().endsWith(".pfx") || f.getName().endsWith(".PFX") || f.isDirectory();
        }

        @Override
        public String getDescription() {
            return "P12/PFX Files";
        }
    };

private void jTabbedPaneStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jTabbedPaneStateChanged
}//GEN-LAST:event_jTabbedPaneStateChanged

/**
 * Opens a certificate viewer for the selected row, using the same row-to-alias mapping as the Sign
 * handler.
 */
private void viewCertificateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_viewCertificateActionPerformed
        System.out.println("@@@@@@@@@@@@@viewCertificateActionPerformed@@@@@@@@@@");
        String alias = null;
        // On any operating system other than Windows this picks macStore, which this assignment
        // requires to be usable as a WindowsStore.
        WindowsStore store = osName.startsWith("Windows") ? windowsStore : macStore;
        // This relies on the only tab being visible. It reads the store that the dialog filled:
        // the Windows store, or the token on a Mac.
        if (jLayeredPaneWindows.isVisible()) {
            System.out.println("Windows Tab Selected VVVV");
            int selectedRow = jTableWindows.getSelectedRow();
            // Same bounds rule as the Sign handler: -1 means no selection, and a row past the
            // alias list is rejected.
            if (selectedRow >= store.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            String selectedAlias = store.getAliasesList().get(selectedRow);
            System.out.println("Alias:: " + selectedAlias);
            alias = selectedAlias;
            Certificate certificate = null;
            try {
                System.out.println("certificate getting");
                // The cast below throws if the store returns a certificate of another type; the
                // catch only logs it and the user sees nothing.
                certificate = store.getCertificate(alias);
                if (certificate != null) {
                    X509Certificate x509Certificate = (X509Certificate)certificate;
                    System.out.println("certificate" + x509Certificate.getIssuerDN());
                    // Each click builds a new viewer, and closing it disposes that viewer. The field
                    // keeps the latest one.
                    certViewer = new CertViewer(null, x509Certificate);
                    certViewer.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent e) {
                            e.getWindow().dispose();
                        }
                    });
                    certViewer.setVisible(true);
                    
                }
            } catch (Exception ex) {
                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
    }//GEN-LAST:event_viewCertificateActionPerformed

private void jTableWindowsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableWindowsMouseClicked
}//GEN-LAST:event_jTableWindowsMouseClicked

private void jTableWindowsMouseReleased(MouseEvent evt) {//GEN-FIRST:event_jTableWindowsMouseReleased
}//GEN-LAST:event_jTableWindowsMouseReleased

private void jTableWindowsMousePressed(MouseEvent evt) {//GEN-FIRST:event_jTableWindowsMousePressed

}//GEN-LAST:event_jTableWindowsMousePressed
/**
 * Reached from the window's close button; it follows the same rules as the Cancel button: a Yes
 * with a non-null getApplet() hides the dialog, sets "canceled" and disposes it, and any other
 * case leaves the dialog open.
 */
public void close() {
            int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION){
                if (websignerResponse == null) {
                    System.out.println("WebsignerRespnose is null");
                    return;
                }
                if (websignerResponse.getApplet() != null) {
                    setVisible(false);
                    websignerResponse.setFinalStatus("canceled");
                    dispose();
                }
            }
}

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonSign;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabelTBS;
    private JLayeredPane jLayeredPaneWindows;
    private JPanel jPanelLogo;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPaneTBS;
    private JTabbedPane jTabbedPane;
    /**
     * Its rows are read by index against the active store's alias list in the Sign and View
     * handlers.
     */
    private JTable jTableWindows;
    private JTextArea jTextAreaTBS;
    private JButton viewCertificate;
    // End of variables declaration//GEN-END:variables

    public String getRemainingdays() {
        // Reads "enddate" as dd-MM-yyyy from the bundled resource and compares it with network
        // time; the day count uses integer division by 86,400,000 ms, which drops the fraction, so
        // 36 hours left gives "1 days left" and 36 hours past gives "-1 days left".
        try {
            
            Properties properties = new Properties();
            InputStream streamin = Util.class.getResourceAsStream("/property/date");
            properties.load(streamin);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date  enddate = sdf.parse(properties.getProperty("enddate"));
            Date  startdate = PublicServerTime.getNTPDate();   
            int diffInDays = (int) ((enddate.getTime() - startdate.getTime()) / (1000 * 60 * 60 * 24));
            System.out.println(diffInDays + " days left");
            return(diffInDays + " days left");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return("");
    }

    public String ServerDateCheck() {
        // Stays "success" unless the current time falls outside the period or an exception occurs.
        String status = "success";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Properties dateprop = new Properties();
            InputStream streamin = Util.class.getResourceAsStream("/property/date");
            dateprop.load(streamin);
            Date startdate = dateFormat.parse(dateprop.getProperty("startdate"));
            Date enddate = dateFormat.parse(dateprop.getProperty("enddate"));
            Date currentdate = PublicServerTime.getNTPDate();
            System.out.println("current date - " + currentdate);
            // A current time before the start date gives the "starts from" message.
            if (currentdate.before(startdate)) {
                status = "Your license starts from " + dateprop.getProperty("startdate");
            }
            // The end date is parsed as its midnight, so any moment on the end day itself already
            // counts as expired; this check runs second, so its message wins if both apply.
            if(!currentdate.before(enddate)){
                status = "Your license expired on " + dateprop.getProperty("enddate");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure to read the resource, parse the dates or get the network time gives this
            // status instead of "success".
            status = "Unable to verify the license period";
        }
        return status;
    }
}
