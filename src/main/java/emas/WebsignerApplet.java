/*
 * Bridges a page to a signing flow: open packs its arguments into a WebsignerRequest, makes a
 * WebsignerResponse bound to this applet, and runs WebsignerPrivilegedAction through
 * AccessController.doPrivileged. The request and response fields are the state shared between open
 * and the getters, which read results back from the response. The getters need open to have run
 * first, because before that websignerResponse is null and dereferencing it throws
 * NullPointerException. Each open call replaces both fields, so the getters reflect the latest
 * request.
 */
package emas;

import java.security.AccessController;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;

public class WebsignerApplet extends JApplet {

    private String jsSubmit = null;
    private String jsCancel = null;
    /**
     * Replaced on every open call; it keeps the parameters as passed in, before the privileged
     * action prepares the data.
     */
    WebsignerRequest websignerRequest;
    /**
     * Every getter below reads from this field, so it must be set by open before any getter is
     * used.
     */
    WebsignerResponse websignerResponse;

    @Override
    public void init() {
        super.init();
        System.out.println("Init of Applet");
	
    }

    

    /**
     * The parameters map to request setters one to one; tbs is the data to sign, and action
     * selects how the privileged action prepares it (fsign, fdata or used as is). run() executes
     * on the calling thread inside doPrivileged, and its return value is discarded here.
     */
    public void open(String tbs, String action, String filePath, String panNumberParam, boolean paramEnableExpiryCheck, String paramRegexFilterIssuerName, String certificateType, String certificateClass, String tokenType) {
        System.out.println("Applet Popup method started");	 	
		System.out.println("TBS Data - "+tbs);
        websignerRequest = new WebsignerRequest(tbs, action, filePath, panNumberParam);
        websignerRequest.setEnableExpiryCheck(paramEnableExpiryCheck);
        websignerRequest.setCertificateType(certificateType);
        websignerRequest.setEnableExpiryCheck(paramEnableExpiryCheck);
        websignerRequest.setRegexFilterIssuerName(paramRegexFilterIssuerName);  
        websignerRequest.setCertificateClass(certificateClass);
        websignerRequest.setTokenType(tokenType);
        websignerResponse = new WebsignerResponse(this);	
	WebsignerPrivilegedAction websignerPrivilegedAction = new WebsignerPrivilegedAction(websignerRequest, websignerResponse);
	AccessController.doPrivileged(websignerPrivilegedAction);

       
    }

    /**
     * Both branches return the response value unchanged, so the result is null whenever the
     * response holds no final status; the getters below follow the same pattern.
     */
    public String getfinalStatus() {
        if (websignerResponse.getFinalStatus() != null) {
            return websignerResponse.getFinalStatus();
        } else {
            return null;
        }
    }

    public String getGeneratedSignature() {
        if (websignerResponse.getSignature() != null) {
            return websignerResponse.getSignature();
        } else {
            return null;
        }
    }

    public String getCommonNameOfSigner() {
        if (websignerResponse.getCommonName() != null) {
            return websignerResponse.getCommonName();
        } else {
            return null;
        }
    }

    public String getSerialNumber() {
        if (websignerResponse.getSerialNumber() != null) {
            return websignerResponse.getSerialNumber();
        } else {
            return null;
        }

    }

    public String getIssuerCommonName() {
        if (websignerResponse.getIssuerCommonName() != null) {
            return websignerResponse.getIssuerCommonName();
        } else {
            return null;
        }

    }

    public String getIssuedDate() {
        if (websignerResponse.getIssuedDate() != null) {
            return websignerResponse.getIssuedDate();
        } else {
            return null;
        }
    }

    public String getExpiryDate() {
        if (websignerResponse.getExpiryDate() != null) {
            return websignerResponse.getExpiryDate();
        } else {
            return null;
        }

    }

    
	public String getEmail() {
	    if (websignerResponse.getEmail() != null) {
	    	return websignerResponse.getEmail();
	    } else {
	    	return null;
	    }

    }
    
    public String getCountry() {
	    if (websignerResponse.getCountry() != null) {
	    	return websignerResponse.getCountry();
	    } else {
	    	return null;
	    }

    }
    
    public String getCertificateClass() {
	    if (websignerResponse.getCertificateClass() != null) {
	    	return websignerResponse.getCertificateClass();
	    } else {
	    	return null;
	    }

    }
    
      /**
       * Logs the address before returning it, as the three MAC getters below also do.
       */
      public String getIPaddress() {
	    if (websignerResponse.getIPaddress() != null) {
                System.out.println("IP Address :: " + websignerResponse.getIPaddress());
	    	return websignerResponse.getIPaddress();
	    } else {
	    	return null;
	    }

    }
    
    
    
    public String getMACaddress() {
        
        if (websignerResponse.getMACaddress() != null) {
            System.out.println("MAC Address :: " + websignerResponse.getMACaddress());
            return websignerResponse.getMACaddress();
        } else {
            return null;
        }

    }
    
    
    public String getLANMACaddress() {
        
        if (websignerResponse.getLANMAC() != null) {
            System.out.println("LANMAC Address :: " + websignerResponse.getLANMAC());
            return websignerResponse.getLANMAC();
        } else {
            return null;
        }

    }
    
    
    public String getCurrentMACaddress() {
        if (websignerResponse.getCurrentMAC() != null) {
            System.out.println("Current MAC Address :: " + websignerResponse.getCurrentMAC());
            return websignerResponse.getCurrentMAC();
        } else {
            return null;
        }
    }
    
    
    /**
     * Parses a fixed end date with the pattern dd/MM/yyyy; the one-digit month still parses,
     * because numeric fields accept fewer digits than the pattern shows. A parse failure is caught
     * and reported as false.
     */
    public boolean SimpleDateCheck(){
        boolean isvalid = false;
        try{
        //create Date object
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String end = "31/3/2016";
        Date enddate = dateFormat.parse(end);
        // valid only while the current date is before the fixed end date
        if (date.before(enddate)) {
            isvalid = true;
        } else {
            isvalid = false;
        }
        }catch(Exception ex){
            isvalid = false;
            System.out.println("Error in Date validation");
        }
        return isvalid;
    }
   

    /**
     * Runs the applet outside a browser: init, then open with sample arguments (sign action, no
     * file, no expiry check, type All, class 0, soft token), then a ten-second wait before main
     * returns.
     */
    public static void main(String args[]) {
        WebsignerApplet websignerApplet = new WebsignerApplet();
        websignerApplet.init();
        websignerApplet.open("hello", "sign", "", "", false, "", "All", "0", "softtoken");
        try {
            Thread.sleep(10000);
        } catch (InterruptedException ex) {
            Logger.getLogger(WebsignerApplet.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
