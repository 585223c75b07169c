/*
 * Carries one signing request's document and options from the applet to the privileged action and
 * on to the signer, with no logic beyond field access.
 */
package ralremex;

public class WebsignerRequest {

	/**
	 * The document reference or content: a path, URL or encoded data in the applet's request, and
	 * the loaded content in the request that run rebuilds.
	 */
	String tbs;
	/**
	 * Holds the mode code from open's action argument, or in mode 1 the derived output path.
	 */
	String pdfOutputFile;
	String toBeDisplayed;

	
	String certificateType;

	 String signType;
	 String isfolder;
	 String pagelevel;	 
	
	String certificateClass;
	String tokenType;	

	 public void setCertificateClass(String classname) {
		this.certificateClass=classname;
	 } 

	 public void setSignType(String signType) {
		this.signType=signType;
	}

	 public WebsignerRequest(){}
	 /**
	  * The second argument lands in pdfOutputFile and the third in toBeDisplayed, and both callers
	  * rely on that order.
	  */
	 public WebsignerRequest(String paramtoBeSigned,String paramType,String toBeDisplayed,String signtype) {
	 	tbs = paramtoBeSigned;
	 	pdfOutputFile = paramType;
        this.toBeDisplayed=toBeDisplayed;	 	
	 	signType =signtype;

	 }
	 public String getCertificateClass() {
	 	return certificateClass;
	 }	 
	 public String getSignType() {
	 	return signType;
	 }
	 
	 public String getCertificateType() {
		return certificateType;
	}
	
	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}

	 public String getToBeDisplayed() {
		return toBeDisplayed;
	}	
	public void setToBeDisplayed(String toBeDisplayed) {
		this.toBeDisplayed=toBeDisplayed;
	}

	 public void setPdfOutputFile(String pdfOutputFile) {
	 	this.pdfOutputFile = pdfOutputFile;
	 }
	 
	 public String getPdfOutputFile() {
		 // Prints the value to standard output on every call.
		 System.out.println("inside get method is"+ pdfOutputFile);
		 return pdfOutputFile;
	 }

	 public String getTbs() {
		 return tbs;
	 }

	 

	/**
	 * False unless set; open always sets it from its paramEnableExpiryCheck argument.
	 */
	boolean enableExpiryCheck;
	String regexFilterIssuerName;
	
	public String getRegexFilterIssuerName() {
		return regexFilterIssuerName;
	}

	public boolean isEnableExpiryCheck() {
		return enableExpiryCheck;
	}

	public void setEnableExpiryCheck(boolean enableExpiryCheck) {
		this.enableExpiryCheck = enableExpiryCheck;
	}
	
	public void setRegexFilterIssuerName(
			String regexFilterIssuerName) {
		this.regexFilterIssuerName = regexFilterIssuerName;
	}

	public String getIsfolder() {
		return isfolder;
	}

	public void setIsfolder(String isfolder) {
		this.isfolder = isfolder;
	}

	public String getPagelevel() {
		return pagelevel;
	}

	public void setPagelevel(String pagelevel) {
		this.pagelevel = pagelevel;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

}
