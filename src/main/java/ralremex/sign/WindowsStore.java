package ralremex.sign;

import java.awt.Window;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Windows certificate store ("Windows-MY" of SunMSCAPI). The P12 and token stores open
 * another kind of KeyStore in their init and share the rest.
 */
public class WindowsStore implements WebsignerKeystore {

	protected KeyStore keyStore;
	protected char[] password;
	/**
	 * Empty until the first table is built; each successful build replaces it, so indexes match
	 * the latest table's rows.
	 */
	private List<String> aliasesList = new ArrayList<String>();

	/**
	 * Returns null when the store cannot be opened.
	 */
	public String init(String providerName, char[] kspin) {
		try {
			keyStore = KeyStore.getInstance("Windows-MY");
			// A KeyStore must be loaded before any other call or it throws KeyStoreException;
			// Windows-MY takes no stream and no password.
			keyStore.load(null, null);
			return "success";
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public List<String> getAliasesList() {
		return aliasesList;
	}

	/**
	 * Returns null when the key can't be read; the store itself asks for any PIN.
	 */
	public KeystoreEntry getKeyStoreEntry(String alias, Window parent) {
		try {
			// password stays null in this class, where the system store asks for any PIN itself; a
			// key that is not a PrivateKey fails the cast and ends in null.
			return new KeystoreEntry((PrivateKey) keyStore.getKey(alias, password), keyStore.getCertificateChain(alias), keyStore.getProvider());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public Certificate getCertificate(String alias) throws KeyStoreException {
		return keyStore.getCertificate(alias);
	}

	public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType) {
		return table(() -> Util.getTableEntries(keyStore, enableExpiryCheck, regexFilterIssuerName, certificateType));
	}

	public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType, String certClass) {
		return getTableEntries("", enableExpiryCheck, regexFilterIssuerName, certificateType, certClass);
	}

	public TableEntriesBean getTableEntries(String certDetails, boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType, String certClass) {
		return table(() -> Util.getTableEntries(certDetails, keyStore, enableExpiryCheck, regexFilterIssuerName, certificateType, certClass));
	}

	public TableEntriesBean getWindowsTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType, String certClass, String tokenDetails) {
		return table(() -> Util.getWindowsTableEntries(keyStore, enableExpiryCheck, regexFilterIssuerName, certificateType, certClass, tokenDetails));
	}

	/**
	 * Keeps the aliases of the table built, since its rows map to them by index; null when the
	 * store can't be read.
	 */
	private TableEntriesBean table(Callable<TableEntriesBean> builder) {
		try {
			TableEntriesBean tableEntries = builder.call();
			// A build that throws leaves the previous aliases, and so the previous row order, in
			// place.
			aliasesList = tableEntries.getAliases();
			return tableEntries;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
