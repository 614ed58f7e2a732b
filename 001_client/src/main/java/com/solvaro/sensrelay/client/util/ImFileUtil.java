/*
 * File-system helpers built on java.io for copying, appending, moving and deleting files, clearing
 * directory trees, reading text into a buffer or a list of lines, and printing directory trees to
 * standard output. Most methods catch their own exceptions and report failure as false, -1 or null
 * instead of throwing. moveFile chains copyFile and deleteFile, and catFile can call deleteFile on
 * its source once an append succeeds.
 */
package com.solvaro.sensrelay.client.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

public class ImFileUtil {

	/**
	 * Chunk size for copyFile only; catFile uses its own 8192-byte buffer.
	 */
	static final int BUFF_SIZE = 10240;

	/**
	 * File.delete removes only an empty directory, so this returns false for a non-empty
	 * directory, a plain file or a missing path.
	 */
	public boolean rmDir(String dir) {
		File file = new File(dir);
		if (file.exists()) {
			if (file.isDirectory()) {
				return file.delete();
			}
		}
		return false;
	}

	/**
	 * Deletes the contents depth-first; nested directories are always removed, while bSelfDelete
	 * decides only whether dir itself goes. Returns true whenever dir exists, even if individual
	 * deletes failed.
	 */
	public static boolean rmDirRecursive(String dir, boolean bSelfDelete) {

		boolean bResult = false;
		File wfile = null;
		File file = new File(dir);

		if (file.exists()) {

			String[] files = file.list();

			if (files != null) {				
				for (int i = 0; i < files.length; i++) {

					wfile = new File(dir + File.separator + files[i]);

					if (wfile.isDirectory()) {
						rmDirRecursive(dir + File.separator + files[i], true);
					} else {
						wfile.delete();
						wfile = null;
					}
				}

				if (bSelfDelete) {
					file.delete();
				}

			} else {
				// list() gives null when the path is not a directory, so a plain file is deleted
				// even when bSelfDelete is false.
				file.delete();
			}

			bResult = true;

		}

		return bResult;
	}

