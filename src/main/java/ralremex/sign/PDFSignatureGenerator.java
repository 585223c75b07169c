/*
 * Signs PDFs with the private key, certificate chain and provider taken from a KeystoreEntry at
 * construction, and hands the signing itself to PdfSigner.sign. generator signs one document
 * passed as hex text in tbs, writes the signed bytes to a file and returns them as Base64.
 * bulkgenerator treats tbs as a folder path, signs each PDF found there and in its direct
 * sub-folders, and writes each result into an output directory. Both methods store PdfSigner's
 * status in the shared result field, and bulkgenerator adds to signSuccess across calls.
 */
package ralremex.sign;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import ralremex.WebsignerResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

public class PDFSignatureGenerator {

	private PrivateKey privateKey;
	private String alias;
	/**
	 * Holds hex-encoded PDF bytes for generator, but a folder path for bulkgenerator.
	 */
	private String tbs;
	private X509Certificate certificate;
	private Certificate[] certificateChain;
	private Provider provider;
	private String cosign;
	/**
	 * Corners of the signature box used by generator; they stay 0 unless pagelevel is a blank
	 * string, in which case they come from WebsignerResponse.getCoordinate() or from the defaults
	 * below.
	 */
	private int x1;
	private int y1;
	private int x2;
	private int y2;
	WebsignerResponse response;
	String pagelevel;
	String result = null;
	int signSuccess=0;

	/**
	 * keystoreEntry must be non-null; its key, certificate, chain and provider are read into
	 * fields here, before any signing method runs.
	 */
	public PDFSignatureGenerator(String alias, String tbs, String pagelevel,
			KeystoreEntry keystoreEntry, String cosign ) {
		this.alias = alias;
		this.privateKey = keystoreEntry.getPrivateKey();
		this.tbs = tbs;
		this.certificate = keystoreEntry.getCertificate();
		this.certificateChain = keystoreEntry.getCertificateChain();
		this.provider = keystoreEntry.getProvider();
		this.cosign = cosign;
		this.pagelevel=pagelevel;
	}

