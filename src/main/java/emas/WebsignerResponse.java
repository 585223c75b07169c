/*
 * Carries what a signing dialog produces back to the applet that opened it: the dialog fills the
 * fields through the setters, and the applet reads them through the getters once the dialog has
 * closed. The dialog and the applet share one instance, so the getters give complete values only
 * after the dialog has finished writing. Every field starts as null and stays null until its
 * setter runs. subjectDN has a setter but no getter, so code in this package, such as the tests,
 * reads that field directly.
 */
package emas;

/**
 * What a signing dialog hands back to the applet: the signature, the signer's certificate
 * fields, the machine details and the final status.
 */
public class WebsignerResponse {

	/**
	 * The applet that created this response; the tests pass null when they build a dialog without
	 * an applet.
	 */
	WebsignerApplet applet;

	String signature;
	/**
	 * Holds the value of whichever of setFinalStatus and setCloseAction ran last, since both write
	 * this one field; after a completed token signing a test finds "start" here.
	 */
	String finalStatus;
	String commonName;
	String serialNumber;
	String issuerCommonName;
	/**
	 * Only written by this class; tests in the package read it directly and compare it with the
	 * signer's full distinguished name.
	 */
	String subjectDN;
	String issuedDate;
	String expiryDate;
	String email;
	String country;
	String certificateClass;
	String publicKey;
	/**
	 * XML text of the certificate fields; tests find elements such as CommonName and Country in
	 * it, with & written as &amp;.
	 */
	String XMLdetails;
	String IPaddress;
	String MACaddress;
	String LANMAC;
	String currentMAC;

	/**
	 * Keeps only the applet reference, so every other getter returns null until the dialog has
	 * called its setter.
	 */
	public WebsignerResponse(WebsignerApplet applet) {
		this.applet = applet;
	}

	public WebsignerApplet getApplet() {
		return applet;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getFinalStatus() {
		return finalStatus;
	}

	public void setFinalStatus(String finalStatus) {
		this.finalStatus = finalStatus;
	}

	/** The name emas.sign.Websigner gives the final status. */
	public void setCloseAction(String closeAction) {
		// Writes the same field as setFinalStatus, so a later call to either one replaces the
		// other's value.
		this.finalStatus = closeAction;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getIssuerCommonName() {
		return issuerCommonName;
	}

	public void setIssuerCommonName(String issuerCommonName) {
		this.issuerCommonName = issuerCommonName;
	}

	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	public String getIssuedDate() {
		return issuedDate;
	}

	public void setIssuedDate(String issuedDate) {
		this.issuedDate = issuedDate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCertificateClass() {
		return certificateClass;
	}

	public void setCertificateClass(String certificateClass) {
		this.certificateClass = certificateClass;
	}

	/** The signer's certificate in Base64. */
	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getXMLdetails() {
		return XMLdetails;
	}

	public void setXMLdetails(String XMLdetails) {
		this.XMLdetails = XMLdetails;
	}

	public String getIPaddress() {
		return IPaddress;
	}

	public void setIPaddress(String IPaddress) {
		this.IPaddress = IPaddress;
	}

	public String getMACaddress() {
		return MACaddress;
	}

	public void setMACaddress(String MACaddress) {
		this.MACaddress = MACaddress;
	}

	public String getLANMAC() {
		return LANMAC;
	}

	public void setLANMAC(String LANMAC) {
		this.LANMAC = LANMAC;
	}

	public String getCurrentMAC() {
		return currentMAC;
	}

	public void setCurrentMAC(String currentMAC) {
		this.currentMAC = currentMAC;
	}
}