	public static boolean copyFile(String p_sSrc, String p_sDest) {
		boolean bRet = false;
		
		// Equal path strings return early because opening the destination for writing would
		// truncate the source before it is read.
		if (p_sSrc.equals(p_sDest)) {
			return true;
		}
		
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			int nRead = 0;
			byte[] bBuff = new byte[BUFF_SIZE];
			
			in = new BufferedInputStream(new FileInputStream(p_sSrc));
			// Without the append flag an existing destination is truncated and overwritten.
			out = new BufferedOutputStream(new FileOutputStream(p_sDest));
			
			while ((nRead = in.read(bBuff, 0, BUFF_SIZE)) != -1) {
				out.write(bBuff, 0, nRead);
			}
			out.flush();
			
			bRet = true;
			
		} catch (Exception ex) {
			
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				
			}
		}
		return bRet;
	}
	
	public static boolean catFile(String p_sTo, String p_sFrom) {
        return catFile(p_sTo, p_sFrom, false);
    }
	
	/**
	 * Appends the whole of p_sFrom to the end of p_sTo. With bDel, the source is deleted only
	 * after bRet became true.
	 */
	public static boolean catFile(String p_sTo, String p_sFrom, boolean bDel) {
        boolean bRet = false;
        try {
        	
        	BufferedInputStream in = new BufferedInputStream(new FileInputStream(p_sFrom));
        	try {
        		// The true argument opens in append mode, creating the file if it is absent.
        		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(p_sTo, true));
        		try {
    				byte[] buffer = new byte[8192];
    				int read = -1;
    				while((read = in.read(buffer)) != -1) {
    					out.write(buffer, 0, read);
    				}
    				out.flush();
    				bRet = true;
        		} finally {
        			out.close();
        		}
			} finally {
				in.close();
			}
        } catch (Exception ex) {
        	
        } finally {
        	if (bDel && bRet) deleteFile(p_sFrom);
        }
        return bRet;
    }
	
	public static boolean moveFile(String p_sSrc, String p_sDest) {
		boolean bRet = false;
		
		if (p_sSrc.equals(p_sDest)) {
			return true;
		}
		
		if (copyFile(p_sSrc, p_sDest)) {
			// If the delete fails the result is false, but the copy at p_sDest stays.
			bRet = deleteFile(p_sSrc);
		}
		return bRet;
	}

	public static boolean deleteFile(String p_sPath) {
		try {
			File f = new File(p_sPath);
			if (f.exists()) {
				return f.delete();
			}
			// A missing path counts as success, so repeated deletes of one path all return true.
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static long getFileSize(String p_sPath) {
		// -1 marks a missing path; an existing empty file gives 0.
		long lFileSize = -1;
		try {
			File f = new File(p_sPath);
			if (f.exists()) {
				lFileSize = f.length();
			}			
		} catch (Exception ex) {
		}
		return lFileSize;
	}

	/**
	 * Every line, including the last, gets "\r\n" after it, so "a\nb" becomes "a\r\nb\r\n". Bytes
	 * are decoded with the platform default charset, and an IOException returns whatever was read
	 * so far.
	 */
	public static StringBuffer readFile(File file) {

		BufferedReader in = null;
		StringBuffer result = new StringBuffer();

		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String readString = null;

			while ((readString = in.readLine()) != null) {
				result.append(readString);
				result.append("\r\n");
			}

		} catch (IOException e) {

		} finally {

			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {

			}
		}

		return result;
	}
	
	public static String readFile(String p_sPath) {
		File f = new File(p_sPath);
		if (f != null && f.exists()) {
			return readFile(f).toString();
		}
		// A missing path gives null, unlike the File overload, which returns an empty buffer when
		// it cannot open the file.
		return null;
	}

	/**
	 * Lines come back without terminators; any error is printed and gives null.
	 */
	public static ArrayList readFileByLine(String fileurl) {

		try {

			ArrayList<String> result = new ArrayList<String>();
			String readString = null;

			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new FileReader(fileurl));
				while ((readString = reader.readLine()) != null) {
					result.add(readString);
				}
			} finally {
				reader.close();
			}
			return result;

		} catch (Exception e) {

			System.out.println("Error occured in ImStringHandler.readFileByLine( String ) : " + e.getMessage());

		}
		return null;

	}

	/**
	 * Splits on "\n", "\r" or "\r\n"; null text makes StringReader throw, which ends in null.
	 */
	public static ArrayList readTextByLine(String text) {

		try {

			ArrayList<String> result = new ArrayList<String>();
			String readString = null;

			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new StringReader(text));
				while ((readString = reader.readLine()) != null) {
					result.add(readString);
				}
			} finally {
				reader.close();
			}
			return result;

		} catch (Exception e) {

			System.out.println("Error occured in ImStringHandler.readTextByLine( String ) : " + e.getMessage());

		}
		return null;

	}
	
	
	/**
	 * 해당 폴더안에 모든 파일을 읽어오는 메소드.
	 * @param f 읽어들일 폴더
	 */
	public static void readDir(File f)
	{
		if(f.isDirectory()){
			File[] list = f.listFiles();
         for(int i=0;i<list.length;i++){
                 // Each entry is printed before descending, and a plain file also prints its name
                 // on the recursive call, so it appears twice.
                 System.out.println("-- " + list[i].getParent() +" >> "+  list[i].getPath()); 
                 readDir(list[i]);
	        }
	    } 
	    else{
	    		System.out.println(f.getName());
	    }
	}
	
	public static void readDir(File f, String key)
	{
		if(f.isDirectory()){
			File[] list = f.listFiles();
         for(int i=0;i<list.length;i++){
        	 if (list[i].isDirectory() ) {
        		 // Each subdirectory gets a fresh key from ImUtils.makeKeyValue, printed beside
        		 // its parent's key; plain files are printed by path and not recursed into.
        		 String new_key = ImUtils.makeKeyValue();
                 System.out.println("-- " + key + " > " + new_key + " : "+ list[i].getParent() +" >> "+  list[i].getPath());
              
                 readDir(list[i], new_key);
        	 }
        	 else 
        	 {
        		 System.out.println("file : " + list[i].getPath());
        	 }
	        }
	    } 
	    else{
	    		// Reached only when the first call is given a non-directory.
	    		System.out.println("file2: " + f.getName());
	    }
	}
	
	public static void main(String[] args) {
		File f = new File("C:\\Inetpub");
		// Starts the keyed walk with "1" as the root key.
		readDir(f,"1");
	}
}
