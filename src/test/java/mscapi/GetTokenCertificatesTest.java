/*
 * Checks that GetTokenCertificates reads the token's details as the common name, the issuer's
 * common name and the hex serial joined by "#", and that it accepts only the right PIN. It then
 * checks that MACStore, logged in with that PIN, lists only the alias "signer" when given those
 * same details.
 */
package mscapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ralremex.sign.MACStore;
import support.Token;

/** The token's certificates and login through the Crypt.dll stand-in against the SoftHSM2 token. */
class GetTokenCertificatesTest {

    @Test
    void listsTheTokensCertificateAndChecksThePin() throws Exception {
        Token.ensure();
        GetTokenCertificates token = new GetTokenCertificates();
        String details = token.getDetails();
        // The same details string must refuse 0000 and accept the real PIN.
        assertFalse(token.authenticateLogin(details, "0000"));
        assertTrue(token.authenticateLogin(details, Token.PIN));

        MACStore store = new MACStore();
        store.init(Token.PIN.toCharArray());
        X509Certificate certificate = (X509Certificate) store.getCertificate("signer");
        // The serial part of the details is hexadecimal, matching toString(16).
        assertEquals("Test Signer#Test CA Class 2#" + certificate.getSerialNumber().toString(16), details);
        assertEquals(Arrays.asList("signer"), store.getWindowsTableEntries(false, null, "DSC", "0", details).getAliases());
    }
}
