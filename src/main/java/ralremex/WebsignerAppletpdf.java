/*
 * Exposes a Swing applet whose public methods a caller invokes to start a PDF signing run and then
 * read its results. open packs its arguments into a WebsignerRequest, creates a fresh
 * WebsignerResponse bound to this applet, and runs WebsignerPrivilegedAction through
 * AccessController.doPrivileged. The getters afterwards read whatever that response holds. Because
 * websignerResponse is only assigned in open, every result getter needs open to have run first.
 * The class also offers two date checks and a file-to-Base64 reader.
 */
package ralremex;

import ralremex.sign.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessController;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JApplet;

import org.apache.commons.codec.binary.Base64;

public class WebsignerAppletpdf extends JApplet {
    private String jsSubmit = null;
    private String jsCancel = null;
    /**
     * Replaced on every open call, so the getters always read the response from the latest call.
     */
    WebsignerRequest websignerRequest;
    WebsignerResponse websignerResponse;

    public WebsignerAppletpdf() {

    }
    
    public void init() {
        super.init();
        System.out.println("Init of Applet");
    }

     /**
      * Starts one signing run. action is stored as the request's pdfOutputFile and outputFileName
      * as its toBeDisplayed, following WebsignerRequest's constructor order. The privileged action
      * reads pdfOutputFile as the mode code that picks how tbs is loaded.
      */
     public void open(String tbs, String action, String outputFileName,String signType,
						String coordinate,String pagelevel,boolean paramEnableExpiryCheck,
						String paramRegexFilterIssuerName,String certificateType,String certificateClass,String tokenType) 
	{
         System.out.println("Applet Popup method started");
         System.out.println("-------------------------");
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				Date now = new Date(); 
				String strDate = sdfDate.format(now);
				System.out.println("Signer Invoked time - " +strDate );
				// Always "false" here, so the folder branch in the privileged action is not taken
				// for runs started from this method.
				String isfolder="false";
                                  
				// Coordinate is static on WebsignerResponse, so it is shared by all responses and
				// the value from the latest open call wins.
				WebsignerResponse.setCoordinate(coordinate);

         websignerRequest = new WebsignerRequest(tbs,action,outputFileName,signType);
		 websignerRequest.setIsfolder(isfolder);
		 websignerRequest.setPagelevel(pagelevel);
		 websignerRequest.setSignType(signType);
		 
		 websignerRequest.setEnableExpiryCheck(paramEnableExpiryCheck);
		 websignerRequest.setCertificateType(certificateType);
		 websignerRequest.setCertificateClass(certificateClass);
		 websignerRequest.setTokenType(tokenType);

		 // A null or blank filter is not stored, which leaves the request's field null rather than
		 // an empty pattern.
		 if(paramRegexFilterIssuerName != null && paramRegexFilterIssuerName.trim().length() >0)
		 {
		 	websignerRequest.setRegexFilterIssuerName(paramRegexFilterIssuerName);
		 }
		 websignerResponse = new WebsignerResponse(this);
		 WebsignerPrivilegedAction websignerPrivilegedAction = new WebsignerPrivilegedAction(websignerRequest, websignerResponse);
       	 // doPrivileged runs the action's run method with this code's own permissions, so callers
       	 // further up the stack do not narrow its file and network access.
       	 AccessController.doPrivileged(websignerPrivilegedAction);
     }

	public String getfinalStatus()
	{
		String str = null;
		if(websignerResponse.getFinalStatus()!=null)
		{
			str = websignerResponse.getFinalStatus();
		}
		else 
		{
			return null;
		}
		
		return str;

	}
	 /**
	  * Returns a fixed message text, not null, when no PAN number was set.
	  */
	 public String getPanNumber()
	 {
			 if(websignerResponse.getPanNumber()!=null)
		   	 {
				System.out.println("INFO:WebSignerApplet:getPanNumber panNumber is : "+websignerResponse.getPanNumber());
				
			    return websignerResponse.getPanNumber();
			   }
			 else 
			 {
			   return "Invalid PAN Number. Please check...";
			 }
	 }

