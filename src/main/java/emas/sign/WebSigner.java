/*
 * Runs a modal dialog that shows the content to sign, lists signing certificates and returns a
 * PKCS#7 signature with certificate and host details through the response object. The constructor
 * reads the request, fills the certificate table from the Windows store (hard token filtered by
 * native token details, or soft token) or from a password-unlocked Mac store, and then blocks in
 * setVisible(true). The Sign handler resolves the selected row to an alias and keystore entry,
 * parses the certificate's subject, issuer, dates and class, runs PKCS7Generator, and writes
 * everything into the response before hiding the dialog. The final status on the response starts
 * as "start" and is overwritten with "failed" or "canceled" on the failure and cancel paths. The
 * helpers for network addresses, hardware serials, the XML summary and native library loading only
 * fill response fields or return strings.
 */
package emas.sign;

import emas.WebsignerRequest;
import emas.WebsignerResponse;
import emas.certviewer.CertViewer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import mscapi.GetTokenCertificates;
import ralremex.sign.KeystoreEntry;
import ralremex.sign.MACStore;
import ralremex.sign.PasswordDialog;
import ralremex.sign.TableEntriesBean;
import ralremex.sign.Util;
import ralremex.sign.WindowsStore;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Holds the request values copied at construction, the store chosen for the platform, and the
 * signature that the Sign handler produces and then copies into the response.
 */
public class WebSigner extends javax.swing.JDialog {

    /**
     * Passed unchanged to PKCS7Generator in every mode, including "fsign", where the text area
     * shows the file path rather than this value.
     */
    private String toBeSignedData; //Tobe Signed Data from Request
    /**
     * Set only by generator() in the Sign handler. A null or empty value there is reported to the
     * user as a failed or cancelled signature.
     */
    private String pkcs7Base64Encoded; //Signed Data To response
    private String panNumberParam;

    private WebsignerRequest websignerRequest; //RequestObject
    private WebsignerResponse websignerResponse;//ResponseObject
    private WindowsStore windowsStore;
    /**
     * Selects the Sign button label and what the text area shows. The request must supply it,
     * because equals is called on it directly.
     */
    private String action = null;
    CertViewer certViewer = null;
    String certificateType = null;
    /**
     * True for text actions. The constructor sets it to false for "fsign" and "fdata", and it is
     * passed as the last argument of the PKCS7Generator constructor.
     */
    private boolean textOrFile = true;
    String filePath = null;
    /**
     * Lower-cased once when the class loads and read only by getMotherboardserialnumber. The
     * osName field keeps the original case, so its startsWith checks are case-sensitive.
     */
    private static String OS = System.getProperty("os.name").toLowerCase();

    String osName;

    private MACStore macStore;
    /**
     * Cleared at the start of mac(). The Sign handler declares a local with the same name, so it
     * never signs with this field.
     */
    KeystoreEntry keystoreEntry = null;

    /**
     * Set to true when the Mac password prompt is cancelled, declined after a wrong password, or
     * left empty. While it is true the constructor does not show the dialog.
     */
    boolean statuscheck = false;
    /**
     * Text returned by the native token query. An empty string is treated as "no token inserted".
     */
    String tokenDetails = null; //tokenDetails Declaration
    String tokenType = null;

