/*
 * Tests the certificate stores: P12Store opening a PKCS#12 file by password, LinuxStore and
 * MACStore logging into the SoftHSM2 token, and Util's table filters over in-memory PKCS12 key
 * stores. The filters are checked for expiry, issuer text, usage type ("DSC", "ENC", "ALL" or
 * null), certificate class, a serial-and-issuer selector, and a "~"-joined details string built
 * from Util.getPattern. After getWindowsTableEntries, the static Util.aliascheck reads "nonzero"
 * or "zero" depending on whether anything matched. Password prompts are answered by Gui scripts,
 * and check() runs after each call so that script failures surface.
 */
package ralremex.sign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Gui;
import support.Token;

class StoresTest {

    /**
     * Copies and sorts the aliases so that the comparisons do not depend on the key store's
     * enumeration order.
     */
    private static List<String> sorted(TableEntriesBean table) {
        List<String> aliases = new ArrayList<>(table.getAliases());
        Collections.sort(aliases);
        return aliases;
    }

    @Test
    void p12StoreOpensWithItsPasswordOnly(@TempDir File dir) throws Throwable {
        X509Certificate certificate = Token.certificate(Token.SIGNER, Token.ISSUER, -1, 30, Token.DSC, null);
        String path = Token.p12(new File(dir, "id.p12"), certificate).getPath();
        // A wrong password makes init return null rather than throw.
        assertNull(new P12Store().init(path, "wrong".toCharArray()));
        P12Store store = new P12Store();
        assertEquals("success", store.init(path, "secret".toCharArray()));
        assertEquals(Arrays.asList("signer"), store.getTableEntries(false, null, "DSC", "0").getAliases());
        // The three-argument form is checked only through its table model, which has six rows for
        // this single-key store.
        assertEquals(6, store.getTableEntries(false, null, null).getTableModel().getRowCount());
        assertTrue(store.getKeyStoreEntry("signer", null).isReady());
        assertEquals(certificate, store.getCertificate("signer"));

        // Cancel in the password dialog makes askPassword throw CancelException; check() follows
        // so a failed script step still fails the test.
        Gui gui = Gui.script(() -> Gui.click(Gui.window(PasswordDialog.class), "Cancel"));
        assertThrows(CancelException.class, () -> P12Store.askPassword(null, "Password Required"));
        gui.check();
        gui = Gui.script(() -> Gui.pin("secret"));
        assertArrayEquals("secret".toCharArray(), P12Store.askPassword(null, "Password Required"));
        gui.check();
    }

    @Test
    void tokenStoreRefusesAWrongPinAndSignsWithTheRightOne() throws Exception {
        Token.ensure();
        // A wrong PIN makes init return a message containing "load failed" instead of throwing.
        assertTrue(new LinuxStore().init("0000".toCharArray()).contains("load failed"));
        MACStore store = new MACStore();
        assertEquals("success", store.init(Token.PIN.toCharArray()));
        assertEquals(Arrays.asList("signer"), store.getTableEntries(false, null, "DSC", "0").getAliases());
        KeystoreEntry entry = store.getKeyStoreEntry("signer");
        assertTrue(entry.isReady());
        // Signs with the token's provider and verifies with the default provider against the
        // certificate, which proves that the token key matches the certificate.
        Signature signature = Signature.getInstance("SHA256withRSA", entry.getProvider());
        signature.initSign(entry.getPrivateKey());
        signature.update("data".getBytes());
        byte[] signed = signature.sign();
        signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(entry.getCertificate());
        signature.update("data".getBytes());
        assertTrue(signature.verify(signed));
    }

