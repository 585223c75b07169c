/*
 * Mutable holder for one signing request: the data to sign, the action that says how to prepare
 * it, a file path, a PAN parameter, and options for expiry checking, issuer-name filtering,
 * certificate type and class, token type and token details. The fields are package-private, so
 * other classes in emas can also read them directly.
 */
package emas;

public class WebsignerRequest {

	String tbs;
	String action;
	String filePath;
	boolean enableExpiryCheck;
    String issuerName;
    String certificateType;
    String panNumberParam;
    String certificateClass;
    String tokenDetails;
    String filterIN;
    String tokenType;

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Leaves every string null and the expiry check false until setters fill them.
     */
    public WebsignerRequest(){
    }

    public String getCertificateClass() {
        return certificateClass;
    }

    public void setCertificateClass(String certificateClass) {
        this.certificateClass = certificateClass;
    }

    
    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

	/**
	 * Sets only the four core values; the remaining options stay null or false until their setters
	 * run.
	 */
	public WebsignerRequest(String tbs, String action, String filePath, String panNumberParam) {
		super();
		this.tbs = tbs;
		this.action = action;
		this.filePath = filePath;
                this.panNumberParam = panNumberParam;
	}

	public String getTbs() {
		return tbs;
	}

	/**
	 * The issuer-name filter is stored in the issuerName field and is written by
	 * setRegexFilterIssuerName below.
	 */
	public String getRegexFilterIssuerName() {
		return issuerName;
	}

	public boolean isEnableExpiryCheck() {
		return enableExpiryCheck;
	}

	public void setEnableExpiryCheck(boolean enableExpiryCheck) {
		this.enableExpiryCheck = enableExpiryCheck;
	}

	public void setRegexFilterIssuerName(String name) {
		 this.issuerName = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPanNumberParam() {
		return panNumberParam;
	}

	public void setPanNumberParam(String panNumberParam) {
		this.panNumberParam = panNumberParam;
	}

	public void setTokenDetails(String details) {
            this.tokenDetails = details;
	}
        
        public String getTokenDetails(){
            return this.tokenDetails;
        }
}
