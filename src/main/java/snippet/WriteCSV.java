/*
 * Times how long each of five PDF files takes to read fully into memory and hex-encode, then
 * writes the timings to a CSV file. The main method fills three parallel arrays, one slot per
 * file, and hands them to the four-argument generateCsvFile, which writes one row per file after a
 * header and a blank row.
 */
package snippet;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bouncycastle.util.encoders.Hex;

public class WriteCSV {
	
	public static void main(String[] args){
		
		String path="D:/emsigner/empty";
		String[] flist={"D:/emsigner/empty/500KB.pdf",
						"D:/emsigner/empty/1MB.pdf",
						"D:/emsigner/empty/2MB.pdf",
						"D:/emsigner/empty/4MB.pdf",
						"D:/emsigner/empty/8MB.pdf"};
		
		// Slot i of each array belongs to flist[i].
		String[] starttime=new String[flist.length];
		String[] endtime=new String[flist.length];
		
		String[] fileNames=new String[flist.length];
		
		System.out.println("Length - "+flist.length);
	
		for(int i=0;i<flist.length;i++){
			
			fileNames[i]=flist[i];
			
			FileInputStream fis = null ;
			
			try {
				
				// The HH:mm:ss:SSS pattern gives millisecond resolution, e.g. 14:03:07:052, so a
				// step shorter than a millisecond shows equal start and end.
				starttime[i]=new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
				
				fis = new FileInputStream(flist[i]);
				
				byte[] pdfbytes=new byte[fis.available()];
				fis.read(pdfbytes);
				fis.close();
				new String(Hex.encode(pdfbytes));
				
				// If reading or encoding throws, this line is skipped and endtime[i] stays null,
				// which Writer.append writes as the text "null".
				endtime[i]=new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally{
				try {
					if(fis!=null){
						fis.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		generateCsvFile("D:/filereading_records.csv", fileNames, starttime, endtime); 
	}
	
	/**
	 * Labels rows "Request 0", "Request 1" and so on; the length of starttime sets the row count,
	 * so endtime needs at least as many entries.
	 */
	public static void generateCsvFile(String sFileName,String[] starttime,String[] endtime){
	
		FileWriter writer = null;
		try {
			
			writer=new FileWriter(sFileName);
			
			writer.append("Request");
			writer.append(',');
			writer.append("Starttime");
			writer.append(',');
			writer.append("Endtime");
			writer.append('\n');
			
			// Writes an empty row of two commas between the header and the data.
			writer.append("");
			writer.append(',');
			writer.append("");
			writer.append(',');
			writer.append("");
			writer.append('\n');
			
			for(int i=0;i<starttime.length;i++){
		
				writer.append("Request "+i);
				writer.append(',');
				writer.append(starttime[i]);
				writer.append(',');
				writer.append(endtime[i]);
				writer.append('\n');
			
			}
			writer.flush();
			writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void generateCsvFile(String sFileName,String flist[],String[] starttime,String[] endtime){
		
		FileWriter writer = null;	
			
		try {
			
			writer=new FileWriter(sFileName);
			
			writer.append("Filesize");
			writer.append(',');
			writer.append("Starttime");
			writer.append(',');
			writer.append("Endtime");
			writer.append('\n');
			
			writer.append("");
			writer.append(',');
			writer.append("");
			writer.append(',');
			writer.append("");
			writer.append('\n');
			
			// flist and endtime must be at least as long as starttime, or indexing throws.
			for(int i=0;i<starttime.length;i++){
		
				writer.append(flist[i]);
				writer.append(',');
				writer.append(starttime[i]);
				writer.append(',');
				writer.append(endtime[i]);
				writer.append('\n');
			
			}
			writer.flush();
			writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
