package ralremex.sign;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

/**
 * A hardware token read through PKCS#11 (the JDK's SunPKCS11). The token's library is the
 * system property pkcs11.library.
 */
public class MACStore extends WindowsStore {

	public static final String LIBRARY = "pkcs11.library";

	/**
	 * Logs in to the token with the PIN. Returns "success", or the provider's message on a
	 * failure, which holds "load failed" for a wrong PIN.
	 */
	public String init(char[] pin) {
		try {
			// The leading "--" makes configure read the text itself as the configuration rather
			// than as a file path. An unset property yields the library line "library=null".
			Provider provider = Security.getProvider("SunPKCS11").configure("--name=Token\nlibrary=" + System.getProperty(LIBRARY));
			keyStore = KeyStore.getInstance("PKCS11", provider);
			keyStore.load(null, pin);
			// The PIN is kept only after a successful login.
			password = pin;
			return "success";
		} catch (Exception ex) {
			ex.printStackTrace();
			// valueOf turns a null message into the text "null", so the result is never null.
			return String.valueOf(ex.getMessage());
		}
	}

	public KeystoreEntry getKeyStoreEntry(String alias) {
		return getKeyStoreEntry(alias, null);
	}
}
