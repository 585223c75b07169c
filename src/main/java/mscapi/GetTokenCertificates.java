package mscapi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Lists hardware token certificates and checks a token login through native methods in a library
 * loaded at construction.
 */
public class GetTokenCertificates {
	
	String tokendetails;
	
	private native String GetHardwareCertList();
	
	private native String TokenLogin(String certificateDetails,String password);
		
	/**
	 * A failed load is only printed, so the native methods below stay unlinked until some library
	 * is loaded.
	 */
	public GetTokenCertificates(){
		try {
			LoadDll("Crypt.dll");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if the native call throws or no library was loaded.
	 */
	public String getDetails(){
		try{
			tokendetails=GetHardwareCertList();
		}catch(Exception | UnsatisfiedLinkError ex){
			ex.printStackTrace();
			tokendetails=null;
		}
		return tokendetails;
	}
	
	// Copies the bundled native library to the temp directory and loads it from there
	private void LoadDll(String name) throws IOException
	{
		System.out.println("inside loadDll()");
		InputStream	in = GetTokenCertificates.class.getResourceAsStream("resources/" + name);
		byte[] buffer = new byte[10240];
		int read = -1;
		
		// Each construction copies to a new, randomly named temp file that only this user can write.
		File temp = Files.createTempFile("crypt", ".dll").toFile();
		temp.deleteOnExit();
		try {
			FileOutputStream fos = new FileOutputStream(temp);
			while ((read = in.read(buffer)) != -1) 
			{
				fos.write(buffer, 0, read);
			}
			fos.close();
			fos.flush();
		} catch (FileNotFoundException e) {
			temp.delete();
		}

		in.close();
		// Loads only if the copy was written.
		if(temp.exists())
		{
			System.load(temp.getAbsolutePath());
		}
	}
	
	public boolean authenticateLogin(String certificateDetails,String password){
		boolean status=false;
		String report;
	
		report=TokenLogin(certificateDetails,password);
			
		// Only the text "success", in any letter case, yields true.
		if(report.equalsIgnoreCase("success")){
			status=true;
		}
		return status;
	}
	
	
	public static void main(String args[]){
		String result=new GetTokenCertificates().getDetails();
		System.out.println(result);
	}

}