	/**
	 * Signs the PDF in tbs, writes it to outputFileName and returns the signed bytes in Base64.
	 * Returns "ex" if anything before the return throws.
	 */
	public String generator(String isfolder,String outputFileName,WebsignerResponse response ) {
		try {
			// Coordinates are parsed only when pagelevel is non-null and blank; e.g.
			// "10,20,200,80" gives x1=10, y1=20, x2=200, y2=80. Any parse failure, including fewer
			// than four parts, falls back to the 240,100,450,150 box.
			if(pagelevel != null && pagelevel.trim().isEmpty()){
				try{
					String[] value=WebsignerResponse.getCoordinate().split(",");
				x1=Integer.parseInt(value[0]);
				y1=Integer.parseInt(value[1]);
				x2=Integer.parseInt(value[2]);
				y2=Integer.parseInt(value[3]);}
				catch(Exception ex){
					System.out.println("Entered default coordinate"+ex);
					x1=240;
					 y1=100;
					 x2=450;
					 y2=150;
					
				}
			}
			// Hex.decode turns tbs into the raw PDF bytes; a tbs that is not hex throws, and the
			// outer catch then returns "ex".
			ByteArrayInputStream bais = new ByteArrayInputStream(
					Hex.decode(tbs));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			String ownerPassword = null;
			boolean isVisible = true;
			// A one-element array left at 0, so PdfSigner puts the signature on the last page when
			// pagelevel is empty.
			int signatureOnPage[] = new int[1];
			String reason = "";
			String location = "";
			Rectangle signRectangle = null;
			// cosign must be non-null; "sign" and "cosign" build the same rectangle, and any other
			// value leaves signRectangle null.
			if (cosign.equalsIgnoreCase("sign")) {
				signRectangle = new Rectangle(x1, y1, x2, y2);

			} else if (cosign.equalsIgnoreCase("cosign")) {
				signRectangle = new Rectangle(x1, y1, x2, y2);
			}

			

			try {
				// Registration failures are only logged so that signing still goes ahead;
				// Security.addProvider returns -1 rather than throwing when the provider is
				// already installed.
				Security.addProvider(new BouncyCastleProvider());
			} catch (Exception ex) {
				System.out.println(ex.getLocalizedMessage());
			}

			try {
				// The keystore's own provider is registered for the signing call and removed again
				// once it returns.
				Security.addProvider(provider);
			} catch (Exception ex) {
				System.out.println(ex.getLocalizedMessage());
			}

			// The status string is stored in the result field; generator then writes and encodes
			// whatever baos holds, whatever that status is.
			result = PdfSigner.sign(bais, baos, privateKey,
					certificateChain, ownerPassword, isVisible, signRectangle,
					signatureOnPage,pagelevel,isfolder,reason,location);



			byte[] signedBytes = baos.toByteArray();
            
			
			bais.close();
			baos.close();

         		

			try {
				// A null provider makes getName throw here; that exception is only logged.
				Security.removeProvider(provider.getName());
			} catch (Exception ex) {
				System.out.println(ex.getLocalizedMessage());
			}
         
			// A failure to write the output file is reported only through the response's download
			// status, and the Base64 result is still returned.
			try {

				FileOutputStream fos = new FileOutputStream(new File(outputFileName));

				try {
					fos.write(signedBytes);
				} finally {
					fos.close();
				}
				response.setDownloadStatus("Success");
				
            
			} catch (Exception e) {
				response.setDownloadStatus("Failure");
				e.printStackTrace();
			}

			String base64Encoded = Base64.encodeBase64String(signedBytes);
			return base64Encoded;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "ex";
	}

	/**
	 * Signs every PDF in the folder named by tbs and in its direct sub-folders. Each result is
	 * written into outputpath under its own file name. Returns "success" if any file was signed and
	 * written by this instance, otherwise "ex".
	 */
	public String bulkgenerator(String outputpath,String isfolder) throws IOException {
     
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		List<String> fileNameList = new ArrayList<String>();

		String ownerPassword = null;
		 int[] signatureOnPage = new int[1];
		String outputdirectory = outputpath;
		int count = 0;
		int totalNoOfFiles = 0;
		StringBuilder sbEncryptedSignedPdfs = new StringBuilder();

		// Here tbs is read as a folder path, not as hex data.
		File inputFolder = new File(tbs);
		File[] inputFolderFiles = inputFolder.listFiles();
		// A missing or empty folder shows an error dialog and stops before anything is signed.
		if (inputFolderFiles == null || inputFolderFiles.length == 0) {
			JOptionPane.showMessageDialog(null, "Error in reading input folder.", "eMSigner", JOptionPane.ERROR_MESSAGE);
			return "ex";
		} 

		
		boolean validPages = false;
		String status = "";
		int filesToSign = 0;
		List<File> templist = new ArrayList<File>();
		// collect PDFs from the folder and its direct sub-folders
		for (int i = 0; i < inputFolderFiles.length; i++) {
				if (inputFolderFiles[i].isFile()
						&& inputFolderFiles[i].getName()
								.toLowerCase().endsWith("pdf")) {
					templist.add(inputFolderFiles[i]);
					filesToSign++;
				} else if(inputFolderFiles[i].isDirectory()){
					File[] subfiles = inputFolderFiles[i].listFiles();
					for(int k = 0 ; k < subfiles.length ; k++){
						if (subfiles[k].isFile()
								&& subfiles[k].getName()
										.toLowerCase().endsWith("pdf")) {
							templist.add(subfiles[k]);
							filesToSign++;
						}
					}
				}
		}
		
		// The collected files replace the original listing, so the loop below sees only the PDFs.
		inputFolderFiles = templist.toArray(new File[templist.size()]);
		
        for (int i = 0; i < inputFolderFiles.length; i++) {
        	
			if (inputFolderFiles[i].isFile()
					&& inputFolderFiles[i].getName()
							.toLowerCase().endsWith("pdf")) {
				
				validPages = true;
				String fileName = inputFolderFiles[i].getAbsolutePath();
				totalNoOfFiles++;
				PdfReader reader = null;
				//Check if PDF is encrypted using bad.user.password
				try {
					// The reader is opened only to detect password-protected files. A file that
					// fails with that message is recorded in sbEncryptedSignedPdfs and status, and
					// any other open failure skips the file.
					reader = new PdfReader(fileName);
				} catch (IOException e) {
					if (e.getMessage().equalsIgnoreCase(
							"No message found for bad.user.password")) {
						sbEncryptedSignedPdfs.append(inputFolderFiles[i]
								.getName() + "\n");
						status = "failure";
					} 
					continue;
				} 

				int totalPages = reader.getNumberOfPages();
				reader.close();
				
				 if (validPages) {
					byte[] pdfBytes = null;
					// read bytes from the file
					FileInputStream is = null;
					
					try {
						// create an input stream pointing to the file

						is = new FileInputStream(fileName);
						// create the byte array
						pdfBytes = new byte[is.available()];
						// read bytes to the buffer
						is.read(pdfBytes);
					} catch (Exception ex) {

					} finally {
						// close the input stream
						if (is != null) {
							try {
								is.close();
							} catch (IOException ex) {
							}
						}
					}

					bais = new ByteArrayInputStream(pdfBytes);

					

					String outputTargetDirectory = outputdirectory;
					baos = new ByteArrayOutputStream();

					boolean success = false;
                    // The rectangle stays null. With an empty pagelevel the visible signature
                    // therefore gets no box from here; with a page-level choice PdfSigner takes
                    // the coordinates from WebsignerResponse.
                    Rectangle signRectangle=null;
					

				   String reason="";
                   String location="";
					try {
						// If signing throws, this file is skipped without being counted or having
						// its streams closed.
						result = PdfSigner.sign(bais, baos, privateKey,
								certificateChain, ownerPassword, true, signRectangle,
								signatureOnPage,pagelevel,isfolder,reason,location);
						
					} catch (Exception e) {
						
						e.printStackTrace();
						continue;
					}

					if (result == "success") {
						try {

							FileOutputStream fos = null;

							// outputTargetDirectory is the outputpath argument. For a non-empty
							// path a missing directory is created with mkdir, one level only. Each
							// file keeps its input name, so two inputs with the same name in
							// different sub-folders write to the same output path.
							if (outputTargetDirectory != null
									&& outputTargetDirectory.equals("")) {
								fos
								= new FileOutputStream(
										outputTargetDirectory
												+ "/"
												+ inputFolderFiles[i]
												                   .getName());
							} else {
								String dirPath = outputTargetDirectory;
								File dir = new File(dirPath);
								if (!dir.exists())
									success = dir.mkdir();

								if (success) {
									fos
									= new FileOutputStream(
											dirPath
													+ "/"
													+ inputFolderFiles[i]
													                   .getName());
								}
								else {
									fos
									= new FileOutputStream(
											dirPath
													+ "/"
													+ inputFolderFiles[i]
													                   .getName());
								}
							}

							try {
								fos.write(baos.toByteArray());
							} finally {
								fos.close();
							}
							// Only a written file counts. signSuccess is a field, so the count
							// carries over between calls on the same instance.
							signSuccess++;
						} catch (IOException fe) {
							fe.printStackTrace();
						} 
					}

					fileNameList.remove(inputFolderFiles[i].getName());

					count++;

					try {
						bais.close();
						baos.close();
					} catch (IOException e) {
					}

				}
			}
		}
        if(signSuccess==0){
        	return "ex";
        }
		return "success";
	}
}
