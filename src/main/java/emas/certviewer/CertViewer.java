/*
 * Builds a read-only text view of one X.509 certificate: subject, issuer, serial, validity, key
 * algorithm, signature algorithm, key usages and SHA-1 fingerprint. All the work happens in the
 * constructor, which assembles the text and lays out the dialog but does not show it. The caller
 * makes it visible, and because the dialog is application-modal, that call blocks until the user
 * closes it.
 */
package emas.certviewer;

import java.awt.Window;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.NoSuchAlgorithmException;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.codec.binary.Hex;

/**
 * Shows the fields of one certificate. It is modal itself, so it can be used and closed above
 * the modal signing dialog that opens it.
 */
public class CertViewer extends JDialog {

    /**
     * Ordered as the bits of getKeyUsage, so index i names bit i; the loop's bound drops any bits
     * beyond these nine names.
     */
    private static final String[] KEY_USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
        "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

    public CertViewer(Window owner, X509Certificate certificate) throws CertificateException, NoSuchAlgorithmException {
        super(owner, "Certificate", ModalityType.APPLICATION_MODAL);
        StringBuilder details = new StringBuilder();
        details.append("Subject: ").append(certificate.getSubjectX500Principal()).append('\n');
        details.append("Issuer: ").append(certificate.getIssuerX500Principal()).append('\n');
        // Written in hexadecimal, so serial 255 shows as ff, the same form the tests build with
        // toString(16).
        details.append("Serial number: ").append(certificate.getSerialNumber().toString(16)).append('\n');
        details.append("Valid from: ").append(certificate.getNotBefore()).append('\n');
        details.append("Valid to: ").append(certificate.getNotAfter()).append('\n');
        details.append("Public key: ").append(certificate.getPublicKey().getAlgorithm()).append('\n');
        details.append("Signature algorithm: ").append(certificate.getSigAlgName()).append('\n');
        details.append("Key usage:");
        // Null when the certificate has no key usage extension; the loop guard then leaves the
        // "Key usage:" label with nothing after it.
        boolean[] keyUsage = certificate.getKeyUsage();
        for (int i = 0; keyUsage != null && i < Math.min(keyUsage.length, KEY_USAGES.length); i++) {
            if (keyUsage[i]) {
                details.append(' ').append(KEY_USAGES[i]);
            }
        }
        details.append('\n');
        // Hashes the certificate's full DER encoding and writes the digest as lowercase hex with
        // no separators.
        details.append("SHA-1 fingerprint: ").append(Hex.encodeHexString(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())));
        JTextArea text = new JTextArea(details.toString());
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text));
        setAlwaysOnTop(true);
        setSize(520, 240);
        setLocationRelativeTo(owner);
    }
}
