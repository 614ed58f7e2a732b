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
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * 메일 첨부 파일에 대한 정보를 담기 위한 클래스.
 * 
 */
public class ImAttach
{
	static final int BUFF_SIZE	= 10240;
	
	// 첨부 파일 데이터가 저장되어 있을 Object. 파일 저장 메소드를 호출해서 파일을 저장하려면 이 필드가 셋팅 되어 있어야 한다.
	private Object m_objFile	= null;

	// 첨부 파일이 저장되어 있는 파일의 전체 이름.
	private String strFullName = "";

	// 첨부 파일 명.
	private String strName = "";

	// 첨부 파일의 CID. ImageFile에 대해서만 설정.
	private String strCID = "";

	// CID에 해당하는 원본 파일 명.
	private String strRawName = "";

	//첨부 파일 content type
	private String m_sContentType = "";
	
	//첨부파일 encoding
	private String m_sCharset = "8859_1";
	
	//첨부 파일을 자동으로 삭제할 것인가에 대한 boolean. 
	// true 이면, 모든 reference count가 제거되어 garbage 수집 대상이 되면 파일을 삭제하고
	// false 이면 파일을 삭제하지 않는다.
	private boolean isDel = true;
	
	//m_sCharset이 set된 charset인가?. 
	private boolean isSetCharset = false;
	
	public ImAttach()
	{}
	
	public String getContentType()
	{
		return m_sContentType;
	}
	
	public void setContentType(String contentType)
	{
		m_sContentType = contentType;
	}
	
	public String getCharset()
	{
		return m_sCharset;
	}
	
	//charset get from media type...
	public void setCharset(String charset)
	{
		// Charset.forName throws on null or unknown names. Those inputs end in the catch branch
		// and keep this default unless the raw text yields a name.
		String sDestCharset = "8859_1";
		try
		{
			Charset cs = Charset.forName(charset);
			sDestCharset = cs.name();
		}
		catch(Exception se)
		{
			if(charset != null)
			{
				// A quoted value keeps the text between the quotes, so "\"utf-8\"" gives utf-8. An
				// unquoted value is cut at the first space, so "x-foo bar" gives x-foo. Neither
				// result is checked against the JVM.
				int n = charset.indexOf("\"");
				if( n >= 0 )
				{
					int nEnd = charset.indexOf("\"",n+1);
					sDestCharset = nEnd >= 0 ? charset.substring(n+1, nEnd) : charset.substring(n+1);
				}
				else 
				{
					int nEnd = charset.indexOf(" ");
					sDestCharset = nEnd >= 0 ? charset.substring(0, nEnd) : charset;
				}
			}
			// Only an exact IBM-EUCKR input, ignoring case, is mapped, and only when forName did
			// not resolve it.
			if( "IBM-EUCKR".equalsIgnoreCase(charset) ) sDestCharset = "EUC-KR";
		}
		// This does not set isSetCharset. writeFile and the binary branch of writeFileByNewName
		// use m_sCharset only after setIsSetCharset(true).
		m_sCharset = sDestCharset;
	}
	
	//set된 charset인가?.
	public boolean isSetCharset()
	{
		return isSetCharset;
	}
	
	//set된 charset인가?.
	public void setIsSetCharset(boolean isSetCharset)
	{
		this.isSetCharset = isSetCharset;
	}

	/**
	 * Runs when the collector reclaims the object. The file at strFullName stays until then, or is
	 * kept if setIsDel(false) was called.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if(isDel)
		{
			File f = new File(strFullName);
			f.delete();
		}
	}
	
	/******************************************************************
	 *@description 첨부 파일 명 retrieve
	 *
	 *@param void
	 *	 
	 *@return 첨부파일 명  
	 *
	 *@modify
	 ******************************************************************/
	public String getFileName()
	{
		return strName;
	}
	
	public String getRawFileName()
	{
		return strRawName;
	}

	/******************************************************************
	 *@description 첨부 파일 Content ID retrieve
	 *
	 *@param void
	 *	 
	 *@return Content ID
	 *
	 *@modify
	 ******************************************************************/
	public String getContentID()
	{
		return strCID;
	}
	
	public String getFileFullName()
	{
		return strFullName;
	}
	
