package mscapi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
	 * Returns null if the native call throws.
	 */
	public String getDetails(){
		try{
			tokendetails=GetHardwareCertList();
		}catch(Exception ex){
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
		
		// The copy always goes to the same temp file name whatever name is passed, so each
		// construction overwrites it.
		File temp = new File(System.getProperty("java.io.tmpdir") , "crypt1.dll");
		try {
			FileOutputStream fos = new FileOutputStream(temp);
			while ((read = in.read(buffer)) != -1) 
			{
				fos.write(buffer, 0, read);
			}
			fos.close();
			fos.flush();
		} catch (FileNotFoundException e) {
		}

		in.close();
		// Loads only if the copy exists.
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
	
	
	public static void main(String rags[]){
		String result=new GetTokenCertificates().getDetails();
		System.out.println(result);
	}

}