    public WebSigner(WebsignerRequest websignerRequest, WebsignerResponse websignerResponse) {
        this.websignerRequest = websignerRequest;
        this.websignerResponse = websignerResponse;
        System.out.println("inside websigner");

        // Because the dialog is modal, each setVisible(true) below blocks until the dialog is
        // hidden. The constructor therefore returns only after the user has signed, cancelled or
        // closed it, and every response field is set before that.
        setModal(true);
//All Details are getting from the Request Object
        toBeSignedData = websignerRequest.getTbs();
        action = websignerRequest.getAction();
        filePath = websignerRequest.getFilePath();
        panNumberParam = websignerRequest.getPanNumberParam();
        System.out.println("TBS::" + toBeSignedData);
        certificateType = websignerRequest.getCertificateType();

        tokenType = websignerRequest.getTokenType();
        boolean tokenpresent = true;

        osName = System.getProperty("os.name");
        System.out.println("osName: " + osName);

        // The look and feel is installed before initComponents so that the widgets are created
        // with it.
        if (osName.startsWith("Windows")) {
            try {
                javax.swing.UIManager.setLookAndFeel(new com.sun.java.swing.plaf.windows.WindowsLookAndFeel());
            } catch (javax.swing.UnsupportedLookAndFeelException ex) {
                Logger.getLogger(WebSigner.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        initComponents();

        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent windowEvent) {
                formWindowClosing(windowEvent);
            }
        });
        // Marks that the dialog has started. The failure and cancel paths overwrite this value,
        // but a successful signature leaves it unchanged.
        websignerResponse.setFinalStatus("start");
        // The label and text-area content depend on the action. Unknown actions fall through to
        // the plain "Sign" case, which shows the data as text.
        if (action.equals("register")) {
            jButtonSign.setText("Register");
            jTextAreaTBS.setText(toBeSignedData);
            jTextAreaTBS.setEditable(false);
        } else if (action.equals("authenticate")) {
            jButtonSign.setText("Authenticate");
            jTextAreaTBS.setText(toBeSignedData);
            jTextAreaTBS.setEditable(false);
        } else if (action.equals("fsign")) {
            jButtonSign.setText("FileSign");
            jTextAreaTBS.setText(filePath);
            jTextAreaTBS.setEditable(false);
            textOrFile = false;
        } else if (action.equals("fdata")) {
            jButtonSign.setText("Sign");
            String temp = null;
            // Hex decoding turns each pair of hex digits into one byte. An odd length or a non-hex
            // character throws, so the raw text is shown instead; for example, "abc" is displayed
            // as is. The decoded bytes become text using the platform default charset.
            try {
                temp = new String(Hex.decodeHex(toBeSignedData.toCharArray()));
            } catch (Exception ex) {
                temp = toBeSignedData;
            }
            jTextAreaTBS.setText(temp);
            jTextAreaTBS.setEditable(false);
            textOrFile = false;
        } else {
            jButtonSign.setText("Sign");
            jTextAreaTBS.setText(toBeSignedData);
            jTextAreaTBS.setEditable(false);
        }

        // Hard-token path. The request must supply a token type, because equalsIgnoreCase is
        // called on it.
        if (osName.startsWith("Windows") && tokenType.equalsIgnoreCase("hardtoken")) {
            System.out.println("inside hardtoken");
            nativeCall = new GetTokenCertificates();
            tokenDetails = nativeCall.getDetails();
            System.out.println("token details : " + tokenDetails);
            // Treats the token as missing when getDetails returns an empty string. The call to
            // isEmpty requires that value to be non-null.
            if (tokenDetails.isEmpty()) {
                tokenpresent = false;
            }
            if (tokenpresent) {
                windowsStore = new WindowsStore();
                // A null init status means the store could not be opened. The table shows a
                // message row, the status becomes "failed", and the constructor returns without
                // showing the dialog.
                String initStatus = windowsStore.init(null, null);
                if (initStatus == null) {
                    jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
                    websignerResponse.setFinalStatus("failed");
                    return;
                }
                TableEntriesBean tableEntries;
                // "0" (any class) is used when the request gives none.
                if (websignerRequest.getCertificateClass() == null) {
                    tableEntries = windowsStore.getWindowsTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), "0", tokenDetails);
                } else {
                
                 tableEntries = windowsStore.getWindowsTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass(),tokenDetails);}

                // Util.aliascheck is a shared static value read right after getWindowsTableEntries
                // returns. Its "zero" value, like a null result, is treated as "no matching
                // certificate on the token".
                if (tableEntries != null && !"zero".equals(Util.aliascheck)) {
                    jTableWindows.setModel(tableEntries.getTableModel());
                } else if ("zero".equals(Util.aliascheck) || tableEntries == null) {

                    // The dialog is disposed before the message appears, so it is never shown on
                    // this path.
                    dispose();
                    JOptionPane.showMessageDialog(this, "Certificate not found. Please import the certificate in Token.", "DocSigner", JOptionPane.ERROR_MESSAGE);
                    websignerResponse.setFinalStatus("canceled");
                    return;
                }

