/*
 * Builds an outgoing mail whose visible body is a filled-in template and whose attachment is an
 * HTML page holding an encrypted secure body and encrypted reading-period dates. Callers first
 * load three UTF-8 template files through setBodyFile, setSecuHtmlFile and setTemplateFile, then
 * call makeSecuMimeMessageFile, which fills ${NAME} placeholders by plain string replacement from
 * the constructor fields and the source message. It writes the attachment to a temp file and
 * streams the finished MIME to the caller's output. close deletes that temp file afterwards, so it
 * must come after the message has been written.
 */
package com.solvaro.sensrelay.client.security;

import com.solvaro.sensrelay.client.mail.ImMessage;
import com.solvaro.sensrelay.client.util.ImStringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

public class ImSecuMimeMessageNotActiveX {

	/**
	 * Text that is B-encoded into the HINT line built by makeHeader; it stays empty unless
	 * setHintMsg is called.
	 */
	private String m_sHintMsg = "";
	/**
	 * Set by makeSecuMimeMessageFile to the attachment's display name.
	 */
	private String m_sSecureFileName = "";
	/**
	 * Path of the temp attachment file; close deletes whatever path is held here.
	 */
	private String m_sSecureFilePath = "";
	private String weburl = "";
	private String title = "Security Mail";
	private String html = "";
	private String from = "";
	private String to = "";
	private String cc = "";
	private String subject = "";
	private String sSecureHint = "";
	private int nSecureDate = 0;
	/**
	 * The three template strings stay empty until their setters read a file; with an empty
	 * template every replace call also yields an empty string.
	 */
	private String m_sTempMsg = "";
	
    private String m_sSecuHtml = "";
    private String m_sSecuBody = "";

	/**
	 * The same IV and SALT are passed to every encrypt call in this class, together with the
	 * caller's key.
	 */
	private static final String      IV = "F27D5C9927726BCEFE7510B1BDD3D137";
	private static final String    SALT = "3FF2EC019C627B945225DEBAD71A01B6985FE84C95A70EB132882F88C0A59A55";
    private static final int    KEY_SIZE = 128;
	private static final int  ITERATION_COUNT = 10000;
    
	public ImSecuMimeMessageNotActiveX(){
		
	}
	
	/**
	 * weburl and title fill the outer template and the secure HTML; html, to, cc and subject fill
	 * the secure body; sSecureHint fills ${HINT} in the secure HTML.
	 */
	public ImSecuMimeMessageNotActiveX(String weburl, String title, String html, String from, String to, String cc, 
			String subject, String sSecureHint, int nSecureDate) {
		this.weburl = weburl;
		this.title = title;
		this.html = html;
		this.from = from;	
		this.to = to;
		this.cc = cc;
		this.subject = subject;
		this.sSecureHint = sSecureHint;
		this.nSecureDate = nSecureDate;
	}
		
	/**
	 * Reads the whole file as UTF-8, rejoining lines with CRLF, so the result always ends with a
	 * CRLF. A null or empty path, or any read error, leaves the previous value of m_sSecuHtml in
	 * place.
	 */
	public void setSecuHtmlFile(String p_sPath) {
		
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
						
		try {

			if (p_sPath == null || p_sPath.equals("")) {
				return;
			}
			
			br = new BufferedReader(new InputStreamReader(new FileInputStream(p_sPath) , "utf-8"));
			
			String sLine = "";

			while ((sLine = br.readLine()) != null) {
				sb.append(sLine);
				sb.append("\r\n");				
			}			
			m_sSecuHtml = sb.toString();

		} catch (Exception ex){			
						
		} finally {		
			try {br.close();} catch (Exception exp){}
		}		
	}
	
	/**
	 * Same reading rules as setSecuHtmlFile, storing the text in m_sTempMsg.
	 */
	public void setTemplateFile(String p_sFile) {
		
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
						
		try {

			if (p_sFile == null || p_sFile.equals("")) {
				return;
			}

			br = new BufferedReader(new InputStreamReader(new FileInputStream(p_sFile) , "utf-8"));

			String sLine = "";

			while ((sLine = br.readLine()) != null) {
				sb.append(sLine);
				sb.append("\r\n");				
			}
			
			m_sTempMsg = sb.toString();

		} catch (Exception ex){
						
		} finally {			
			try {br.close();} catch (Exception exp){}
		}		
	}
	
    /**
     * Same reading rules as setSecuHtmlFile, storing the text in m_sSecuBody.
     */
    public void setBodyFile(String p_sFile) {
		
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
						
		try {

			if (p_sFile == null || p_sFile.equals("")) {
				return;
			}

			br = new BufferedReader(new InputStreamReader(new FileInputStream(p_sFile) , "utf-8"));

			String sLine = "";

			while ((sLine = br.readLine()) != null) {
				sb.append(sLine);
				sb.append("\r\n");				
			}
			
			m_sSecuBody = sb.toString();

		} catch (Exception ex){
						
		} finally {			
			try {br.close();} catch (Exception exp){}
		}		
	}
    
