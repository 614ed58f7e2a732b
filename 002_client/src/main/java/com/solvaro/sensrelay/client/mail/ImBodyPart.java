/*
 * Extends the JavaMail MIME body part so that the transfer encoding is always rewritten to base64
 * when headers are updated. It also adds three text views of the part: its header lines, its raw
 * content, and the whole serialized part. Each view returns an empty string when a failure occurs.
 */
package com.solvaro.sensrelay.client.mail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimePart;

public class ImBodyPart extends MimeBodyPart implements MimePart,Part {
	public ImBodyPart()
	{
		super();
	}
	public ImBodyPart(Part part)
	{
		super();
	}
	public ImBodyPart(InputStream is)
		throws MessagingException 
	{
		super(is);
	}
	public ImBodyPart(InternetHeaders ih, byte[] data)
		throws MessagingException
	{
		super(ih,data);
	}

	protected void updateHeaders() throws MessagingException 
	  {
		super.updateHeaders();
		// Runs after the superclass update so that base64 replaces any encoding the superclass
		// picked.
		setHeader("Content-Transfer-Encoding", "base64");
	  }

	public InputStream getContentStream1() throws MessagingException 
	{
			   // Makes the protected getContentStream callable from outside the class.
			   return getContentStream();
	}

	public String getHeaderSource()
	{
		StringBuffer sbHeader = new StringBuffer();
		Enumeration enumObj = null;
		try
		{
			enumObj = getAllHeaderLines();
		}catch(MessagingException e){return "";}
		
		while(enumObj.hasMoreElements())
		{
			// Each header line gets a CRLF ending, so two headers give "A: 1\r\nB: 2\r\n".
			sbHeader.append((String)enumObj.nextElement()).append("\r\n");
		}
		return sbHeader.toString();
	}
	
	public String getBodySource()
	{
		BufferedReader br = null;
		StringBuffer sbSource = new StringBuffer();
		try
		{
			String sLine = "";
			// The reader uses the platform default charset, and every line ending is rewritten as
			// CRLF.
			br = new BufferedReader(new InputStreamReader(getContentStream()));
			while((sLine = br.readLine()) != null)
			{
				sbSource.append(sLine).append("\r\n");
			}
		}catch(Exception e){return "";}
		finally
		{
			try{br.close();}catch(Exception es){}
		}
		return sbSource.toString();
	}
	
	public String getSource()
	{
		ByteArrayOutputStream out = null;

		String sRet="" ;
		try
		{
			out = new ByteArrayOutputStream();
			writeTo(out); 
			// Bytes are decoded with the platform default charset.
			sRet = out.toString();
		}catch(Exception e){
			return "";
		}finally
		{
			try{out.close();}catch(Exception es){}
		}
	
		
		return sRet;
	}
}
