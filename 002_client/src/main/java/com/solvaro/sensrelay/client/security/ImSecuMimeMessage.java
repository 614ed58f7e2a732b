package com.solvaro.sensrelay.client.security;

import com.solvaro.sensrelay.client.mail.ImMessage;
import com.solvaro.sensrelay.client.util.ImStringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

/**
 * <p>
 *	보안 쪽지에 대해서  Mime 지원 클래스<br>
 *	텍스트에서 mime 제작
 * </p>
 */
public class ImSecuMimeMessage
{
	/**
	 *	보안 쪽지에 대한 template 메시지
	 */
	private String m_sTempMsg = "";

	/**
	 *	보안 쪽지 수신인이 메일을 열 수 있는 파일
	 */
	private String m_sSecuHtml = "";

	/**
	 *	보안메일을 보기 위한 힌트 메시지
	 */
	private String m_sHintMsg = "";

	/**
	 *	사용자 컴퓨터에 저장될 보안 이메일의 첨부파일명
	 */
	private String m_sSecureFileName = "";

	/**
	 *	사용자 컴퓨터에 저장될 보안 이메일의 path
	 */
	private String m_sSecureFilePath = "";

	/**
	 *	Aria 인터넷뷰어가 깔려 있는곳의 Codebase 값.
	 */
	private String codebase = "https://mail.acmesoft.example/cab/security/viewer/SensSecurity.cab#Version=1,0,0,2";

	/**
	 *	Aria 인터넷뷰어가 깔려 있는곳. 없을시 다운받을수 있는곳.
	 */
	private String progUrl = "https://mail.acmesoft.example/cab/security/viewer/SensSecurityViewer.exe";

	public String getCodebase()
	{
		return codebase;
	}

	public void setCodebase(String codebase)
	{
		// Null or empty values are ignored, so the built-in default stays.
		if (codebase!=null && !codebase.equals(""))
			this.codebase = codebase;
	}

	public String getProgUrl()
	{
		return progUrl;
	}

	public void setProgUrl(String progUrl)
	{
		if (progUrl!=null && !progUrl.equals(""))
			this.progUrl = progUrl;
	}

	/**
	 *	생성자
	 */
	public ImSecuMimeMessage()
	{
		initHtml();
	}


	/**
	 *	생성자
	 */
	public ImSecuMimeMessage(String p_sLang)
	{
		initHtml();
	}

	private void initHtml()
	{
		try
		{
			// The html folder is resolved from where this class was loaded plus its package
			// directories. If it cannot be found or read, both texts stay empty.
			String sHtmlPath = ImSecuMimeMessage.class.getProtectionDomain().getCodeSource().getLocation().getPath() + "com" + File.separator + "solvaro" + File.separator + "sensrelay" + File.separator + "client" + File.separator + "security" + File.separator + "html";
			setTemplateFile(sHtmlPath+File.separator+"template.html");
			setSecuHtmlFile(sHtmlPath+File.separator+"message.html");
		}
		catch(Exception ex) { System.out.println(ex); }
	}

	/**
	 *	사용자 컴퓨터에 저장된 보안이메일의 첨부파일을 삭제한다.
	 */
	public void close() throws Exception
	{
		// Removes the temp attachment recorded by the most recent make call.
		File f = new File(m_sSecureFilePath);
		if (f != null || f.exists()) f.delete();
	}


	/**
	 * 보안메일 받으면 보여줄 내용을 설정한다.
	 * @param
	 *		String p_sMsg: 보안메일 받으면 보여줄 내용
	 * 
	 * 		예:
	 *			String sMsg = "안녕하세요.\r\n"+
	 *						"보낸사람으로 부터 보안메일이 도착하였습니다.\r\n"+
	 *						"보안메일을 읽기 위해서는Active X 가 필요합니다.\r\n"+
	 *						"메일 첨부파일을 보시면 보안메일을 볼 수있습니다. 첨부파일을 열어주십시요.\r\n\r\n"+
	 *						"힌트 : 보안번호 4자리\r\n\r\n"+
	 *						"혹시 메일 첨부파일을 클릭했을때 이메일 화면에 메시지 가 보이지 않는다면,\r\n"+
	 *						"첨부파일이 다운로드 완료된후 메일첨부파일을 다시 클릭해보십시요.\r\n\r\n"+
	 *						"*보안교육용 샘플 Active X 입니다.*\r\n\r\n"+
	 *						"감사합니다.\r\n\r\n";
	 */
	public void setTemplateMessage(String p_sMsg)
	{
		m_sTempMsg = p_sMsg;
	}


