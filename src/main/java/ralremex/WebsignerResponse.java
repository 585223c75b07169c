/*
 * Holds the results of one signing run, such as the signature, certificate details, PAN number and
 * statuses, as plain fields that start null, plus a back-reference to the applet. The applet
 * passes one of these to the privileged action and reads the fields back through its own getters.
 */
package ralremex;

public class WebsignerResponse 
{
	
	WebsignerAppletpdf applet;
	
	String signature;
	String panNumber;
	/**
	 * Static, so it is shared by every instance and holds the value from the latest setCoordinate
	 * call.
	 */
	static String coordinate;

	String downloadStatus;
	String finalStatus;
	String IssuerCommonName;
	String SerialNumber;
	String issuedDate;
	String expiryDate;
	String commonName;

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
	public String getFinalStatus() {
		return finalStatus;
	}

	public void setFinalStatus(String finalStatus) {
		this.finalStatus = finalStatus;
	}

	public void setPanNumber(String panNumber) {
		this.panNumber = panNumber;
	}
	
	
	public String getPanNumber() {
		return panNumber;
	}
	
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Keeps the applet so that code holding only the response can reach it through getApplet.
	 */
	public WebsignerResponse(WebsignerAppletpdf applet) {
		super();
		this.applet = applet;
		
	}
	public WebsignerAppletpdf getApplet() {
		return applet;
	}
	
	public static void setCoordinate(String val)
	{		
		coordinate = val;
		
	}
	
	public static String getCoordinate()
	{		
		return coordinate;
		
	}

	public String getCommonName() {
		return commonName;
	}
	
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getIssuerCommonName() {
		return IssuerCommonName;
	}
	
	/**
	 * Sets IssuerCommonName, not commonName, despite the parameter's name.
	 */
	public void setIssuerCommonName(String commonName) {
		this.IssuerCommonName = commonName;
	}
	
	

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getIssuedDate() {
		return issuedDate;
	}
	
	public void setIssuedDate(String issuedDate) {
		this.issuedDate = issuedDate;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNo) {
		this.SerialNumber = serialNo;
	}
	
}