	/******************************************************************
	 *@description 첨부 파일 명 set.
	 *
	 *@param asName : 첨부 파일 명.
	 *	 
	 *@return void
	 *
	 *@modify
	 ******************************************************************/
	public void setFileName(String asName)
	{
		strName = asName;
	}
	
	public void setRawFileName(String asRawName)
	{
		strRawName = asRawName;
	}
	
	/******************************************************************
	 *@description 첨부 파일의 Content ID set.
	 *
	 *@param asCID : 첨부 파일의 Content ID
	 *	 
	 *@return void
	 *
	 *@modify
	 ******************************************************************/	
	public void setContentID(String asCID)
	{
		strCID = asCID;
	}
		
	public void setFileFullName(String asFullName)
	{
		strFullName = asFullName;
	}
	
	public boolean getIsDel()
	{
		return isDel;
	}
	
	public void setIsDel(boolean isDel)
	{
		this.isDel = isDel;
	}
	
	/******************************************************************
	 *@description 파일의 Object set.
	 *
	 *@param asObj : 첨부 파일 Stream을 가지고 있는 Object.
	 *	 
	 *@return void
	 *
	 *@modify
	 ******************************************************************/
	public void setFileObject(Object asObj)
	{
		m_objFile = asObj;
	}
	
	/******************************************************************
	 *@description 파일 Object retrieve
	 *
	 *@param void
	 *	 
	 *@return 첨부파일을 담고 있는 Object.
	 *
	 *@modify
	 ******************************************************************/
	public Object getFileObject()
	{
		return m_objFile;
	}
	