                                // Centres the dialog on the screen. For example, on a
                                // 1920-pixel-wide screen a 540-pixel dialog gets x = 960 - 270 =
                                // 690.
                                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
                this.setVisible(true);
            } else {
                // Reached when the token details string was empty.
                javax.swing.JOptionPane.showMessageDialog(this, "Token not found. Please insert the Token.", "Acme Trust", javax.swing.JOptionPane.ERROR_MESSAGE);
                this.dispose();
                websignerResponse.setFinalStatus("canceled");
            }
        }

            // The else-if for Mac belongs to this if. On Windows with a token type other than
            // "softtoken", this block and the Mac branch are both skipped.
            if (osName.startsWith("Windows") && tokenType.equalsIgnoreCase("softtoken")) {
            System.out.println("inside softtoken");
            windowsStore = new WindowsStore();
            String initStatus = windowsStore.init(null, null);
            System.out.println("initStatus " + initStatus);
            if (initStatus == null) {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
                websignerResponse.setFinalStatus("failed");
                return;
            }
            // Unlike the hard-token path, this call passes no token details (the first argument is
            // "") and passes the certificate class exactly as the request gives it, null included.
            TableEntriesBean tableEntries = windowsStore.getTableEntries("",websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());
            System.out.println("tableEntries " + tableEntries);
            System.out.println("Alias size " + (tableEntries != null ? tableEntries.getAliases().size() : 0));
           
                // A null result or an empty alias list closes the dialog with an install message
                // and the status "canceled".
                if (tableEntries == null || tableEntries.getAliases().size() <= 0) {
                    
                    this.dispose();
                    JOptionPane.showMessageDialog(this, "Please install Digital Signature certificate to proceed", "DocSigner", JOptionPane.ERROR_MESSAGE);
                    websignerResponse.setFinalStatus("canceled");
                    return;
                }

            jTableWindows.setModel(tableEntries.getTableModel());
                        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
                this.setVisible(true);
            
        } else if (osName.startsWith("Mac")) {
            System.out.println("entering to Mac");
            mac();
            if (statuscheck == false) {
                this.setVisible(true);
            }

        }

                // Runs after the modal dialog has closed, or straight away on paths that never
                // showed it. Dividing by 3 rather than 2 shifts the position right of centre: a
                // 540-pixel dialog on a 1920-pixel screen gets x = 960 - 180 = 780.
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(screenSize.width / 2 - this.getWidth() / 3, screenSize.height / 2 - this.getHeight() / 3);


    }

    public void setWebsignerRequest(WebsignerRequest websignerRequest) {
        this.websignerRequest = websignerRequest;
    }

    public void setWebsignerResponse(WebsignerResponse websignerResponse) {
        this.websignerResponse = websignerResponse;
    }

    /**
     * Asks for the Mac store password, opens the store and fills the table. It calls itself again
     * to re-prompt after a wrong or empty password, and records in statuscheck whether the user
     * gave up.
     */
    public void mac() {

        keystoreEntry = null;
        macStore = new MACStore();
        PasswordDialog pwd = new PasswordDialog(null, "Enter password if token is inserted");
        pwd.setVisible(true);

        char[] pass = pwd.getPassword();

        // Handles the OK case with a non-empty password.
        if (pwd.getSelectedOption().equalsIgnoreCase("OK") && (pass != null && pass.length != 0)) {
            statuscheck = false;
            String initStatus = macStore.init(pass);
            // A status containing "load failed" is taken to mean a wrong password. Yes re-prompts
            // through a recursive call, and No marks the prompt as abandoned.
            if (initStatus != null && initStatus.contains("load failed")) {
                int result = JOptionPane.showConfirmDialog(this, "Wrong password. Please enter correct password.", "Password Error", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    System.out.println("again calling mac");
                    mac();
                } else if (result == JOptionPane.NO_OPTION) {
                    pwd.setVisible(false);
                    pwd.dispose();
                    statuscheck = true;
                }
            }
            // A null status leaves a message row in the table. The method returns with statuscheck
            // still false, so the constructor shows the dialog with that message.
            if (initStatus == null) {
                System.out.println("Mac Store init failed");
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Mac Store init failed", ""));
                return;
            }
            System.out.println("reaching tableEntries");
            // Uses the same request filters as the Windows paths. The certificate class is passed
            // as given, which may be null.
            TableEntriesBean tableEntries = macStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());

            if (tableEntries != null) {
                jTableWindows.setModel(tableEntries.getTableModel());
            } else {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
            }

                        // Centres the dialog using the size set by pack() in initComponents.
                        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
            
        } else if (pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {
            pwd.setVisible(false);
            statuscheck = true;
            javax.swing.JOptionPane.showMessageDialog(this, "Password prompt canceled.");
        } else if (pwd.getSelectedOption().equalsIgnoreCase("OK") && (pass.length == 0)) {
            pwd.setVisible(false);
            statuscheck = true;
            javax.swing.JOptionPane.showMessageDialog(this, "Password cannot be empty.");
             System.out.println("again calling mac");
                    mac();

        }
    }

    /**
     * Creates the widgets, wires their listeners to the handler methods, lays them out and calls
     * pack(). The sizes that the constructor and mac() use for centring are only valid after
     * pack().
     */
    private void initComponents() {

        jScrollPaneTBS = new javax.swing.JScrollPane();
        jTextAreaTBS = new javax.swing.JTextArea();
        jTabbedPane = new javax.swing.JTabbedPane();
        jLayeredPaneWindows = new javax.swing.JLayeredPane();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTableWindows = new javax.swing.JTable();
        jLabelTBS = new javax.swing.JLabel();
        viewCertificate = new javax.swing.JButton();
        jButtonSign = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        // With DO_NOTHING_ON_CLOSE the close button does not hide the dialog on its own.
        // formWindowClosing hides it, disposes it and marks the response "canceled".
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Example Signer");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTextAreaTBS.setColumns(20);
        jTextAreaTBS.setRows(3);
        jScrollPaneTBS.setViewportView(jTextAreaTBS);

        jTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneStateChanged(evt);
            }
        });

        // Allows single-row selection only and disables column reordering. The handlers use the
        // selected row index directly as an index into the store's alias list, so table rows must
        // stay in alias-list order.
        jTableWindows.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jTableWindows.setFocusable(false);
        jTableWindows.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTableWindows.getTableHeader().setReorderingAllowed(false);
        jTableWindows.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableWindowsMouseClicked(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableWindowsMousePressed(evt);
            }

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTableWindowsMouseReleased(evt);
            }
        });
        jScrollPane3.setViewportView(jTableWindows);
        jTableWindows.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        // A JLayeredPane has no layout manager, so the scroll pane needs explicit bounds to be
        // visible.
        jLayeredPaneWindows.add(jScrollPane3);
        jScrollPane3.setBounds(0, 0, 520, 90);

        jTabbedPane.addTab("Certificate Store", jLayeredPaneWindows);

        jLabelTBS.setFont(new java.awt.Font("Calibri", java.awt.Font.PLAIN, 12)); // NOI18N
        jLabelTBS.setText(" Content to Sign:");

        viewCertificate.setText("View Certificate");
        viewCertificate.setToolTipText("View Certificate Details");
        viewCertificate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewCertificateActionPerformed(evt);
            }
        });

        jButtonSign.setText("Sign");
        jButtonSign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabel3.setText("Copyright © 2017-18. Acme Trust Corp. All Rights Reserved.");

        // The logo must be present at this classpath location when the dialog is built.
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Ap_Transcologo1.jpg"))); // NOI18N
        // Uses the GroupLayout from org.jdesktop.layout with fixed widths: 522 for the text area,
        // 83 for Sign and 77 for Cancel. The tab pane is fixed at 124 pixels high.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPaneTBS, GroupLayout.PREFERRED_SIZE, 522, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(layout.createSequentialGroup()
                                        .add(10, 10, 10)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                        .add(viewCertificate)
                                                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .add(jButtonSign, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                                                        .add(18, 18, 18)
                                                        .add(jButtonCancel, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE))
                                                .add(jTabbedPane)
                                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                        .add(0, 0, Short.MAX_VALUE)
                                                        .add(jLabel3))))
                                .add(layout.createSequentialGroup()
                                        .addContainerGap()
                                        .add(jLabelTBS)
                                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(jLabel1)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(jLabelTBS)
                                        .add(11, 11, 11))
                                .add(jLabel1))
                        .add(jScrollPaneTBS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jTabbedPane, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(viewCertificate)
                                .add(jButtonCancel)
                                .add(jButtonSign))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel3, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );

        jTabbedPane.getAccessibleContext().setAccessibleName("Certificate Store");

        pack();
    }

    /**
     * Resolves the selected row to a keystore entry, derives the certificate details and class,
     * signs with PKCS7Generator, and copies the results and host details into the response before
     * hiding the dialog.
     */
    private void jButtonSignActionPerformed(java.awt.event.ActionEvent evt) {
        String alias = null;
        KeystoreEntry keystoreEntry = null;
        if (osName.startsWith("Windows")) {
            System.out.println("Windows Tab Selected");
            int selectedRow = jTableWindows.getSelectedRow();
            // getSelectedRow returns -1 when no row is selected. This check rejects that value and
            // any index past the alias list.
            if (!(selectedRow < windowsStore.getAliasesList().size()) || !(selectedRow >= 0)) {
                System.out.println("Please select a valid certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            alias = windowsStore.getAliasesList().get(selectedRow);
            keystoreEntry = windowsStore.getKeyStoreEntry(alias, null);

        } else if (osName.startsWith("Mac")) {
            System.out.println("Mac Tab Selected");
            int selectedRow = jTableWindows.getSelectedRow();
            if (!(selectedRow < macStore.getAliasesList().size()) || !(selectedRow >= 0)) {
                System.out.println("Please select a valid certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            alias = macStore.getAliasesList().get(selectedRow);
            keystoreEntry = macStore.getKeyStoreEntry(alias);
        }

        // On an OS that is neither Windows nor Mac no branch runs, so the entry stays null and
        // this message is shown.
        if (keystoreEntry == null) {
            javax.swing.JOptionPane.showMessageDialog(this, "Unable to get the Keystore");
            return;
        }
        if (!keystoreEntry.isReady()) {
            javax.swing.JOptionPane.showMessageDialog(this, "Unable to get the Keystore");
            return;
        }

        PKCS7Generator pKCS7Generator;
        String commonName = null;
        String serialNumber = null;
        String subjectDN = null;
        String expiryDate = null;
        String issuedDate = null;
        String issuerCommonName = null;
        String country = null;
        String email = null;
        String certificateClass = null;

        // Formats dates as a two-digit day, an abbreviated month name in the default locale, and a
        // four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        if (keystoreEntry != null && keystoreEntry.getCertificate() != null) {

            try {
                X509Certificate cert = keystoreEntry.getCertificate();
                X500Principal subjectX500Principal = cert.getSubjectX500Principal();
                subjectDN = subjectX500Principal.toString();

                // getValues returns every value of an attribute, and only the first one is used. A
                // missing subject CN becomes "Could not be retrieved", while a missing issuer CN,
                // country or email becomes null.
                X509Name subjectName = new X509Name(cert.getSubjectDN().getName());
                commonName = subjectName.getValues(X509Name.CN).size() > 0 ? subjectName.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";
                serialNumber = cert.getSerialNumber().toString();
                issuedDate = sdf.format(cert.getNotBefore());
                expiryDate = sdf.format(cert.getNotAfter());
                System.out.println(issuedDate + "subjectName" + expiryDate);
                X509Name issuerX509Name = new X509Name(cert.getIssuerDN().getName());

                issuerCommonName = issuerX509Name.getValues(X509Name.CN).size() > 0 ? issuerX509Name.getValues(X509Name.CN).get(0).toString() : null;
                country = subjectName.getValues(X509Name.C).size() > 0 ? subjectName.getValues(X509Name.C).get(0).toString() : null;
                email = subjectName.getValues(X509Name.E).size() > 0 ? subjectName.getValues(X509Name.E).get(0).toString() : null;

                // getExtensionValue returns the extension wrapped in a DER OCTET STRING. That is
                // why the bytes are parsed twice: first to unwrap the octets, then to read the
                // policy sequence inside them.
                byte[] extvalue = cert.getExtensionValue(X509Extensions.CertificatePolicies.getId());

                if (extvalue != null) {
                    try {
                        DEROctetString oct = (DEROctetString) (new ASN1InputStream(new ByteArrayInputStream(extvalue)).readObject());

                        ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject();
                        int pos = 0;
                        if (seq.size() < pos + 1) {
                            System.out.println("NULL AGAIN");

                        }

                        // Only the first policy is used. An empty sequence makes getObjectAt
                        // throw, and the outer catch reports that as a failed signature.
                        PolicyInformation pol = new PolicyInformation((ASN1Sequence) seq.getObjectAt(pos));

                        // Certificate class is taken from the last digit of the policy OID
                        String id = pol.getPolicyIdentifier().getId();
                        System.out.println("id::" + id);
                        // Only the final character is compared. For example, an id ending in ".2"
                        // or ".12" gives "2", while one ending in ".5" leaves the class null.
                        String tempChar = id.substring(id.length() - 1, id.length());
                        if (tempChar.equals("1")) {
                            certificateClass = "1";
                        }
                        if (tempChar.equals("2")) {
                            certificateClass = "2";
                        }
                        if (tempChar.equals("3")) {
                            certificateClass = "3";
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Without a policies extension the class comes from the issuer common name.
                    // The order 3, 2, 1 matters because "Class I" is a substring of "Class II" and
                    // "Class III" and would match them too. An issuer without a CN, or any other
                    // issuer name, falls back to class "3".
                    if (issuerCommonName == null) {
                        certificateClass = "3";
                    } else if ((issuerCommonName.contains("Class 3")) || (issuerCommonName.contains("Class III"))) {
                        certificateClass = "3";
                    } else if ((issuerCommonName.contains("Class 2")) || (issuerCommonName.contains("Class II"))) {
                        certificateClass = "2";
                    } else if ((issuerCommonName.contains("Class 1")) || (issuerCommonName.contains("Class I"))) {
                        certificateClass = "1";
                    } else {
                        certificateClass = "3";
                    }
                }

                System.out.println("certificateClass::" + certificateClass);
                System.out.println("textOrFile----->" + textOrFile);
                // The generator receives the alias, the raw request data, the entry and the
                // text-or-file flag.
                pKCS7Generator = new PKCS7Generator(alias, toBeSignedData, keystoreEntry, textOrFile);
                try {
                    // addProvider returns -1 without throwing when BouncyCastle is already
                    // installed, so signing more than once does not fail here.
                    Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
                } catch (Exception ex) {
                    System.out.println(ex.getLocalizedMessage());
                }
                try {
                    // The entry's provider is registered just before generator() runs and removed
                    // by name right after it.
                    Security.addProvider(keystoreEntry.getProvider());
                } catch (Exception ex) {
                    System.out.println(ex.getLocalizedMessage());
                }
                pkcs7Base64Encoded = pKCS7Generator.generator();
                try {
                    Security.removeProvider(keystoreEntry.getProvider().getName());
                } catch (Exception ex) {
                    System.out.println(ex.getLocalizedMessage());
                }
            } catch (Exception ex) {
                System.out.println("Error : " + ex);
                ex.printStackTrace();
                // Yes: the dialog stays open to retry. No records the failure, hides
                // the dialog and drops the response.
                int result = JOptionPane.showConfirmDialog(this, "Signature Failed", "Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    return;
                } else {
                    websignerResponse.setFinalStatus("failed");
                    websignerResponse = null;
                    this.setVisible(false);
                    return;
                }
            }

            //finish PKCS7 Generation
        }
        // Absent certificate values are copied as null.
        websignerResponse.setCommonName(commonName);
        websignerResponse.setSerialNumber(serialNumber);
        websignerResponse.setIssuerCommonName(issuerCommonName);
        websignerResponse.setSubjectDN(subjectDN);
        websignerResponse.setIssuedDate(issuedDate);
        websignerResponse.setExpiryDate(expiryDate);
        websignerResponse.setEmail(email);
        websignerResponse.setCountry(country);
        websignerResponse.setCertificateClass(certificateClass);
        // getSystemdetails sets the IP address, the list of interface MACs and the LAN MAC. The
        // current MAC comes from a separate lookup.
        getSystemdetails();
        websignerResponse.setCurrentMAC(getCurrentMac());
        // Hiding the modal dialog lets the constructor's setVisible(true) call return.
        this.setVisible(false);
        // An empty or null signature is reported as "failed". Otherwise the signature is stored
        // and the final status is left as it was.
        if ((pkcs7Base64Encoded == null) || (pkcs7Base64Encoded.length() == 0)) {
            javax.swing.JOptionPane.showMessageDialog(this, "Signature process Cancelled/Failed");
            websignerResponse.setFinalStatus("failed");
        } else {
            if (websignerResponse == null) {
                System.out.println("WebsignerRespnose is null");
                javax.swing.JOptionPane.showMessageDialog(this, "WebsignerRespnose is null");
                return;
            }
            if (pkcs7Base64Encoded != null) {

                websignerResponse.setSignature(pkcs7Base64Encoded);
                System.out.println("Signed Data::" + pkcs7Base64Encoded);
            }

            //If called from Applet
            if (websignerResponse.getApplet() != null) {
            }
        }
    }

    /**
     * Asks for confirmation first. The dialog is hidden and the status set to "canceled" only when
     * the response exists and getApplet() is non-null; in every other case the dialog stays open.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {

        System.out.println(this.getSize());
        int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.YES_OPTION) {
            //If called from Applet
            System.out.println("wsin resp-->" + websignerResponse);
            if (websignerResponse == null) {
                System.out.println("WebsignerRespnose is null");
                return;
            }

            if (websignerResponse.getApplet() != null) {
                this.setVisible(false);
                websignerResponse.setFinalStatus("canceled");
                this.dispose();
            }
        }
    }

    /**
     * Accepts directories and names ending in .p12, .P12, .pfx or .PFX. The suffix test is
     * case-sensitive, so a name ending in ".Pfx" is rejected.
     */
    private static class P12Filter extends FileFilter {

        @Override
        public boolean accept(File f) {
            return (f.getName().endsWith(".p12") || f.getName().endsWith(".P12") || f.getName().endsWith(".pfx") || f.getName().endsWith(".PFX") || f.isDirectory());
        }

        @Override
        public String getDescription() {
            return "P12/PFX Files";
        }
    }

    private void jTabbedPaneStateChanged(javax.swing.event.ChangeEvent evt) {
    }

    /**
     * Opens a viewer for the selected certificate from the store that the dialog filled (the
     * Windows store, or the token on a Mac); a row outside the alias list shows a message instead.
     */
    private void viewCertificateActionPerformed(java.awt.event.ActionEvent evt) {
        String alias = null;
        // For this assignment to compile, MACStore must be a subtype of WindowsStore. The store is
        // chosen by the same case-sensitive osName prefix test used elsewhere.
        WindowsStore store = osName.startsWith("Windows") ? windowsStore : macStore;
        // The layered pane is the content of the only tab, so this holds whenever that tab is
        // showing.
        if (jLayeredPaneWindows.isVisible()) {

            int selectedRow = jTableWindows.getSelectedRow();
            if (!(selectedRow < store.getAliasesList().size()) || !(selectedRow >= 0)) {
                System.out.println("Please select a certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            alias = store.getAliasesList().get(selectedRow);

            Certificate certificate = null;

            try {
                certificate = store.getCertificate(alias);
                if (certificate != null) {
                    X509Certificate x509Certificate = (X509Certificate) certificate;
                    certViewer = new CertViewer(null, x509Certificate);
                    // The viewer disposes itself when its window is closed, independently of the
                    // signing dialog.
                    certViewer.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent e) {
                            e.getWindow().dispose();
                        }
                    });
                    certViewer.setVisible(true);
                }
            } catch (Exception ex) {
                Logger.getLogger(WebSigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void jTableWindowsMouseReleased(java.awt.event.MouseEvent evt) {
    }

    private void jTableWindowsMousePressed(java.awt.event.MouseEvent evt) {
    }

    private void jTableWindowsMouseClicked(java.awt.event.MouseEvent evt) {
    }

    /**
     * Runs on the window close button. It requires a non-null response, because it calls
     * setFinalStatus on it.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        this.setVisible(false);
        this.dispose();

        websignerResponse.setFinalStatus("canceled");
    }

    public static void main(String args[]) {
    }
    /**
     * Created only on the Windows hard-token path.
     */
    GetTokenCertificates nativeCall = null;

    /**
     * Fills the response with the local host IP, the MAC of the interface bound to that IP, and
     * the MACs of all interfaces, one per line.
     */
    public void getSystemdetails() {

        String ipaddress = "";
        String macaddress = "";
        StringBuilder currentMac = null;
        StringBuilder Lanaddress = null;

        try {
            InetAddress ip = InetAddress.getLocalHost();
            ipaddress = ip.getHostAddress();
            Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();

            // getByInetAddress returns null when no interface holds that address. The resulting
            // exception is caught, and the LAN MAC is then set to empty.
            NetworkInterface networkcard = NetworkInterface.getByInetAddress(ip);

            byte[] Lanmac = networkcard.getHardwareAddress();

            System.out.print("LAN MAC address : ");
            Lanaddress = new StringBuilder();
            // Each byte becomes two upper-case hex digits, with dashes between bytes. A negative
            // byte such as -1 prints as "FF" because the formatter adds 256 to it, and a 6-byte
            // address gives a 17-character string.
            for (int i = 0; Lanmac != null && i < Lanmac.length; i++) {
                Lanaddress.append(String.format("%02X%s", Lanmac[i], (i < Lanmac.length - 1) ? "-" : ""));
            }
            System.out.println(Lanaddress.toString());
            // Interfaces for which getHardwareAddress returns null are skipped.
            while (networks.hasMoreElements()) {
                NetworkInterface network = networks.nextElement();
                byte[] mac = network.getHardwareAddress();
                if (mac == null) {
                    continue;
                }
                {

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mac.length; i++) {
                        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                    }
                    // Each address ends with a newline. The trim before storing removes the last
                    // one.
                    macaddress += sb.toString() + "\n";
                }
            }
            System.out.print("Mac Address  :: " + macaddress);

        } catch (Exception e) {
            Lanaddress = new StringBuilder();
            Lanaddress.append("");
        }
        websignerResponse.setIPaddress(ipaddress.trim());
        websignerResponse.setMACaddress(macaddress.trim());

        websignerResponse.setLANMAC(Lanaddress.toString());
    }

    /**
     * Returns the dash-separated MAC of the interface bound to the local host address. Any
     * failure, including a null interface or a null hardware address, gives "".
     */
    public String getCurrentMac() {
        try {
            InetAddress ip = InetAddress.getLocalHost();
            System.out.println("Current IP address : " + ip.getHostAddress());

            NetworkInterface network = NetworkInterface.getByInetAddress(ip);
            byte[] mac = network.getHardwareAddress();

            System.out.print("Current MAC address : ");

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
            }
            System.out.println(sb.toString());
            return sb.toString();
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Returns "" on Windows XP and on any exception. All output lines are joined without
     * separators, so the header and the value run together. For example, "SerialNumber" followed
     * by "ABC123" becomes "SerialNumberABC123", and after removing the header and trimming the
     * result is "ABC123".
     */
    public String getMotherboardserialnumber() {
        try {
            if (OS.contains("xp")) {
                return "";
            }
            String serialNumber = "";
            Process p = Runtime.getRuntime().exec("wmic bios get serialnumber");
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String s = null;
            while ((s = stdInput.readLine()) != null) {
                serialNumber += s;
            }
            stdInput.close();
            // Waits for the process only after its output has been read to the end.
            p.waitFor();

            return serialNumber.replace("SerialNumber", "").trim();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Writes a VBScript that echoes the serial number of the drive named by the SystemDrive
     * variable, runs it with cscript, and returns the output with dashes removed; for example,
     * "1A2B-3C4D" becomes "1A2B3C4D". Errors are printed, and whatever output was collected is
     * returned.
     */
    public String getHardDiskSerialNumber() {
        String drive = System.getenv("SystemDrive");
        String result = "";
        try {
            File file = File.createTempFile("realhowto", ".vbs");
            // The script file is deleted only when the JVM exits.
            file.deleteOnExit();
            FileWriter fw = new java.io.FileWriter(file);

            String vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"
                    + "Set colDrives = objFSO.Drives\n"
                    + "Set objDrive = colDrives.item(\"" + drive + "\")\n"
                    + "Wscript.Echo objDrive.SerialNumber";
            fw.write(vbs);
            fw.close();
            // The array form of exec passes the script path as a single argument, so spaces in the
            // temp directory path stay intact.
            Process p = Runtime.getRuntime().exec(new String[] {"cscript", "//NoLogo", file.getPath()});
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = input.readLine()) != null) {
                result += line;
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.trim().replaceAll("-", "");
    }

    /**
     * Builds an XML summary of the certificate fields in memory, writing "NA" for each null value,
     * and stores the resulting string in the response. Any write error stores an error text
     * instead.
     */
    public void writeFile(String commonname, String serialNumber, String issuedDate, String expiryDate, String issuerCommonName, String country, String email) {
        String xmldata = "";
        String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n";
        // Closing a ByteArrayOutputStream has no effect, so toString can still read its bytes
        // afterwards.
        ByteArrayOutputStream fileoutputstream = new ByteArrayOutputStream();

        try {
            fileoutputstream.write(xmlHeader.getBytes(StandardCharsets.UTF_8));
            fileoutputstream.write("<Certificate>\n".getBytes(StandardCharsets.UTF_8));

            if (commonname != null) {
                fileoutputstream.write(("<CommonName>" + escapeXml(commonname) + "</CommonName>\n").getBytes(StandardCharsets.UTF_8));
            } else {
                fileoutputstream.write(("<CommonName>" + "NA" + "</CommonName>\n").getBytes(StandardCharsets.UTF_8));
            }
            if (serialNumber != null) {
                fileoutputstream.write(("<SerialNumber>" + escapeXml(serialNumber) + "</SerialNumber>\n").getBytes(StandardCharsets.UTF_8));
            } else {
                fileoutputstream.write(("<SerialNumber>" + "NA" + "</SerialNumber>\n").getBytes(StandardCharsets.UTF_8));
            }
            if (issuedDate != null) {
                fileoutputstream.write(("<IssuedDate>" + escapeXml(issuedDate) + "</IssuedDate>\n").getBytes(StandardCharsets.UTF_8));
            } else {
                fileoutputstream.write(("<IssuedDate>" + "NA" + "</IssuedDate>\n").getBytes(StandardCharsets.UTF_8));
            }
            if (expiryDate != null) {
                fileoutputstream.write(("<ExpiryDate>" + escapeXml(expiryDate) + "</ExpiryDate>\n").getBytes(StandardCharsets.UTF_8));
            } else {
                fileoutputstream.write(("<ExpiryDate>" + "NA" + "</ExpiryDate>\n").getBytes(StandardCharsets.UTF_8));
            }
            if (issuerCommonName != null) {
                fileoutputstream.write(("<IssuerCommonName>" + escapeXml(issuerCommonName) + "</IssuerCommonName>\n").getBytes(StandardCharsets.UTF_8));
            } else {
                fileoutputstream.write(("<IssuerCommonName>" + "NA" + "</IssuerCommonName>\n").getBytes(StandardCharsets.UTF_8));
            }
            if (country != null) {
                fileoutputstream.write(("<Country>" + escapeXml(country) + "</Country>\n").getBytes(StandardCharsets.UTF_8));
            } else {
                fileoutputstream.write(("<Country>" + "NA" + "</Country>\n").getBytes(StandardCharsets.UTF_8));
            }
            if (email != null) {
                fileoutputstream.write(("<Email>" + escapeXml(email) + "</Email>\n").getBytes(StandardCharsets.UTF_8));
            } else {
                fileoutputstream.write(("<Email>" + "NA" + "</Email>\n").getBytes(StandardCharsets.UTF_8));
            }
            fileoutputstream.write("</Certificate>".getBytes(StandardCharsets.UTF_8));
            fileoutputstream.close();
            xmldata = fileoutputstream.toString("UTF-8");

        } catch (Exception exception) {
            xmldata = "Error in File creation";
            System.out.println(exception);
        }
        System.out.println(xmldata);
        websignerResponse.setXMLdetails(xmldata);
    }

    // Escapes characters that would break the XML structure
    private static String escapeXml(String value) {
        // "&" is replaced first so that the entities added by later replacements are not escaped
        // again. For example, "a<b" gives "a&lt;b", but if "&" were replaced last the result would
        // become "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Copies a library from the classpath into a temp file and loads it. The relative path
     * "resources/" + name resolves against this class's package, and a missing resource makes the
     * stream null, so the read throws.
     */
    private static void LoadDll(String name) throws IOException {
        final InputStream in = WebSigner.class.getResourceAsStream("resources/" + name);
        byte[] buffer = new byte[1024];
        int read = -1;
        // The name is used as the temp-file prefix, which must be at least three characters long
        // or createTempFile throws IllegalArgumentException.
        File temp = File.createTempFile(name, "");
        FileOutputStream fos = new FileOutputStream(temp);
        while ((read = in.read(buffer)) != -1) {
            fos.write(buffer, 0, read);
        }
        fos.close();
        in.close();
        // System.load requires an absolute path, so the temp file's absolute path is passed.
        System.load(temp.getAbsolutePath());
    }

    /**
     * All components below are created and wired in initComponents. Any other method that touches
     * them must run after that call.
     */
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonSign;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabelTBS;
    private javax.swing.JLayeredPane jLayeredPaneWindows;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPaneTBS;
    private javax.swing.JTabbedPane jTabbedPane;
    private javax.swing.JTable jTableWindows;
    private javax.swing.JTextArea jTextAreaTBS;
    private javax.swing.JButton viewCertificate;
}
