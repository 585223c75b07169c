/*
 * Applies a digital signature to a PDF with iText. sign reads the input stream, opens a stamper in
 * append mode, sets the key and certificate chain, chooses the page or pages for a visible
 * signature, and writes the signed result to the output stream when the stamper closes. The
 * signature box comes from the caller when no page-level choice is given, and otherwise from the
 * coordinate string in WebsignerResponse.
 */
package ralremex.sign;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;

import ralremex.WebsignerResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public class PdfSigner {

    /**
     * Returns "success", or "e1001" when even pages are requested on a one-page document. Throws
     * when the PDF can't be read or the signed document can't be written.
     */
    public static String sign(InputStream is, OutputStream os, PrivateKey key,
            Certificate[] certificates, String ownerPassword, boolean isVisible,
            Rectangle signRectangle, int[] signatureOnPage,String pagelevelselection,String isfolder,String reason,String location )
    throws IOException {
		PdfReader reader = null;
		// The owner password is used only when it is non-blank; it is trimmed and passed as
		// platform-default bytes.
		if (ownerPassword != null && !(ownerPassword != null && ownerPassword.trim().length() == 0)) {
			try {
				reader = new PdfReader(is, ownerPassword.trim().getBytes());
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		} else {
			try {
				reader = new PdfReader(is);
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
		PdfStamper stp = null;
		try {
			// The last argument true makes the stamper append an incremental update, so existing
			// content and earlier signatures are kept; '\0' keeps the PDF version.
			stp = PdfStamper.createSignature(reader, os, '\0', null, true);
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (DocumentException ex) {
			ex.printStackTrace();
			throw new IOException(ex);
		}
		PdfSignatureAppearance sap = stp.getSignatureAppearance();
		// WINCER_SIGNED selects iText's PKCS#7 signature built from the key and chain; null passes
		// no CRLs.
		sap.setCrypto(key, certificates, null, PdfSignatureAppearance.WINCER_SIGNED);
		sap.setSignDate(Calendar.getInstance());
		// Twenty random bytes, Base64-encoded into 28 characters, name the signature field when
		// pagelevelselection is empty, so repeated signing of one document gets distinct field
		// names.
		Random random=new Random();
		byte[] signnamebytes=new byte[20];
		random.nextBytes(signnamebytes);
		String pageNumber="";
		
		//to capture the signature of each page
		List<Integer> pagesToBeSignedList=new ArrayList<Integer>();
		int totalPages=reader.getNumberOfPages();
        int pageToBeSigned=0;
        for(int j=1;j<=totalPages;j++) 
        {
        	pageToBeSigned=j;
        	if(pageToBeSigned>0 && !pagesToBeSignedList.contains(pageToBeSigned))
        	{
        		pagesToBeSignedList.add(pageToBeSigned);
        	}
        }
        
         // Without a page from the caller the signature goes on the last page.
         if(signatureOnPage == null || signatureOnPage[0] <= 0) {
        // A new array is made rather than writing into the caller's, so the caller's
        // signatureOnPage is left unchanged.
        signatureOnPage = new int[1];
        signatureOnPage[0] = pagesToBeSignedList.size(); 
        }
		
		if (isVisible) {
			// pagelevelselection must be non-null. An empty value means a single signature on
			// signatureOnPage using signRectangle, and an IllegalArgumentException from this call
			// is only logged.
			if (pagelevelselection.isEmpty()) {
				try {

					sap.setVisibleSignature(signRectangle, signatureOnPage, Base64
							.encodeBase64String(signnamebytes));
					sap.setCertificationLevel(0);
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}

			} else {
				
				  List<Integer> pagesList = new ArrayList<Integer>();
				// The coordinate string must hold at least four comma-separated numbers, parsed as
				// floats, e.g. "240,100,450,150".
				String coordinates=WebsignerResponse.getCoordinate();
				 String[] coordinateParts = coordinates.split(",");
				 float x1=Float.valueOf(coordinateParts[0]);
				 float y1=Float.valueOf(coordinateParts[1]);
				 float x2=Float.valueOf(coordinateParts[2]);
				 float y2=Float.valueOf(coordinateParts[3]);
				
				
			   		int pages[]=new int[totalPages];
			   		int page[]=new int[1];
			   		int[] multipages=null;
			   		
			   		
			   		
			   		String[] pageLevel=pagelevelselection.split(",");
			   		multipages=new int[pageLevel.length];
			   		List<Rectangle> signRect =new ArrayList<Rectangle>();
			   		
			   		
			   					   		
			   		 // first, last, all, even and odd are matched case-insensitively; anything
			   		 // else is read as a comma list of page numbers such as "1,3,5".
			   		 if(pagelevelselection.equalsIgnoreCase("first")){
						     
			   			pages[0]=1;
			   			page[0]=pages[0];
						sap.setVisibleSignature1(new Rectangle(x1,y1,x2,y2),page,"Signature1",signRect);
			    	}
			   	else  if(pagelevelselection.equalsIgnoreCase("last")){
			   		
			    	pages[0]=totalPages;
			    	page[0]=pages[0];
					sap.setVisibleSignature1(new Rectangle(x1,y1,x2,y2),page,"Signature1",signRect);
			    	}
			   	else  if(pagelevelselection.equalsIgnoreCase("all")){
				     
			    	for(int j=0;j<totalPages;j++){
			    		pages[j]=j+1;
			    	}
					sap.setVisibleSignature1(new Rectangle(x1,y1,x2,y2),pages,"Signature1",signRect);
			   		}
			   	else if(pagelevelselection.equalsIgnoreCase("even")){
			   		
			   		// e1001 is returned before the stamper is closed, so nothing is written to os.
			   		if(totalPages<2){
			   			return "e1001";
			   		}
			   		
			    	// totalPages/2 slots exactly fit the even pages; e.g. 5 pages give an array of
			    	// 2 holding 2 and 4.
			    	int evenpages[]=new int[totalPages/2];
			    	System.out.println("total pages: "+totalPages);
			    	int k=0;
			   		for(int j=1;j<=totalPages;j++){
			   			if(j % 2 == 0 ){
			   				evenpages[k]=j;
			   				System.out.println("k:"+k);
			   			 k=k+1;
			   			System.out.println("page to sign: "+pages[k]);
			   			}
			    	}
			   		
			   		
			   		System.out.println("pages:"+pages);
					sap.setVisibleSignature1(new Rectangle(x1,y1,x2,y2),evenpages,"Signature1",signRect);
			   		}
			   	else if(pagelevelselection.equalsIgnoreCase("odd")){
			   		for(int j=1;j<=totalPages;j++){
			   			if(j % 2 != 0 ){
			   				pagesList.add(j);
			   			}
			    	}
			   				   		
			   		// Odd pages are gathered in a list first and then copied into an array; e.g. 5
			   		// pages give [1,3,5].
			   		int oddpages[]=new int[pagesList.size()];
			   		for(int j=0;j<pagesList.size();j++){
			   		oddpages[j]=pagesList.get(j);
			    	}
			   		
					sap.setVisibleSignature1(new Rectangle(x1,y1,x2,y2),oddpages,"Signature1",signRect);
			   		}
			   		 else{
			   			// Each listed page gets its own rectangle in signRect, all with the same
			   			// coordinates. A non-numeric entry makes Integer.valueOf throw
			   			// NumberFormatException out of sign.
			   			for(int j=0;j<pageLevel.length;j++){
			   				System.out.println("page "+pageLevel[j]);
			   				multipages[j]=Integer.valueOf(pageLevel[j]);
							signRect.add(new Rectangle(x1,y1,x2,y2));
			    	}
				sap.setVisibleSignature1(new Rectangle(x1,y1,x2,y2),multipages,"Signature1",signRect);
			   	}
			 }
		}
		// Level 0 leaves this as an approval signature rather than a certifying one.
		sap.setCertificationLevel(0);
			try {
				// Closing the stamper computes the signature and writes the signed PDF to os; a
				// DocumentException is rethrown wrapped in an IOException.
				stp.close();
			} catch (DocumentException ex) {
				ex.printStackTrace();
				throw new IOException(ex);
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		return "success";
	}	
}