	/******************************************************************
	 *@description 첨부 파일 명으로 파일을 저장.
	 *	
	 *@param asPath : 저장될 경로명.
	 *	 
	 *@return 
	 *
	 *@modify
	 ******************************************************************/
	public void writeFile(String asPath) throws Exception
	{
		DataInputStream bis = null;
		DataOutputStream bos = null;
		
		int read;
		// lastNameComponent keeps only the last path component, so a name like "../x/a.txt" is
		// written as asPath/a.txt.
		String sDestPath	= asPath + File.separator + lastNameComponent(strName);
		File file			= new File(sDestPath);
		int index			= 0;
		
		// Existing files are never overwritten. The counter is appended with no separator, so
		// a.txt becomes a.txt0, then a.txt1.
		while(file.exists())
		{
			file = new File(sDestPath + index);
			index++;
		}
		
		try 
		{
			bos = new DataOutputStream(new FileOutputStream(file));
			
			// The stored stream is read to its end and then closed in finally, so it cannot be
			// read again by a later write or getFileStream.
			if(m_objFile instanceof InputStream)
			{
				bis = new DataInputStream((InputStream)m_objFile);
				
				final byte[] buf = new byte[2048];
				
				while((read = bis.read(buf)) != -1)
				{
					bos.write(buf, 0, read);
				}
			}
			else
			{
				String text = m_objFile.toString();
				
				if(text != null)
				{
					
					// Without a set charset, ISO-8859-1 maps each char below 256 to one byte.
					if( isSetCharset )
						bos.write(text.getBytes(m_sCharset));
					else 
						bos.write(text.getBytes("8859_1"));
				}
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally {
			if(bos != null){
				bos.close();
			}
			if(bis != null){
				bis.close();
			}
		}
	}
	
	/**
	 * Returns "" for "." and "..". writeFile then targets asPath itself, which exists, so its loop
	 * moves on to asPath/0.
	 */
	private static String lastNameComponent(String asName)
	{
		if(asName == null)
			return null;
		int n = Math.max(asName.lastIndexOf('/'), asName.lastIndexOf('\\'));
		String sName = asName.substring(n + 1);
		if(sName.equals(".") || sName.equals(".."))
			return "";
		return sName;
	}
	
	/******************************************************************
	 *@description 임의의 경로에 임의의 파일 명으로 저장 한다. 
	 *	
	 *@param asPath : 저장될 경로명.
	 *	 
	 *@return 
	 *
	 *@modify
	 ******************************************************************/
	public void writeFileByNewName(String asPath) throws Exception
	{
		BufferedOutputStream bos = null;
		// asPath is the full target file, not a directory, and an existing file there is replaced.
		String sDestPath = asPath;
		File file = new File(sDestPath);

		// TEXT/HTML이나 TEXT/PLAIN인 경우에 사용함. 
		// charset을 plus해서 저장함.
		if (m_sContentType.equalsIgnoreCase("TEXT/HTML") || m_sContentType.equalsIgnoreCase("TEXT/PLAIN") 
				|| m_sContentType.equalsIgnoreCase("message/rfc822"))
		{
			// Text is decoded and re-encoded with m_sCharset even when isSetCharset is false.
			// Every line, the last one included, ends in CRLF.
			if(m_objFile instanceof InputStream )
			{
				BufferedWriter bw = null;
				String sLine = "";
				try
				{
					bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(asPath), m_sCharset));
					BufferedReader br = new BufferedReader(new InputStreamReader((InputStream)m_objFile, m_sCharset));
					while((sLine = br.readLine()) != null)
					{
						bw.write(sLine);
						bw.write("\r\n");
					}
				}
				catch(Exception e){
					throw e;
				}finally {
					if(bw != null)
					{
						bw.close();
					}
				}
			}
			else if(m_objFile instanceof javax.mail.internet.MimeMessage) {
				FileOutputStream fos = null;

				try {
					fos = new FileOutputStream(asPath);
					((javax.mail.internet.MimeMessage)m_objFile).writeTo(fos);
				}
				catch(Exception e){
					throw e;
				}finally {
					if(fos != null){
						fos.close();
					}
				}
			}
			else
			{
				BufferedWriter bw = null;
	
				try {
					bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(asPath), m_sCharset));
		
					String text = m_objFile.toString();
					if(text != null){
						bw.write(text);
					}
				}
				catch(Exception e){
					throw e;
				}finally {
					if(bw != null){
						bw.close();
					}
				}
			}
			return;
		}
		
		try 
		{
			bos = new BufferedOutputStream(new FileOutputStream(file));
			
			if(m_objFile instanceof InputStream)
			{
				int nRead=0;
				byte[] bBuff = new byte[BUFF_SIZE];
				BufferedInputStream input = new BufferedInputStream((InputStream)m_objFile);
							
				while((nRead = input.read(bBuff, 0, BUFF_SIZE)) != -1)
				{
					bos.write(bBuff , 0 , nRead );
				}
			}
			else
			{
				String text = m_objFile.toString();
				
				if(text != null)
				{
					if( isSetCharset )
						bos.write(text.getBytes(m_sCharset));
					else
						bos.write(text.getBytes("8859_1"));
				}

			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally {
			if(bos != null){
				bos.close();
			}
			
		}
	}
	
	/******************************************************************
	 *@description 첨부파일의 InputStream을 리턴한다.
	 *
	 *@param void
	 *	 
	 *@return 첨부파일의 InputStream
	 *
	 *@modify
	 ******************************************************************/
	public InputStream getFileStream()
	{
		InputStream input = null;
		
		// TEXT/HTML이나 TEXT/PLAIN인 경우에 사용함. 
		// charset을 plus해서 저장함.
		if (m_sContentType.equalsIgnoreCase("TEXT/HTML") || m_sContentType.equalsIgnoreCase("TEXT/PLAIN") 
				|| m_sContentType.equalsIgnoreCase("message/rfc822"))
		{
			if(m_objFile instanceof InputStream )
			{
				try
				{
					// The stored stream itself is returned, so reading it consumes the attachment
					// for every later call.
					input = (InputStream)m_objFile;
					
				}catch(Exception se){}
			}
			else if(m_objFile instanceof javax.mail.internet.MimeMessage) {
				BufferedOutputStream bos = null;
				File file = null;
				try {
					String sSensHome = System.getProperty("sensmail."+"home");
					if (sSensHome != null && !sSensHome.equals("")) {
						// if home directory is set, use its tempfile directory.
						String sTempDir = sSensHome + File.separator + "tempfile";
						// The tempfile directory must already exist. Otherwise createTempFile
						// throws, the error is swallowed and null is returned.
						file = File.createTempFile("sens", "att", new File(sTempDir));
					}
					else {
						// use system default directory for storing temp file
						file = File.createTempFile("sens", "att");
					}

					bos = new BufferedOutputStream(new FileOutputStream(file), 4096);
					((javax.mail.internet.MimeMessage)m_objFile).writeTo(bos);
					// Closed before opening the reader so that every buffered byte is in the file.
					try{bos.close();}catch(IOException ie){}
					input = new FileInputStream(file);
				}
				catch(Exception e){
				}finally {
					if(bos != null){
						try{bos.close();}catch(IOException ie){}
					}
					// The temp file is removed here even on success, while input is still reading
					// from it.
					if(file != null) {
						try {
							file.delete();
						} catch(Exception fe) {
							fe.printStackTrace();
						}
					}
				}
			}
			else
			{
				try
				{
					String text = m_objFile.toString();
					input = new ByteArrayInputStream(text.getBytes("8859_1"));
					
				}catch(Exception es){}
			}
			return input;
		}
		
		try
		{
			if(m_objFile instanceof InputStream)
			{
				input = (InputStream)m_objFile;
			}
			else
			{
				String text = m_objFile.toString();
				input = new ByteArrayInputStream(text.getBytes("8859_1"));
				
			}
		}catch(Exception e){}
		
		return input;
	}
	
	//첨부 파일의 사이즈를 구한다.
	public long getFileSize() throws Exception
	{
		BufferedInputStream input;
		// Exceptions in the MimeMessage branch and in the final try are swallowed, so a failure
		// returns the bytes counted so far, often 0.
		long lFileSize = 0;
		int nRead = 0;
		byte[] bBuff = new byte[BUFF_SIZE];

		// TEXT/HTML이나 TEXT/PLAIN인 경우에 사용함. 
		if (m_sContentType.equalsIgnoreCase("TEXT/HTML") || m_sContentType.equalsIgnoreCase("TEXT/PLAIN") 
			|| m_sContentType.equalsIgnoreCase("message/rfc822"))
		{
			if(m_objFile instanceof InputStream)
			{
				nRead = 0;				
				bBuff = new byte[BUFF_SIZE];
				// Reading consumes the stream, and the whole attachment is then held in memory as
				// a byte array.
				input = new BufferedInputStream((InputStream)m_objFile);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
							
				while((nRead = input.read(bBuff, 0, BUFF_SIZE)) != -1)
				{
					lFileSize += nRead;
					baos.write(bBuff, 0, nRead);
				}
				// 읽은 내용을 다시 담아 두어 뒤의 writeFile, getFileStream 도 같은 내용을 얻는다
				m_objFile = new ByteArrayInputStream(baos.toByteArray());
				
			}
			else if(m_objFile instanceof javax.mail.internet.MimeMessage) {
				BufferedOutputStream bos = null;
				File file = null;
				
				try {
					String sSensHome = System.getProperty("sensmail."+"home");
					if (sSensHome != null && !sSensHome.equals("")) {
						// if home directory is set, use its tempfile directory.
						String sTempDir = sSensHome + File.separator + "tempfile";
						file = File.createTempFile("sens", "att", new File(sTempDir));
					}
					else {
						// use system default directory for storing temp file
						file = File.createTempFile("sens", "att");
					}

					bos = new BufferedOutputStream(new FileOutputStream(file), 4096);
					((javax.mail.internet.MimeMessage)m_objFile).writeTo(bos);
					// 파일 길이를 얻기 전에 스트림을 닫는다.
					try{
						bos.close();
						// Cleared so that finally does not close it a second time.
						bos = null;
					}catch(IOException ie){}
					lFileSize = file.length();
				}
				catch(Exception e){
				}finally {
					if(bos != null){
						 try{bos.close();}catch(IOException ie){}
					}
					if(file != null) {
						try {
							file.delete();
						} catch(Exception fe) {
							fe.printStackTrace();
						}
					}
				}
			}
			else
			{
				try
				{
					String text = m_objFile.toString();
					if(text != null)
						lFileSize += text.getBytes().length;
					
				}catch(Exception e){}
			}
			return lFileSize;
		}
		
		try
		{
			if(m_objFile instanceof InputStream)
			{
				nRead = 0;				
				bBuff = new byte[BUFF_SIZE];
				input = new BufferedInputStream((InputStream)m_objFile);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
							
				while((nRead = input.read(bBuff, 0, BUFF_SIZE)) != -1)
				{
					lFileSize += nRead;
					baos.write(bBuff, 0, nRead);
				}
				// Same refill as the text branch: later calls read these buffered bytes, not the
				// original stream.
				m_objFile = new ByteArrayInputStream(baos.toByteArray());
			}
			else
			{
				String text = m_objFile.toString();
				if(text != null)
					lFileSize += text.getBytes().length;
			}
		}catch(Exception e){}
		
		return lFileSize;
	}
	
}
