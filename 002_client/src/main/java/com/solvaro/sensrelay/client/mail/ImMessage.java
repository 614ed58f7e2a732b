/*
 * Builds outgoing messages on top of JavaMail's MimeMessage and parses incoming ones into plain
 * strings and ImAttach objects. For sending, setText, setHtml and both addAttach overloads fill
 * m_textPart, m_htmlPart, m_attachments and m_embededs. makeMimeData or makeMimeFile then nests
 * these into alternative, related and mixed multiparts before writeTo serializes the message. For
 * reading, parseMime, parseMimeData and parseMimeFile take the charset and transfer encoding from
 * the top headers and walk the part tree with processBody, which appends decoded text to
 * m_sBodyText or m_sBodyHtml and turns other parts into ImAttach entries. Header values are
 * decoded by getMimeSplit, which joins the bytes of adjacent encoded words before converting them
 * with getSJISText. m_sCharset is shared state: it is the fallback for plain header text and for
 * body bytes, so it must be set, or read from Content-Type, before text is built or decoded.
 */
package com.solvaro.sensrelay.client.mail;

import com.solvaro.sensrelay.client.util.ImCJKConverter;
import com.solvaro.sensrelay.client.util.ImCodec;
import com.solvaro.sensrelay.client.util.ImStringUtil;
import com.solvaro.sensrelay.client.util.ImUtils;
import com.sun.mail.util.UUDecoderStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * E-mail parsing class.<br>
 * This class provides various method to parse mail data saved in file or memory.
 */
public class ImMessage extends MimeMessage implements Cloneable{

	/**
	 * Parsed attachments as ImAttach objects, added by saveAttach and by checkUuencode when a
	 * uuencoded block sits inside a text body; getAttachments hands out this list itself. It is
	 * separate from m_attachments, which holds the MIME parts used when a message is built.
	 */
	private ArrayList m_arrAttachs = new ArrayList();
    // MULTIPART Object
    protected MimeMultipart  m_multipart = null;                // 전체 멀티파트;
    /**
     * Set by setText or setEncText to a multipart holding one body part; the build methods read
     * only getBodyPart(0) from it.
     */
    protected MimeMultipart  m_textPart = null;                 // 텍스트 멀티파트
    /**
     * Set by setHtml; when embedded parts exist, the build methods append them here and change the
     * subtype to related, so this multipart itself becomes the related container.
     */
    protected MimeMultipart  m_htmlPart = null;                 // HTML 멀티파트
    // ArrayList Object
    protected List           m_attachments = null;              // MessageBodyPart 들을 포함하는 ArrayList
    /**
     * Filled by the three-argument addAttach; during a build these parts go into the HTML related
     * multipart, or become ordinary parts of the outer multipart when there is no HTML body.
     */
    protected List           m_embededs = null;                 // Embeded 데이터의 MessageBodyPart 들을 포함하는 ArrayList
    // Parameters
	private	boolean		     m_bSetCharset = false;
	/**
	 * Set by processBody when a non-HTML text part declares a charset in its Content-Type.
	 */
	private boolean          m_bTextCharset =false;
	/**
	 * Set by processBody when an HTML text part declares a charset.
	 */
	private boolean          m_bHtmlCharset =false;
    /**
     * Counts parts added by both addAttach overloads and by saveAttach; the build methods only
     * test it against zero, so embedded parts alone are enough to take the multipart path.
     */
    protected int            m_nAttach = 0;                     // 첨부파일 갯수
    private int              m_nHtmlIndex = -1;
    private int              m_nTextIndex = -1;
    /**
     * Charset name of the last encoded word seen in a BCC address, stored by getRecipientsToString
     * or getRecipientsParse; m_sToCharset and m_sCcCharset are kept the same way for To and Cc.
     */
    private String           m_sBccCharset = "";
    private String           m_sBodyText = "";                  // 본문의 텍스트 버전
    private String           m_sBodyHtml = "";                  // 본문의 HTML 버전
    /**
     * Copied from the first Content-Transfer-Encoding header by the parse methods; getTextContents
     * reads the encoding from each part instead, so this value is only reported.
     */
    private String           m_sBodyEncoding = "";              // 본문의 인코딩 타입
    private String           m_sCcCharset = "";
    /**
     * Shared fallback charset: getSJISText receives it for header text without encoded words and
     * for every body it decodes, and setText, setHtml, setEncText and setFrom use it when no
     * charset is passed. setCharset replaces it with the canonical Java name when the charset is
     * known.
     */
    private String           m_sCharset = "8859_1";             // 디폴트 charset
    /**
     * Set only through setDate; when it is null the build methods stamp the current time.
     */
    private Date             m_SentDate = null;                 // 발송일
    private String           m_sFromCharset = "";
    /**
     * Right-hand side of the Message-ID that updateHeaders writes; setProvider ignores null or
     * empty values.
     */
    private String           m_sMimeProvider = "mailprovider.example";   // 디폴트 업체명
    /**
     * Path given to parseMimeFile, used only in the error line printed by processBody.
     */
    private String           m_sSourceFile = "";
    public String           m_sSourceText = null;
    private String           m_sToCharset = "";
  
    /**
     * Encoding letters of an RFC 2047 encoded word such as =?charset?B?text?=; decodeMime compares
     * them ignoring case, so "b" and "q" also match.
     */
    public static final String MIME_BASE64 = "B";
    public static final String MIME_QPRINT = "Q";
    

    /**
     * 생성자
     * @param folder
     * @param stream
     * @param msgnum
     * @throws MessagingException
     */
    public ImMessage(Folder folder, InputStream stream, int msgnum)
            throws MessagingException {
        // Each of the seven constructors forwards to the matching MimeMessage constructor and then
        // creates an empty outer multipart and the two part lists, so the builder methods can add
        // to them without null checks.
        super(folder, stream, msgnum);
        m_multipart = new MimeMultipart();
        m_attachments = new ArrayList();
        m_embededs = new ArrayList();
    }


    /**
     * 생성자
     * @param folder
     * @param msgnum
     */
    public ImMessage(Folder folder, int msgnum) {
        super(folder, msgnum);
        
        m_multipart = new MimeMultipart();
        m_attachments = new ArrayList();
        m_embededs = new ArrayList();
    }


    /**
     * 생성자
     * @param folder
     * @param headers
     * @param content
     * @param msgnum
     * @throws MessagingException
     */
    public ImMessage(Folder folder, InternetHeaders headers, byte[] content, int msgnum) throws MessagingException {
        super(folder, headers, content, msgnum);
        
        m_multipart = new MimeMultipart();
        m_attachments = new ArrayList();
        m_embededs = new ArrayList();
    }

    
    /**
     * 생성자
     * @param message
     * @throws MessagingException
     */
    public ImMessage(MimeMessage message) throws MessagingException {
        super(message);
        
        m_multipart = new MimeMultipart();
        m_attachments = new ArrayList();
        m_embededs = new ArrayList();
    }

    
    /**
     * 생성자
     * @param session
     */
    public ImMessage(Session session) {
        super(session);

        m_multipart = new MimeMultipart();
        m_attachments = new ArrayList();
        m_embededs = new ArrayList();
    }


    /**
     * 생성자 (bMultipart 는 사용하지 않는다)
     * @param session
     */
    public ImMessage(Session session,boolean bMultipart) {
        super(session);

        m_multipart = new MimeMultipart();
        m_attachments = new ArrayList();
        m_embededs = new ArrayList();
    }
    

    /**
     * 생성자
     * @param session
     * @param stream
     * @throws MessagingException
     */
    public ImMessage(Session session, InputStream stream) throws MessagingException {
        super(session, stream);
        m_multipart = new MimeMultipart();
        m_attachments = new ArrayList();
        m_embededs = new ArrayList();
    }
    
    
    /**
     * m_multipart 초기화
     */
    public void initMultipart(){
        // Replaces only the outer multipart; queued attachments, embedded parts and m_nAttach
        // stay, so the next build still adds them.
        m_multipart = new MimeMultipart();
    }
    
    
    /**
     * Attachment 생성<br>
     * 파일 이름은 m_sCharset 으로 인코딩되고 Content-type 은 application/octet-stream 으로 지정된다.
     * @param p_sFilePath
     * @param p_sName
     * @throws Exception
     */
    public void addAttach(String p_sFilePath, String p_sName) throws Exception
    {
        // A path that is missing or names a directory returns without error and without counting
        // anything, so the caller gets no sign that the file was skipped.
        File f = new File(p_sFilePath);
        if(!f.isFile())
            return;

        // Attachment data
        BodyPart   fileBodyPart = new MimeBodyPart();
        // FileDataSource reads the file only when the message is written, so the file has to exist
        // until makeMimeData or makeMimeFile runs.
        DataSource source = new FileDataSource(f);
        fileBodyPart.setDataHandler(new DataHandler(source));

        // Attachment file name
        if(p_sName=="")
        {
            // The name becomes one B encoded word in m_sCharset, without line splitting; if
            // m_sCharset is not a supported charset, encodeUniText returns the name unchanged.
            String sTemp = encodeUniText(p_sName, m_sCharset, false);
            fileBodyPart.setFileName(sTemp);
        }
        else
        {
            String sTemp = encodeUniText(p_sName, m_sCharset, false);
            fileBodyPart.setFileName(sTemp);
        }
        
        // Content-type
        fileBodyPart.addHeader("Content-Type", "application/octet-stream");
        // Encoding type
        fileBodyPart.setHeader("Content-Transfer-Encoding", "base64");
        
        // add(1)
        m_nAttach ++;
        // The part is only queued here; makeMimeData or makeMimeFile places it after the body
        // parts of the outer mixed multipart.
        m_attachments.add ( fileBodyPart );
    }
    
    
    /**
     * Embeded attachment 생성<br>
     * addAttach() 와 구조는 같으나 이건 html 본문에 포함되는 형식의 첨부파일.
     * @param p_sFilePath
     * @param p_sName
     * @param p_sContentID
     * @throws Exception
     */
    public void addAttach(String p_sFilePath, String p_sName, String p_sContentID) throws Exception
    {
        // Same file check and naming as the two-argument addAttach, but no Content-Type or
        // transfer encoding header is set, and the part goes to m_embededs.
        File f = new File(p_sFilePath);
        if(!f.isFile())
            return;

        // Attachment data
        MimeBodyPart   fileBodyPart = new MimeBodyPart();
        DataSource source = new FileDataSource(f);

        fileBodyPart.setDataHandler(new DataHandler(source));

        // Attachment file name
        if(p_sName=="")
        {
            String sTemp = encodeUniText(p_sName, m_sCharset, false);
            fileBodyPart.setFileName(sTemp);
        }
        else
        {
            String sTemp = encodeUniText(p_sName, m_sCharset, false);
            fileBodyPart.setFileName(sTemp);
        }        

        // MimeBodyPart stores the Content-ID value as given, so the caller supplies any angle
        // brackets the HTML reference needs.
        fileBodyPart.setContentID(p_sContentID);

        // add(1)
        m_nAttach ++;
        // Counted in m_nAttach as well, so an HTML body with embedded images alone still takes the
        // attachment branch of the build methods.
        m_embededs.add ( fileBodyPart );
    }
    