    @Test
    void tablesFilterByExpiryIssuerUsageClassAndTokenDetails() throws Exception {
        // load(null, null) starts an empty store that lives only in memory.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // Each row gives the alias, issuer, the day the certificate expires relative to today, the
        // key usage and the policy OID or null.
        Object[][] entries = {
            {"dsc", "CN=Good CA", 30, Token.DSC, "1.2.3.2"},
            {"enc", "CN=Good CA", 30, Token.ENC, "1.2.3.3"},
            {"expired", "CN=Good CA", -1, Token.DSC, "1.2.3.2"},
            {"other", "CN=Other CA", 30, Token.DSC, "1.2.3.2"},
            {"class1", "CN=Sub Class 1 CA", 30, Token.DSC, null},
        };
        X509Certificate dsc = null;
        for (Object[] entry : entries) {
            // Every certificate starts ten days back, so "expired" ended yesterday while the
            // others run for 30 days.
            X509Certificate certificate = Token.certificate("CN=" + entry[0], (String) entry[1], -10, (Integer) entry[2], (Integer) entry[3], (String) entry[4]);
            keyStore.setKeyEntry((String) entry[0], Token.keyPair().getPrivate(), "p".toCharArray(), new Certificate[] {certificate});
            // dsc keeps the first certificate, the one of alias "dsc".
            dsc = dsc == null ? certificate : dsc;
        }
        // The certificate-only entry "trusted" has no key and appears in none of the expected
        // lists.
        keyStore.setCertificateEntry("trusted", dsc);

        // true drops "expired", which appears only in the next call where the flag is false.
        assertEquals(Arrays.asList("class1", "dsc", "other"), sorted(Util.getTableEntries(keyStore, true, null, "DSC")));
        assertEquals(Arrays.asList("class1", "dsc", "expired", "other"), sorted(Util.getTableEntries(keyStore, false, null, "DSC")));
        // "Good" removes "other" and "class1" by issuer, "enc" by usage and "expired" by date,
        // leaving "dsc".
        assertEquals(Arrays.asList("dsc"), sorted(Util.getTableEntries(keyStore, true, "Good", "DSC")));
        assertEquals(Arrays.asList("enc"), sorted(Util.getTableEntries(keyStore, true, null, "ENC")));
        // A null type keeps all four unexpired key entries.
        assertEquals(Arrays.asList("class1", "dsc", "enc", "other"), sorted(Util.getTableEntries(keyStore, true, null, null)));

        assertEquals(Arrays.asList("enc"), sorted(Util.getTableEntries("", keyStore, true, null, "ALL", "3")));
        assertEquals(Arrays.asList("dsc", "other"), sorted(Util.getTableEntries("", keyStore, true, null, "DSC", "2")));
        assertEquals(Arrays.asList("class1"), sorted(Util.getTableEntries("", keyStore, true, null, "ALL", "1")));

        // With a pattern such as "a#b#c", details becomes "x#y#1~a#b#00C", yet dsc still matches,
        // so the match accepts the third part upper-cased and with two leading zeros.
        String[] pattern = Util.getPattern(dsc).split("#");
        String details = "x#y#1~" + pattern[0] + "#" + pattern[1] + "#00" + pattern[2].toUpperCase();
        assertEquals(Arrays.asList("dsc"), sorted(Util.getWindowsTableEntries(keyStore, true, null, "DSC", "0", details)));
        assertEquals("nonzero", Util.aliascheck);
        // Details naming no certificate give an empty list and set aliascheck to "zero".
        assertEquals(Arrays.asList(), sorted(Util.getWindowsTableEntries(keyStore, true, null, "DSC", "0", "x#y#1")));
        assertEquals("zero", Util.aliascheck);
    }

    @Test
    void classesComeFromTheCertificateItselfAndDetailsPickOneCertificate() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        Object[][] entries = {
            {"two", "CN=Good CA", "1.2.3.2"},
            {"unknown", "CN=Good CA", "1.2.3.5"},
            {"roman", "CN=Sub Class II CA", null},
        };
        // Collects every certificate's pattern joined by "~", so the details string names all
        // three certificates.
        StringBuilder details = new StringBuilder();
        X509Certificate two = null;
        for (Object[] entry : entries) {
            X509Certificate certificate = Token.certificate("CN=" + entry[0], (String) entry[1], -10, 30, Token.DSC, (String) entry[2]);
            keyStore.setKeyEntry((String) entry[0], Token.keyPair().getPrivate(), "p".toCharArray(), new Certificate[] {certificate});
            details.append(Util.getPattern(certificate)).append('~');
            two = two == null ? certificate : two;
        }
        // A key entry with no certificate is passed over.
        keyStore.setEntry("secret", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")), new KeyStore.PasswordProtection("p".toCharArray()));

        assertEquals(Arrays.asList("roman", "two"), sorted(Util.getTableEntries("", keyStore, true, null, "DSC", "2")));
        assertEquals(Arrays.asList("roman", "two"), sorted(Util.getWindowsTableEntries(keyStore, true, null, "DSC", "2", details.toString())));
        // The serial is written in hex from its long value and paired with the issuer text after
        // "~".
        String serial = Long.toHexString(two.getSerialNumber().longValue());
        // The selector picks "two" alone, even though "unknown" has the same issuer.
        assertEquals(Arrays.asList("two"), sorted(Util.getTableEntries(serial + "~Good CA", keyStore, true, null, "ALL", "0")));
    }
}
