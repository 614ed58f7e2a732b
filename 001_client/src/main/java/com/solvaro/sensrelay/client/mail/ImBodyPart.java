/*
 * Wraps a JavaMail MIME body part so that it always declares base64 transfer encoding and can give
 * back its own text as strings. Header lines, the raw still-encoded body and the whole serialized
 * part are each exposed through a getter. Each getter returns an empty string instead of throwing
 * when reading fails.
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

/**
 * 본문 Part MimeBodyPart을 상속
 */
public class ImBodyPart extends MimeBodyPart implements MimePart, Part
{	

	/**
	 * Constructor
	 */
	public ImBodyPart()
	{
		super();
	}
	
	/**
	 * Constructor
	 */
	public ImBodyPart(Part part)
	{
		super();
	}

	/**
	 * Constructor
	 */
	public ImBodyPart(InputStream is) throws MessagingException
	{
		super(is);
	}

	/**
	 * Constructor
	 */
	public ImBodyPart(InternetHeaders headers, byte[] content) throws MessagingException
	{
		super(headers, content);
	}
	
	/**
	 * 'Content-Transfer-Encoding'헤더를 'base64'로 강제로 설정
	 */
	@Override
	protected void updateHeaders() throws MessagingException
    {
		// The superclass sets the headers first, including its own choice of transfer encoding, so
		// the later setHeader call replaces that choice with base64.
		super.updateHeaders();
       	setHeader( "Content-Transfer-Encoding", "base64");
    }
	
	/**
	 * Mime Body Part의 Stream을 얻는다.
	 * @return Content Stream
	 */
	public InputStream getContentStream1() throws MessagingException
	{
		// Makes the protected raw content stream public; getContentStream gives the body bytes
		// without transfer decoding.
		return getContentStream();
	}
		
	/**
	 * 본문의 Header Source를 얻는다. 
	 * @return 본문의 Header Source
	 */
	public String getHeaderSource() 
	{
		StringBuffer sbHeader = new StringBuffer();
		
		try
		{
			Enumeration enumObj = getAllHeaderLines();
	
			while ( enumObj.hasMoreElements() )
			{
				// Each header line gets a CRLF ending, so two headers yield "A: x\r\nB: y\r\n".
				sbHeader = sbHeader.append((String)enumObj.nextElement()).append("\r\n");
			}
		}catch(MessagingException me)
		{
			return "";
		}
		
		return sbHeader.toString();
	}

	/**
	 * 본문의 Body Source를 얻는다.
	 * @return 본문의 Body Source
	 */
	public String getBodySource() 
	{
		BufferedReader br = null;
		StringBuffer sbSource = new StringBuffer();

		try
		{
			String sLine = "";

			// The reader uses the platform default charset, and readLine drops line endings, so
			// every line, the last included, is rewritten ending in CRLF.
			br = new BufferedReader(new InputStreamReader(getContentStream()));
			while( (sLine = br.readLine()) != null)
			{
				sbSource.append(sLine).append("\r\n");
			}

		}catch(Exception e)
		{	
			return "";
		}finally
		{
			try
			{
				// A failure while closing is caught and ignored.
				br.close();
			}catch(Exception ede)
			{
			}
		}

		return sbSource.toString();
	}

	/**
	 * 본문의 Source를 얻는다.
	 * @return 본문의 Source
	 */
	public String getSource() 
	{
		ByteArrayOutputStream out = null;
		String sRet = "";

		try
		{
			out = new ByteArrayOutputStream();
			// writeTo writes both headers and body, and toString decodes those bytes with the
			// platform default charset.
			writeTo(out);

			sRet = out.toString();
		}catch(Exception e)
		{	
			return "";
		}finally
		{
			try{out.close();}catch(Exception de){}
		}

		return sRet;
	}

}
