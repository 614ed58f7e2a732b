package com.solvaro.sensrelay.client.mail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;

/**
 * Mail Attachment Class
 */
public class ImAttach
{
	/**
	 * read buffer size
	 */
	static final int BUFF_SIZE = 10240;

	/**
	 * 붙임 Object
	 */
	private Object m_objFile = null;	

	/**
	 * 붙임 파일 전체 이름
	 */
	private String strFullName = "";

	/**
	 * 붙임 파일 이름
	 */
	private String strName = "";

	/**
	 * 붙임 파일 CID
	 */
	private String strCID = "";
	
	/**
	 * Raw attach file name 
	 */
	private String strRawName = "";
	
	/**
	 * 붙임 파일 ContentType
	 */
	private String m_sContentType = "";

	/**
	 * 붙임 파일 Charset
	 */
	private String m_sCharset = "8859_1";
	
	/**
	 * 삭제여부
	 */
	private boolean isDel = true;
	
	/**
	 * 문자셋 Set
	 */
	private boolean isSetCharset = false;
		
	/**
	 * Constructor
	 */
	public ImAttach()
	{
		m_objFile = null;	// Object
		strFullName = "";	// 붙임파일 전체 이름(full path + name)
		strName = "";		// File Name
		strCID = "";		// CID
		strRawName = "";
		m_sContentType = "";//contentType
		m_sCharset = "8859_1";	//Charset
		isDel = true;
		isSetCharset = false;
	}

	/**
	 * Getter for property m_sContentType.
	 * @return Value of property m_sContentType.
	 */
	public String getContentType() {
		return m_sContentType;
	}

	/**
	 * Setter for property m_sContentType.
	 * @param contentType New value of property m_sContentType.
	 */
	public void setContentType(String contentType) {
		this.m_sContentType = contentType;
	}

	/**
	 * Getter for property m_sCharset.
	 * @return Value of property m_sCharset.
	 */
	public String getCharset() {
		return m_sCharset;
	}

	/**
	 * Setter for property m_sCharset.
	 * @param charset New value of property m_sCharset.
	 */
	public void setCharset(String charset) {

		// Falls back to ISO-8859-1 when charset is null, since Charset.forName throws on null and
		// the catch skips a null name.
		String sDestCharset = "8859_1";

		try {
			// A known name or alias is stored in canonical form, e.g. "utf8" becomes "UTF-8".
			Charset cs = Charset.forName(charset);
			sDestCharset = cs.name();
		}
		catch(Exception ex) {			
			// Unknown name: take the quoted value, or the part before the first space
			if(charset != null) {				
				// A name taken from the quotes or from before the first space is stored without
				// checking it is supported, e.g. "foo bar" becomes "foo".
				int quoteIndex = charset.indexOf("\"");  
				if(quoteIndex >= 0) {
					int nEnd = charset.indexOf("\"", quoteIndex + 1);  
					sDestCharset = nEnd >= 0 ? charset.substring(quoteIndex + 1, nEnd) : charset.substring(quoteIndex + 1);
				}
				else {
					int nEnd = charset.indexOf(" ");
					sDestCharset = nEnd >= 0 ? charset.substring(0, nEnd) : charset;
				}

				// Compares the whole original string, so "IBM-EUCKR" with anything after it is not
				// mapped.
				if(charset.equalsIgnoreCase("IBM-EUCKR")) {
					sDestCharset = "EUC-KR";
				}
			}
		}

		this.m_sCharset = sDestCharset;
	}

	/**
	 * Getter for property isSetCharset.
	 * @return Value of property isSetCharset.
	 */
	public boolean isSetCharset() {
		return this.isSetCharset;
	}

	/**
	 * Setter for property isSetCharset.
	 * @param isSetCharset New value of property isSetCharset.
	 */
	public void setIsSetCharset(boolean isSetCharset) {
		this.isSetCharset = isSetCharset;
	}
	
	@Override
	protected void finalize() throws Throwable{
		if(isDel){
			File file = new File(this.strFullName);
			file.delete();
		}
	}
	
	/**
	 * FileName 파일 이름 Getter
	 * @return 파일 이름
	 */
	public String getFileName()
	{
		return strName;
	}
	
