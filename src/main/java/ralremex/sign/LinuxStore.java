package ralremex.sign;

import java.awt.Window;

/**
 * The hardware token of the systems other than Windows and Mac, the same PKCS#11 store.
 */
public class LinuxStore extends MACStore {

	/**
	 * The provider name is ignored; the lookup goes by alias alone.
	 */
	public KeystoreEntry getKeyStoreEntry(String providerName, String alias, Window parent) {
		return getKeyStoreEntry(alias, parent);
	}
}
