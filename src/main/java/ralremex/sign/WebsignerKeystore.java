/*
 * Declares what a keystore backend offers: initialisation from a provider name and PIN, the alias
 * list, one entry per alias opened with a parent window (callers must handle CancelException), and
 * a filtered certificate table.
 */
package ralremex.sign;

import java.util.List;

import java.awt.Window;

/**
 *
 * This is the generic interface for all KeyStores.
 */
public interface WebsignerKeystore{

	/* ************************************************************************
	 * Abstract API
	 * *********************************************************************** */
	String init(String providerName, char[] kspin);
	List<String> getAliasesList();
	KeystoreEntry getKeyStoreEntry(String alias, Window frame) throws CancelException;
	TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType);
    /* ************************************************************************
	 * Abstract API ends here
	 * *********************************************************************** */



}