	/**
	 * Before makeSecuMimeMessageFile has run, the path is empty and File("").exists() is false, so
	 * nothing is deleted.
	 */
	public void close() throws Exception {		
		
		File f = new File(m_sSecureFilePath);
		if (f != null && f.exists()) {
			f.delete();
		}
	}

	/**
	 * 메일의 Header 정보를 생성해 낸다.
	 * @param msg
	 * @return
	 */
	private String makeHeader(ImMessage msg) {
		
		StringBuffer sbTemp = new StringBuffer();

		try {
			
			String sFrom = "";
			String sSendDate = "";
			
			String sSubject = msg.getSubjectFromHeader();	// 인코딩 된 제목
						
			Address[] addrFrom = msg.getFrom();

			if (addrFrom != null && addrFrom.length > 0)	{
				
				sFrom = addrFrom[0].toString().trim();
				
				InternetAddress[] iaFrom = InternetAddress.parse(addrFrom[0].toString());
				if (ImStringUtil.getSafeString(iaFrom[0].getPersonal()).equals("")) {
					sFrom = iaFrom[0].getAddress();
				} else {
					sFrom = iaFrom[0].getPersonal() + "<" + iaFrom[0].getAddress() + ">";
				}				
			}

            // A raw FROM header, when present, replaces the formatted sender, so the line carries
            // the header text exactly as the message holds it.
            String[] sFroms = msg.getHeader("FROM");
            
            if (sFroms != null && sFroms.length > 0) {
            	sFrom = sFroms[0];
            }
           
            String[] sSubjects = msg.getHeader("SUBJECT");
            
            if (sSubjects != null && sSubjects.length > 0) {
            	sSubject = sSubjects[0];
            }
            
			sbTemp.append("FROM:" + sFrom + "\r\n");
			sbTemp.append("SUBJECT:" + sSubject + "\r\n");			

			// Uses the default time zone; with no sent date the DATE line stays empty.
			if ( msg.getSentDate() != null ) {				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sSendDate=sdf.format(msg.getSentDate());
			}

			sbTemp.append("DATE:" + sSendDate + "\r\n");

			// The hint becomes a UTF-8 B-encoded word, so non-ASCII text survives in a
			// header-style line. Any exception ends the build early and returns the lines appended
			// so far.
			sbTemp.append("HINT:" + MimeUtility.encodeText(m_sHintMsg, "utf-8", "B") + "\r\n");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sbTemp.toString();
	}
		
	/**
	 * Builds the same lines as makeHeader(msg), plus a READTERM line holding start and end joined
	 * by a hyphen, placed between DATE and HINT.
	 */
	private String makeHeader(ImMessage msg, String start, String end) {

		StringBuffer sbTemp = new StringBuffer();

		try {
			
			String sFrom = "";
			String sSendDate = "";
			
			String sSubject = msg.getSubjectFromHeader();	// 인코딩 된 제목

			Address[] addrFrom = msg.getFrom();

			if (addrFrom != null && addrFrom.length > 0)	{
				
				sFrom = addrFrom[0].toString().trim();
				
				InternetAddress[] iaFrom = InternetAddress.parse(addrFrom[0].toString());
				if (ImStringUtil.getSafeString(iaFrom[0].getPersonal()).equals("")) {
					sFrom = iaFrom[0].getAddress();
				} else {
					sFrom = iaFrom[0].getPersonal() + "<" + iaFrom[0].getAddress() + ">";
				}				
			}	

            String[] sFroms = msg.getHeader("FROM");
            
            if (sFroms != null && sFroms.length > 0) {
            	sFrom = sFroms[0];
            }
           
            String[] sSubjects = msg.getHeader("SUBJECT");
            
            if (sSubjects != null && sSubjects.length > 0) {
            	sSubject = sSubjects[0];
            }
            
			sbTemp.append("FROM:" + sFrom + "\r\n");
			sbTemp.append("SUBJECT:" + sSubject + "\r\n");			

			if ( msg.getSentDate() != null ) {				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sSendDate=sdf.format(msg.getSentDate());
			}

			sbTemp.append("DATE:" + sSendDate + "\r\n");

			sbTemp.append("READTERM:" + start + "-" + end + "\r\n");
			
			sbTemp.append("HINT:" + MimeUtility.encodeText(m_sHintMsg, "utf-8", "B") + "\r\n");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return sbTemp.toString();
	}

	/**
	 * 보안메일을 만들어낸다.
	 * @param msg 원본
	 * @param p_sPrivKey 개인키
	 * @param fos 출력스트림
	 * @param secureDate 열람 가능 일수
	 * @param charset 제목 문자셋
	 */
	public void makeSecuMimeMessageFile(ImMessage msg, String p_sPrivKey, OutputStream fos, int secureDate, String charset) throws Exception {
		
		String sSourceMime = "";
		File fTemp = null;     
		

  	  	// The session only serves to construct the new wrapper message.
  	  	Properties props = System.getProperties();
        Session session = Session.getInstance(props);
		ImMessage message	= null;

		try {

			sSourceMime = msg.makeMimeData(); // 원본을 MIME형태로 만들어낸다.

			message = new ImMessage(session);
			message.setCharset(msg.getCharset());

			String sHeader = makeHeader(msg);
			
			// One AesUtil instance, built from KEY_SIZE and ITERATION_COUNT, is reused for every
			// encrypt call below, always with the same SALT, IV and p_sPrivKey.
			AesUtil util = new AesUtil(KEY_SIZE, ITERATION_COUNT);
			
			sHeader = util.encrypt(SALT, IV, p_sPrivKey, sHeader);
			
			// The first sender becomes the wrapper's From, and its display form, formatted as in
			// makeHeader, fills ${FROM} in both templates.
			InternetAddress[] addrFrom = InternetAddress.parse(InternetAddress.toString(msg.getFrom()));
			String from = "";

			if (addrFrom != null && addrFrom.length > 0)	{
				
				from = addrFrom[0].toString().trim(); // 보기 좋은 아이디
				message.setFrom(addrFrom[0]); // MimeMessage 에 셋팅.

				InternetAddress[] iaFrom = InternetAddress.parse(addrFrom[0].toString());
				if (ImStringUtil.getSafeString(iaFrom[0].getPersonal()).equals("")) {
					from = iaFrom[0].getAddress();
				} else {
					from = iaFrom[0].getPersonal() + "<" + iaFrom[0].getAddress() + ">";
				}				
			}

			// 수신자 세팅
			message.setRecipients(Message.RecipientType.TO, msg.getRecipients(Message.RecipientType.TO));
            // 참조자 세팅
			message.setRecipients(Message.RecipientType.CC, msg.getRecipients(Message.RecipientType.CC));
            // 숨은참조 세팅
			message.setRecipients(Message.RecipientType.BCC, msg.getRecipients(Message.RecipientType.BCC));

			// The outer template is set as both the HTML and the text part, so recipients see the
			// same content either way.
			String sTempMsg = m_sTempMsg.replace("${FROM}", from);
			sTempMsg = sTempMsg.replace("${TITLE}", title);
			sTempMsg = sTempMsg.replace("${WEBURL}", weburl);
			
			// The subject is copied from the source message but encoded with the caller's charset
			// rather than the message's own charset.
			String decodeSubject = msg.getSubjectFromHeader();
			message.setSubject(decodeSubject, charset);			
			message.setHtml(sTempMsg);
			message.setText(sTempMsg);						
			
	        from = ImStringUtil.replace(from, "<", "&lt;");
	        from = ImStringUtil.replace(from, "\"", "&quot;");
	        to   = ImStringUtil.replace(to, "<", "&lt;");
	        to   = ImStringUtil.replace(to, "\"", "&quot;");
	        cc   = ImStringUtil.replace(cc, "<", "&lt;");
	        cc   = ImStringUtil.replace(cc, "\"", "&quot;");
	        	        
			// ${SENDDATE} receives the current time, not the source message's sent date.
			SimpleDateFormat sdfCurrent = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss");
			String currDate = sdfCurrent.format(new Date());
			       			
	        String sSecuBody = m_sSecuBody.replace("${FROM}", from);
	        sSecuBody = sSecuBody.replace("${HTML}", html);	
	        sSecuBody = sSecuBody.replace("${TO}", to);
	        sSecuBody = sSecuBody.replace("${CC}", cc);
	        sSecuBody = sSecuBody.replace("${SUBJECT}", subject);
	        sSecuBody = sSecuBody.replace("${SENDDATE}", currDate);
	        sSecuBody = sSecuBody.replace("${WEBURL}", weburl);

			// The fully filled secure body is encrypted as one string and replaces ${ENCRYPT} in
			// the secure HTML.
			String bodyTemp = util.encrypt(SALT, IV, p_sPrivKey, sSecuBody);
			
			String start ="";
			String end ="";
					
			// The reading period runs from today to today plus secureDate days, both formatted as
			// yyyyMMdd. For example, secureDate 60 gives an end date 60 calendar days later, and
			// adding to DAY_OF_YEAR rolls over into the next year. A secureDate of 0 makes start
			// equal to end.
			Calendar cal = Calendar.getInstance();
			
			cal.setTime(new Date());
			
		    SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd");
			start = sdf.format(cal.getTime());
			
			// 열람 가능 기간의 마지막 날짜
			cal.add(Calendar.DAY_OF_YEAR, secureDate);
			
			end = sdf.format(cal.getTime());			

			// Both dates are encrypted before they fill ${A} and ${Z}, so the attachment holds no
			// plain dates.
			start = util.encrypt(SALT, IV, p_sPrivKey, start);
			end = util.encrypt(SALT, IV, p_sPrivKey, end);
            
    		String sSecuHtml = m_sSecuHtml.replace("${WEBURL}", weburl);
    		sSecuHtml = sSecuHtml.replace("${TITLE}", title);
            sSecuHtml = sSecuHtml.replace("${ENCRYPT}", bodyTemp);
            sSecuHtml = sSecuHtml.replace("${HINT}", sSecureHint);
            
            sSecuHtml = sSecuHtml.replace("${A}", start);
            sSecuHtml = sSecuHtml.replace("${Z}", end);

			// The temp file is created in the default temp directory; its path is kept so that
			// close can delete it.
			fTemp = File.createTempFile("imsecu", ".tmp");
			
			// The attachment name comes from the constructor's subject field, not from the
			// message's subject.
			m_sSecureFileName = "[보안]" + subject + ".html";
			m_sSecureFilePath = fTemp.getPath();

			BufferedWriter bw = null;

			// A write error is printed and not rethrown, so the file is attached with whatever
			// content was written.
			try {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fTemp), "UTF-8"));
				bw.write(sSecuHtml);

			} catch (Exception ex) {
				ex.printStackTrace();

			} finally {
				try {
					if (bw != null) bw.close();
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}

			// The attachment is added by path, then the whole message is streamed to fos. fos is
			// not closed here; the caller owns it.
			message.addAttach(fTemp.getPath(), m_sSecureFileName);

			message.makeMimeFile(fos);
		}

		catch (Exception exp) {
			// Every failure is printed and then passed on to the caller.
			exp.printStackTrace();
			throw exp;
		}
	}
	
