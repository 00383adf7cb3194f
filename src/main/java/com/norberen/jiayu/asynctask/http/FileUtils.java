/*
 * Copies an input stream into a file under the external storage root and reports the running byte
 * count to a listener after each chunk. SDPATH is fixed at construction with a trailing slash, and
 * every name argument is appended to it directly. write2SDFromInput creates the directory, then
 * the file, then copies the data in FILESIZE chunks. progress is an instance field that nothing
 * shown resets, so repeated writes on the same object keep adding to one total.
 */
package com.norberen.jiayu.asynctask.http;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String SDPATH;
	
	/**
	 * 4096-byte copy buffer; this is also the largest step progress can take per read.
	 */
	private int FILESIZE = 4 * 1024;
	public int progress = 0;
	
	public String getSDPATH(){
		return SDPATH;
	}
	public FileUtils(OnWriteListener writeListener){
		this.writeListener = writeListener;
		SDPATH = Environment.getExternalStorageDirectory()+"/";
	}
	
	/**
	 * createNewFile leaves an existing file in place. The mkdir branch runs only when the file
	 * still does not exist afterward.
	 */
	public File createSDFile(String fileName) throws IOException{
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		if (!file.exists()){
			file.mkdir();
		}
		return file;
	}
	
	/**
	 * mkdir creates only the last path element, and its result is ignored, so the File is returned
	 * whether or not the directory was made.
	 */
	public File createSDDir(String dirName){
		File dir = new File(SDPATH + dirName);
		dir.mkdir();
		return dir;
	}
	
	public boolean isFileExist(String fileName){
		File file = new File(SDPATH + fileName);
		return file.exists();
	}
	
	OnWriteListener writeListener; 
	public interface OnWriteListener{
		public void onWrite(int progress);
	};
	
	/**
	 * Stores the listener and reports currProgress to it right away; a null listener throws
	 * NullPointerException.
	 */
	public void setOnWriteListener( OnWriteListener writeListener ,int currProgress){
		this.writeListener = writeListener; 
		writeListener.onWrite(currProgress);
	}
	/**
	 * path must end with a separator, because it is concatenated with fileName: "img/" and "a.jpg"
	 * give SDPATH + "img/a.jpg". Every exception is printed and swallowed. The result is null if
	 * the failure happens before createSDFile returns.
	 */
	public File write2SDFromInput(String path,String fileName,InputStream input){
		File file = null;
		OutputStream output = null;
		try{
			createSDDir(path);
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[FILESIZE];
			int length;
			// The loop ends as soon as read returns 0 or -1.
			while((length = input.read(buffer)) > 0){
				output.write(buffer, 0, length);
				progress += length;
				
				// With three full chunks the listener receives 4096, 8192 and 12288.
				setOnWriteListener(writeListener , progress );
				
			}
			output.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if (output != null) {
					output.close();
				}
			}catch (IOException e){
				e.printStackTrace();
			}
		}
		return file;
	}
	public int getprogress(){
		return this.progress;
	}
}
