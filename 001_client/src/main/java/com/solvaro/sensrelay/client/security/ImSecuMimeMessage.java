/*
 * Wraps a mail message in a secure mail. The original is serialized to MIME and encrypted, then
 * placed with an encrypted summary header into an HTML page that travels as an attachment of a new
 * cover message. Two HTML templates, one for the cover message and one for the secure page, are
 * loaded as text at construction or through the setters. The two make methods fill the templates'
 * bracketed placeholders. Both make methods write the page to a temporary file, record its path
 * and attachment name in fields, and attach it; close() deletes the file at the most recently
 * recorded path.
 */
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

public class ImSecuMimeMessage {
	/**
	 * Cover template; [#FROM#] and [#PROG_URL#] are replaced in it, and the result becomes both
	 * the HTML and the plain-text body of the cover message.
	 */
	private String m_sTempMsg = "";
	/**
	 * Secure-page template; it receives the encrypted header, the encrypted original MIME, the
	 * program URL and the codebase value.
	 */
	private String m_sSecuHtml = "";
	/**
	 * Hint text, B-encoded as UTF-8 on the HINT line of the header before that header is
	 * encrypted.
	 */
	private String m_sHintMsg = "";
	/**
	 * Attachment name and temp-file path from the latest make call; close() deletes the file at
	 * the path.
	 */
	private String m_sSecureFileName = "";
	private String m_sSecureFilePath = "";
	/**
	 * Default for [#CODEBASE#]; setCodebase keeps it when given null or an empty string.
	 */
	private String codebase ="https://mail.vendor.example/cab/security/viewer/SensSecurity.cab#Version=1,0,0,2";
	/**
	 * Default for [#PROG_URL#], which is filled into both templates; setProgUrl ignores null or
	 * empty input.
	 */
	private String progUrl ="https://mail.vendor.example/cab/security/viewer/SensSecurityViewer.exe";
	
	
	
	
	 public String getCodebase() {
		return codebase;
	}
	public void setCodebase(String codebase) {
		if(codebase !=null && !codebase.equals("")){
			this.codebase = codebase;
		 }
	}
	public String getProgUrl() {
		return progUrl;
	}
	public void setProgUrl(String progUrl) {
		if(progUrl !=null && !progUrl.equals("")){
			this.progUrl = progUrl;
		 }
		
	}
	public ImSecuMimeMessage(){
	 initHtml(); 
	}
	public ImSecuMimeMessage(String p_sLang){
		initHtml(); 
	}
	/**
	 * Builds the path of an html folder under this package, starting from the code source location
	 * of this class, and loads template.html and message.html from it. If either file can't be
	 * read, that template keeps its previous value, empty after construction.
	 */
	private void initHtml(){
		
		 try{ 
			 
			 String sHtmlPath = ImSecuMimeMessage.class.getProtectionDomain().getCodeSource().getLocation().getPath()+"com"+java.io.File.separator+"solvaro"+java.io.File.separator+"sensrelay"+java.io.File.separator+"client"+java.io.File.separator+"security"+java.io.File.separator+"html";
			 this.setTemplateFile(sHtmlPath+java.io.File.separator+"template.html");
			 this.setSecuHtmlFile(sHtmlPath+java.io.File.separator+"message.html");
			 
		 }catch(Exception ex){
			 System.out.println(ex);
		 }
	}
	 
	
	 
	/*
	 * 생성된 임시 보안 파일을 지움
	 */
	 public  void close() throws Exception{
		 
		 // Removes the temporary secure-page file recorded by the latest make call; files from
		 // earlier calls are no longer referenced once the path is overwritten.
		 File f = new File(m_sSecureFilePath);
		if(f!=null || f.exists()){
			f.delete();
		}
		 
	 }
	
	/**
	 * Sets the cover template text directly instead of reading it from a file.
	 */
	public void setTemplateMessage(String p_sMsg){
		 m_sTempMsg = p_sMsg;
	 }
	