	 /**
	  * Returns an empty string rather than null when no signature was produced.
	  */
	 public String getGeneratedSignature()
	 {
	 String str = "";
	 		System.out.println("get generate sign");
	 	if(websignerResponse.getSignature()!=null)
		   	 {
				
				str=websignerResponse.getSignature();
				System.out.println("signature is :::: "+" "+ websignerResponse.getSignature());
				 
			   	 return str;
			   }
		else 
		{
		
		return "";
		}
	 }

	  public String getSerialNumber(){
		if(websignerResponse.getSerialNumber()!=null){
	      return websignerResponse.getSerialNumber();
		}
		else{
 
		return null;
		}
	  }

	  public String getCommonName(){
		if(websignerResponse.getCommonName()!=null){
	      return websignerResponse.getCommonName();
		}
		else{

		return null;
		}
	  }

	  public String getIssuerCommonName(){
		if(websignerResponse.getIssuerCommonName()!=null){
	      return websignerResponse.getIssuerCommonName();
		}
		else{
		
		return null;
		}
	  }

	 public String getIssuedDate(){
		if(websignerResponse.getIssuedDate()!=null){
	      return websignerResponse.getIssuedDate();
		}
		else{
		
		return null;
		}
	  }
	 
	 public String getExpiryDate(){
		if(websignerResponse.getExpiryDate()!=null){
	      return websignerResponse.getExpiryDate();
		}
		else{
		
		return null;
		}
	  }

	 public String getDownloadStatus(){
		if(websignerResponse.getDownloadStatus()!=null){
	      return websignerResponse.getDownloadStatus();
		}
		else{
		
		return null;
		}
	 }

	 /**
	  * Compares the local clock, not a server time, against a fixed cutoff parsed as dd/MM/yyyy.
	  * Any parse failure yields false.
	  */
	 public boolean SimpleDateCheck(){
		boolean isvalid = false;
		try{
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String end="10/10/2016";
			Date enddate = dateFormat.parse(end);
			if (date.before(enddate)){
				isvalid = true;
			}
			else{
				isvalid = false;
			}

		}
		catch(Exception ex){
			isvalid = false;
			System.out.println("Error in Date validation");
		}
		return isvalid;
	 }

	 /**
	  * Returns "success" unless the NTP time from PublicServerTime falls outside the
	  * startdate/enddate pair in the /property/date resource (dd-MM-yyyy). The end check runs
	  * last, so its message wins if both fire. Because dates parse to midnight, a run on the end
	  * date itself already counts as expired. A missing resource, a missing key, a bad date or a
	  * failed time lookup gives the unable-to-verify message.
	  */
	 public String ServerDateCheck(){
	
		String status="success";
			
		try{
			 SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			 Properties dateprop=new Properties();
			 InputStream fis = Util.class.getResourceAsStream("/property/date");
			 dateprop.load(fis);
			 Date startdate=dateFormat.parse(dateprop.getProperty("startdate"));
			 Date enddate=dateFormat.parse(dateprop.getProperty("enddate"));			
			 Date currentdate=PublicServerTime.getNTPDate();	
			 System.out.println("current date - "+currentdate);	
			 if (currentdate.before(startdate)){
				status="Your license starts from "+dateprop.getProperty("startdate");
				}
			 if(!currentdate.before(enddate)){
				status="Your license expired on "+dateprop.getProperty("enddate");
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				status="Unable to verify the license period";
			}
		
		return status;
	 
	 }

	 /**
	  * Reads the whole file into a buffer sized by available() and returns it Base64-encoded; for
	  * example, the three bytes of "abc" become "YWJj". Any error is printed and null is returned.
	  */
	 public String getFilecontent(String filename){
		String encodedData=null;
		try{
			 FileInputStream fis = new FileInputStream(new File(filename));
			 byte[] data = new byte[fis.available()];
			 fis.read(data);
			 fis.close();
			 encodedData= Base64.encodeBase64String(data);
			 System.out.println("encodedData "+encodedData);
			}
		catch(Exception ex){
		    ex.printStackTrace();
		}
		return encodedData;
	 }

		public static void main(String args[])
		{
			WebsignerAppletpdf websignerApplet = new WebsignerAppletpdf();
			websignerApplet.init();
			websignerApplet.open("E:/Test/Test.pdf","1","D:/Sign.PDF","sign","425,100,545,160","1",false,"","DSC","0","softtoken");
		}
    
    
}
