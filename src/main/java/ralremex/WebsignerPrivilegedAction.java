/*
 * Turns a WebsignerRequest from the applet into the input for a Websigner. run reads the request's
 * pdfOutputFile as a mode code, loads the document that tbs names in that mode, and hex-encodes it
 * where needed. It then builds a new request carrying the result and the original options, and
 * constructs a Websigner with it and the shared response. The Websigner is kept in a static field,
 * so each run disposes the one left by the previous run before creating its own. Load failures are
 * shown in a dialog and printed, and run still goes on to build the Websigner with whatever
 * toBeSignedFile ended up as.
 */
package ralremex;

import ralremex.sign.Util;
import ralremex.sign.Websigner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.bouncycastle.util.encoders.Hex;

import org.apache.commons.codec.binary.Base64;

public class WebsignerPrivilegedAction implements PrivilegedAction {

	private static Websigner websigner;
	
	WebsignerRequest websignerRequest;
	WebsignerResponse websignerResponse;
	
	public WebsignerPrivilegedAction(WebsignerRequest websignerRequest,WebsignerResponse websignerResponse) {
		this.websignerRequest = websignerRequest;
		this.websignerResponse = websignerResponse;
	}
	
	
	/**
	 * Returns the new Websigner, which doPrivileged hands back to its caller.
	 */
	public Object run() 
	{
				
		if(websigner != null)
		{
			System.out.println("websigner is not null.. disposing");
			websigner.dispose();
		}
		System.out.println("Creating new instance");
		FileInputStream fis=null;
		ObjectInputStream inputFromApplet = null;
        URLConnection uc = null;
        InputStream in = null;
        byte[] data=null;
		String tbs = websignerRequest.getTbs();
		String pdfOutFile = websignerRequest.getPdfOutputFile();
		
		
		String signtype = websignerRequest.getSignType();
		String isfolder = websignerRequest.getIsfolder();
		String pagelevel = websignerRequest.getPagelevel();

		 boolean tempExpCheck =websignerRequest.isEnableExpiryCheck();
		 String issuerCheck = websignerRequest.getRegexFilterIssuerName();
		
		 String certificateClass=websignerRequest.getCertificateClass();
		 String certificateType = websignerRequest.getCertificateType();
		String toBeDisplayed = websignerRequest.getToBeDisplayed();		 
	 	String tokenType=websignerRequest.getTokenType();

		System.out.println("tbD"+toBeDisplayed);
		String toBeSignedFile=null;

		// Folder mode passes tbs through unchanged; otherwise pdfOutFile holds one of the codes
		// "1" to "4". A code matching none of them leaves toBeSignedFile null.
		if(isfolder.equalsIgnoreCase("true"))
	    {
			toBeSignedFile = websignerRequest.getTbs();
		    isfolder=websignerRequest.getIsfolder();
		 }
		  else  if(pdfOutFile.equals("1"))
		 {
			  System.out.println("inside 1");
			  // Mode 1 reads a local file. tbs must look like a path (containing / or \) or end in
			  // .pdf; otherwise nothing is read and toBeSignedFile stays null.
			  if(tbs.contains(":/") || tbs.contains(":\\") || tbs.contains("/") 
						  	|| tbs.contains("\\") || tbs.endsWith(".pdf"))
			  {
				  try
				  {
					  			fis=new FileInputStream(tbs);
								byte pdfbytes[] = new byte[fis.available()];
								fis.read(pdfbytes);
								fis.close();
						
								System.out.println("pdfbytes.length-->"+pdfbytes.length);
								// Hex encoding doubles the length: the bytes 0x1F 0xA0 become
								// "1fa0".
								toBeSignedFile= new String(Hex.encode(pdfbytes));
										
					}catch(Exception ex){
						 ex.printStackTrace();
			               JOptionPane.showMessageDialog(null,"Error in reading pdf file","Northwind Signer",JOptionPane.ERROR_MESSAGE);
					}
						finally{
								try{
									if(fis != null)
									{
										fis.close();
									}
								}catch(IOException ex)
								{
									ex.printStackTrace();
								}
						}
			  }
			// Derives the output path from the input even when the read was skipped; for example,
			// a/doc.pdf becomes a/doc_Signed.pdf. The match is case-sensitive, so a name ending in
			// .PDF is left unchanged, and every ".pdf" occurrence in the path is replaced.
			pdfOutFile=tbs.replace(".pdf", "_Signed.pdf");
		}
		 else if(pdfOutFile.equals("2"))
		{
				  // Mode 2 downloads tbs over HTTP or HTTPS; any other scheme only shows a dialog
				  // and leaves toBeSignedFile null.
				  if(!tbs.startsWith("http:/") && !tbs.startsWith("https:/"))
				  {
					 
					 JOptionPane.showMessageDialog(null,"PDF url is not valid","Northwind Signer",JOptionPane.ERROR_MESSAGE);
				  }	 
				else if(tbs.startsWith("http:/") || tbs.startsWith("https:/"))
				{
				
					try 
					{
					  URL u=new URL(tbs);
							uc = u.openConnection();
							 String contentType = uc.getContentType();
							 int contentLength = uc.getContentLength();
							 
							 // Text content types and an unknown length (-1) are refused, since
							 // the buffer below is sized from the reported length.
							 if (contentType.startsWith("text/") || contentLength == -1) 
							 {
							   throw new IOException("This is not a binary file.");
							 }
							 InputStream raw = uc.getInputStream();
							 in = new BufferedInputStream(raw);
							 data = new byte[contentLength];
							 int bytesRead = 0;
							 int offset = 0;
							 // read may return fewer bytes than asked, so the loop advances offset
							 // until the buffer is full or the stream ends. A short total then
							 // throws.
							 while (offset < contentLength) 
							 {
							   bytesRead = in.read(data, offset, data.length - offset);
							   if (bytesRead == -1) break;
							   offset += bytesRead;
							 }
							 in.close();
							  if (offset != contentLength) 
							  {
							   throw new IOException("Only read " + offset + " bytes; Expected " + contentLength +" bytes");
							  }
									
							  toBeSignedFile= new String(Hex.encode(data));
					 }catch (Exception e)
						{
						e.printStackTrace();
		                // Marker value passed on in place of the document when the download fails.
		                toBeSignedFile= "errorreadingfile";
		                JOptionPane.showMessageDialog(null,"Error in reading pdf file","Northwind Signer",JOptionPane.ERROR_MESSAGE);
						} 
			finally{
					try{
							in.close();
							inputFromApplet.close();
							inputFromApplet=null;
							data=null;
							uc=null;
						}
					catch(Exception ex){}
					}

			}
				  
		 }

		else if(pdfOutFile.equals("3")){

					System.out.println("Inside action 4");
					System.out.println("encoded pdf length : "+tbs.length());
					
					try
					{
						// Mode 3 takes Base64 text, decodes it and re-encodes it as hex; for
						// instance, "AAE=" decodes to the bytes 00 01 and becomes "0001".
						byte[] decodedContents = Base64.decodeBase64(tbs);
						System.out.println("decoded pdf length : "+decodedContents.length);
						toBeSignedFile= new String(Hex.encode(decodedContents));
						System.out.println("hex encoded pdfbytes.length-->"+decodedContents.length);
					}catch(Exception ex){
					
						 JOptionPane.showMessageDialog(null,"Error in reading pdf file","Northwind Signer",JOptionPane.ERROR_MESSAGE);
						ex.printStackTrace();
						
					}
			
			}

			else if(pdfOutFile.equals("4")){

				System.out.println("Inside action 3");
				System.out.println("encoded pdf length : "+tbs.length());
				// Mode 4 passes tbs through as given, with no decoding or encoding.
				toBeSignedFile=tbs;
				
			}
		
		// The rebuilt request keeps the mode code as pdfOutputFile, except in mode 1, where it now
		// holds the derived output path.
		websignerRequest = new WebsignerRequest(toBeSignedFile,pdfOutFile,toBeDisplayed, signtype);
			websignerRequest.setEnableExpiryCheck(tempExpCheck);
			websignerRequest.setRegexFilterIssuerName(issuerCheck);
			websignerRequest.setCertificateClass(certificateClass);
			websignerRequest.setCertificateType(certificateType);
			websignerRequest.setIsfolder(isfolder);
			websignerRequest.setPagelevel(pagelevel);
			websignerRequest.setTokenType(tokenType);

			
			websigner = new Websigner(websignerRequest,websignerResponse);
			
		return websigner;
		
	}
	/**
	 * Returns "success" unless the NTP date is before startdate or on or after enddate from
	 * /property/date. The end message takes precedence when both apply. Any exception while
	 * loading, parsing or fetching the time reports that the period could not be verified.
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

			}catch (Exception ex) {
				ex.printStackTrace();
				status="Unable to verify the license period";
			}
		return status;
	}
}
