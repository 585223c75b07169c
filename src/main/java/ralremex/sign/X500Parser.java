package ralremex.sign;

import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.X509Name;

/**
 * Reads single attributes of an X.500 name.
 */
public class X500Parser {

	private X509Name name;

	public X500Parser(X500Principal principal) {
		// getName gives the RFC 2253 form, which X509Name parses back into attribute values.
		this.name = new X509Name(principal.getName());
	}

	/** The first common name, or "" when the name has none. */
	public String getCN() {
		Vector values = name.getValues(X509Name.CN);
		return values.isEmpty() ? "" : values.get(0).toString();
	}
}