	 /**
	  * Reads the whole file as UTF-8 and rejoins lines with CRLF, so every line, the last
	  * included, ends in CRLF. A null or empty path, or any read failure, leaves the previous
	  * template in place, because the field is assigned only after the loop finishes. The try
	  * around close in finally absorbs the exception raised when br was never opened.
	  */
	 public void setTemplateFile(String p_sFile){
		BufferedReader br =null;
	  
		StringBuffer sb = new StringBuffer();
		try {
			if(p_sFile!=null && !p_sFile.equals("")){
				br = new BufferedReader(
		                new InputStreamReader(
					               new FileInputStream(p_sFile),"utf-8")
		               );		
				String sLine ="";
				while((sLine=br.readLine())!=null){
					sb.append(sLine);
					sb.append("\r\n");
				}
				
				m_sTempMsg = sb.toString();
			}	
		}catch(Exception ex){
			 
		}finally{
			try{br.close();}catch(Exception ex){}
		}
		 
	 }
	 
	 
	 public void setSecuHtml(String p_sHtml){
		 m_sSecuHtml = p_sHtml;
	 }
	 
	 /**
	  * Same reading rules as setTemplateFile, but fills the secure-page template.
	  */
	 public void setSecuHtmlFile(String p_sPath){
		 BufferedReader br =null;
		  
			StringBuffer sb = new StringBuffer();
			try {
				if(p_sPath!=null && !p_sPath.equals("")){
					br = new BufferedReader(
			                new InputStreamReader(
						               new FileInputStream(p_sPath),"utf-8")
			               );		
					String sLine ="";
					while((sLine=br.readLine())!=null){
						sb.append(sLine);
						sb.append("\r\n");
					}
					
					m_sSecuHtml = sb.toString();
				}	
			}catch(Exception ex){
				 
			}finally{
				try{br.close();}catch(Exception ex){}
			}
		 
	 }
	 
	 
	 /**
	  * Builds the plaintext header block of four CRLF-terminated lines: FROM, SUBJECT, DATE and
	  * HINT. If any step throws, building stops and the lines appended so far are returned.
	  */
	 private String makeHeader(ImMessage msg){
	 	StringBuffer sbTemp = new StringBuffer();
	 	try{
	 		String sFrom= "";
	 		String sSendDate ="";
	 		String sSubject = msg.getSubjectFromHeader();
	 	
	 		
	 		Address []addrFrom =  msg.getFrom();
			// The first From address becomes personal<address> when it has a display name,
			// otherwise just the address; for example Team <team@host> gives Team<team@host>.
			if(addrFrom !=null && addrFrom.length>0){
				sFrom = addrFrom[0].toString().trim();
				InternetAddress iaFrom[] =  InternetAddress.parse(addrFrom[0].toString());
				if(ImStringUtil.getSafeString(iaFrom[0].getPersonal()).equals("")){
					sFrom = iaFrom[0].getAddress();
				}else{
					sFrom =iaFrom[0].getPersonal()+"<"+iaFrom[0].getAddress()+">";
				}
			}
			// A raw From header, when present, replaces the formatted address with the header text
			// as it stands.
			String sFroms[]=msg.getHeader("FROM");
			if(sFroms != null && sFroms.length>0){
				sFrom = sFroms[0];
			}
			
			// Likewise, a raw Subject header overrides the subject read through
			// getSubjectFromHeader.
			String sSubjects[]=msg.getHeader("SUBJECT");
			if(sSubjects != null && sSubjects.length>0){
				sSubject = sSubjects[0];
			}
	 		
	 		sbTemp.append("FROM:"+sFrom+"\r\n");
	 		sbTemp.append("SUBJECT:"+sSubject+"\r\n");
	 		
			// DATE stays empty when the message has no sent date; otherwise it uses a 24-hour
			// yyyy-MM-dd HH:mm:ss pattern in the default time zone.
			if(msg.getSentDate() !=null){
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sSendDate = sdf.format(msg.getSentDate());
			}
	 		sbTemp.append("DATE:"+sSendDate+"\r\n");
			// The hint is wrapped as a B-encoded UTF-8 encoded-word, so non-ASCII text appears as
			// ASCII on the header line.
			sbTemp.append("HINT:"+MimeUtility.encodeText(m_sHintMsg,"utf-8","B")+"\r\n");
			
	 	}catch(Exception ex){
	 		
	 	}
	 	return sbTemp.toString();
	 }
	
