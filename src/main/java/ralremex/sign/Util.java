/*
 * Builds read-only Swing table models that list the certificates of a KeyStore's key entries, with
 * the matching aliases, and returns both in a TableEntriesBean. The three table builders share one
 * pipeline: walk the aliases, skip entries without a key or certificate, build a four-cell row,
 * run the filters, then pad the table to six rows. The filters are validity, issuer CN prefix, key
 * usage and, in two of the builders, a certificate class taken from the policy extension or the
 * issuer name. getWindowsTableEntries also keeps only certificates whose getPattern key equals a
 * regeneratePattern-normalised entry of its "~"-separated list. It records in the static
 * aliascheck whether any alias was found.
 */
package ralremex.sign;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;

/**
 *
 * This class contains helper functions
 */
public class Util {

   /**
    * Static state shared by every caller: getWindowsTableEntries sets it to "nonzero" when it
    * starts and to "zero" when it ends with an empty alias list. The other methods here never
    * touch it, so it reflects only the latest Windows-store listing.
    */
   public static String aliascheck;

    /**
     * This returns a single column table
     */
    public static TableModel getMessageDefaultTableModel(String messageTitle, String message) {
        // One header cell and one data cell, e.g. title "Status" with message "No certificate"
        // gives a 1x1 table.
        return new DefaultTableModel(new String[][]{{message}}, new String[]{messageTitle});
    }

    /**
     * Get an image from resources folder
     */
    public static ImageIcon getImageIcon(String filename, String description) {
        // Resolved by the class loader from the classpath root, so the name takes no leading
        // slash, e.g. "images/key.png".
        URL resource = Util.class.getClassLoader().getResource(filename);
        // Callers get null rather than an exception when the file is absent and must check for it.
        if (resource == null) {
            System.err.println("Util getImage : resource not found:" + filename);
            return null;
        }
        return new ImageIcon(resource, description);
    }