    /**
     * 사용자 지정 CharSet 별 수신인 추가
     * @param type
     * @param p_sAddrs
     * @param p_sCharset
     * @throws MessagingException
     * @throws UnsupportedEncodingException
     */
    public void addRecipientsEx(Message.RecipientType type, String p_sAddrs, String p_sCharset) throws MessagingException, UnsupportedEncodingException
    {
        // Splits the comma list, turns each non-blank token into an InternetAddress whose personal
        // name is encoded in p_sCharset, and adds all of them at once with addRecipients, keeping
        // recipients already set.
        String[] arrTokenAddr   = ImStringUtil.getTokenizedString(p_sAddrs, ",");
        ArrayList arrList = new ArrayList();

        for (int i = 0; i < arrTokenAddr.length; i++)
        {            
            try
            {
                if(!arrTokenAddr[i].trim().equals(""))
                {
                    // For a token "Name <mailbox>", nOpenPos is 5, so sName is "Name " with its
                    // trailing space and the address is taken from between the angle brackets.
                    int nOpenPos    = arrTokenAddr[i].indexOf("<");             // '이름' <주소> 와 같은 형태에서 check
                    
                    // Requires at least one character before '<'; a token that starts with '<'
                    // falls to the '@' branch instead.
                    if(nOpenPos>0)
                    {   // 이름과 이메일이 있는 경우
                        String sName    = arrTokenAddr[i].substring(0, nOpenPos);
                        String sAddr    = ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">");
                        
                        InternetAddress addr = new InternetAddress(sAddr, sName, p_sCharset);
                        arrList.add(addr);
                    }
                    else if(arrTokenAddr[i].indexOf("@")>=0)
                    {   // 이름없고 이메일만 있는 경우
                        
                        InternetAddress addr = new InternetAddress(ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">"));
                        arrList.add(addr);
                    }
                    else
                    {   // 만약 이름만 있는 경우(message bomb 예제등...)도 예외처리
                        // A token with neither a name before '<' nor an '@' becomes an address
                        // with an empty mailbox and the token text as personal name.
                        InternetAddress addr = new InternetAddress("", ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">"), p_sCharset);
                        arrList.add(addr);
                    }
                }
            }
            catch(Exception e)
            {
                
                // Any failure in the three branches retries with InternetAddress's strict parser;
                // if that also throws, the AddressException leaves the method and no recipient
                // from this call is added.
                InternetAddress addr = new InternetAddress(ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">"));
                arrList.add(addr);
                
            }
        }
        
        // Copied into a typed array because addRecipients takes Address[].
        InternetAddress[] addrs = new InternetAddress[arrList.size()];
        
        for(int j=0; j<addrs.length; j++)
        {
            addrs[j] = (InternetAddress)arrList.get(j);
        }
        
        // 수신인 세팅
        this.addRecipients(type, addrs);
        
    }
    
    
    /**
     * uuencode 된 바디 체크 후 변환.
     */
    private String checkUuencode(Object p_obBody)
    {
        // Looks for a uuencoded block inside a text body. When both "begin" and a "`" line
        // followed by CRLF and "end" are present, only the text before "begin" is returned and the
        // decoded block is stored as an ImAttach; otherwise the body comes back unchanged.
        String sRet = "";
        String sBody = "";
        try{
            if(p_obBody != null)
                sBody = (String)p_obBody;
            
            // uuencoded data
            int nStart = sBody.indexOf("begin");
            // Example: for "Hi\r\nbegin 644 a.txt\r\n...`\r\nend\r\nBye", nStart is 4, so "Hi\r\n"
            // is returned and the "Bye" after the block is not kept.
            if(nStart>=0)
            {
                String sEnd = "`\r\nend";
                // Only the CRLF form is searched, so a block with bare LF line endings leaves the
                // body as it is.
                int nEnd = sBody.indexOf(sEnd);
                if(nEnd>=0)
                {
                    sRet = sBody.substring(0, nStart);
                    
                    // uuencoded data decoding
                    if(p_obBody instanceof  String) {
                        UUDecoderStream uuds =null;
                        
                        ByteArrayInputStream bis = new ByteArrayInputStream( ((String)p_obBody).getBytes());
                        // The whole body, text before "begin" included, goes to the decoder;
                        // MimeUtility returns a UUDecoderStream for "uuencode", which skips ahead
                        // to the begin line itself, and the cast below depends on that.
                        InputStream is = MimeUtility.decode(bis,"uuencode");
                        uuds = (UUDecoderStream)is;
                        // The file name comes from the begin line, which getName reads if it has
                        // not been read yet.
                        String filename = uuds.getName();
                        
                        // 끝까지 읽는다 (읽기 오류는 아래 catch 로 가서 본문을 그대로 둔다)
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[]    bytes   = new byte[4096];
                        int nRead;
                        // Reading to the end keeps the decoded bytes in memory, so the ImAttach
                        // does not depend on the body string.
                        while((nRead = uuds.read(bytes)) != -1)
                            baos.write(bytes, 0, nRead);
                        
                        ByteArrayInputStream bisDecoded = new ByteArrayInputStream(baos.toByteArray());
                        
                        // Only file name, raw file name and content are set; no content type or
                        // charset is recorded for a uuencoded attachment, and m_nAttach is not
                        // increased.
                        ImAttach att = new ImAttach();
                        att.setFileName(filename);
                        att.setRawFileName(filename);
                        att.setFileObject(bisDecoded);
                        m_arrAttachs.add(att);
                    }
                    
                }
                else{
                    sRet = sBody;
                }
            }
            else
       sRet = sBody;
            
        }catch(Exception ex){
            // Any failure, including a read error in the decoder, returns the original body so no
            // text is lost; the attachment is only added after decoding has finished.
            sRet = (String)p_obBody;
        }
        
        return sRet;
    }
    
    
    /**
     * clone 메소드 override.
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Delegates to the inherited clone; implementing Cloneable is what lets Object.clone
        // succeed instead of throwing CloneNotSupportedException.
        return super.clone();
    }
    
    
    /**
     * MIME_BASE64, MIME_QPRINT Decoding (String 가공 후 ByteArray 로 variable binding)
     * @param sEncode
     * @param sData
     * @return byte[]
     * @throws Exception
     */
    private byte[] decodeMime(String sEncode, String sData) throws Exception
    {
        // Decodes the text of one encoded word: "B" as Base64, "Q" as quoted-printable, and any
        // other or null letter returns the text's bytes in the platform charset.
        byte[] result = null;
        
        // Base64 encoding
        if(sEncode!=null && sEncode.equalsIgnoreCase(MIME_BASE64))
            result = org.apache.commons.codec.binary.Base64.decodeBase64(sData.getBytes());
        // Quoted-printable encoding
        else if(sEncode!=null && sEncode.equalsIgnoreCase(MIME_QPRINT)){
            // In Q encoding an underscore stands for a space, so underscores are replaced first;
            // for example "a_b=3D" becomes the bytes of "a b=".
            result = org.apache.commons.codec.net.QuotedPrintableCodec.decodeQuotedPrintable(sData.replace('_', ' ').getBytes());
        }
        else
            result = sData.getBytes();
        
        return result;
    }
    
    
    /**
     * Email 규격에 맞게 스트링 인코딩.<br>
     * 이름이 없는 경우는 주소만 리턴한다.
     * @param p_sName
     * @param p_sAddr
     * @param p_sCharset
     * @return String
     * @throws Exception
     */
    public String encodeEmailAddress(String p_sName, String p_sAddr, String p_sCharset)throws Exception
    {
        // Builds "encodedName<address>" with no space between them; example: name "Kim" and
        // address "box" in UTF-8 give "=?UTF-8?B?S2lt?=<box>". An empty name gives "<box>", and an
        // empty or null address gives just the encoded name.
        String sFromAddr = "";
        String sFromName = "";

        if(!p_sName.equals(""))
        sFromName = encodeUniText(p_sName, p_sCharset, false);

        if(p_sAddr!=null && !p_sAddr.equals("")){
            sFromAddr = "<" + p_sAddr + ">";
        }

        return (sFromName + sFromAddr);
    }
    
    
    /**
     * _autodetect 계열 charset 을 실제 charset 으로 변환
     * @param p_sCharset
     * @return
     */
    private String getExtraCharset(String p_sCharset)
    {
        // Maps the two pseudo names, ignoring case: "_autodetect_kr" to euc-kr and "_autodetect"
        // to shift-jis; any other name is returned as it is.
        String sCharset = p_sCharset;
        
        if(p_sCharset.equalsIgnoreCase("_autodetect_kr"))
        {   
            sCharset = "euc-kr";    
        }
        else if(p_sCharset.equalsIgnoreCase("_autodetect"))
        {
            sCharset = "shift-jis";    
        }
        
        return sCharset;
    }
    

    /**
     * MIME Encoding(Base64)<br>
     * p_bSep 이 true 이면 줄 단위로 나누어 인코딩한다.
     */
    private String encodeUniText(String p_sText, String p_sCharset, boolean p_bSep)
    {
        // Returns the text unchanged when the charset is empty or not supported by Java; otherwise
        // the text goes through getMSToLocalCharset, or plain getBytes when that has no mapping,
        // and is wrapped as B encoded words named with the canonical charset.
        String sRet = "";
        p_sCharset = getExtraCharset(p_sCharset);
        String sDestCharset = p_sCharset;
        
        try {
            // Charset.isSupported throws for an illegal name, and the catch at the end then leaves
            // the result empty.
            if(p_sCharset!=null && !p_sCharset.equals("") && Charset.isSupported(p_sCharset)){
                Charset cs = Charset.forName(p_sCharset);
                sDestCharset = cs.name();
            }
            else{
                sRet = p_sText;
                return sRet;
            }
            
            byte[] sLocal  = getMSToLocalCharset(p_sText, p_sCharset);
            
            if(sLocal==null)  {
                sLocal = p_sText.getBytes(p_sCharset);

            }
            // With p_bSep the Base64 output is chunked into lines of 76 characters separated by
            // CRLF, which the loop below turns into separate encoded words.
            byte[] result = org.apache.commons.codec.binary.Base64.encodeBase64(sLocal, p_bSep);
            
            if(p_bSep)
            {   // 자동으로 라인이 변경될 때 byte[] 중간에 "\r\n" 가 기록되므로 이를 분리해서 재작업한다.
                String sTemp = new String(result);
                // Each chunk becomes its own encoded word, and words after the first are preceded
                // by CRLF and a tab, folding the header value; for example 100 input bytes give
                // 136 Base64 characters, so two words carrying 76 and 60 characters.
                String[] arrResult = sTemp.split("\r\n");
                for(int i=0; i<arrResult.length; i++)
                {
                    if(i != 0)
                        sRet += "\r\n\t" + "=?" + sDestCharset + "?B?" + arrResult[i] + "?=";
                    else
                        sRet += "=?" + sDestCharset + "?B?" + arrResult[i] + "?=";
                }
            }
            else
                sRet = "=?" + sDestCharset + "?B?" + new String(result) + "?="; 
                    
        } catch (Exception e2) {
        }
                
        
        return sRet;
    }    
    
    
    /**
     * 파싱된 첨부파일(ImAttach) 목록
     */
    public ArrayList getAttachments(){
        // Returns the live list, so changes by the caller are seen by this message.
        return m_arrAttachs;

    }
    
    
    /**
     * getter for <code>m_sBccCharset</code>.
     * @return Returns the m_sBccCharset.
     */
    public String getBccCharset() {
        return m_sBccCharset;
    }
    
    
    /**
     * getter for <code>sBodyEncoding</code>.
     * @return Returns the sBodyEncoding.
     */
    public String getBodyEncoding() {
        return m_sBodyEncoding;
    }
    
    
    /** get content source as string
     * @return String (오류시 "")
     */
    public String getBodySource()
    {
    	// Reads the message content as stored, without transfer decoding, through the platform
    	// charset, and rejoins the lines with CRLF; any read error gives "". processBody uses this
    	// as the body of last resort.
    	BufferedReader br = null;
        StringBuffer sbSource = new StringBuffer();
        try{

            String sLine = "";
            br = new BufferedReader (new InputStreamReader(getContentStream()));
            while ( (sLine = br.readLine()) != null) 
            {
                sbSource.append(sLine).append("\r\n");
            }
        }catch(Exception ex){
        	return "";
        } finally {
            try {
                br.close();
            } catch (Exception e1) {
            }
        }
        return sbSource.toString();
    }
    
    
    
    /**
     * getter for <code>sCcCharset</code>.
     * @return Returns the sCcCharset.
     */
    public String getCcCharset() {
        return m_sCcCharset;
    }
    
    
	
    /**
     * getter for <code>sCharset</code>.
     * @return Returns the sCharset.
     */
    public String getCharset() {
        return m_sCharset;
    }
    
    
    /**
     * invoke getContentStream()
     * @return InputStream
     */
    public InputStream getContentStream1(){
        // Public access to the protected getContentStream; null when it fails.
        InputStream is = null;
        try{
            is = getContentStream();
        }catch(Exception ex){
            
        }
        return is;
    }
    
    
    /**
     * 메시지 수신여부 확인 대상자가 보내는 Email 주소를 추출한다.
     * 만약 없으면 "" 값을 리턴하게 됨.
     * @return
     * @throws Exception
     */
    public String getDispositionNotification() throws Exception
    {
        // All Disposition-Notification-To values, joined without a separator, are passed through
        // getSafeString; decoding happens only when the result is not "".
        String sHeaderValue = ImStringUtil.getSafeString(this.getHeader("Disposition-Notification-To", ""));
        String sNotify = "";
        String sNotificationEmail = "";
        
        if(!sHeaderValue.equals(""))
        {
            sNotify = MimeUtility.decodeText(sHeaderValue);
            // Only the text between '<' and '>' of the decoded value is returned.
            sNotificationEmail = ImStringUtil.getStringBetween(sNotify, "<", ">");
        }
        
        return sNotificationEmail;
    }
    
    
    /**
     * getter for <code>m_sFromCharset</code>.
     */
    public String getFromCharset() {
        return m_sFromCharset;
    }
    
    
    /**
     * 보낸 사람 문자열 추출(여러명이면 마지막 주소)<br>
     * 오류시 From 헤더 원문을 리턴한다.
     * @return String
     */
    public String getFromToString()
    {
        // Each From address is decoded in turn and sRet is overwritten, so with several senders
        // the last one is returned.
        String sRet = "";
        
        try{
            Address[] addrFrom = this.getFrom();
            
            if(addrFrom!=null)
            {
                for(int i = 0; i < addrFrom.length; i++)
                {
                    // InternetAddress.toString gives the personal name in its encoded form, so an
                    // encoded word from the header still appears here and getCharsetOf can find
                    // its charset.
                    String sTempFrom = addrFrom[i].toString().trim();
                    String sTempCharset = getCharsetOf(sTempFrom);
                    String sEmail = "";
                    
                    // An encoded word sets m_sFromCharset and is decoded by getMimeSplit; text
                    // without one is taken back to its bytes through ISO-8859-1 and read again in
                    // m_sCharset, so 8-bit names sent without encoding are read in the message
                    // charset.
                    if(sTempCharset!=null && !sTempCharset.equals("")){
                        m_sFromCharset = sTempCharset;
                        sEmail = parseMimeContent(sTempFrom);
                    }
                    else{
                        sEmail = ImStringUtil.getSafeString(getSJISText(sTempFrom.trim().getBytes("8859_1"), m_sCharset));
                    }
                    
                    // 따옴표, 백슬래시 제거
                    sEmail = ImStringUtil.replace(sEmail, "\"", "");
                    sEmail = ImStringUtil.replace(sEmail, "'", "");
                    sEmail = ImStringUtil.replace(sEmail, "\\", "");
                    
                    sRet = sEmail;
                }
            }
        }catch(Exception ee){
            // When getFrom or decoding fails, for example on an address the strict parser rejects,
            // the first raw From header is returned undecoded.
            try{
                String[] arrHeader = this.getHeader("From");
                if(arrHeader!=null && arrHeader.length>0)
                    sRet = arrHeader[0];
            }catch(Exception ex){
            }
        }
        
        return sRet;
    }
    
    
    /**
     * arbitrary header 값 decoding 후 리턴.
     */
    public String getHeaderDecode(String name) throws Exception
    {
        // Values of repeated headers are joined without a separator before decoding.
        String sHeaderValue = this.getHeader(name, "");
        return MimeUtility.decodeText(sHeaderValue);
    }
    
    
    /**
     * 전체 mime header 라인 읽기(읽기전용 = 필요하면 값을 decoding 해야한다)
     * @return
     */
    public String getHeaderSource()
    {
        // Lines come back in header order as stored, still folded and still encoded.
        StringBuffer    sbHeader = new StringBuffer();

        Enumeration enumObj;
		try {
			enumObj = getAllHeaderLines();
		} catch (MessagingException e) {
			return "";
		}
        
        while(enumObj.hasMoreElements())
        {
            String asTemp = (String)enumObj.nextElement();
            sbHeader.append(asTemp).append("\r\n");
        }
        
        String sHeader = sbHeader.toString();
        
        return sHeader;
    }
    
    
    /**
     * 파싱된 HTML 본문
     */
    public String getHtml() {
        return m_sBodyHtml;
    }
    
    
    /**
     * MIME 제목 및 헤더 String 디코딩
     * @return String
     * @throws Exception
     */
    public String getMimeSplit(String p_sSubject) throws Exception
    {
        // Decodes a header value that may mix plain text with RFC 2047 encoded words. Each line is
        // trimmed and scanned; bytes of adjacent encoded words are collected in byteResult and
        // converted only when plain text follows or the value ends, so a multibyte character split
        // across two words still decodes. Plain text is taken back to bytes through ISO-8859-1 and
        // read in m_sCharset.
        String[] arrSub = p_sSubject.split("\n");

        String sMimeStartHeader = "=?";
        String sMimeEndHeader = "?=";
        String sMimeCharset = "";
        String sResult = "";
        byte[]  byteResult = null;
        int nStartIndex = 0;
        int nEnd = 0;
        
        
        // Example "=?UTF-8?B?S2lt?= =?UTF-8?B?S2lt?=": the first word spans indexes 0 to 15,
        // giving charset "UTF-8", letter "B" and text "S2lt"; the rest " =?UTF-8?B?S2lt?=" has its
        // word at index 1, so the space is not copied, and the final flush reads the six bytes as
        // "KimKim".
        for(int i = 0; i < arrSub.length; i++)
        {
            String sTemp = arrSub[i].trim();
            nEnd = 0;
            nStartIndex = sTemp.indexOf(sMimeStartHeader);
            
            // A line with no "=?", or with fewer than two further '?' after it, is treated as
            // plain text.
            if(nStartIndex==-1)
            {
            	if (nStartIndex==-1) 
	                sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
                continue;
            }
            
            int nSecondIndex = sTemp.indexOf("?", nStartIndex+2);
            
            if(nSecondIndex==-1)
            {            	
            	if (nSecondIndex==-1) 
                    sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
                continue;
            }
            
            int nThirdIndex = sTemp.indexOf("?", nSecondIndex+1);
            
            if(nThirdIndex==-1)
            {            	
            	if (nThirdIndex==-1) 
                    sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
                continue;
            }
            
            // Each pass handles one encoded word and cuts sTemp after its "?=", until no closing
            // "?=" is found.
            while(nEnd!=-1)
            {
                // -2 marks a later pass, so the "=?" and the two '?' positions are searched again
                // in the shortened sTemp.
                if(nStartIndex==-2)
                {
                    nStartIndex = sTemp.indexOf(sMimeStartHeader, 0);
                    
                    if(nStartIndex>=0)
                    {
                    	nSecondIndex = sTemp.indexOf("?", nStartIndex+2);
                    	if(nSecondIndex==-1)
                    	{
                    		sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
                    		nEnd = -1;
                    		continue;
                    	}
                    	
                    	nThirdIndex = sTemp.indexOf("?", nSecondIndex+1);
                        if(nThirdIndex==-1)
                        {
                            sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
                            nEnd = -1;
                            continue;
                        }
                    }
                }
                
                // MIME 값 앞의 일반 문자열
                if(nStartIndex>1)
                	if (sTemp != null && sTemp.length() > 0) {
                		// Plain text before the word is written after any collected word bytes,
                		// keeping the output in order; a gap of at most one character, such as the
                		// single space between two adjacent words, is not copied because the
                		// branch needs nStartIndex above 1.
                		String sPlain = sTemp.substring(0, nStartIndex).trim();
                		// 앞서 모은 MIME 값을 먼저 쓴다
                		if (byteResult != null && sPlain.length() > 0) {
                			sResult += getSJISText(byteResult, sMimeCharset);
                			byteResult = null;
                		}
	            		sResult += getSJISText(sPlain.getBytes("8859_1"), m_sCharset);
                	}
	                
                // The closing "?=" is searched from after the third '?', so for Q text that starts
                // with '=' the '?' before it is not taken as the end of the word.
                nEnd = sTemp.indexOf(sMimeEndHeader, nThirdIndex+1);
                
                if(nEnd!=-1)
                {
                    // MIME 문자열을 추출(multibyte 를 위해서 byte 배열로 이어 붙인다)
                    String sCharset1 = sTemp.substring(nStartIndex+2, nSecondIndex);
                    String sEncoding1 = sTemp.substring(nSecondIndex+1, nThirdIndex);
                    String sTempStr = sTemp.substring(nThirdIndex+1, nEnd);
                    
                    // Word bytes are appended without conversion; only the charset of the latest
                    // word is kept in sMimeCharset for the final conversion.
                    if(byteResult==null)
                        byteResult = decodeMime(sEncoding1, sTempStr);
                    else
                        byteResult = ImUtils.sumByteArray(byteResult, decodeMime(sEncoding1, sTempStr));
                    
                    // 바꾸기
                    sMimeCharset = sCharset1;

                    // sTemp now holds only what follows the closing "?=".
                    sTemp = sTemp.substring(nEnd+2);

                }
                else
                {
                	// No closing "?=": collected bytes are flushed, the rest of the line from
                	// nStartIndex is written as plain text, and the loop ends.
                	if (sTemp.equals("") || sTemp == null || sTemp.length() <= 0) {
                	} else {
	                	if(sMimeCharset==null || sMimeCharset.equals("") || byteResult==null)
	                	{	// MIME 값이 아닌경우(일반 ASC 문자인 경우이다)
	                	}
	                	else
	                	{	// 앞서 모은 MIME 값이 남아있는 경우
	                    	sResult += getSJISText(byteResult, sMimeCharset);
	                	}
	                
	                	// 남은 문자열을 그냥 쓴다
	                	if(nStartIndex>=0)
                			sResult += getSJISText(sTemp.substring(nStartIndex).trim().getBytes("8859_1"), m_sCharset);
	                	else
	                		sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
	            
	                	byteResult = null;
                	}
                }
                
                nStartIndex = -2;
            }
        }
        
        // Encoded words at the very end of the value are converted here.
        if(byteResult!=null){
        		sResult += getSJISText(byteResult, sMimeCharset);
        }
        
        return sResult;
    }
    
    
    /**
     * 문자열을 charset 에 맞는 MS 계열 인코딩 byte[] 로 변환(해당 없으면 null)<br>
     * getSJISText() reverse 규칙
     */
    private byte[] getMSToLocalCharset(String p_sText, String p_sCharset)
    {   
        // Returns the text as bytes of the Windows code page that matches the charset, or null
        // when the charset has no mapping or Java does not know the name; encodeUniText, setText,
        // setEncText and setHtml then fall back to their own encoding.
        byte[] sRet  = null;
        p_sCharset = getExtraCharset(p_sCharset);
        String sDestCharset = p_sCharset;
        
        try {
            Charset cs = Charset.forName(p_sCharset);
            sDestCharset = cs.name();
            
            // The two JIS-based forms are produced by ImCJKConverter from MS932 bytes; Shift_JIS,
            // EUC-KR, Big5 and GB2312 map to MS932, MS949, MS950 and MS936. The comparisons use
            // Java's canonical names from cs.name().
            if(sDestCharset.equalsIgnoreCase("ISO-2022-JP")){
                sRet = ImCJKConverter.changeSJIStoJIS(new ByteArrayInputStream(p_sText.getBytes("MS932")));
            }
            else if(sDestCharset.equalsIgnoreCase("EUC-JP")){
                sRet = ImCJKConverter.changeSJIStoEUC(new ByteArrayInputStream(p_sText.getBytes("MS932")));
            }
            else if(sDestCharset.equalsIgnoreCase("SHIFT_JIS")){
                sRet = p_sText.getBytes("MS932");
            }
            else if(sDestCharset.equalsIgnoreCase("euc-kr")){
                sRet = p_sText.getBytes("MS949");
            }
            else if(sDestCharset.equalsIgnoreCase("big5")){
                sRet = p_sText.getBytes("MS950");
            }
            else if(sDestCharset.equalsIgnoreCase("GB2312") || 
                    sDestCharset.equalsIgnoreCase("x-EUC-CN")){
                sRet = p_sText.getBytes("MS936");
            } 
        } catch (Exception e) {
        }
        return sRet;
    }
    
    
    /**
     * m_multipart 의 part 갯수.
     * @return m_multipart 가 없으면 0
     */
    public int getMultiPartCount() throws Exception{
        
        if(m_multipart==null){
            return 0;
        }else{
            return m_multipart.getCount();
        }
    }
    
    
    /**
     * 메시지의 현재 우선순위 확인(default = 3)<br>
     * @return String
     */
    public String getPriority()
    {
        // Returns the first X-Priority value as stored, with any text after the number; "3" when
        // the header is missing or reading it fails.
        Part part = this;
        
        String sPriority = "3";
        
        try
        {
			if(part.getHeader("X-Priority") != null){
				String[] sRet = part.getHeader("X-Priority");
			    sPriority = sRet[0];
			}
        }
        catch(Exception e) {
        }
        
        return sPriority;
        
    }
    
    /**
     * getter for <code>m_sMimeProvider</code>.
     * @return Returns the m_sMimeProvider.
     */
    public String getProvider() {
        return m_sMimeProvider;
    }
    
    
    /**
     * 수신자 문자열 추출<br>
     * getHeader 결과와 같은 배열형태의 주소들을 디코딩하여 "," 로 이어 리턴한다.
     * @param type (Message.RecipientType.TO, CC, BCC)
     * @param arrAddrs (getHeader 배열과 같은 배열형태를 조사하려고 할때)
     * @return
     */
    
    public String getRecipientsParse(Message.RecipientType type, String[] arrAddrs) {
        
    	// Same per-address decoding as getRecipientsToString, but applied to raw header strings,
    	// so it works where strict address parsing fails; results are joined with ",".
    	StringBuffer sbRet = new StringBuffer();
        
        try
        {
            for(int i = 0; i < arrAddrs.length; i++)
            {
                String sEmail = "";
                String sTemp = arrAddrs[i];
                
                String sTempCharset = getCharsetOf(sTemp);
                
                // A charset found here also replaces the stored charset for the given recipient
                // type.
                if(sTempCharset!=null && !sTempCharset.equals(""))
                {
                    if(type==Message.RecipientType.TO)
                    	m_sToCharset = sTempCharset;
                    else if(type==Message.RecipientType.CC) 
                    	m_sCcCharset = sTempCharset;
                    else if(type==Message.RecipientType.BCC) 
                    	m_sBccCharset = sTempCharset;
                    
	                sEmail = parseMimeContent(arrAddrs[i]);
                }
                else
                {
                	sEmail = ImStringUtil.getSafeString(getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset));
                }
                
                // 따옴표, 백슬래시 제거
                sEmail = ImStringUtil.replace(sEmail, "\"", "");
                sEmail = ImStringUtil.replace(sEmail, "'", "");
                sEmail = ImStringUtil.replace(sEmail, "\\", "");
                if(i!=0)
                	sbRet.append(",");
                
                sbRet.append(sEmail);
            }
            
        }
        catch(Exception ex)
        {
            // On any failure the raw values are appended after whatever was already built.
            for(int i = 0; i<arrAddrs.length; i++)
            {
            	sbRet.append(arrAddrs[i]);
            }
        }
        
        return sbRet.toString();
    }
    
    
    /**
     * 수신자 문자열 추출<br>
     * 셋트된 받는 사람 중 bcc 나 cc 가 있는 경우 파라메터로 명시해 주어야 한다.
     * @param type (Message.RecipientType.TO, CC, BCC)
     * @return
     */
    public String getRecipientsToString(Message.RecipientType type){
        
        // Decodes each recipient of the given type, joins the results with ",", and records the
        // charset of encoded words per type.
        StringBuffer sbRet = new StringBuffer();
        
        String sReciptCharset = "";
        String sReciptSource = "";

        try{
            if(type==Message.RecipientType.TO){
                sReciptSource = this.getHeader("TO",null);
                String sTempCharset = getCharsetOf(sReciptSource);
                sReciptCharset =  sTempCharset;
            }
            else if(type==Message.RecipientType.CC){
                sReciptSource = this.getHeader("CC",null);
                String sTempCharset = getCharsetOf(sReciptSource);
                sReciptCharset =  sTempCharset;
            }
            else if(type==Message.RecipientType.BCC){
                sReciptSource = this.getHeader("BCC",null);
                String sTempCharset = getCharsetOf(sReciptSource);
                sReciptCharset =  sTempCharset;
            }

            // getRecipients parses the header strictly; an address it rejects throws and sends
            // control to the fallback below.
            Address[] addr = this.getRecipients(type);
            
            if(addr!=null)
            {
                for(int i = 0; i < addr.length; i++)
                {
                    String sEmail = "";
                    
                    String sTemp = addr[i].toString();
                    
                    String sTempCharset = getCharsetOf(sTemp);
                    
                    if(sTempCharset!=null && !sTempCharset.equals("")){
                        if(type==Message.RecipientType.TO)
                        	m_sToCharset = sTempCharset;
                        else if(type==Message.RecipientType.CC)
                        	m_sCcCharset = sTempCharset;
                        else if(type==Message.RecipientType.BCC)
                        	m_sBccCharset = sTempCharset;

                        // A decoding failure for one encoded address keeps that address's toString
                        // form and goes on with the rest.
                        try{
                            sEmail = parseMimeContent(addr[i].toString());
                        }catch(Exception ex){
                            sEmail = addr[i].toString();
                        }
                    }
                    else{
			       		// Same ISO-8859-1 reinterpretation as getFromToString for addresses with
			       		// no encoded word.
			       		sEmail = ImStringUtil.getSafeString(getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset));
                    }
                    
                    // 따옴표, 백슬래시 제거
                    sEmail = ImStringUtil.replace(sEmail, "\"", "");
                    sEmail = ImStringUtil.replace(sEmail, "'", "");
                    sEmail = ImStringUtil.replace(sEmail, "\\", "");
                    if(i!=0)
                    	sbRet.append(",");
                    
                    sbRet.append(sEmail);
                }
            }
            
        }catch(Exception ee){   //invalid email format 
            // RecipientType.toString gives the header name "To", "Cc" or "Bcc", so the raw values
            // of that header are decoded leniently by getRecipientsParse.
            try{
                String[] arrHeader = this.getHeader(type.toString());
                sbRet.append(getRecipientsParse(type, arrHeader));
            }catch(Exception ex){
            }
        }
        
        return sbRet.toString();
    }
    
    
    /**
     * charset 별 byte[] => String 변환(JIS, EUC-JP 는 SJIS 로 변환)
     * @param bytes
     * @param p_sCharset
     * @return String
     */
    private String getSJISText(byte[] bytes, String p_sCharset)
    {
        // Turns bytes into text for a named charset. The name is canonicalized first; ISO-2022-JP
        // and EUC-JP bytes go through ImCJKConverter, the standard CJK sets are read with the
        // matching Windows code page, and other charsets use Java's decoder. Example:
        // "_autodetect_kr" becomes euc-kr, canonical "EUC-KR", and the bytes are read as MS949.
        String sRet = "";
        p_sCharset = getExtraCharset(p_sCharset);
        String sDestCharset = p_sCharset;
        
        try{
            
            try {
                Charset cs = Charset.forName(p_sCharset);
                sDestCharset = cs.name();
            } catch (Exception e1) {
            	// "IBM-EUCKR" is mapped to EUC-KR when Java cannot resolve it; any other unknown
            	// name is kept and fails in new String below.
            	if(p_sCharset.equalsIgnoreCase("IBM-EUCKR")) {
            		sDestCharset = "EUC-KR";
            	}
            }
                
            if(sDestCharset.equalsIgnoreCase("ISO-2022-JP")) {
                    sRet = ImCJKConverter.changeJISToSJIS(new ByteArrayInputStream(bytes));
            } else if(sDestCharset.equalsIgnoreCase("EUC-JP")){
            	sRet = ImCJKConverter.changeEUCToSJIS(new ByteArrayInputStream(bytes));
            } else if(sDestCharset.equalsIgnoreCase("SHIFT_JIS")) {
            	sRet = new String(bytes, "MS932");
            } else if(sDestCharset.equalsIgnoreCase("euc-kr")) {
            	sRet = new String(bytes, "MS949");
            } else if(sDestCharset.equalsIgnoreCase("big5")) {
            	sRet = new String(bytes, "MS950");
            } else if(sDestCharset.equalsIgnoreCase("GB2312") || 
                    sDestCharset.equalsIgnoreCase("x-EUC-CN")) {
            	sRet = new String(bytes, "MS936");
            } else {
            	sRet = new String(bytes, sDestCharset);
            }
            
        }
        
        catch(Exception ex){
        	// Any failure, such as an unknown charset name, decodes with the platform charset
        	// instead.
        	sRet = new String(bytes);
        }

        return sRet;
    }
    
    
    /**
     * Subject 가져오기(헤더 원문을 디코딩)
     * @return String
     * @throws Exception
     */
    public String getSubjectFromHeader() throws Exception
    {
        // Uses the raw Subject value, repeated headers joined without a separator, and this
        // class's decoder rather than MimeMessage.getSubject, so the charset rules of getMimeSplit
        // and getSJISText apply.
        String sSubject = this.getHeader("subject", "");
        
        return parseMimeContent(sSubject);
    }
    
    
    /**
     * 파싱된 텍스트 본문
     */
    public String getText() {
        return m_sBodyText;
    }
    
    
    /**
     * Get text contents for part content<br>
     * raw stream 을 읽어 Content-Transfer-Encoding 에 따라 디코딩한다.
     */
    private String getTextContents(Part part, String p_sCharset) throws Exception
    {
        // Reads the part's raw, still-encoded bytes, decodes them by its Content-Transfer-Encoding
        // and converts them to text in m_sCharset; p_sCharset is used only by the quoted-printable
        // decoder. A part that is neither ImMessage nor MimeBodyPart fails the cast, and
        // processBody then falls back to getContent.
        BufferedInputStream in = null;
        String encoding = "";
        String sRet = "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try
        {
            // ImMessage 클래스의 경우
            if(part instanceof ImMessage)
            {   
                in = new BufferedInputStream(((ImMessage)part).getRawInputStream());
                encoding = ((ImMessage)part).getEncoding();
            }
            // MimeBodyPart 클래스의 경우
            else
            {
                in = new BufferedInputStream(((MimeBodyPart)part).getRawInputStream());
                encoding = ((MimeBodyPart)part).getEncoding();
            }
            
            int c;
            do
            {
                // Single-byte reads are served from the BufferedInputStream; the loop copies the
                // whole raw body into out.
                c = in.read();
                if(c==-1)
                    break;
                
                out.write(c);
            } while(true);
            
            // "7bit", "8bit", "binary" or a missing header fall to the last branch and get only
            // charset conversion.
            if(encoding!=null && encoding.equalsIgnoreCase("BASE64"))
            {	// base64 encoding
                byte[] result = org.apache.commons.codec.binary.Base64.decodeBase64(out.toByteArray());
                sRet = getSJISText(result, m_sCharset);
                
            }
            else if(encoding!=null && encoding.equalsIgnoreCase("Quoted-Printable"))
            {	// quoted-printable encoding
                byte[] result = ImCodec.decodeQuotedPrintable(out.toByteArray(), p_sCharset);
                sRet = getSJISText(result, m_sCharset);
            }
            else
            {   // 그외 decoding 안되는 경우는 charset 만 적용
                sRet = getSJISText(out.toByteArray(), m_sCharset);
            }    
        }
        catch (Exception ex)
        {
        	throw ex;
        }
        finally
        {
        	try {
        		out.close();
        	} catch (Exception e1) {
        	}
        }
        
        return sRet;
    }
    
    
    /**
     * getter for <code>sToCharset</code>.
     * @return Returns the sToCharset.
     */
    public String getToCharset() {
        return m_sToCharset;
    }
    
    
    /**
     * getter for <code>m_bHtmlCharset</code>.
     * @return Returns the m_isHtmlCharset.
     */
    public boolean isHtmlCharset() {
        return m_bHtmlCharset;
    }
    
    
    /**
     * Charset 존재여부 체크
     * @return Returns the m_isSetCharset.
     */
    public boolean isSetCharset() {
        return m_bSetCharset;
    }
    
    
    /**
     * getter for <code>m_bTextCharset</code>.
     * @return Returns the m_isTextCharset.
     */
    public boolean isTextCharset() {
        return m_bTextCharset;
    }
    
    
    /**
     * Mime 데이터 만들기(헤더, 바디, ... 세팅 필요)<br>
     * 문자열이 필요하면 이 메소드 사용, 스트림이 필요하면 밑에 makeMimeFile 을 사용.
     * @return String
     * @throws Exception
     */
    public String makeMimeData() throws Exception
    {
        // THE DATA
        ByteArrayOutputStream oResult = new ByteArrayOutputStream();
        
        // The sent date is written on every build: the value from setDate, or the current time
        // when none was set or writing it fails.
        if(m_SentDate==null) {
            
            this.setSentDate(new Date());
        }
        else {
        	try{
        		this.setSentDate(m_SentDate);
        	}catch (Exception e) {
        		this.setSentDate(new Date());
        	}
        	
        }

        // With m_multipart present, the layout depends on whether anything was counted in
        // m_nAttach and on which bodies were set.
        if(m_multipart!=null)
        {
            // attachment 가 없는경우(text/html, text/alternative 알아서 처리한다)
            if (m_nAttach == 0) {
                // Text and HTML together become multipart/alternative with text first and HTML
                // second, the order RFC 2046 uses for less to more preferred forms.
                if (m_textPart != null && m_htmlPart != null) {
                    MimeMultipart mPart = new MimeMultipart();
                    mPart.setSubType("alternative");
                    mPart.addBodyPart(m_textPart.getBodyPart(0));
                    mPart.addBodyPart(m_htmlPart.getBodyPart(0));
                    this.setContent(mPart);
                
                } else if (m_textPart != null) {
                    // A single body is set directly as the message content with its own content
                    // type, and its transfer encoding is forced to base64.
                    this.setContent(m_textPart.getBodyPart(0).getContent(), m_textPart.getBodyPart(0).getContentType());
                    this.setHeader("Content-Transfer-Encoding", "base64");
                } else if (m_htmlPart != null) {
                    this.setContent(m_htmlPart.getBodyPart(0).getContent(), m_htmlPart.getBodyPart(0).getContentType());
                    this.setHeader("Content-Transfer-Encoding", "base64");
                }
            // Attachment 가 있는경우(mixed / related 처리 필요)
            } else {
                // Example: text, HTML, one embedded image and one file give
                // mixed[part(alternative[text, part(related[html, image])]), file].
                boolean bRelated = false;
                boolean bAttached = false;
                boolean bTexted = false;
                
                
                // 최초 part(mixed or alternative)
                Iterator att = m_attachments.iterator();
                // A new MimeMultipart has subtype mixed until set otherwise, so mainPart stays
                // mixed when only one kind of body exists.
                MimeMultipart mainPart = new MimeMultipart();
                
                // 첨부파일 존재
                if(att.hasNext())
                    bAttached = true;
                
                // 텍스트바디 있는경우(일반 텍스트)
                if (m_textPart != null) {
                    // html 도 있으면 alternative 구조가 된다.
                    if(m_htmlPart != null){
	                    mainPart.setSubType("alternative");
                    }
                    mainPart.addBodyPart(m_textPart.getBodyPart(0));
                    
                    // text part 존재
                    bTexted = true;
                }
                
                // HTML 본문이 있는 경우
                if (m_htmlPart != null) {
                    MimeBodyPart altMBP = new MimeBodyPart();
                
                    // 실제로 임베드 데이터가 있는지 check
                    Iterator embed = m_embededs.iterator();
                    
                    // Embedded parts are appended after the HTML body part, so HTML stays the
                    // first part, which RFC 2387 takes as the root by default. They are added to
                    // m_htmlPart itself, so each further build adds them again.
                    while (embed.hasNext()) {
                        MimeBodyPart attPart = (MimeBodyPart)embed.next();
                        
                        bRelated = true;
                        m_htmlPart.addBodyPart(attPart);
                    }
                    
                    // With no text and no file attachments the related multipart replaces mainPart
                    // entirely; otherwise it is wrapped in a body part and added to mainPart.
                    if(bRelated) {
                        m_htmlPart.setSubType("related");
                        
                        if(bTexted || bAttached){
                            altMBP.setContent(m_htmlPart);
                            mainPart.addBodyPart(altMBP);
                        }
                        else {  
                        	//related 이면서 텍스트, 첨부파일 없을경우
                            mainPart = m_htmlPart;
                        }
                    }
                    else {
                        // Without embedded parts only the HTML body part is added, not its
                        // multipart.
                        mainPart.addBodyPart(m_htmlPart.getBodyPart(0));
                    }
                }
                
                // 파일 첨부가 있는경우
                if(bAttached)
                {
                    // mainPart becomes the first part of the outer mixed multipart, and the file
                    // attachments follow it below.
                    MimeBodyPart attachedBody = new MimeBodyPart();
                    attachedBody.setContent(mainPart);
                    m_multipart.setSubType("mixed");
                    m_multipart.addBodyPart(attachedBody);
                }
                else
                    m_multipart = mainPart;
                
                // html 본문이 없으면 embeded 데이터는 일반 part 로 추가
                if(m_htmlPart == null){
                    // Without an HTML body, embedded parts have nothing to relate to and are added
                    // as ordinary parts.
                    Iterator embed = m_embededs.iterator();
                    while (embed.hasNext()) {
                        MimeBodyPart attPart = (MimeBodyPart)embed.next();
                        
                        m_multipart.addBodyPart(attPart);
                    }
                }
                
                
                // attach file 갯수만큼 반복문...
                while (att.hasNext()) {
                    // att has only been tested with hasNext so far, so iteration still starts at
                    // the first attachment.
                    MimeBodyPart attPart = (MimeBodyPart)att.next();
                    
                    m_multipart.addBodyPart(attPart);
                }
                
                this.setContent(m_multipart);
            }
        }
        else
        {
        	// Without m_multipart, the current content is moved into a new first part and the
        	// attachments follow it; the subtype stays mixed.
        	if (m_nAttach > 0) {
	            m_multipart = new MimeMultipart();
	            
	            ImBodyPart simpleBodyPart = new ImBodyPart();
	            // Reads back content set earlier, for example through setContent, so a body must
	            // exist before this branch runs.
	            simpleBodyPart.setContent(this.getContent(), this.getContentType());
	            simpleBodyPart.updateHeaders();
	
	            m_multipart.addBodyPart(simpleBodyPart);
	        
	            Iterator att = m_attachments.iterator();
	            
	            while (att.hasNext()) {
	                MimeBodyPart attPart = (MimeBodyPart)att.next();
	                
	                m_multipart.addBodyPart(attPart);
	            }
	            this.setContent(m_multipart);
        	} else {
                // With no attachments the existing content is written as it is, only marked with
                // base64 transfer encoding.
                this.setHeader("Content-Transfer-Encoding", "base64");
        	}
        }
        
        // writeTo calls saveChanges on a message not yet saved, which runs updateHeaders and gives
        // a new Message-ID.
        this.writeTo(oResult);
    
        // The written bytes are turned into a String with the platform charset.
        return oResult.toString();
        
    }
    
    
    /**
     * Write Mime data to Stream.
     * @param fos
     * @throws Exception
     */
    public void makeMimeFile(OutputStream fos) throws Exception
    {
    	// Builds the same structure as makeMimeData and writes it to the given stream, which is
    	// not closed here; only the branch without m_multipart differs.
    	if(m_SentDate==null) 
        	this.setSentDate(new Date());
        else {
        	try{
        		this.setSentDate(m_SentDate);
        	}catch (Exception e) {
        		this.setSentDate(new Date());
        	}
        }

	    if(m_multipart!=null)
	    {
	        // attachment 가 없는경우(text/html, text/alternative 알아서 처리한다)
	        if (m_nAttach == 0) {
	            if (m_textPart != null && m_htmlPart != null) {
	                MimeMultipart mPart = new MimeMultipart();
	                    
	                mPart.setSubType("alternative");
	                mPart.addBodyPart(m_textPart.getBodyPart(0));
	                mPart.addBodyPart(m_htmlPart.getBodyPart(0));
	                    
	                this.setContent(mPart);
	            } else if (m_textPart != null) {
	                this.setContent(m_textPart.getBodyPart(0).getContent(), m_textPart.getBodyPart(0).getContentType());
                    this.setHeader("Content-Transfer-Encoding", "base64");
	            } else if (m_htmlPart != null) {
	                this.setContent(m_htmlPart.getBodyPart(0).getContent(), m_htmlPart.getBodyPart(0).getContentType());
                    this.setHeader("Content-Transfer-Encoding", "base64");
	            }
	        // Attachment 가 있는경우(mixed / related 처리 필요)
	        } else {
	            boolean bRelated = false;
	            boolean bAttached = false;
	            boolean bTexted = false;
	            
	            
	            // 최초 part(mixed or alternative)
	            Iterator att = m_attachments.iterator();
	            MimeMultipart mainPart = new MimeMultipart();
	            
	            // 첨부파일 존재
	            if(att.hasNext())
	                bAttached = true;
	            
	            // 텍스트바디 있는경우(일반 텍스트)
	            if (m_textPart != null) {
	                // html 도 있으면 alternative 구조가 된다.
                    if(m_htmlPart != null){
	                    mainPart.setSubType("alternative");
                    }
	                mainPart.addBodyPart(m_textPart.getBodyPart(0));
	                
	                // text part 존재
	                bTexted = true;
	            }
	            
	            // HTML 본문이 있는 경우
	            if (m_htmlPart != null) {
	                MimeBodyPart altMBP = new MimeBodyPart();
	            
	                // 실제로 임베드 데이터가 있는지 check
	                Iterator embed = m_embededs.iterator();
	                
	                while (embed.hasNext()) {
	                    MimeBodyPart attPart = (MimeBodyPart)embed.next();
	                    
	                    bRelated = true;
	                    m_htmlPart.addBodyPart(attPart);
	                }
	                
	                if(bRelated) {
	                    m_htmlPart.setSubType("related");
	                    
	                    if(bTexted || bAttached){
	                        altMBP.setContent(m_htmlPart);
	                        mainPart.addBodyPart(altMBP);
	                    }
	                    else {	
	                        //related 이면서 텍스트, 첨부파일 없을경우
	                        mainPart = m_htmlPart;
	                    }
	                }
	                else {
	                    mainPart.addBodyPart(m_htmlPart.getBodyPart(0));
	                }
	            }
	            
	            // 파일 첨부가 있는경우
	            if(bAttached)
	            {
	                MimeBodyPart attachedBody = new MimeBodyPart();
	                attachedBody.setContent(mainPart);
                    m_multipart.setSubType("mixed");
	                m_multipart.addBodyPart(attachedBody);
	            }
	            else
	                m_multipart = mainPart;
	            
	            // html 본문이 없으면 embeded 데이터는 일반 part 로 추가
	            if(m_htmlPart == null){
	                Iterator embed = m_embededs.iterator();
	                while (embed.hasNext()) {
	                    MimeBodyPart attPart = (MimeBodyPart)embed.next();
	                    
	                    m_multipart.addBodyPart(attPart);
	                }
	            }
	            
	            
	            // attach file 갯수만큼 반복문...
	            while (att.hasNext()) {
	                MimeBodyPart attPart = (MimeBodyPart)att.next();
	                
	                m_multipart.addBodyPart(attPart);
	            }
	            
	            this.setContent(m_multipart);
	        }
	    }
        else
        {
        	// Here the subtype of the new multipart is chosen from the queued attachments.
        	if(m_nAttach > 0)
        	{	// Attach 만 있는경우
        		m_multipart = new MimeMultipart();
        		
        		// Content-ID 없는 첨부가 하나도 없으면 alternative 로 세팅한다
                boolean bMixed = false;
                
	            ImBodyPart simpleBodyPart = new ImBodyPart();
	            simpleBodyPart.setContent(this.getContent(), this.getContentType());
	            simpleBodyPart.updateHeaders();
	            
	            m_multipart.addBodyPart(simpleBodyPart);
	            
	            Iterator att = m_attachments.iterator();
	            
	            while (att.hasNext()) {
	                MimeBodyPart attPart = (MimeBodyPart)att.next();
	                
                    // One attachment without a Content-ID keeps the message mixed; if every
                    // attachment carries one, the subtype becomes alternative.
                    if(attPart.getContentID()==null || attPart.getContentID().equals("")) bMixed = true;
	                m_multipart.addBodyPart(attPart);
	            }
                
                if(!bMixed) m_multipart.setSubType("alternative");
	            this.setContent(m_multipart);
        	} else {
                this.setHeader("Content-Transfer-Encoding", "base64");
        	}
        }
        
        // The caller owns fos and must flush and close it; makeMimeFile(String) does that for a
        // file.
        this.writeTo(fos);
    }
    

    /**
     * Write Mime data to file.
     * @param strFile
     * @throws Exception
     */
    public void makeMimeFile(String strFile) throws Exception
    {
        // The file is created or truncated before building, so a failing build leaves a partial
        // file; exceptions are passed up after the stream is closed.
        BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( strFile ) );
        
        try
        {
            makeMimeFile( bos );
            bos.flush();
        }
        catch (Exception e)
        {   // Exception 은 호출자에게 넘긴다
            throw e;
        }
        finally
        {
            try {
                bos.close();
			} catch (Exception e2) {
			}
            
        }
    }
    
    
    /**
     * 현재 메시지를 파싱한다(기본 charset = US-ASCII, setCharset 메소드 사용한다)
     */
    public void parseMime() throws Exception
    {   
    	// Parses the message already loaded through a constructor: charset and transfer encoding
    	// come from the top headers, then processBody fills bodies and attachments. Every
    	// exception is swallowed, so a failure leaves whatever was filled so far.
    	try
    	{
            // A Content-Type that ContentType cannot parse throws here, before processBody runs.
            ContentType ct = new ContentType(this.getContentType());
            if(ct.getParameter("charset") != null)
	        	this.setCharset(ct.getParameter("charset"));
	        
	        String[] strHeader = this.getHeader("Content-Transfer-Encoding");
	        
	        if(strHeader != null && strHeader.length > 0)
	            this.setBodyEncoding(strHeader[0]);
	        
	        processBody(this);
    	}
    	catch (Exception e)
    	{
    	}
    }
    
    
    /**
     * MIME 인코딩된 문자열 디코딩
     */
    public String parseMimeContent(String p_sMime) throws Exception
    {
        return getMimeSplit(p_sMime);
    }
    
    
    /**
     * String Data 를 인식하여 파싱한다(기본 charset = US-ASCII, setCharset 메소드 사용한다)
     * @param strData
     */
    public void parseMimeData(String strData) throws Exception
    {
        // The string is turned into bytes with the platform charset before MIME parsing.
        ByteArrayInputStream inBuff = new ByteArrayInputStream(strData.getBytes());
        
        try
            {
                // MimeMessage.parse reads headers and content from the stream into this object.
                this.parse(inBuff);
                
	            ContentType ct = new ContentType(this.getContentType());
	            if(ct.getParameter("charset") != null)
		        	this.setCharset(ct.getParameter("charset"));
		        
		        String[] strHeader = this.getHeader("Content-Transfer-Encoding");
		        
		        if(strHeader != null && strHeader.length > 0)
		            this.setBodyEncoding(strHeader[0]);
		        
		        processBody(this);
            }
            catch (Exception e)
            {
            }
            finally
            {
                try {
                    inBuff.close();
				} catch (Exception e2) {
				}
            }
    }
    
    
    /**
     * Mime 파일 파싱(기본 charset = US-ASCII, setCharset 메소드 사용한다)
     * @param strFile
     * @throws Exception
     */
    public void parseMimeFile(String strFile) throws Exception
    {
        // Unlike parseMime, the charset comes from the lenient getContentTypeCharset and its
        // failure is ignored on its own, so the body is still processed; other errors are printed,
        // not thrown.
        BufferedInputStream bis = new BufferedInputStream( new FileInputStream( strFile ) );
        
		try
		{
			parse(bis);
			
	        try 
	        {
	        	ImContentType ct = getContentTypeCharset(this);
	            if(ct.m_sCharset != null)
		        	setCharset(ct.m_sCharset);
			} catch (Exception e) {
			}

            String[] strHeader = getHeader("Content-Transfer-Encoding");
            
            if(strHeader != null && strHeader.length > 0) {
            	setBodyEncoding(strHeader[0]);
            }

            // Recorded before processBody so that its error line can name the file.
            m_sSourceFile = strFile;
            processBody( this );
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}
		finally
		{
			try {
				bis.close();
			} catch (Exception e2) {
			}
			
		}
    }
    
    
    /**
     * body 부분 및 content 부분 파싱한다.
     * @return int
     * @throws Exception
     */
    private int processBody( Part part ) throws Exception
    {
        // Walks one part recursively. Content-Disposition decides whether a text part is a body or
        // an attachment, text bodies are decoded and appended through setBodyPart, multiparts
        // recurse in order, and other types become attachments. A charset found in a text part's
        // Content-Type replaces m_sCharset for all later decoding.
        boolean bHtml = false;
        
        try
        {
            String fileName = null;
            String sRawFileName = null;
            String disposition = null;
    
            try {
                // Only the first Content-disposition header is read.
                String[] arrHeader = part.getHeader("Content-disposition");
                if(arrHeader!=null && arrHeader.length>0) {
                    
                    String sDispos = arrHeader[0];
                    // Tokens with '=' after the first character are parameters; a token without
                    // one, such as "attachment" or "inline", becomes disposition.
                    String[] arrParse = sDispos.split(";");
                    for(int i=0; i<arrParse.length; i++) {
                        String sTemp        = arrParse[i].trim();
                        int nTempIndex      = sTemp.indexOf("=");
                        if(nTempIndex>0) {
                            
                            String sDName   = sTemp.substring(0, nTempIndex);
                            String sDValue  = ImStringUtil.getStringBetweenRev(sTemp.substring(nTempIndex+1), "\"", "\"");
                            
                            if(sDName.equalsIgnoreCase("filename")) {
                                
                                sRawFileName = sDValue;
                                
                                // The raw value is kept in sRawFileName; fileName is decoded only
                                // when the value contains an encoded word.
                                if(getCharsetOf(sDValue).equals("")) {
                                    fileName = sDValue;
                                }
                                else {
                                    fileName = parseMimeContent(sDValue);
                                }
                                
                            }
                            
                        }
                        else {
                            disposition = sTemp;
                        }
                    }
                }
            } catch (Exception ee) {
            	throw ee;
            } 
            
    		boolean isAttachement = false;
            
            // A bare disposition token, even "inline", or a filename marks the part as an
            // attachment; a text part without a filename is still treated as body below.
            if ( fileName != null || disposition != null) {
                isAttachement = true;
            }
            
    		ImContentType ict = null;
            if(part.getContentType() != null) {
                ict = getContentTypeCharset(part);
            }
                        
    		// Both JavaMail's MIME check and the parsed base type are tried, so a text type is
    		// recognised when either of them says so.
    		if( part.isMimeType( "text/*" ) || ict.m_sContentType.startsWith("text/")) {

    		    if ( isAttachement ) {
    	
        			if( fileName == null ) {
                
                        if(part.getContentType() != null)
                        {
                            if(ict!=null && ict.m_sCharset!=null && ict.m_sCharset.length()>0)	                        
                            { 
                                // The part's charset replaces the shared m_sCharset, which
                                // getTextContents below and every later decoding then use.
                                setCharset(ict.m_sCharset);
                                if (part.isMimeType("text/html") || (ict != null && ict.m_sContentType.startsWith("text/html"))) {
                                	m_bHtmlCharset = true;
                                } else {
                                	m_bTextCharset = true;
                                }
                            }
                            
                            if(part.isMimeType("text/html") || (ict != null && ict.m_sContentType.startsWith("text/html"))){
                            	bHtml = true;
                            }
                        }

                        String sBody = "";

                        try {
                        	// Decoding from raw bytes is tried first; on failure the
                        	// JavaMail-decoded content is used, which must be a String.
                        	sBody = getTextContents(part, getCharset());
                        } catch (Exception e) {
                        		sBody = (String)part.getContent();
                        }
            	

                        // Text bodies are appended, so several text parts of the same kind end up
                        // joined in one field.
                        setBodyPart(sBody, bHtml);
                    } else {
                        saveAttach(part, fileName, sRawFileName);
                    }
                } else {
                    
                    if(part.getContentType() != null)
                    {
                        if(ict!=null && ict.m_sCharset!=null && ict.m_sCharset.length()>0)	                        
                        { 
                            setCharset(ict.m_sCharset);
                            if (part.isMimeType("text/html")) {
                            	m_bHtmlCharset = true;
                            } else {
                            	m_bTextCharset = true;
                            }
                        }
                        
                        if(part.isMimeType("text/html") || (ict != null && ict.m_sContentType.startsWith("text/html"))){
                        	bHtml = true;
                        }
                    }

                	String sBody = "";

                    try {
                    	sBody = getTextContents(part, getCharset());
                    } catch (Exception e) {
                    	sBody = (String)part.getContent();
                    }
                    

                    setBodyPart(sBody, bHtml);
            
            }

            } else if (part.isMimeType( "multipart/*" )) {
	            // Child parts are processed in message order, so for an alternative body both the
	            // text and the HTML form are collected.
	            Object objPart = part.getContent();
	            Multipart mp = null;

	            if (objPart instanceof Multipart) {
	                mp = (Multipart) part.getContent();
	                for ( int i = 0; i < mp.getCount(); i++ ) {
	                    processBody( mp.getBodyPart( i ) );
	            }
	            } else if (objPart instanceof String) {    	
	                // A multipart type whose content comes back as a String is kept as plain text
	                // body.
	                String sBody = (String)objPart;
	                setBodyPart(sBody, false);
	            }
	        } else if ( part.isMimeType( "message/rfc822" ) ) {
	            // 본문이 아직 없으면 첨부된 메시지를 본문으로 파싱한다
	            if(m_sBodyHtml.equals("")&&m_sBodyText.equals("")){	            	
	                // An attached message becomes the body only when no text or HTML body has been
	                // found yet; otherwise it is kept as an attachment named from
	                // ImUtils.makeKey(10) with ".eml".
	                processBody( (Part)part.getContent() );
	            } else {
	                fileName = ImUtils.makeKey(10) + ".eml";
	                saveAttach( part, fileName, sRawFileName );
		        }
	        } else if ( part.isMimeType( "message/disposition-notification" ) ) {
	            if ( fileName == null ) {
	                // A notification part without a file name gets a name from ImUtils.makeKey(24)
	                // with ".txt".
	                fileName = ImUtils.makeKey(24) + ".txt";
		        }
	            saveAttach( part, fileName, sRawFileName );
	        } else {
	            // Every other type becomes an attachment, and saveAttach works out a name when
	            // none was given.
	            saveAttach( part, fileName, sRawFileName );
	        }
            
        }
        catch (Exception e)
        {
            // This message's raw content from getBodySource, not only the failing part's, is
            // appended to the text body before the exception is passed on; each enclosing
            // processBody level catches it and does the same again.
            System.out.println("err1: " + e.toString() + " " + m_sSourceFile);
            setBodyPart(getBodySource(), false);
            
            throw e;
        }
        
        return 0;
    }

    /**
     * attachment 저장
     * @param part
     * @param p_sFileName
     * @param p_sRawFileName
     * @throws Exception
     */
    private void saveAttach( Part part, String p_sFileName, String p_sRawFileName) throws Exception
    {
        
        // Builds the ImAttach for a part. Without a file name, the Content-Type name parameter is
        // decoded and used; failing that, a random key with an extension from the content type;
        // with no content type at all, the key alone.
        String fileName = p_sFileName;
        String sRawFileName = p_sRawFileName;
        
        if( fileName == null ) {
            
            String sContentType = part.getContentType();
            
            if(sContentType!=null) {

                ImContentType ict = getContentTypeCharset(part);
                
                // Example: Content-Type "image/png" without a name gives ImUtils.makeKey(10), a
                // dot, and the extension getExtentionFromContentType returns for "image/png".
                if(ict.m_sName!=null&&!ict.m_sName.equals("")) { 
                    fileName = parseMimeContent(ict.m_sName);
                    sRawFileName = ict.m_sName;
                }
                else
                    fileName = ImUtils.makeKey(10) + "." + ImUtils.getExtentionFromContentType(ict.m_sContentType);
            }
            else {
                fileName = ImUtils.makeKey(10);
            }
        }
            
        ImAttach att = new ImAttach();
        att.setFileName(fileName);
        att.setRawFileName(sRawFileName);
        //  해당 첨부파일의 바디부분(파일형식, ...)을 이용.
        att.setFileObject(part.getContent());
        
        // Charset and base type from Content-Type are copied, so a caller can decode a text
        // attachment later.
        if(part.getContentType() != null)
        {
            ImContentType ict = getContentTypeCharset(part);
            if(ict!=null)
            {    
                if(ict.m_sCharset!=null && ict.m_sCharset.length()>0) {
                    att.setIsSetCharset(true);
                    att.setCharset(ict.m_sCharset);
                }
                
                if(ict.m_sContentType!=null&&ict.m_sContentType.length()>0)
                    att.setContentType(ict.m_sContentType);
            }
        }
        
        // Content-ID(embeded object)
        if(part.getHeader("Content-ID")!=null) {
            // The text between '<' and '>' of the first Content-ID value is stored.
            String[] sCID = part.getHeader("Content-ID");
            att.setContentID(ImStringUtil.getStringBetween(sCID[0], "<", ">"));
        }
        
        // The raw part also goes to m_attachments and is counted, so building this same object
        // afterwards would include the parsed attachments.
        m_nAttach++;
        m_arrAttachs.add(att);
        m_attachments.add( part );
    }

    /**
     * 수신처 : bcc 셋팅
     */ 
    public void setBCC(String p_sAddr) throws Exception
    {
        // The address is parsed strictly by InternetAddress and added to any existing BCC
        // recipients; setCC does the same for CC.
        InternetAddress addr = new InternetAddress(p_sAddr);
        this.addRecipient(Message.RecipientType.BCC, addr);
    }
    

    /**
     * setter for <code>m_sBccCharset</code>.
     */
    public void setBccCharset(String bccCharset) {
        m_sBccCharset = bccCharset;
    }
    
    
    /**
     * setter for <code>m_sBodyEncoding</code>.
     * <br>
     * (base64, none, quoted-printable, 7bit, 8bit ....)
     * @param bodyEncoding The bodyEncoding to set.
     */
    public void setBodyEncoding(String bodyEncoding) {
        m_sBodyEncoding = bodyEncoding;
    }
    
    
    /**
     * body part 처리하는 함수
     *     
     */    
    private int setBodyPart(String p_sBody, boolean bHtml) {
        
        // Bodies are appended, not replaced, and each passes through checkUuencode, which may move
        // a uuencoded block into the attachment list.
        if(bHtml){
            m_sBodyHtml += checkUuencode(p_sBody);
        }else{
            m_sBodyText += checkUuencode(p_sBody);
        }
        return 0;
    }
    
    
    /**
     * 참조 : cc 셋팅
     */ 
    public void setCC(String p_sAddr) throws Exception
    {
        InternetAddress addr = new InternetAddress(p_sAddr);
        this.addRecipient(Message.RecipientType.CC, addr);
    }
    
    
    /**
     * setter for <code>m_sCcCharset</code>.
     */
    public void setCcCharset(String ccCharset) {
        m_sCcCharset = ccCharset;
    }
    

    /**
     * setter for <code>sCharset</code>.
     * @param p_sCharset The charset to set.
     */
    public void setCharset(String p_sCharset)
    {
        // Stores the canonical Java name when the charset is known; otherwise it pulls a name out
        // of a quoted or space-separated value. Example: '"utf-8"' is an illegal name for
        // Charset.forName, so the quoted text gives "utf-8"; 'euc-kr x' gives "euc-kr".
        String sDestCharset = "8859_1";
        
        try{
            p_sCharset = getExtraCharset(p_sCharset);

            Charset cs = Charset.forName(p_sCharset);
            sDestCharset = cs.name();
        }
        catch(Exception e){  
            
			// Names from this path are kept as written, not canonicalized.
			if(p_sCharset != null) {
				int n = p_sCharset.indexOf("\"");
				if (n >= 0) {
					int nEnd = p_sCharset.indexOf("\"", n+1);
					sDestCharset = nEnd >= 0 ? p_sCharset.substring(n+1, nEnd) : p_sCharset.substring(n+1);
				} else {
					int nEnd = p_sCharset.indexOf(" ");
					sDestCharset = nEnd >= 0 ? p_sCharset.substring(0, nEnd) : p_sCharset;
				}
            }
            if(p_sCharset.equalsIgnoreCase("IBM-EUCKR")) {
            	sDestCharset = "EUC-KR";
            }
        }
        
        // m_bSetCharset is set even when the fallback name is not a charset Java knows.
        m_sCharset = sDestCharset;
		m_bSetCharset = true;
    }
    
    
    /**
     * 발송일 세팅
     * @param p_Date
     */
    public void setDate(Date p_Date) {
        // A null date is ignored, so an earlier date stays.
        if(p_Date!=null)
            m_SentDate = p_Date;
    }
    
    
    /**
     * 일반 문서의 사용자 지정 CharSet 별 임베드.
     */
    public void setEncText(String p_sText) throws Exception
    {
        
        // Uses the shared m_sCharset; the bytes from getMSToLocalCharset are turned back into a
        // String with the platform charset, and the part is labelled with m_sCharset.
        m_textPart = new MimeMultipart();
        
        ImBodyPart messageBodyPart = new ImBodyPart();
        byte[] bTemp = getMSToLocalCharset(p_sText, m_sCharset);
        if (bTemp != null)
            p_sText = new String(bTemp);
        // The new part replaces any text part set before, since m_textPart is recreated on every
        // call.
        messageBodyPart.setContent(p_sText, "text/plain; charset=\"" + m_sCharset + "\"");
        messageBodyPart.updateHeaders();
        m_textPart.addBodyPart(messageBodyPart);
    }
    
    
    /**
     * 발신자 : 셋팅
     */
    public void setFrom(String p_sAddr) throws MessagingException
    {
        // Parses one address strictly and sets it through MimeMessage.setFrom, replacing the From
        // header.
        InternetAddress addr = new InternetAddress(p_sAddr);
        setFrom(addr);
    }
    
    
    /**
     * 보낸 사람 set(기본 m_sCharset)
     * @param p_sName
     * @param p_sAddr
     * @throws Exception
     */
    public void setFrom(String p_sName, String p_sAddr) throws Exception
    {
        setFrom(p_sName, p_sAddr, m_sCharset);
    }
    
    
    /**
     * 보낸 사람 set<br>
     * encodeEmailAddress 로 인코딩한 값을 From 헤더에 추가한다.
     * @param p_sName
     * @param p_sAddr
     * @param p_sCharset
     * @throws Exception
     */
    public void setFrom(String p_sName, String p_sAddr, String p_sCharset) throws Exception
    {
        // addHeader adds a header line rather than replacing, so calling this twice, or after
        // setFrom(String), leaves several From headers.
        addHeader("From", encodeEmailAddress(p_sName, p_sAddr, p_sCharset));
    }
    
    
    /**
     * setter for <code>m_sFromCharset</code>.
     */
    public void setFromCharset(String fromCharset) {
        m_sFromCharset = fromCharset;
    }
    

    /**
     * HTML 문서 set(기본 m_sCharset)    
     */
    public void setHtml(String p_sHtml) throws Exception
    {
        setHtml(p_sHtml, m_sCharset);
    }
    
    
    /**
     * HTML 문서 set(charset 지정필요)    
     */
    public void setHtml(String p_sHtml, String p_sCharset) throws Exception
    {	
        // Charset.forName throws for an unknown name, which leaves this method before anything is
        // set.
        p_sCharset = getExtraCharset(p_sCharset);
        String sDefCharset = p_sCharset;
        
        Charset cs = Charset.forName(p_sCharset);
        sDefCharset = cs.name();
        
        // The Java encoder used for the body is the Windows code page that extends the requested
        // CJK charset; other charsets are used as they are.
        if(sDefCharset.equalsIgnoreCase("euc-kr"))
            sDefCharset = "MS949";
        else if(sDefCharset.equalsIgnoreCase("shift_jis"))
            sDefCharset = "MS932";
        else if(sDefCharset.equalsIgnoreCase("big5"))
            sDefCharset = "MS950";
        else if(sDefCharset.equalsIgnoreCase("GB2312") || 
                sDefCharset.equalsIgnoreCase("x-EUC-CN")) {
            sDefCharset = "MS936";
        } 
        
        m_htmlPart = new MimeMultipart();
        
        ImBodyPart messageBodyPart = new ImBodyPart();    
        String sTemp = "";
        
        byte[] bTemp = getMSToLocalCharset(p_sHtml, p_sCharset);
        
        if (bTemp == null) {
            sTemp = p_sHtml;    
        } else {
            
            // The code-page bytes are read back with the same code page, so sTemp matches the
            // input for characters that code page holds; for UTF-8 there is no mapping and the
            // input is used as is.
            if(!p_sCharset.equalsIgnoreCase(sDefCharset)) {
                sTemp = new String(bTemp, sDefCharset);
            }else{
                sTemp = new String(bTemp);
            }
        }
        
        // Example for "euc-kr": setContent gets text/html with charset MS949, which the data
        // handler uses when it encodes the text.
        messageBodyPart.setContent(sTemp, "text/html; charset=\"" + sDefCharset + "\"");
        // The visible header is relabelled with the requested name, so readers see the standard
        // charset while the bytes come from its Windows code page.
        messageBodyPart.setHeader("Content-Type", "text/html; charset=\"" + p_sCharset + "\"");
        m_htmlPart.addBodyPart(messageBodyPart);
    }
    
    
    /**
     * multipart subtype string setter
     */
    public void setMultipartSubType(String sType){
        
        try {
            // Exceptions from setSubType are ignored; the build methods set mixed on this
            // multipart when there are file attachments.
            m_multipart.setSubType(sType);
        } catch (MessagingException e) {
        }
    }
    
    
    /**
     * 메시지 우선순위 세팅<br>
     * 1(최우선), 3 (보통), 5(최하)
     * @param p_nPriority
     */
    public void setPriority(int p_nPriority) throws Exception
    {
        // addHeader adds rather than replaces, so repeated calls leave several X-Priority headers,
        // and getPriority reads the first.
        addHeader("X-Priority", Integer.toString(p_nPriority));
    }
    
    
    /**
     * MIME Provider(업체명) 세팅<br>
     * Message-ID 생성에 사용된다.
     * @param p_sProvider
     */
    public void setProvider(String p_sProvider) {
        
        if(p_sProvider!=null && !p_sProvider.equals(""))
            m_sMimeProvider = p_sProvider;
    }
    
    
    
    /**
     * 사용자 지정 CharSet 별 Recipient 헤더 세팅
     * @param type
     * @param p_sAddrs
     * @param p_sCharset
     * @throws MessagingException
     * @throws UnsupportedEncodingException
     */
    public void setRecipientsEx(Message.RecipientType type, String p_sAddrs, String p_sCharset) throws MessagingException, UnsupportedEncodingException
    {
        // Builds one header value: names are encoded with encodeEmailAddress, tokens with '@' and
        // no name are kept as written, and entries are joined by a comma, CRLF and tab so each
        // address sits on its own folded line. Tokens that throw are left out.
        String   sRecipients    = "";
        String[] arrTokenAddr   = ImStringUtil.getTokenizedString(p_sAddrs, ",");
        
        for (int i = 0; i < arrTokenAddr.length; i++)
        {            
            try
            {
                if(!arrTokenAddr[i].trim().equals(""))
                {
                    int nOpenPos    = arrTokenAddr[i].indexOf("<");             // '이름' <주소> 와 같은 형태에서 check
                    
                    if(nOpenPos>0)
                    {   // 이름과 이메일이 있는 경우
                        String sName    = arrTokenAddr[i].substring(0, nOpenPos);
                        String sAddr    = ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">");
                        
                        // 주소마다 Line Fold
                        if(i!=0)
                            sRecipients += ",\r\n\t";

                        sRecipients += encodeEmailAddress(sName, sAddr, p_sCharset);
                    }
                    else if(arrTokenAddr[i].indexOf("@")>=0)
                    {   // 이름없고 이메일만 있는 경우
                        if(i!=0)
                            sRecipients += ",\r\n\t";
                        sRecipients += arrTokenAddr[i];
                    }
                    else
                    {   // 만약 이름만 있는 경우(message bomb 예제등...)도 예외처리
                        if(i!=0)
                            sRecipients += ",\r\n\t";
                        // A name-only token is encoded and followed by a comma.
                        sRecipients += encodeEmailAddress(arrTokenAddr[i], "", p_sCharset) + ",";
                    }
                }
            }
            catch(Exception e)
            {
                
            }
        }
        
        // The header is added only when some token produced text; type.toString gives "To", "Cc"
        // or "Bcc".
        if(sRecipients != null && !sRecipients.equalsIgnoreCase("")){
            addHeader(type.toString(), sRecipients);
        }
    }
    
    /**
     * 사용자 지정 CharSet 별 Recipient 헤더 세팅(type 은 "To" 또는 "Cc")
     * @param type
     * @param p_sAddrs
     * @param p_sCharset
     * @throws MessagingException
     * @throws UnsupportedEncodingException
     */
    public void setRecipientsEx(String type, String p_sAddrs, String p_sCharset) throws MessagingException, UnsupportedEncodingException
    {
        // Same as the RecipientType overload, but the header name comes from a string, and only
        // "To" or "Cc", in any case, adds a header.
        String   sRecipients    = "";
        String[] arrTokenAddr   = ImStringUtil.getTokenizedString(p_sAddrs, ",");
        
        for (int i = 0; i < arrTokenAddr.length; i++)
        {            
            try
            {
                if(!arrTokenAddr[i].trim().equals(""))
                {
                    int nOpenPos    = arrTokenAddr[i].indexOf("<");             // '이름' <주소> 와 같은 형태에서 check
                    
                    if(nOpenPos>0)
                    {   // 이름과 이메일이 있는 경우
                        String sName    = arrTokenAddr[i].substring(0, nOpenPos);
                        String sAddr    = ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">");
                        
                        // 주소마다 Line Fold
                        if(i!=0)
                            sRecipients += ",\r\n\t";

                        sRecipients += encodeEmailAddress(sName, sAddr, p_sCharset);
                    }
                    else if(arrTokenAddr[i].indexOf("@")>=0)
                    {   // 이름없고 이메일만 있는 경우
                        if(i!=0)
                            sRecipients += ",\r\n\t";
                        sRecipients += arrTokenAddr[i];
                    }
                    else
                    {   // 만약 이름만 있는 경우(message bomb 예제등...)도 예외처리
                        if(i!=0)
                            sRecipients += ",\r\n\t";
                        sRecipients += encodeEmailAddress(arrTokenAddr[i], "", p_sCharset) + ",";
                    }
                }
            }
            catch(Exception e)
            {
                
            }
        }
        
        if(sRecipients != null && !sRecipients.equalsIgnoreCase("")){
            if (type.equalsIgnoreCase("To"))
            	addHeader("To", sRecipients);
            else if (type.equalsIgnoreCase("Cc"))
            	addHeader("Cc", sRecipients);
                
        }
    }

    
    /**
     * 답장받을 메일 주소 세팅
     * @param p_sAddr
     * @throws Exception
     */
    public void setReplyTo(String p_sAddr) throws Exception
    {
        // The value is added as given, without encoding or address checks.
        addHeader("Reply-To", p_sAddr);
    }
    
    
    /**
     * 제목 세팅(기본 B 방식으로 세팅)
     * @param p_sSubject
     * @param p_sCharset
     */
    public void setSubjectEncode(String p_sSubject, String p_sCharset) {
        try{
            // The three-argument overload swallows its own exceptions, so a failed encoding leaves
            // the subject unset.
            setSubjectEncode(p_sSubject, p_sCharset, MIME_BASE64);
        }catch(Exception e){
            
        }
    }
    
    
    /**
     * 제목 세팅(일반제목(p_sSubject)을 MIME 세팅으로 변환, 항상 B 방식)
     * @param p_sSubject - 제목(raw data)
     * @param p_sCharset - charset
     * @param p_sEncode - 사용하지 않음
     */
    public void setSubjectEncode(String p_sSubject, String p_sCharset, String p_sEncode) {
        
        String sResult = "";
        
        try{
            // p_sEncode is not read: the subject is always B-encoded with line splitting, and an
            // unsupported charset leaves it unencoded. Since addHeader is used, each call adds
            // another Subject header.
            sResult = encodeUniText(p_sSubject, p_sCharset, true);
            addHeader("Subject", sResult);
        }catch(Exception ex){
        	
        }
    }
    
    
    /**
     * 일반 문서 set(기본 m_sCharset)
     * @param p_sText
     */
    public void setText(String p_sText) throws MessagingException
    {   
        setText(p_sText, m_sCharset);
    }
    
    
    /**
     * 일반 문서 set(charset 지정)    
     */
    public void setText(String p_sText, String p_sCharset) throws MessagingException
    {   
        // Works like setHtml, but the body part's headers are updated at once with updateHeaders,
        // and failures after the charset lookup are printed instead of thrown.
        p_sCharset = getExtraCharset(p_sCharset);
        String sDefCharset = p_sCharset;
        
        // An unknown charset name throws here, before the try, so it reaches the caller.
        Charset cs = Charset.forName(p_sCharset);
        sDefCharset = cs.name();
        
        try{
            if(sDefCharset.equalsIgnoreCase("euc-kr"))
                sDefCharset = "MS949";
            else if(sDefCharset.equalsIgnoreCase("shift_jis"))
                sDefCharset = "MS932";
            else if(sDefCharset.equalsIgnoreCase("big5"))
                sDefCharset = "MS950";
            else if(sDefCharset.equalsIgnoreCase("GB2312") || 
                    sDefCharset.equalsIgnoreCase("x-EUC-CN")){
                sDefCharset = "MS936";
            } 
            
            m_textPart = new MimeMultipart();
            
            ImBodyPart messageBodyPart = new ImBodyPart();
            
            String sTemp = "";    
            byte[] bTemp = getMSToLocalCharset(p_sText, p_sCharset);
            
            if (bTemp == null) {
                sTemp = p_sText;
            } else {
                if(!p_sCharset.equalsIgnoreCase(sDefCharset))
                    sTemp = new String(bTemp, sDefCharset);
                else 
                    sTemp = new String(bTemp);
            }
            
            messageBodyPart.setContent(sTemp, "text/plain; charset=\"" + sDefCharset + "\"");
            // The requested name goes into the header while the content keeps the Windows code
            // page type; for "shift_jis" the content type says MS932 and the header says
            // shift_jis.
            messageBodyPart.setHeader("Content-Type", "text/plain; charset=\"" + p_sCharset + "\"");
            messageBodyPart.updateHeaders();
            
            m_textPart.addBodyPart(messageBodyPart);
        }catch(Exception ex){
        	System.out.println(ex);
        }
    }

    
    /**
     * 수신처 : set ( to 셋팅)
     */
    public void setTo(String p_sAddr) throws MessagingException
    {
        // setRecipient replaces any existing To recipients with this single address.
        InternetAddress addr = new InternetAddress(p_sAddr);
        setRecipient(Message.RecipientType.TO, addr);
    }
    
    
    /**
     * 받는 사람 set(기본 m_sCharset)
     * @param p_sName
     * @param p_sAddr
     * @throws MessagingException
     * @throws UnsupportedEncodingException
     */
    public void setTo(String p_sName, String p_sAddr) throws MessagingException, UnsupportedEncodingException
    {
        // InternetAddress encodes the personal name in m_sCharset.
        InternetAddress addr = new InternetAddress(p_sAddr, p_sName, m_sCharset);
        setRecipient(Message.RecipientType.TO, addr);
    }
    
    
    /**
     * 수신처 : set ( to 셋팅(non-standard charset))
     * @param p_sName
     * @param p_sAddr
     * @throws MessagingException
     * @throws UnsupportedEncodingException
     */
    public void setTo(String p_sName, String p_sAddr, String p_sCharset) throws MessagingException, UnsupportedEncodingException
    {
        InternetAddress addr = new InternetAddress(p_sAddr, p_sName, p_sCharset);
        setRecipient(Message.RecipientType.TO, addr);
    }
    
    
    /**
     * setter for <code>sToCharset</code>.
     * @param toCharset The charset to set.
     */
    public void setToCharset(String toCharset) {
        m_sToCharset = toCharset;
    }

    
    /**
     * MIME 헤더 업데이트 오버라이딩(Message-ID 재생성)
     */
    protected void updateHeaders() throws MessagingException {
        // Runs on saveChanges, which writeTo triggers, so every build writes a fresh Message-ID of
        // the form "<key_@_provider>", with the key from ImUtils.makeKey(12) and the provider from
        // m_sMimeProvider.
        super.updateHeaders();
        
        // 0. Message ID
        this.setHeader("Message-ID", "<" + ImUtils.makeKey(12) + "_@_"
	        + m_sMimeProvider + ">");
    }

    
    /**
     * Command-line check: parses a sample file with a session from the system properties and
     * prints the sender, recipients, subject, date, both bodies, and attachment names and sizes.
     */
    static final public void main(String args[])
    {
    	Properties props = System.getProperties();
        Session session = Session.getInstance(props);
        
        try {
            
            try {
                Charset cs = Charset.forName("_autodetect_kr");
                String sDestCharset = cs.name();
                
                System.out.println(sDestCharset);
            } catch (Exception e) {
            }
            
            ImMessage message = new ImMessage(session);
            message.parseMimeFile("e:\\error_mail\\20090709_test secure.eml");
            
            String sFromName = "";
            String sFromEmail = "";
            
            try {
                String sFrom = message.getFromToString();
                
                if(sFrom!=null && !sFrom.equals("")) {
                    // The sender text is split at the last '<' into a name and the address between
                    // the brackets; without '<' the whole text is taken as the address.
                    int nChIndex = sFrom.lastIndexOf("<");
                    if(nChIndex != -1) {
                        sFromName = sFrom.substring(0, nChIndex);
                        sFromEmail = ImStringUtil.getStringBetween(sFrom.trim(), "<", ">");
                    } else {
                        sFromEmail = sFrom;
                    }
                }
                
                message.getSubjectFromHeader();
                message.getHeader("subject")[0].getBytes("8859_1");
                
                System.out.println(message.getFromToString());
                
                String sTo = message.getRecipientsToString(Message.RecipientType.TO);
                System.out.println("to : " + sTo + " / " + new String(sTo.getBytes("8859_1")));
                
                System.out.println(message.getSubjectFromHeader());
                System.out.println(message.getSubject());
                
                Date dt = message.getSentDate();
                if(dt != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    System.out.println(sdf.format(dt));
                }
                
                System.out.println(message.getText());
                System.out.println(message.getHtml());
                
                for(int j=0; message.getAttachments()!=null && j<message.getAttachments().size(); j++) {
                    ImAttach att = null;
                    att = (ImAttach)message.getAttachments().get(j);
                    System.out.println(att.getFileName());
                    System.out.println(att.getFileSize());
                }
            } catch (Exception ex) {
                System.out.println(ex);
            }
            
        } catch (Exception ex) {
			System.out.println(ex);
		}
    }

    /**
     * Falls back to the first raw Content-Type header when getContentType throws, and returns ""
     * when both fail.
     */
    private static String getContentType(Part part) {
    	String sRet = "";
    	
    	try {
			sRet = part.getContentType();
		} catch (Exception e) {
			try {
				String[] arrHeader = part.getHeader("Content-Type");
				if(arrHeader!=null && arrHeader.length>0) {
					sRet = arrHeader[0];
				}
			} catch (Exception e1) {
			}
		}
    	
		return sRet;
	}
    
    /**
     * Parses Content-Type into base type, charset and name. Strict ContentType parsing is tried
     * first; if it throws, the value is split by hand, and the result is null only when that split
     * fails too.
     */
    private static ImContentType getContentTypeCharset(Part part) {

    	ImContentType ict = new ImContentType();
    	String sContentType = "";
    	
    	try {
			sContentType = getContentType(part);
			
			ContentType ct = new ContentType(sContentType);
			ict.m_sContentType = ct.getBaseType();
			ict.m_sCharset = ct.getParameter("charset");
			ict.m_sName = ct.getParameter("name");
			
		} catch (Exception e) {
			// ContentType 파싱 실패시 직접 분리
			try {
				if(sContentType!=null && sContentType.length()>0)
				{
					// Example: "text/plain; euc-kr" has a parameter without '=', so strict parsing
					// fails; the first bare token gives the type and the second bare token the
					// charset "euc-kr".
					String[] arrParse = sContentType.split(";");
					
					for(int i=0; i<arrParse.length; i++)
					{
						String sTemp = arrParse[i].trim();
						
						if(sTemp.indexOf("=")>0)
						{
							// Values keep any quotes, so charset="utf-8" yields the quoted text,
							// which setCharset later strips; splitting on '=' also drops anything
							// after a second '='.
							String[] arrParse1 = sTemp.split("=");
							if(arrParse1!=null && arrParse1.length>1)
							{
								if(arrParse1[0].equalsIgnoreCase("charset"))
									ict.m_sCharset = arrParse1[1];
								else if(arrParse1[0].equalsIgnoreCase("name"))
									ict.m_sName = arrParse1[1];
							}
						}
						else{
							// Bare tokens after the second are ignored.
							if(i==0) ict.m_sContentType = sTemp;
							else if(i==1) ict.m_sCharset = sTemp;
						}
					}
				}
			} catch (Exception e1) {
				ict = null;
			}
		}
    	
		return ict;
	}

    /**
     * Returns the charset name of the first encoded word, or "" when there is none or the input is
     * null; callers decode only when the result is not empty. Example: "=?UTF-8?B?S2lt?=" gives
     * "UTF-8", and a word naming IBM-EUCKR gives "EUC-KR".
     */
    public static String getCharsetOf(String p_sInput){
        
        String sMimeJic = "=?";
        String sMimeCharset = "";
        int nStartIndex = 0;
        
        if(p_sInput != null){
        	nStartIndex = p_sInput.indexOf(sMimeJic);
            
            if(nStartIndex >= 0){
                int nCharsetEnd = p_sInput.indexOf("?", nStartIndex + 2);
                if(nCharsetEnd != -1)
                    sMimeCharset = p_sInput.substring(nStartIndex+2, nCharsetEnd);
            }
        }
        
		if(sMimeCharset.equalsIgnoreCase("IBM-EUCKR")) 
			sMimeCharset = "EUC-KR";

        return sMimeCharset;
    }
    
    
    /**
     * 파일의 헤더값 추출(첫 빈 줄까지).
     * @param p_sFile
     * @return
     */
    public static String getHeaderSource(String p_sFile) 
    {
    	// Reads a file's header section with the platform charset, stopping at the first empty
    	// line. When the file has no empty line, readLine returns null, the resulting exception is
    	// caught, and the lines read so far are still returned.
    	BufferedReader br = null;
        StringBuffer sBuff = new StringBuffer();
        
		try {
            
			br = new BufferedReader(new InputStreamReader(new FileInputStream(p_sFile)));
            
            String sLine = "";
            
            while( (sLine = br.readLine()).length() > 0 ) {
            	// Tabs become four HTML non-breaking space entities.
            	sLine = ImStringUtil.replace(sLine, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
                sBuff.append(sLine + "\r\n");
            }
		} catch (Exception e) {
		} finally {
    		if(br!=null){
    			try{
    				br.close();
    			}catch(Exception exx){}
    		}
    	}
        
        return sBuff.toString();
    }
}