	/**
	 * 보안메일 받으면 보여줄 내용을 설정한다.
	 * @param
	 *		String p_sFile: 보안메일 받으면 보여줄 내용 화일 경로
	 */
	public void setTemplateFile(String p_sFile)
	{
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try
		{
			// A null or empty path, or any read failure, leaves the current text unchanged. Every
			// line is rejoined with CRLF, so LF-only files come out as CRLF and always end with
			// one.
			if (p_sFile == null || p_sFile.equals("")) return;
			br = new BufferedReader(new InputStreamReader(new FileInputStream(p_sFile), "utf-8"));
			String sLine = "";
			while((sLine = br.readLine()) != null)
			{
				sb.append(sLine);
				sb.append("\r\n");
			}
			m_sTempMsg = sb.toString();
		}
		catch(Exception e)
		{
		}
		finally
		{
			// br is still null when the path was blank or the open failed. The empty catch absorbs
			// the resulting exception.
			try { br.close(); } catch(Exception e) {}
		}
	}


	/**
	 * 보안 이메일을 보기위해 첨부되었던 파일 내용을 설정한다.(Html 형식)
	 * @param
	 *		String p_sHtml: 보안이메일을 보기위해 첨부되었던 파일 내용(Html 형식)
	 */
	public void setSecuHtml(String p_sHtml)
	{
		m_sSecuHtml = p_sHtml;
	}


	/**
	 * 보안 이메일을 보기위해 첨부되었던 파일 경로를 설정한다.(Html 형식)
	 * @param
	 *		String p_sPath: 보안이메일을 보기위해 첨부되었던 파일 경로(Html 형식)
	 */
	public void setSecuHtmlFile(String p_sPath)
	{
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try
		{
			// Same rules as setTemplateFile: a blank path or a failed read keeps the previous
			// viewer html.
			if (p_sPath == null || p_sPath.equals("")) return;

			br = new BufferedReader(new InputStreamReader(new FileInputStream(p_sPath), "utf-8"));

			String sLine = "";
			while((sLine = br.readLine()) != null)
			{
				sb.append(sLine);
				sb.append("\r\n");
			}
			m_sSecuHtml = sb.toString();
		}
		catch(Exception e)
		{
		}
		finally
		{
			try { br.close(); } catch(Exception e) {}
		}
	}


	/**
	 * 보안 이메일의 첨부파일의 해더 정보에 포함될 내용.
	 * @param
	 *		ImMessage msg: 보안작업 전 보안할 이메일.
	 */
	private String makeHeader(ImMessage msg)
	{
		StringBuffer sbTemp = new StringBuffer();

		try
		{
			String sFrom = "";
			String sSendDate = "";
			String sSubject = msg.getSubjectFromHeader();

			Address[] addrFrom = msg.getFrom();
			if (addrFrom != null && addrFrom.length > 0)
			{
				sFrom = addrFrom[0].toString().trim();
				// The address is parsed again to split the personal name from the mail address.
				// With a name the result is "name<addr>", otherwise just "addr".
				InternetAddress[] iaFrom = InternetAddress.parse(addrFrom[0].toString());
				if (ImStringUtil.getSafeString(iaFrom[0].getPersonal()).equals(""))
				{
					sFrom = iaFrom[0].getAddress();
				}
				else
				{
					sFrom = iaFrom[0].getPersonal() + "<" + iaFrom[0].getAddress() + ">";
				}
			}

			// A raw FROM header, when present, overrides the display form built from getFrom()
			// above. SUBJECT below works the same way.
			String[] sFroms = msg.getHeader("FROM");
			if (sFroms != null && sFroms.length>0)
			{
				sFrom = sFroms[0];
			}

			String[] sSubjects = msg.getHeader("SUBJECT");
			if (sSubjects != null && sSubjects.length>0)
			{
				sSubject = sSubjects[0];
			}

			// The header block is four CRLF-terminated "NAME:value" lines in the order FROM,
			// SUBJECT, DATE, HINT.
			sbTemp.append("FROM:" + sFrom + "\r\n");
			sbTemp.append("SUBJECT:" + sSubject + "\r\n");
			if(msg.getSentDate() != null)
			{
				// Uses the default time zone. DATE stays empty when the message has no sent date.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sSendDate = sdf.format(msg.getSentDate());
			}
			sbTemp.append("DATE:" + sSendDate + "\r\n");
			// The hint is written as a UTF-8 "B" encoded word, so non-ASCII hint text survives
			// inside the header block.
			sbTemp.append("HINT:" + MimeUtility.encodeText(m_sHintMsg, "utf-8", "B") + "\r\n");

		}
		catch(Exception e)
		{
		}
		// On any exception, only the lines appended before it are returned, possibly an empty
		// string.
		return sbTemp.toString();
	}