	/**
	 * Raw FileName Getter
	 * @return 파일 이름
	 */
	public String getRawFileName() 
	{
		return strRawName;
	}

	/**
	 * FileCID 파일 CID Getter
	 * @return CID
	 */
	public String getContentID()
	{
		return strCID;
	}

	/**
	 * FileFullName 파일 전체 이름 Getter
	 * @return 전체 파일 이름
	 */
	public String getFileFullName()
	{
		return strFullName;
	}

	/**
	 * setFileName 메일 붙임파일 이름 설정
	 * @param str 붙임파일 이름
	 */
	public void setFileName(String str)
	{
		strName = str;
	}

	/**
	 * setRawFileName 메일 붙임파일 이름 설정
	 * @param str 붙임파일 이름
	 */
	public void setRawFileName(String str)
	{
		strRawName = str;
	}
	
	/**
	 * setContentID ContentID를 설정한다.
	 * @param str Content ID
	 */
	public void setContentID(String str)
	{
		strCID = str;
	}

	/**
	 * setFileFullName 전체 파일이름을 설정한다.
	 * @param str Full Name
	 */
	public void setFileFullName(String str)
	{
		strFullName = str;
	}
	
	public boolean getIsDel()
	{
		return isDel;
	}
	
	public void setIsDel(boolean b)
	{
		isDel = b;
	}

	/**
	 * 파일의 오브젝트를 설정한다.
	 * @param obj 파일 Object
	 */	
	public void setFileObject(Object obj)
	{
		m_objFile = obj;
	}

	/**
	 * 파일의 오브젝트를 얻는다.
	 * @return 파일 Object
	 */	
	public Object getFileObject()
	{
		return m_objFile;
	}

	/**
	 * 메일에 붙인 파일을 디스크에 쓴다.
	 * @param strPath 지정된 디렉토리
	 * @exception Exception
	 */	
	public void writeFile(String strPath) throws Exception
	{
		DataInputStream bis = null;		
		DataOutputStream bos = null;
		
		String sDestPath = strPath + File.separator + strName;
		File file = new File(sDestPath);

		// Collisions get a counter appended after the full name, e.g. "a.txt" becomes "a.txt0",
		// then "a.txt1", not "a0.txt".
		int index = 0;
		while(file.exists()) {
			file = new File(sDestPath + index);
			index++;
		}

		// Checked after the collision suffix so the final name is tested; a name with ".." or
		// separators that leaves strPath, or resolves to strPath itself, is refused before any
		// file is created.
		if(!isInsideDir(new File(strPath + File.separator), file)) {
			throw new IOException("Invalid attachment file name: " + strName);
		}

		try
		{
			bos = new DataOutputStream(new FileOutputStream(file));
			

			if ( m_objFile instanceof InputStream)
			{
				// Closing bis in finally also closes the stored stream, so the attachment cannot
				// be read again afterwards.
				bis = new DataInputStream((InputStream)m_objFile);

				byte buf[] = new byte[2048];
				int read = 0;

				while ((read = bis.read(buf)) != -1 ) 
				{
					bos.write( buf, 0, read );
				}
			} else
			{
				String content = m_objFile.toString();

				if( content != null )
				{
					// The set charset is used only when isSetCharset is true; the text branches of
					// writeFileByNewName use m_sCharset either way.
					if(isSetCharset ) 
						bos.write(content.getBytes(m_sCharset));
					else 
						bos.write(content.getBytes("8859_1"));
				}
			}
		}catch ( Exception e )
		{
			throw e;
		}finally
		{
			if ( bos != null ) 
			{
				bos.close();
			}

			if ( bis != null )
			{
				bis.close();
			}			
		}
	}

