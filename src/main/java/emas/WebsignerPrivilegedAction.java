/*
 * Prepares the data to sign and starts a platform-specific signer when run under
 * AccessController.doPrivileged. The action chooses the preparation: fsign reads a file and
 * hex-encodes its bytes, fdata hex-encodes tbs, and any other action passes tbs unchanged. A fresh
 * request carrying the prepared data replaces the stored one before the signer is built. The
 * static websigner field is shared by all instances, so each run disposes the signer left by the
 * previous one.
 */
package emas;

import emas.sign.WebSigner;
import emas.sign.Websigner;

import java.io.FileInputStream;
import java.security.PrivilegedAction;

import org.apache.commons.codec.binary.Hex;

public class WebsignerPrivilegedAction implements PrivilegedAction{

	private static WebSigner websigner;
	WebsignerRequest websignerRequest;
	WebsignerResponse websignerResponse;
	public WebsignerPrivilegedAction(WebsignerRequest websignerRequest, WebsignerResponse websignerResponse)
	{
		this.websignerRequest = websignerRequest;
		this.websignerResponse = websignerResponse;
	}

	@Override
	public Object run() {
		if(websigner != null){
			System.out.println("websigner is not null.. disposing");
			websigner.dispose();
		}

		try {

			String tbs = websignerRequest.getTbs();
			String action = websignerRequest.getAction();
			String filePath = websignerRequest.getFilePath();
			String panNumberParam = websignerRequest.getPanNumberParam();
			boolean tempExpCheck = websignerRequest.isEnableExpiryCheck();
			String certType = websignerRequest.getCertificateType();
                        String certCls = websignerRequest.getCertificateClass();
			String filterIN = websignerRequest.getRegexFilterIssuerName(); // Filter Issuer Name
			String tokenType = websignerRequest.getTokenType();
			System.out.println(action+"TBS::["+tbs+"]"+filePath);

			String toBeSignedFile = null;
			FileInputStream fis = null;
			byte[] pkcs7bytes = null;
			// The comparison ignores case, so FSIGN also matches.
			if(action!=null && action.equalsIgnoreCase("fsign")){
				// only read the file when a path separator is present
				if(filePath.contains(":/") || filePath.contains(":\\") || filePath.contains("/")|| filePath.contains("\\")){
					fis = new FileInputStream(filePath);
					pkcs7bytes = new byte[fis.available()];
					fis.read(pkcs7bytes);
					fis.close();
					System.out.println("pkcs7bytes <--> "+pkcs7bytes.length);
					// Commons Codec gives two lowercase hex digits per byte, so the bytes 0x0A and
					// 0xFF become 0aff.
					toBeSignedFile = Hex.encodeHexString(pkcs7bytes);
				}
			} else if (action.equalsIgnoreCase("fdata")) {
				// getBytes uses the platform default charset; under an ASCII-compatible charset,
				// tbs "hi" becomes 6869.
				toBeSignedFile = Hex.encodeHexString(tbs.getBytes());
			}else{
				toBeSignedFile = tbs;
			}
			
			// The rebuilt request swaps tbs for the prepared value and copies the other parameters
			// across.
			websignerRequest = new WebsignerRequest(toBeSignedFile, action, filePath, panNumberParam);
			websignerRequest.setEnableExpiryCheck(tempExpCheck);  
			websignerRequest.setCertificateType(certType);
                        websignerRequest.setCertificateClass(certCls);
			websignerRequest.setRegexFilterIssuerName(filterIN);
			websignerRequest.setTokenType(tokenType);
			System.out.println("calling websigner");
			// WebSigner serves Windows and Mac; Websigner serves every other system.
			String osName = System.getProperty("os.name");
			if (osName.startsWith("Windows") || osName.startsWith("Mac")) {
				websigner = new WebSigner(websignerRequest, websignerResponse);
			} else {
				new Websigner(websignerRequest, websignerResponse);
			}
			

		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the field makes run return null after any failure.
			websigner = null;
		}

		return websigner;
	}

}