	/**
	 * 보안메일을 읽기위해 전용 첨부파일을 첨부하여 mime 내용을 제작
	 * @param
	 *		ImMessage msg: 보안작업 전 보안할 이메일.
	 *		String p_sPrivKey: Secure Key 
	 */
	public String makeSecuMimeMessage(ImMessage msg, String p_sPrivKey)
	{
		String sSourceMime = "";
		String output = "";
		String sOutHtml = "";
		File fTemp = null;
		Properties props = System.getProperties();
		Session session = Session.getInstance(props);
		ImMessage message = null;
		String sResult = "";

		try
		{
			// The whole original message, serialized as MIME, becomes the encrypted body of the
			// viewer file.
			sSourceMime = msg.makeMimeData();
			message = new ImMessage(session);
			message.setCharset(msg.getCharset());

			//헤더값 제작
			String sHeader = makeHeader(msg);

			//헤더,본문 암호화
			ImSecurityLib secu = new ImSecurityLib(10, 1);
			// The header uses the fixed key "HEADER_KEY", not p_sPrivKey, so it can be decrypted
			// without the caller's secure key.
			sHeader = secu.encryptAriaString("HEADER_KEY", sHeader, true);
			System.out.println(sHeader);

			output = secu.encryptAriaString(p_sPrivKey, sSourceMime, true);
			System.out.println(output);

			Address[] addrFrom = msg.getFrom();
			String sFrom = "";

			//보낸사람에 tagging
			if (addrFrom != null && addrFrom.length > 0)
			{
				sFrom = addrFrom[0].toString().trim();
				message.setFrom(addrFrom[0]);

				InternetAddress[] iaFrom = InternetAddress.parse(addrFrom[0].toString());
				if (ImStringUtil.getSafeString(iaFrom[0].getPersonal()).equals(""))
				{
					sFrom = iaFrom[0].getAddress();
				}
				else
				{
					sFrom = iaFrom[0].getPersonal() + "<" + iaFrom[0].getAddress() + ">";
				}
			}

			// TO, CC and BCC are copied unchanged, so the wrapper goes to the same recipients.
			message.setRecipients(Message.RecipientType.TO, msg.getRecipients(Message.RecipientType.TO));
			message.setRecipients(Message.RecipientType.CC, msg.getRecipients(Message.RecipientType.CC));
			message.setRecipients(Message.RecipientType.BCC, msg.getRecipients(Message.RecipientType.BCC));

			// The template may contain [#FROM#] and [#PROG_URL#]. The same filled text is used for
			// both the html and the plain-text part.
			String sTempMsg = ImStringUtil.replace(m_sTempMsg, "[#FROM#]", sFrom);
			sTempMsg = ImStringUtil.replace(sTempMsg, "[#PROG_URL#]", progUrl);
			message.setSubject(msg.getSubjectFromHeader());
			message.setHtml(sTempMsg);
			message.setText(sTempMsg);

			// The viewer html may contain [#HEADER#], [#BODY#], [#PROG_URL#] and [#CODEBASE#].
			sOutHtml = ImStringUtil.replace(m_sSecuHtml, "[#HEADER#]", sHeader);
			sOutHtml = ImStringUtil.replace(sOutHtml, "[#BODY#]", output);
			sOutHtml = ImStringUtil.replace(sOutHtml, "[#PROG_URL#]", progUrl);
			sOutHtml = ImStringUtil.replace(sOutHtml, "[#CODEBASE#]", codebase);

			// The path is kept in m_sSecureFilePath so close() can delete it. Each call overwrites
			// it, so only the last temp file is tracked.
			fTemp = File.createTempFile("imsecu", ".tmp");
			//첨부파일명: 제목의 '.'과 공백을 '_'로 치환
			String strFileName = ImStringUtil.replace(msg.getSubjectFromHeader(), ".", "_");
			strFileName = ImStringUtil.replace(strFileName, " ", "_");
			m_sSecureFileName = "[보안]" + strFileName + ".html";
			m_sSecureFilePath = fTemp.getPath();

			BufferedWriter bw = null;

			try
			{
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fTemp), "UTF-8"));
				bw.write(sOutHtml);
				bw.flush();
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
			finally
			{
				try { bw.close(); } catch(Exception e) {}
			}