	public String getHintMsg() {
		return m_sHintMsg;
	}

	/**
	 * This value only affects the HINT line built by makeHeader.
	 */
	public void setHintMsg(String hintMsg) {
		this.m_sHintMsg = hintMsg;
	}

	public String getSecureFileName() {
		return m_sSecureFileName;
	}

	public void setSecureFileName(String secureFileName) {
		this.m_sSecureFileName = secureFileName;
	}

	public String getSecureFilePath() {
		return m_sSecureFilePath;
	}

	/**
	 * Changing this path changes which file close deletes.
	 */
	public void setSecureFilePath(String secureFilePath) {
		this.m_sSecureFilePath = secureFilePath;
	}
	
	/**
	 * Sample run: builds an instance, loads the three templates from fixed paths, creates a small
	 * UTF-8 message and writes the secured mail to an .eml file, ignoring any exception.
	 */
	public static void main(String[] args) {
		
		ImSecuMimeMessageNotActiveX secu = new ImSecuMimeMessageNotActiveX(
				"", "보안메일", "안녕하세요. 보안메일 테스트입니다", "sender@mail.example", "receiver@mail.example", "", "이것은 보안메일 테스트입니다.", "보안메일 힌트", 30);
		
		secu.setBodyFile("D:\\apps\\sensrelay_client\\html\\secu_body.html");
		secu.setSecuHtmlFile("D:\\apps\\sensrelay_client\\html\\secu_message.html");
		secu.setTemplateFile("D:\\apps\\sensrelay_client\\html\\secu_template.html");
		
		BufferedOutputStream bos = null;
		ImMessage message = null;
		
		try {
			
			Properties props = new Properties();
			
	  	 	Session session = Session.getDefaultInstance(props); 			
	  	 	message = new ImMessage(session);
	  	 	
	  	 	message.setFrom("sender@mail.example");
		 	message.setTo("receiver@mail.example");	  	 	
		 	message.setSubject("보안메일 테스트입니다.");
		 	message.setHtml("이것은 보안메일 테스트입니다. 참고하세요.");
		 	message.setCharset("utf-8");
			 				
			bos = new BufferedOutputStream(new FileOutputStream("D:\\apps\\sensrelay_client\\html\\test.eml"), 4096);
			// The reading period comes from the 60 passed here, not from the 30 given to the
			// constructor, because makeSecuMimeMessageFile uses its own secureDate argument.
			secu.makeSecuMimeMessageFile(message, "1111", bos, 60, "utf-8");
		
		} catch(Exception e) {
			
		} finally {
			
			try {bos.close();} catch(Exception ex){}
		}		
	}


}
