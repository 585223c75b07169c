package ralremex.sign;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * The private key of one store entry with its certificate chain and the provider of the store
 * that holds it.
 */
public class KeystoreEntry {

	private PrivateKey privateKey;
	private Certificate[] certificateChain;
	private Provider provider;

	public KeystoreEntry(PrivateKey privateKey, Certificate[] certificateChain, Provider provider) {
		this.privateKey = privateKey;
		this.certificateChain = certificateChain;
		this.provider = provider;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/** The signer's own certificate, the first of the chain. */
	public X509Certificate getCertificate() {
		// A null chain gives null. An empty chain throws ArrayIndexOutOfBoundsException, and a
		// first entry that is not X.509 throws ClassCastException.
		return certificateChain == null ? null : (X509Certificate) certificateChain[0];
	}

	public Certificate[] getCertificateChain() {
		return certificateChain;
	}

	public Provider getProvider() {
		return provider;
	}

	/** True when the entry has both a key to sign with and a certificate. */
	public boolean isReady() {
		// A missing chain counts as not ready, the same as a missing key.
		return privateKey != null && getCertificate() != null;
	}
}