			// The attachment is read from the temp file, so the writer must be flushed and closed
			// before this point.
			message.addAttach(fTemp.getPath(), m_sSecureFileName);

			// Exceptions are only printed, so the caller receives an empty string on any failure.
			sResult = message.makeMimeData();
		}
		catch(Exception ex)
		{
			System.out.println(ex);
		}

		return sResult;
	}

	/**
	 * 보안메일을 읽기위해 전용 첨부파일을 첨부하여 mime 내용을 제작
	 * @param
	 *		ImMessage msg: 보안작업 전 보안할 이메일.
	 *		String p_sPrivKey: Secure Key
	*	OutputStream fos   결과를 쓸 OutputStream
	 */
	public void makeSecuMimeMessageFile(ImMessage msg, String p_sPrivKey, OutputStream fos) throws Exception
	{
		String sSourceMime = "";
		String output = "";
		String sOutHtml = "";
		File fTemp = null;
		Properties props = System.getProperties();
		Session session = Session.getInstance(props);
		ImMessage message = null;

		try
		{
			sSourceMime = msg.makeMimeData();
			message = new ImMessage(session);
			message.setCharset(msg.getCharset());

			//헤더값 제작
			String sHeader = makeHeader(msg);

			//헤더,본문 암호화
			ImSecurityLib secu = new ImSecurityLib(10, 1);
			sHeader = secu.encryptAriaString("HEADER_KEY", sHeader, true);
			// Same steps as makeSecuMimeMessage, except that exceptions propagate to the caller.
			output = secu.encryptAriaString(p_sPrivKey, sSourceMime, true);

			Address[] addrFrom = msg.getFrom();
			String sFrom = "";

			//보낸사람에 tagging
			if (addrFrom != null && addrFrom.length > 0)
			{
				sFrom = addrFrom[0].toString().trim();
				message.setFrom(addrFrom[0]);

				InternetAddress[] iaFrom = InternetAddress.parse(addrFrom[0].toString());
				if (ImStringUtil.getSafeString(iaFrom[0].getPersonal()).equals(""))
				{
					sFrom = iaFrom[0].getAddress();
				}
				else
				{
					sFrom = iaFrom[0].getPersonal() + "<" + iaFrom[0].getAddress() + ">";
				}
			}

			message.setRecipients(Message.RecipientType.TO, msg.getRecipients(Message.RecipientType.TO));
			message.setRecipients(Message.RecipientType.CC, msg.getRecipients(Message.RecipientType.CC));
			message.setRecipients(Message.RecipientType.BCC, msg.getRecipients(Message.RecipientType.BCC));

			String sTempMsg = ImStringUtil.replace(m_sTempMsg, "[#FROM#]", sFrom);
			sTempMsg = ImStringUtil.replace(sTempMsg, "[#PROG_URL#]", progUrl);
			message.setSubject(msg.getSubjectFromHeader());
			message.setHtml(sTempMsg);
			message.setText(sTempMsg);

			sOutHtml = ImStringUtil.replace(m_sSecuHtml, "[#HEADER#]", sHeader);
			sOutHtml = ImStringUtil.replace(sOutHtml, "[#BODY#]", output);
			sOutHtml = ImStringUtil.replace(sOutHtml, "[#PROG_URL#]", progUrl);
			sOutHtml = ImStringUtil.replace(sOutHtml, "[#CODEBASE#]", codebase);

			fTemp = File.createTempFile("imsecu", ".tmp");
			//첨부파일명: 제목의 '.'과 공백을 '_'로 치환
			String strFileName = ImStringUtil.replace(msg.getSubjectFromHeader(), ".", "_");
			strFileName = ImStringUtil.replace(strFileName, " ", "_");
			m_sSecureFileName = "[보안]" + strFileName + ".html";
			m_sSecureFilePath = fTemp.getPath();

			BufferedWriter bw = null;

			try
			{
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fTemp), "UTF-8"));
				bw.write(sOutHtml);
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
			finally
			{
				try { bw.close(); } catch(Exception e) {}
			}

			message.addAttach(fTemp.getPath(), m_sSecureFileName);
			// Writes into the caller's stream, which is neither flushed nor closed here.
			message.makeMimeFile(fos);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}



	/**
	 * 테스트용
	 * @param
	 *		String[] args: 
	 */
	public static void main(String[] args)
	{
		Properties props = System.getProperties();
		Session session = Session.getInstance(props);

		try
		{

			ImMessage message = new ImMessage(session);
			ImSecuMimeMessage smessage = new ImSecuMimeMessage("kor");
			// Test run with fixed local paths. It writes the resulting MIME text to a file.
			smessage.setTemplateFile("e:\\sensmail\\shtml\\template_kor.html");
			smessage.setSecuHtmlFile("e:\\sensmail\\shtml\\message_kor.html");
			smessage.setHintMsg("비밀번호:하하하하");

			message.setCharset("utf-8");
			message.setFrom("sender", "sender@acmesoft.example", "utf-8");
			message.setTo("receiver@acmesoft.example");
			message.setSubject("보안메일 테스트입니다.안녕하.");
			message.setText("보안메일");
			message.setHtml("보안메일 테스트입니다");
			String smail = smessage.makeSecuMimeMessage(message, "1111");

			FileOutputStream fos = null;

			try
			{
				fos = new FileOutputStream("e:\\test\\test.eml");
				fos.write(smail.getBytes());
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
			finally
			{
				try { fos.close(); } catch(Exception e) {}
			}
		}
		catch(Exception e)
		{
		}
	}


	/**
	 * 보안메일을 읽기위한 힌트 메시지를 반환합니다.
	 * @return 메일을 읽기위한 힌트글자
	 **/ 
	public String getHintMsg()
	{
		return m_sHintMsg;
	}


	/**
	 * 보안메일을 읽기위한 힌트 메시지를 설정합니다
	 * @param hintMsg 메일을 읽기위한 힌트글자
	 **/
	public void setHintMsg(String hintMsg)
	{
		m_sHintMsg = hintMsg;
	}


	/**
	 * 보안메일을 읽기위해 붙는 파일의 파일명을 반환합니다
	 * @return 보안메일 파일명
	 **/
	public String getSecureFileName()
	{
		return m_sSecureFileName;
	}


	/**
	 * 보안메일을 읽기위해 붙는 파일의 파일명을 설정합니다
	 * @param secureFileName 보안메일 파일명
	 **/
	public void setSecureFileName(String secureFileName)
	{
		m_sSecureFileName = secureFileName;
	}


	/**
	 * 사용자 컴퓨터에 저장되어 있는 보안 메일의 첨부파일 주소를 반환합니다
	 * @return 첨부파일 경로
	 **/
	public String getSecureFilePath()
	{
		return m_sSecureFilePath;
	}


	/**
	 * 사용자 컴퓨터에 저장되어 있는 보안 메일의 첨부파일 주소를 설정합니다.
	 * @param secureFilePath 첨부파일 경로
	 **/
	public void setSecureFilePath(String secureFilePath)
	{
		m_sSecureFilePath = secureFilePath;		
	}
}