	/**
	 * 보안메일 생성해서 돌려줌.
	 * 해더(FROM,SUBJECT,DATE,HINT),
	 * @param msg 사본메일메시지
	 * @param p_sPrivKey 키
	 * @return 암호화된 보안 첨부파일을 포함한 메일의 MIME 데이터
	 */
	 public String makeSecuMimeMessage(ImMessage msg,String p_sPrivKey){
		 // Returns an empty string if any step throws, since sResult is only set by the final
		 // makeMimeData call; the exception is printed.
		 String sSourceMime = "";
		 String output ="";
		 String sOutHtml = "";
		 
		 File fTemp = null;
		 
		 Properties props = System.getProperties();
		 Session session = Session.getInstance(props);
		 ImMessage message = null;		 
		 String sResult = "";
		 BufferedWriter bw = null;
		 try{
			 //대상 메시지 Mime Data
			 sSourceMime  = msg.makeMimeData();
			 
			 //보안 본문용 메일
			 message = new ImMessage(session);
			 // The cover message takes the original's charset, so the filled templates use the
			 // same encoding.
			 message.setCharset(msg.getCharset());
			 //조직키를 이용하여 헤더를 암호화
			 String sHeader = makeHeader(msg);			 
			 // The header is encrypted with a fixed key literal, while the original MIME below
			 // uses the caller's key, so the two blocks open with different keys.
			 ImSecurityLib secu = new ImSecurityLib( 10, 1 );			 
			 sHeader = secu.encryptAriaString( "ORG_KEY_PLACEHOLDER", sHeader, true );
			 
			 System.out.println(sHeader);
			 //본문을 받은 키를 이용하여 암호화
			 output =  secu.encryptAriaString( p_sPrivKey, sSourceMime, true );
			 System.out.println(output);
			 
			 
			 // Formats the sender for [#FROM#] the same way makeHeader does, and copies the
			 // original From address onto the cover message.
			 Address []addrFrom =  msg.getFrom();
				String sFrom= "";
				if(addrFrom !=null && addrFrom.length>0){
					sFrom = addrFrom[0].toString().trim();
					message.setFrom(addrFrom[0]);
					InternetAddress iaFrom[] =  InternetAddress.parse(addrFrom[0].toString());
					if(ImStringUtil.getSafeString(iaFrom[0].getPersonal()).equals("")){
						sFrom = iaFrom[0].getAddress();
					}else{
						sFrom =iaFrom[0].getPersonal()+"<"+iaFrom[0].getAddress()+">";
					}
				}
			 
			 
			 //수신자 복사
			 message.setRecipients(Message.RecipientType.TO,msg.getRecipients(Message.RecipientType.TO));
			 message.setRecipients(Message.RecipientType.CC,msg.getRecipients(Message.RecipientType.CC));
			 message.setRecipients(Message.RecipientType.BCC,msg.getRecipients(Message.RecipientType.BCC));
			 // Recipients are copied unchanged from the original for TO, CC and BCC before the
			 // cover template is filled.
			 String sTempMsg = ImStringUtil.replace(m_sTempMsg,"[#FROM#]",sFrom);
			 sTempMsg = ImStringUtil.replace(sTempMsg,"[#PROG_URL#]",progUrl);
			 			 
			 message.setSubject(msg.getSubjectFromHeader());
			 message.setHtml(sTempMsg);
			 message.setText(sTempMsg);
			 
			
			 //보안 템플릭									
			sOutHtml =  ImStringUtil.replace(m_sSecuHtml, "[#HEADER#]",sHeader);
			// The codebase and program URL come from the fields, so setCodebase and setProgUrl
			// only affect pages built after they are called.
			sOutHtml =  ImStringUtil.replace(sOutHtml, "[#BODY#]",output);
			sOutHtml =  ImStringUtil.replace(sOutHtml, "[#PROG_URL#]",progUrl);
			sOutHtml =  ImStringUtil.replace(sOutHtml, "[#CODEBASE#]",codebase);
			
			
			
			// The temporary file outlives this method; only close() removes it.
			fTemp = File.createTempFile("imsecu",".tmp");
			////////파일로 만들자
			
			String strFileName  = ImStringUtil.replace(msg.getSubjectFromHeader(),".","_");
			// Dots, then spaces, in the subject are replaced with underscores, and the result is
			// wrapped as [보안]<subject>.html to form the attachment name.
			strFileName  = ImStringUtil.replace(strFileName," ","_");
			//첨부파일
			m_sSecureFileName = "[보안]"+strFileName+".html";
			m_sSecureFilePath = fTemp.getPath();
			
			
			
			
			
			try {
				// The page is written as UTF-8; a write failure is printed and the method still
				// goes on to attach the file.
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fTemp),"UTF-8"));
				bw.write(sOutHtml); 
				bw.flush();
				}catch(Exception ex){
					System.out.println(ex);
				}finally{
					try{bw.close();}catch(Exception ex){}
			}
			
			
			// The attachment is added under the display name, not the random temp-file name.
			message.addAttach(fTemp.getPath(),m_sSecureFileName);
			sResult = message.makeMimeData();
			
		 }catch(Exception ex){
			 System.out.println(ex);
		 }
		
		 return sResult;
	 }
	 
	 
	 /**
	  * Same construction as makeSecuMimeMessage, but the finished MIME goes to the caller's stream
	  * and any exception is rethrown to the caller instead of being swallowed.
	  */
	 public void makeSecuMimeMessageFile(ImMessage msg,String p_sPrivKey,OutputStream fos) throws Exception{
		 String sSourceMime = "";
		 String output ="";
		 String sOutHtml = "";
		 
		 File fTemp = null;
		 
		 Properties props = System.getProperties();
		 Session session = Session.getInstance(props);
		 ImMessage message = null;		 
		 try{
			 //대상 메시지 Mime Data
			 sSourceMime  = msg.makeMimeData();
			 
			 //보안 본문용 메일
			 message = new ImMessage(session);
			 message.setCharset(msg.getCharset());
			 //조직키를 이용하여 헤더를 암호화
			 String sHeader = makeHeader(msg);			 
			 ImSecurityLib secu = new ImSecurityLib( 10, 1 );			 
			 // Same two-key split: a fixed key for the header, the caller's key for the original
			 // MIME.
			 sHeader = secu.encryptAriaString( "ORG_KEY_PLACEHOLDER", sHeader, true );
			 
			 //본문을 받은 키를 이용하여 암호화
			 output =  secu.encryptAriaString( p_sPrivKey, sSourceMime, true );
			 
			 
			 
			 Address []addrFrom =  msg.getFrom();
				String sFrom= "";
				if(addrFrom !=null && addrFrom.length>0){
					sFrom = addrFrom[0].toString().trim();
					message.setFrom(addrFrom[0]);
					InternetAddress iaFrom[] =  InternetAddress.parse(addrFrom[0].toString());
					if(ImStringUtil.getSafeString(iaFrom[0].getPersonal()).equals("")){
						sFrom = iaFrom[0].getAddress();
					}else{
						sFrom =iaFrom[0].getPersonal()+"<"+iaFrom[0].getAddress()+">";
					}
				}
			 
			 
			 //수신자 복사
			 message.setRecipients(Message.RecipientType.TO,msg.getRecipients(Message.RecipientType.TO));
			 message.setRecipients(Message.RecipientType.CC,msg.getRecipients(Message.RecipientType.CC));
			 message.setRecipients(Message.RecipientType.BCC,msg.getRecipients(Message.RecipientType.BCC));
			 String sTempMsg = ImStringUtil.replace(m_sTempMsg,"[#FROM#]",sFrom);
			 sTempMsg = ImStringUtil.replace(sTempMsg,"[#PROG_URL#]",progUrl);
			 			 
			 message.setSubject(msg.getSubjectFromHeader());
			 message.setHtml(sTempMsg);
			 message.setText(sTempMsg);
			 
			
			 //보안 템플릭									
			sOutHtml =  ImStringUtil.replace(m_sSecuHtml, "[#HEADER#]",sHeader);
			sOutHtml =  ImStringUtil.replace(sOutHtml, "[#BODY#]",output);
			sOutHtml =  ImStringUtil.replace(sOutHtml, "[#PROG_URL#]",progUrl);
			sOutHtml =  ImStringUtil.replace(sOutHtml, "[#CODEBASE#]",codebase);
			
			
			
			fTemp = File.createTempFile("imsecu",".tmp");
			////////파일로 만들자
			
			String strFileName  = ImStringUtil.replace(msg.getSubjectFromHeader(),".","_");
			strFileName  = ImStringUtil.replace(strFileName," ","_");
			//첨부파일
			m_sSecureFileName = "[보안]"+strFileName+".html";
			m_sSecureFilePath = fTemp.getPath();
			BufferedWriter bw = null;
			
			
			
			try {
				// Closing the writer in finally flushes the page to disk before it is attached.
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fTemp),"UTF-8"));
				bw.write(sOutHtml);
			}catch(Exception ex){
				System.out.println(ex);
			}finally{
				try{bw.close();}catch(Exception ex){}
				
			}
			
			
			message.addAttach(fTemp.getPath(),m_sSecureFileName);
			
			// Writes the cover message and its attachment straight to fos instead of building a
			// string.
			message.makeMimeFile(fos);
		
			
			
		 }catch(Exception ex){
			throw ex;
		 }
		
		
	 }
	/**
	 * 테스트를 위한 메소드
	 * @param args
	 */
	  public static void main(String[] args){
		   
		   
		  // Manual test: loads Korean templates from fixed local paths, sets a hint, encrypts a
		  // sample message with key 1111 and writes the result as an .eml file.
		  Properties props = System.getProperties();
		  Session session = Session.getInstance(props);
		  
		  try{
			  ImMessage message = new ImMessage(session);
			  ImSecuMimeMessage smessage = new ImSecuMimeMessage("kor");
			  smessage.setTemplateFile("e:\\sensmail\\shtml\\template_kor.html");
			  smessage.setSecuHtmlFile("e:\\sensmail\\shtml\\message_kor.html");
			  smessage.setHintMsg("비밀번호:하하하하");
			  
			  
			  
			  message.setCharset("utf-8");
			  message.setFrom("sender","sender@mail.vendor.example","utf-8");
			  message.setTo("recipient@mail.vendor.example");
			  message.setSubject("보안메일 테스트입니다.안녕하.");
			  message.setText("보안메일");
			  message.setHtml("보안메일 테스트입니다");
			  
			 
			  String smail = smessage.makeSecuMimeMessage(message,"1111");
			  
			  
			  FileOutputStream fos = null;
			  try{
				    fos=new FileOutputStream("e:\\test\\test.eml");
				    fos.write(smail.getBytes());
			  }catch(Exception ex){
					System.out.println(ex);
			  }finally{
					try{fos.close();}catch(Exception ex){}
			  }
			  
			  
			  
		  }catch(Exception ex){
			  
		  }
		  
		   
	   }
	public String getHintMsg() {
		return m_sHintMsg;
	}
	/**
	 * The hint is read when the header is built, so it has to be set before a make call to appear
	 * on the HINT line.
	 */
	public void setHintMsg(String hintMsg) {
		this.m_sHintMsg = hintMsg;
	}


	/**
	 * Attachment name from the latest make call; empty before the first call.
	 */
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
	 * Changing this path changes which file close() deletes.
	 */
	public void setSecureFilePath(String secureFilePath) {
		this.m_sSecureFilePath = secureFilePath;
	}

}