    /**
     * This returns a table with list of certificates
     */
    public static TableEntriesBean getTableEntries(KeyStore keystore, boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType) throws java.security.KeyStoreException {

        // Stays null only if the enumeration below is null, and then the bean receives a null
        // alias list.
        List<String> aliasesList = null;
        Enumeration<String> aliases = keystore.aliases();
        // Overriding isCellEditable makes every cell, padding rows included, read-only in the UI.
        DefaultTableModel tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                //all cells false
                return false;
            }
        };
        // The order of these headers must match the order in which values are appended to
        // certificateVector below.
        List<String> columnNames = new ArrayList();
        columnNames.add("Common Name");
        columnNames.add("Issuer Name");
        columnNames.add("Serial No");
        columnNames.add("Expiry date");
        for (String string : columnNames) {
            tableModel.addColumn(string);
        }

        if (aliases != null) {
            if (aliasesList == null) {
                aliasesList = new ArrayList<String>();
            }
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();

                // Only key entries are listed; trusted-certificate entries are skipped.
                if (keystore.isKeyEntry(alias)) {

                    X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);

                    // KeyStore.getCertificate gives null when the entry holds no certificate, so
                    // such key entries are passed over.
                    if (certificate == null) {
                        continue;
                    }

                    List<String> certificateVector = new ArrayList<String>();
                    String subjectCN = new X500Parser(certificate.getSubjectX500Principal()).getCN();
                    certificateVector.add(subjectCN);

                    String issuerCN = new X500Parser(certificate.getIssuerX500Principal()).getCN();
                    certificateVector.add(issuerCN);

                    // Decimal here, while getWindowsTableEntries shows the serial in hex.
                    certificateVector.add(certificate.getSerialNumber().toString());

                    // Day-month-year with two-digit day and month, taken from the certificate's
                    // notAfter.
                    String expiryDate = new SimpleDateFormat("dd-MM-yyyy").format(certificate.getNotAfter());
                    certificateVector.add(expiryDate);

                    // The row values are built first; the filters below only decide whether the
                    // row and its alias are added.
                    try {
                        if (enableExpiryCheck) {
                            // An expired or not-yet-valid certificate throws, is logged by the
                            // catches below and left out. With the check off, such certificates
                            // are listed.
                            certificate.checkValidity(new Date());
                        }

                        // A literal startsWith test on the issuer CN, so a filter "Issuing" admits
                        // "Issuing CA 2"; null disables the issuer filter.
                        if (regexFilterIssuerName == null || issuerCN.startsWith(regexFilterIssuerName)) {
                            boolean[] keyUsage = null;

                            // getKeyUsage is null when the certificate has no key-usage extension,
                            // and such certificates are then excluded. Index 2 is keyEncipherment
                            // and index 3 is dataEncipherment.
                            if (certificateType != null && certificateType.equalsIgnoreCase("ENC")) {
                                keyUsage = certificate.getKeyUsage();
                                //2.5.29.15 key usage  bits for encryption 
                                if (keyUsage != null && (keyUsage[2] || keyUsage[3])) {
                                    // Aliases are appended in the same order as rows, so alias i
                                    // belongs to table row i.
                                    aliasesList.add(alias);
                                    tableModel.addRow(certificateVector.toArray());
                                }
                            } else if (certificateType != null && certificateType.equalsIgnoreCase("DSC")) {
                                // Index 0 is digitalSignature and index 1 is nonRepudiation.
                                keyUsage = certificate.getKeyUsage();
                                //2.5.29.15 key usage  bits for Signing certificates
                                if (keyUsage != null && (keyUsage[0] || keyUsage[1])) {
                                    aliasesList.add(alias);
                                    tableModel.addRow(certificateVector.toArray());
                                }
                            } else {
                                // Any other type, null included, lists the certificate with no
                                // key-usage check.
                                aliasesList.add(alias);
                                tableModel.addRow(certificateVector.toArray());
                            }
                        }
                    } catch (CertificateExpiredException ex) {
                        System.out.println("Certificate Expired :: alias is " + alias);
                    } catch (CertificateNotYetValidException ex) {
                        System.out.println("Certificate is not yet valid :: alias is " + alias);
                    }
                }
            }
        }

        TableEntriesBean tableEntries = new TableEntriesBean();

        int rowCount = 0;
        int minVisibleRows = 6;

        // Pads to at least six rows with all-null cells, e.g. 2 matches add 4 blank rows. The
        // alias list keeps 2 entries, so a row index at or beyond its size has no alias.
        if ((rowCount = tableModel.getRowCount()) < minVisibleRows) {
            for (int i = rowCount; i < minVisibleRows; i++) {
                tableModel.addRow(new String[tableModel.getColumnCount()]);
            }
        }

        tableEntries.setTableModel(tableModel);
        tableEntries.setAliases(aliasesList);

        return tableEntries;
    }

    /**
     * This returns a table with list of certificates
     */
    public static TableEntriesBean getWindowsTableEntries(KeyStore keystore, boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType, String certClass, String tokendetails) throws java.security.KeyStoreException {
        System.out.println("Windows store details : "+tokendetails);
        // tokendetails must be non-null. Each "~"-separated part is one
        // "subjectCN#issuerCN#serial" key compared below against getPattern.
        String[] certDetails = tokendetails.split("~");
        List<String> aliasesList = null;
        Enumeration<String> aliases = keystore.aliases();
        // Reset before the scan so a value left by an earlier call does not survive.
        aliascheck = "nonzero";
        DefaultTableModel tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                //all cells false
                return false;
            }
        };
        List<String> columnNames = new ArrayList();
        columnNames.add("Common Name");
        columnNames.add("Issuer Name");
        columnNames.add("Serial No");
        columnNames.add("Expiry Date");
        for (String string : columnNames) {
            tableModel.addColumn(string);
        }
        if (aliases != null) {
            if (aliasesList == null) {
                aliasesList = new ArrayList<String>();
            }
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();

                if (keystore.isKeyEntry(alias)) {

                    X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);

                    if (certificate == null) {
                        continue;
                    }

                    List<String> certificateVector = new ArrayList<String>();
                    String subjectCN = new X500Parser(certificate.getSubjectX500Principal()).getCN();
                    certificateVector.add(subjectCN);

                    String issuerCN = new X500Parser(certificate.getIssuerX500Principal()).getCN();
                    certificateVector.add(issuerCN);
                    BigInteger serial = certificate.getSerialNumber();
                    // Lowercase hex without leading zeros, e.g. serial 6699 shows as "1a2b".
                    certificateVector.add(serial.toString(16));

                    String expiryDate = new SimpleDateFormat("dd-MM-yyyy").format(certificate.getNotAfter());
                    certificateVector.add(expiryDate);
                    // A policy OID ending in a digit other than 1 to 3 leaves no class, which no
                    // class filter matches.
                    String certificateClass = "";
                    
                    // getExtensionValue returns the extension wrapped in a DER OCTET STRING, so
                    // two reads are needed: the outer octets, then the inner sequence of policy
                    // entries.
                    byte[] extvalue = certificate.getExtensionValue(X509Extensions.CertificatePolicies.getId());
                    if (extvalue != null) {
                        try {
                            DEROctetString oct = (DEROctetString) (new ASN1InputStream(new ByteArrayInputStream(extvalue)).readObject());
                            ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject();
                            int pos = 0;
                            if (seq.size() < pos + 1) {
                                System.out.println("NULL AGAIN");
                            }

                            // Only the first policy entry decides the class.
                            PolicyInformation pol = new PolicyInformation((ASN1Sequence) seq.getObjectAt(pos));

                            String id = pol.getPolicyIdentifier().getId();
                            // Only the last character of the identifier counts: an OID ending in
                            // ".2" gives class "2", and one ending in ".12" does too.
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
                        // Without a policy extension the class is guessed from the issuer CN and
                        // defaults to 3. Class 3 is tested first, since "Class I" is also part of
                        // "Class II" and "Class III".
                        if (issuerCN.contains("Class 3") || issuerCN.contains("Class III")) {
                            certificateClass = "3";
                        } else if (issuerCN.contains("Class 2") || issuerCN.contains("Class II")) {
                            certificateClass = "2";
                        } else if (issuerCN.contains("Class 1") || issuerCN.contains("Class I")) {
                            certificateClass = "1";
                        } else {
                            certificateClass = "3";
                        }
                    }

                    try {
                        // With an empty tokendetails nothing matches, so the table holds only
                        // padding and aliascheck ends as "zero".
                        if(!tokendetails.isEmpty()){
                            // Computed once per certificate and compared with every normalised
                            // entry.
                            String certificatePattern=getPattern(certificate);
                            for(int i=0; i < certDetails.length; i++){
                               
                                // Each entry needs three "#"-separated parts for regeneratePattern
                                // to succeed.
                                String regeratedpattern=regeneratePattern(certDetails[i]);
                                    boolean status=true;
                                    
                         // The comparison ignores case, so the entry "Signer#Issuing CA#001A2B"
                         // becomes "...#1A2B" and matches getPattern's "...#1a2b".
                         if( regeratedpattern.equalsIgnoreCase(certificatePattern) && status){
                              System.out.println("Success : "+certificatePattern + " - "+ regexFilterIssuerName);
                           
                            // A validity exception leaves the loop over the entries as well, so a
                            // certificate that fails is not tried against later entries.
                            if (enableExpiryCheck) {
                                certificate.checkValidity(new Date());
                            }

                            if (regexFilterIssuerName == null || issuerCN.startsWith(regexFilterIssuerName)) {
                                boolean[] keyUsage = null;

                                // Only ENC, DSC and ALL add rows here; a null or any other type
                                // lists nothing, unlike the KeyStore-only overload above.
                                if (certificateType != null && certificateType.equalsIgnoreCase("ENC")) {
                                    keyUsage = certificate.getKeyUsage();
                                    //2.5.29.15 key usage  bits for encryption 
                                    if (keyUsage != null && (keyUsage[2] || keyUsage[3])) {
                                        // certClass must be non-null. "0" turns the class filter
                                        // off; otherwise it is used as a regular expression that
                                        // must match the whole class, e.g. "[23]" accepts classes
                                        // 2 and 3.
                                        if (!certClass.equals("0")) {

                                            if (certificateClass.matches(certClass)) {
                                                aliasesList.add(alias);
                                                tableModel.addRow(certificateVector.toArray());
                                            }
                                        } else {

                                            aliasesList.add(alias);
                                            tableModel.addRow(certificateVector.toArray());
                                        }

                                    }
                                } else if (certificateType != null && certificateType.equalsIgnoreCase("DSC")) {
                                    keyUsage = certificate.getKeyUsage();
                                    //2.5.29.15 key usage  bits for Signing certificates
                                    if (keyUsage != null && (keyUsage[0] || keyUsage[1])) {

                                        if (!certClass.equals("0")) {

                                            if (certificateClass.matches(certClass)) {
                                                aliasesList.add(alias);
                                                tableModel.addRow(certificateVector.toArray());
                                            }

                                        } else {
                                            aliasesList.add(alias);
                                            tableModel.addRow(certificateVector.toArray());
                                        }
                                    }
                                } else if (certificateType != null && certificateType.equalsIgnoreCase("ALL")) {

                                    if (!certClass.equals("0")) {

                                        if (certificateClass.matches(certClass)) {
                                            aliasesList.add(alias);
                                            tableModel.addRow(certificateVector.toArray());
                                        }

                                    } else {
                                        aliasesList.add(alias);
                                        tableModel.addRow(certificateVector.toArray());
                                    }
                                }
                            }
                        } 
                            }
                          }
                    } catch (CertificateExpiredException ex) {
                        System.out.println("Certificate Expired :: alias is " + alias);
                    } catch (CertificateNotYetValidException ex) {
                        System.out.println("Certificate is not yet valid :: alias is " + alias);
                    }
                }
            }
        }

        TableEntriesBean tableEntries = new TableEntriesBean();

        int rowCount = 0;
        int minVisibleRows = 6;

        if ((rowCount = tableModel.getRowCount()) < minVisibleRows) {
            for (int i = rowCount; i < minVisibleRows; i++) {
                tableModel.addRow(new String[tableModel.getColumnCount()]);
            }
        }

        tableEntries.setTableModel(tableModel);
        tableEntries.setAliases(aliasesList);

        // Padding rows are not counted, since the test uses the alias list and not the row count.
        if (aliasesList.size() == 0) {
            aliascheck = "zero";
           }

        return tableEntries;
    }
    
    /**
     * Builds a "subjectCN#issuerCN#hexSerial" key used to match certificates
     */
     public static String getPattern(X509Certificate cert) {
         String pattern="";
        cert.getSubjectX500Principal();
        // Parses getSubjectDN().getName() into an X509Name and takes the first CN, e.g.
        // "Signer#Issuing CA#1a2b" for serial 6699.
        X509Name subjectName = new X509Name(cert.getSubjectDN().getName());
        // A subject without CN yields "Could not be retrieved". A missing issuer CN below is null
        // and appears as the text "null" in the key.
        String commonName = subjectName.getValues(X509Name.CN).size() > 0 ? subjectName.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";
        // Same lowercase, no-leading-zero hex form as the table column of getWindowsTableEntries,
        // so keys built from the same certificate agree.
        String serialNumber = cert.getSerialNumber().toString(16);
        X509Name issuerX509Name = new X509Name(cert.getIssuerDN().getName());
        String issuerCommonName = issuerX509Name.getValues(X509Name.CN).size() > 0 ? issuerX509Name.getValues(X509Name.CN).get(0).toString() : null;
        pattern = commonName + "#" + issuerCommonName + "#" + serialNumber;
        return pattern;
    }
    
    /**
     * Normalises a "#"-separated pattern by stripping leading zeros from the serial
     */
    public static String regeneratePattern(String data) {
        String output = "";
        // The input needs at least three "#" parts; split drops trailing empty strings, so
        // "Signer#Issuing CA#" has only two and indexing fails.
        String[] details = data.split("#");
        // The lookahead keeps one zero for an all-zero serial: "00ab" becomes "ab", "000" becomes
        // "0".
        output = details[0] + "#" + details[1] + "#" + details[2].replaceFirst("^0+(?!$)", "");
        return output;
    }
    
    /**
     * Lists key entries like the other builders but can narrow them to one certificate.
     * certDetails in "hexSerial~issuerCN" form keeps only the certificate whose hex serial and
     * issuer CN match, ignoring case and surrounding spaces. The table still shows the serial in
     * decimal. The certClass and certificateType rules are those of getWindowsTableEntries.
     * aliascheck is left untouched.
     */
    public static TableEntriesBean getTableEntries(String certDetails, KeyStore keystore, boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType, String certClass) throws java.security.KeyStoreException {

        List<String> aliasesList = null;
        Enumeration<String> aliases = keystore.aliases();
        DefaultTableModel tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                //all cells false
                return false;
            }
        };
        List<String> columnNames = new ArrayList();
        columnNames.add("Common Name");
        columnNames.add("Issuer Name");
        columnNames.add("Serial No");
        columnNames.add("Expiry Date");
        for (String string : columnNames) {
            tableModel.addColumn(string);
        }
        if (aliases != null) {
            if (aliasesList == null) {
                aliasesList = new ArrayList<String>();
            }
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();

                if (keystore.isKeyEntry(alias)) {

                    X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);

                    if (certificate == null) {
                        continue;
                    }

                    boolean status = false;

                    String subjectCN = new X500Parser(certificate.getSubjectX500Principal()).getCN();
                    String issuerCN = new X500Parser(certificate.getIssuerX500Principal()).getCN();
                    // longValue keeps only the low 64 bits of the serial. Long.toHexString gives
                    // lowercase hex without leading zeros, e.g. 6699 gives "1a2b".
                    long n = certificate.getSerialNumber().longValue();
                    String serialNumber = Long.toHexString(n);

                    String givenSN = "";
                    String givenICN = "";

                    try {

                        // Without a "~" in certDetails givenSN and givenICN stay empty, and every
                        // key entry passes the status check below.
                        if (certDetails.contains("~")) {
                            String[] details = certDetails.split("~");
                            givenSN = details[0];
                            givenICN = details[1];
                        }

                        // Both parts must be non-empty for the match to apply; if either is empty,
                        // every key entry passes.
                        if (!givenSN.isEmpty() && !givenICN.isEmpty()) {
                            if (givenSN.trim().equalsIgnoreCase(serialNumber) && givenICN.trim().equalsIgnoreCase(issuerCN)) {
                                status = true;
                            }
                        } else {
                            status = true;
                        }

                        // continue inside the try still skips to the next alias.
                        if (certificate == null || !status) {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    List<String> certificateVector = new ArrayList<String>();
                    certificateVector.add(subjectCN);
                    certificateVector.add(issuerCN);
                    // Decimal here, while the match above used hex.
                    certificateVector.add(certificate.getSerialNumber().toString());
                    String expiryDate = new SimpleDateFormat("dd-MM-yyyy").format(certificate.getNotAfter());
                    certificateVector.add(expiryDate);
                    String certificateClass = "";

                    // The class is derived from the first certificate policy exactly as in
                    // getWindowsTableEntries.
                    byte[] extvalue = certificate.getExtensionValue(X509Extensions.CertificatePolicies.getId());
                    if (extvalue != null) {
                        try {
                            DEROctetString oct = (DEROctetString) (new ASN1InputStream(new ByteArrayInputStream(extvalue)).readObject());
                            ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject();
                            int pos = 0;
                            if (seq.size() < pos + 1) {
                                System.out.println("NULL AGAIN");
                            }

                            PolicyInformation pol = new PolicyInformation((ASN1Sequence) seq.getObjectAt(pos));
                            String id = pol.getPolicyIdentifier().getId();
                            System.out.println("id::" + id);
                            // As before, only the OID's last character is read.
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
                        // givenICN also feeds the class guess. Class 3 is tested first, since
                        // "Class I" is also part of "Class II" and "Class III".
                        if (issuerCN.contains("Class 3") || issuerCN.contains("Class III") || givenICN.contains("Class 3") || givenICN.contains("Class III")) {
                            certificateClass = "3";
                        } else if (issuerCN.contains("Class 2") || issuerCN.contains("Class II") || givenICN.contains("Class 2") || givenICN.contains("Class II")) {
                            certificateClass = "2";
                        } else if (issuerCN.contains("Class 1") || issuerCN.contains("Class I") || givenICN.contains("Class 1") || givenICN.contains("Class I")) {
                            certificateClass = "1";
                        } else {
                            certificateClass = "3";
                        }
                    }

                    try {
                        if (enableExpiryCheck) {
                            // Validity failures are caught below, logged and the alias skipped.
                            certificate.checkValidity(new Date());
                        }

                        if (regexFilterIssuerName == null || issuerCN.startsWith(regexFilterIssuerName)) {
                            boolean[] keyUsage = null;

                            // Only ENC, DSC and ALL add rows; a null or other type leaves the
                            // certificate out.
                            if (certificateType != null && certificateType.equalsIgnoreCase("ENC")) {
                                keyUsage = certificate.getKeyUsage();
                                //2.5.29.15 key usage  bits for encryption 
                                if (keyUsage != null && (keyUsage[2] || keyUsage[3])) {
                                    // certClass must be non-null; "0" disables the class filter,
                                    // otherwise String.matches requires the whole class to match
                                    // it.
                                    if (!certClass.equals("0")) {

                                        if (certificateClass.matches(certClass)) {
                                            aliasesList.add(alias);
                                            tableModel.addRow(certificateVector.toArray());
                                        }

                                    } else {

                                        aliasesList.add(alias);
                                        tableModel.addRow(certificateVector.toArray());
                                    }

                                }
                            } else if (certificateType != null && certificateType.equalsIgnoreCase("DSC")) {
                                keyUsage = certificate.getKeyUsage();
                                //2.5.29.15 key usage  bits for Signing certificates
                                if (keyUsage != null && (keyUsage[0] || keyUsage[1])) {

                                    if (!certClass.equals("0")) {

                                        if (certificateClass.matches(certClass)) {
                                            aliasesList.add(alias);
                                            tableModel.addRow(certificateVector.toArray());
                                        }

                                    } else {
                                        aliasesList.add(alias);
                                        tableModel.addRow(certificateVector.toArray());
                                    }

                                }
                            } else if (certificateType != null && certificateType.equalsIgnoreCase("ALL")) {

                                if (!certClass.equals("0")) {

                                    if (certificateClass.matches(certClass)) {
                                        aliasesList.add(alias);
                                        tableModel.addRow(certificateVector.toArray());
                                    }

                                } else {
                                    aliasesList.add(alias);
                                    tableModel.addRow(certificateVector.toArray());
                                }
                            }

                        }
                    } catch (CertificateExpiredException ex) {
                        System.out.println("Certificate Expired :: alias is " + alias);
                    } catch (CertificateNotYetValidException ex) {
                        System.out.println("Certificate is not yet valid :: alias is " + alias);
                    }

                }
            }
        }

        TableEntriesBean tableEntries = new TableEntriesBean();

        int rowCount = 0;
        int minVisibleRows = 6;

        // Same padding to six rows as in the other builders; the alias list is not padded.
        if ((rowCount = tableModel.getRowCount()) < minVisibleRows) {
            for (int i = rowCount; i < minVisibleRows; i++) {
                tableModel.addRow(new String[tableModel.getColumnCount()]);
            }
        }

        tableEntries.setTableModel(tableModel);
        tableEntries.setAliases(aliasesList);

        return tableEntries;
    }
}
