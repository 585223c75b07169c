/*
 * Supplies one RSA key pair shared by every test, certificates over its public key with a chosen
 * subject, issuer, validity, key usage and optional policy, PKCS#12 files and a SoftHSM2 token.
 * Because every certificate carries the same public key, any chain from certificate() matches
 * keyPair().getPrivate(). ensure initializes the token with softhsm2-util, logs in through
 * SunPKCS11 using the library named by the MACStore.LIBRARY system property, stores the signing
 * key, and leaves a marker so later calls in the same build skip the setup.
 */
package support;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Random;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import ralremex.sign.MACStore;

/** Keys and certificates made by the tests, and the SoftHSM2 token that stands in for a USB token. */
public final class Token {

    public static final String PIN = "1234";
    public static final String SIGNER = "CN=Test Signer, C=IN, EMAILADDRESS=signer@example.com";
    public static final String ISSUER = "CN=Test CA Class 2";
    /**
     * Combines both bits, so DSC certificates allow digital signature and non-repudiation.
     */
    public static final int DSC = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
    public static final int ENC = KeyUsage.keyEncipherment;
    private static final File DIR = new File("target/softhsm");
    /**
     * 86,400,000 ms in a day, as a long so that day products cannot overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static KeyPair pair;

    /** Makes the token once per build: one RSA key with a signing certificate, PIN 1234. */
    public static synchronized void ensure() throws Exception {
        File ready = new File(DIR, "ready");
        // Once the marker exists, the token is reused; deleting target/softhsm makes the next call
        // rebuild it.
        if (ready.exists()) {
            return;
        }
        File tokens = new File(DIR, "tokens");
        tokens.mkdirs();
        Files.write(new File(DIR, "softhsm2.conf").toPath(), ("directories.tokendir = " + tokens.getAbsolutePath() + "\n").getBytes());
        // --free takes the first free slot; inheritIO sends the tool's output to the build log.
        Process init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "test", "--pin", PIN, "--so-pin", "5678")
                .inheritIO().start();
        if (init.waitFor() != 0) {
            throw new IllegalStateException("softhsm2-util failed");
        }
        // A string starting with "--" is read by SunPKCS11 as inline configuration rather than as
        // a file name.
        AuthProvider provider = (AuthProvider) Security.getProvider("SunPKCS11")
                .configure("--name=Setup\nlibrary=" + System.getProperty(MACStore.LIBRARY));
        KeyStore keyStore = KeyStore.getInstance("PKCS11", provider);
        // Loading with the PIN logs in to the token, which storing the key requires.
        keyStore.load(null, PIN.toCharArray());
        keyStore.setKeyEntry("signer", keyPair().getPrivate(), null,
                new Certificate[] {certificate(SIGNER, ISSUER, -1, 365, DSC, "2.16.356.100.2.2")});
        // Logs out so that the stores under test log in on their own.
        provider.logout();
        // The marker is written only after every step succeeded, so a failed setup is retried on
        // the next run.
        ready.createNewFile();
    }

    public static synchronized KeyPair keyPair() throws Exception {
        // Made lazily once per JVM; synchronized so that concurrent callers get the same 2048-bit
        // pair.
        if (pair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            pair = generator.generateKeyPair();
        }
        return pair;
    }

    /** A certificate of the tests' key, valid from/to the given days from today, policy OID optional. */
    public static X509Certificate certificate(String subject, String issuer, int fromDay, int toDay, int keyUsage, String policy)
            throws Exception {
        long now = System.currentTimeMillis();
        // The serial is a random nonnegative 64-bit number plus 256, so it is at least 256; a
        // random value of 0 gives 256.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Principal(issuer),
                new BigInteger(64, new Random()).add(BigInteger.valueOf(0x100)), new Date(now + fromDay * DAY),
                new Date(now + toDay * DAY), new X500Principal(subject), keyPair().getPublic());
        builder.addExtension(X509Extensions.KeyUsage, false, new KeyUsage(keyUsage));
        if (policy != null) {
            builder.addExtension(X509Extensions.CertificatePolicies, false,
                    new DERSequence(new PolicyInformation(new DERObjectIdentifier(policy))));
        }
        // Signed with the tests' own private key, whatever issuer name is given.
        return new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair().getPrivate())));
    }

    /** A PKCS#12 file holding the tests' key under the alias "signer", password "secret". */
    public static File p12(File file, X509Certificate certificate) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // The entry and the file use the same password, "secret", which StoresTest expects.
        keyStore.setKeyEntry("signer", keyPair().getPrivate(), "secret".toCharArray(), new Certificate[] {certificate});
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            keyStore.store(out, "secret".toCharArray());
        }
        return file;
    }
}