	/**
	 * 파일이 지정된 디렉토리 안에 있는지 확인한다.
	 */
	private static boolean isInsideDir(File base, File file) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links; Path.startsWith compares whole name
		// elements, so "/data/att2" is not inside "/data/att".
		Path basePath = base.getCanonicalFile().toPath();
		Path filePath = file.getCanonicalFile().toPath();
		return !filePath.equals(basePath) && filePath.startsWith(basePath);
	}

	/**
	 * 메일에 붙인 파일을 디스크에 쓴다.
	 * @param strPath 첨부파일 디렉토리
	 * @exception Exception
	 */	
	public void writeFileByNewName(String strPath) throws Exception {

		// File Name
		String sDestPath = strPath;
		// strPath is the full target file path, not a directory; an existing file is overwritten
		// and no containment check is made.
		File file = new File(sDestPath);

		// Exact case-insensitive match, so a type carrying parameters such as "text/plain;
		// charset=..." takes the binary branch.
		if(!m_sContentType.equalsIgnoreCase("TEXT/HTML") && 
		   !m_sContentType.equalsIgnoreCase("TEXT/PLAIN") && 
		   !m_sContentType.equalsIgnoreCase("message/rfc822")){
			
			OutputStream fos = null;
			
			try{
				fos = new BufferedOutputStream(new FileOutputStream(file));
				
				if (m_objFile instanceof InputStream) {
					int  nRead = 0;
					byte[] bBuff = new byte[BUFF_SIZE];
					
					InputStream input = new BufferedInputStream((InputStream)m_objFile);
					while ((nRead = input.read(bBuff, 0, BUFF_SIZE)) != -1)
					{
						fos.write(bBuff, 0, nRead);
					}
				} else {
					String content = m_objFile.toString();
					if( content != null ) {
						if(isSetCharset ) 
							fos.write(content.getBytes(m_sCharset));
						else 
							fos.write(content.getBytes("8859_1"));
					}
				}
				
			}catch(Exception e) { throw e; }
			finally {
				if(fos != null)	{
					fos.close();
				}
				
			}
		}else{

			if (m_objFile instanceof InputStream) {
				BufferedWriter bw = null;
	
				String sLine = "";
	
				try {
					bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), m_sCharset));
	
					BufferedReader br = new BufferedReader(new InputStreamReader((InputStream)m_objFile, m_sCharset));
	
					// Decodes and re-encodes with the same charset and ends every line, including
					// the last, with CRLF, whatever the source line endings were.
					while((sLine = br.readLine()) != null) {
						bw.write(sLine);
						bw.write("\r\n");
					}
	
				} catch (Exception e) { throw e; } 
				finally {
					if(bw != null)
						bw.close();
				}
			} else if(m_objFile instanceof MimeMessage) {
				FileOutputStream fos = null;
	
				try{
	
					fos = new FileOutputStream(file);
					((MimeMessage)m_objFile).writeTo(fos);
	
					
				} catch(Exception e) {
					throw e;
				}
				finally {
					if(fos != null)
						fos.close();
				}
			} else {
				BufferedWriter bw = null;
	
				try{
					bw =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), m_sCharset));
	
					String content = m_objFile.toString();
					if( content != null ) bw.write(content);
				}catch(Exception bios){ throw bios; }
				finally {
					if(bw != null) {
						bw.close();
					}
				}
			}
		}
	}

	/**
	 * 파일의 스트림을 얻는다. 사용하고 반드시 Close 한다.
	 * @return 파일 스트림
	 */	
	public InputStream getFileStream()
	{
		InputStream input = null;
		if(!m_sContentType.equalsIgnoreCase("TEXT/HTML") && 
		   !m_sContentType.equalsIgnoreCase("TEXT/PLAIN") &&
		   !m_sContentType.equalsIgnoreCase("message/rfc822")){			
			try {				
				if (m_objFile instanceof InputStream) {
					// Returns the stored stream itself; once the caller reads or closes it, later
					// reads see nothing unless getFileSize buffered it first.
					input = (InputStream)m_objFile;					
				} else {
					String content = m_objFile.toString();
					input = new ByteArrayInputStream(content.getBytes("8859_1"));
				}
			} catch(Exception bios){}
		}else{
			if (m_objFile instanceof InputStream) {
				try {
					input = (InputStream)m_objFile;
				} catch (Exception e) {}
			} else if(m_objFile instanceof MimeMessage){

				BufferedOutputStream bos = null;
				File file = null;

				try {
					
					String sSensHome = System.getProperty("sensmail.home");
					if(sSensHome!=null && !sSensHome.equals("")){
						String sTempDir = sSensHome + File.separator +"tempfile";
						// The tempfile directory must already exist, or createTempFile throws and
						// null is returned.
						file = File.createTempFile("sens","att",new File(sTempDir));
					}else{
						file = File.createTempFile("sens","att");
					}
					
					bos = new BufferedOutputStream(new FileOutputStream(file),4096);
					((MimeMessage)m_objFile).writeTo(bos);
					try{
						bos.close();
					}catch(IOException ie){}

					input = new FileInputStream(file);

				} catch(Exception e){
				} finally {
					if(bos!=null){
						try{bos.close();}catch(IOException e){}
					}	
										
					if(file!=null){
						try{
							// The temp file is deleted here, before the caller reads the returned
							// stream opened on it.
							file.delete();
						}catch(Exception ee){
							ee.printStackTrace();
						}
					}
				}
			} else {
				try {
					String content = m_objFile.toString();
					input = new ByteArrayInputStream(content.getBytes("8859_1"));
				} catch(Exception bios){}
			}
		}

		return input;
	}

	/**
	 * 파일의 사이즈를 얻는다.
	 * @return long 파일 사이즈
	 * @exception Exception
	 */	
	public long getFileSize() throws Exception
	{
		// Read or serialization failures in the swallowing branches leave the size at the bytes
		// counted so far, possibly 0.
		long lFileSize = 0;

		if(!m_sContentType.equalsIgnoreCase("TEXT/HTML") && 
		   !m_sContentType.equalsIgnoreCase("TEXT/PLAIN") &&
		   !m_sContentType.equalsIgnoreCase("message/rfc822")){

			try
			{
				if (m_objFile instanceof InputStream) {
					int  nRead = 0;
					byte[] bBuff = new byte[BUFF_SIZE];
					
					InputStream input = new BufferedInputStream((InputStream)m_objFile);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					while ((nRead = input.read(bBuff, 0, BUFF_SIZE)) != -1) {
						lFileSize += nRead;						
						baos.write(bBuff, 0, nRead);
					}
					// 읽은 내용을 다시 담아 두어 뒤의 writeFile, getFileStream 도 같은 내용을 얻는다
					m_objFile = new ByteArrayInputStream(baos.toByteArray());
				} else {
					String content = m_objFile.toString();
					if( content != null ) {	
						// Counts bytes in the platform default charset, not m_sCharset or
						// ISO-8859-1.
						lFileSize += content.getBytes().length;
					}
				}
				
			}catch(Exception bios){}		
		}else{
			if (m_objFile instanceof InputStream) {
				int  nRead = 0;
				byte[] bBuff = new byte[BUFF_SIZE];
				
				InputStream input = new BufferedInputStream((InputStream)m_objFile);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((nRead = input.read(bBuff, 0, BUFF_SIZE)) != -1) {
					lFileSize += nRead;
					baos.write(bBuff, 0, nRead);
				}
				m_objFile = new ByteArrayInputStream(baos.toByteArray());				
			} else if(m_objFile instanceof MimeMessage){
				BufferedOutputStream bos = null;
				File file = null;

				try {
					
					String sSensHome = System.getProperty("sensmail.home");
					if(sSensHome!=null && !sSensHome.equals("")){
						String sTempDir = sSensHome + File.separator +"tempfile";
						file = File.createTempFile("sens","att",new File(sTempDir));
					}else{
						file = File.createTempFile("sens","att");
					}
					
					
					bos = new BufferedOutputStream(new FileOutputStream(file),4096);
					((MimeMessage)m_objFile).writeTo(bos);
					try{
						bos.close();
						// Cleared so the finally block does not close the stream a second time.
						bos = null;
					}catch(IOException ie){}

					// The size is the serialized message length, measured by writing it to a
					// temporary file.
					lFileSize = file.length();
				}catch(Exception bios){	
				
				}finally{
					if(bos!=null){
						try{bos.close();}catch(IOException e){}
					}	
										
					if(file!=null){
						try{
							file.delete();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}else {										
				try
				{
					String content = m_objFile.toString();
					if( content != null )
					{
						lFileSize += content.getBytes().length;
					}
					
				}catch(Exception bios){}
			}
		}

		return lFileSize;
	}
}
