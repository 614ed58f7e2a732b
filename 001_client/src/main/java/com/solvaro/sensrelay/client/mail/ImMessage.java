/*
 * Extends MimeMessage so that one object can both build outgoing mail and read incoming mail. To
 * build, callers set a charset, a body through setText, setEncText or setHtml, recipients and
 * attachments, then call makeMimeData or makeMimeFile; these assemble m_textPart, m_htmlPart,
 * m_embededs and m_attachments into m_multipart and write the whole message. To read, parseMime,
 * parseMimeData or parseMimeFile take the charset and transfer encoding from the headers, then
 * processBody walks the parts recursively, appending decoded text to m_sBodyText or m_sBodyHtml
 * and collecting ImAttach entries. Header decoding (getMimeSplit, getSJISText) and encoding
 * (encodeUniText, getMSToLocalCharset) share m_sCharset, which setCharset normalizes and
 * processBody changes as it meets text parts.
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

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * The MimeMessage state (headers, content) and the fields below are used together: the build
 * methods fill the fields, and makeMime* turns them into real MIME content just before writing.
 */
public class ImMessage extends MimeMessage implements Cloneable {

	/**
	 * Outer container for the outgoing message; every constructor and initMultipart create a fresh
	 * empty one, and the assembly in makeMime* may replace it with the multipart it built.
	 */
	protected MimeMultipart m_multipart = null;
	/**
	 * Holds one body part at index 0, made by setText or setEncText; makeMime* only reads
	 * getBodyPart(0).
	 */
	protected MimeMultipart m_textPart = null;
	/**
	 * Holds the HTML body part at index 0, made by setHtml; during assembly the embedded parts are
	 * added to it as well, turning it into a multipart/related.
	 */
	protected MimeMultipart m_htmlPart = null;
	/**
	 * Plain file attachments from the two-argument addAttach, and also every part that saveAttach
	 * records while parsing.
	 */
	protected List m_attachments = null; // BodyPart List
	/**
	 * Inline parts that carry a Content-ID, from the three-argument addAttach; they go inside the
	 * related HTML part when HTML is present.
	 */
	protected List m_embededs = null; // BodyPart List

	/**
	 * Descriptors of attachments found while parsing, filled by saveAttach and checkUuencode and
	 * handed out by getAttachments.
	 */
	private ArrayList m_arrAttachs = new ArrayList(); // ImAttach List
	/**
	 * Set by every completed setCharset call, including the calls processBody makes for text
	 * parts.
	 */
	private boolean m_bSetCharset = false;
	private boolean m_bTextCharset = false; // 본문 텍스트부분의 charset 플레그
	private boolean m_bHtmlCharset = false; // 본문 HTML 부분의 charset 플레그
	/**
	 * Incremented by both addAttach variants and by saveAttach; makeMime* takes the full assembly
	 * path whenever it is non-zero, so inline parts alone are enough to trigger it.
	 */
	protected int m_nAttach = 0; // 첨부파일의 갯수
	private int m_nHtmlIndex = -1;
	private int m_nTextIndex = -1;

	private String m_sBccCharset = "";
	private String m_sBodyText = "";
	private String m_sBodyHtml = "";
	private String m_sBodyEncoding = "";
	private String m_sCcCharset = "";
	/**
	 * Java alias for ISO-8859-1; setCharset replaces it with a canonical name, and getMimeSplit
	 * and getTextContents decode raw bytes with whatever value it holds.
	 */
	private String m_sCharset = "8859_1"; // 지원 charset
	/**
	 * Set only through setDate; when null, makeMime* stamps the current time instead.
	 */
	private Date m_SentDate = null;
	private String m_sFromCharset = "";
	/**
	 * Becomes the right-hand side of the Message-ID written by updateHeaders.
	 */
	private String m_sMimeProvider = "mailer.example";
	/**
	 * Set by parseMimeFile and used only in the error line printed by processBody.
	 */
	private String m_sSourceFile = "";
	public String m_sSourceText = null;

	private String m_sToCharset = "";

	/**
	 * Encoding letters of an encoded word, compared case-insensitively in decodeMime; "B" is also
	 * the default that setSubjectEncode passes on.
	 */
	public static final String MIME_BASE64 = "B";

	public static final String MIME_QPRINT = "Q";

	/**
	 * Returns the charset of the first encoded word, the text between "=?" and the next "?"; for
	 * example "=?UTF-8?B?U2Fs?=" gives "UTF-8". It returns "" for null input, when there is no
	 * "=?", or when no "?" follows, and callers read "" as meaning the text is not MIME-encoded.
	 */
	public static String getCharsetOf(String p_sInput) {
		String sMimeCharset = "";
		if (p_sInput != null) {
			int nEncStart = p_sInput.indexOf("=?");
			if (nEncStart >= 0) {
				int nCharsetEnd = p_sInput.indexOf("?", nEncStart + 2);
				if (nCharsetEnd != -1) {
					sMimeCharset = p_sInput.substring(nEncStart + 2, nCharsetEnd);
				}
			}
		}
		// Maps this charset label to one the JVM knows; getSJISText and setCharset map it the same
		// way.
		if (sMimeCharset.equalsIgnoreCase("IBM-EUCKR")) {
			sMimeCharset = "EUC-KR";
		}
		return sMimeCharset;
	}

	/**
	 * Falls back to the first raw Content-Type header when the part's own getContentType throws,
	 * and returns "" when neither gives a value.
	 */
	private static String getContentType(Part part) {
		String sRet = "";
		try {
			sRet = part.getContentType();
		}
		catch (Exception ex) {
			try {
				String[] arrHeader = part.getHeader("Content-Type");
				if (arrHeader != null && arrHeader.length > 0) {
					sRet = arrHeader[0];
				}
			}
			catch (Exception e) {

			}

		}

		return sRet;
	}

	/**
	 * Splits a Content-Type into base type, charset and name parameter. The JavaMail ContentType
	 * parser is tried first; if it rejects the value, a manual split on ';' and '=' keeps whatever
	 * it can, so a value that will not parse cleanly still yields a charset. It returns null only
	 * when the manual split itself fails.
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
		}
		catch (Exception ex) {
			// Manual parse for values the strict parser rejects; for example "text/html; utf-8"
			// gives type "text/html" and, from the bare second token, charset "utf-8". Quotes
			// around values are not removed here.
			try {
				if (sContentType != null && sContentType.length() > 0) {
					String[] arrParse = sContentType.split(";");
					for (int i = 0; i < arrParse.length; i++) {
						String sTemp = arrParse[i].trim();

						if (sTemp.indexOf("=") > 0) {
							String[] arrParse1 = sTemp.split("=");
							if (arrParse1 != null && arrParse1.length > 1) {
								if (arrParse1[0].equalsIgnoreCase("charset")) {
									ict.m_sCharset = arrParse1[1];
								}
								else if (arrParse1[0].equalsIgnoreCase("name")) {
									ict.m_sName = arrParse1[1];
								}
							}
						}
						else {
							// A token without '=' is read by position: the first is the base type
							// and the second a bare charset; any later bare tokens are ignored.
							if (i == 0) {
								ict.m_sContentType = sTemp;
							}
							else if (i == 1) {
								ict.m_sCharset = sTemp;
							}
						}
					}
				}
			}
			catch (Exception e) {
				// A null result reaches callers such as processBody and saveAttach, which check
				// for it in some places only.
				ict = null;
			}
		}

		return ict;
	}

	/**
	 * Reads a message file up to the first empty line, the blank line that ends the header block,
	 * and joins those lines with CRLF, turning each tab into four &nbsp; so the result can be
	 * shown as HTML. It reads with the platform default charset. If the file ends before a blank
	 * line, readLine returns null, the length call throws, and the catch leaves the lines read so
	 * far as the result.
	 */
	public static String getHeaderSource(String p_sFile) {
		BufferedReader br = null;
		StringBuffer sBuff = new StringBuffer();
		try {
			String sLine = "";
			br = new BufferedReader(new InputStreamReader(new FileInputStream(p_sFile)));
			// Stops at the first zero-length line, so the body is never read.
			while ((sLine = br.readLine()).length() > 0) {
				sLine = ImStringUtil.replace(sLine, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
				sBuff.append(sLine + "\r\n");
			}
		}
		catch (Exception ex) {

		}
		finally {
			try {
				if (br != null) {
					br.close();
				}
			}
			catch (Exception e2) {
			}
		}

		return sBuff.toString();
	}

	/**
	 * Each constructor passes its arguments to the matching MimeMessage constructor and then
	 * creates the empty container and lists that the build methods append to; m_arrAttachs is
	 * already set up by its field initializer.
	 */
	public ImMessage(Folder folder, InputStream stream, int size) throws MessagingException {
		super(folder, stream, size);
		m_multipart = new MimeMultipart();
		m_attachments = new ArrayList();
		m_embededs = new ArrayList();
	}

	public ImMessage(Folder folder, int msgnum) {
		super(folder, msgnum);
		m_multipart = new MimeMultipart();
		m_attachments = new ArrayList();
		m_embededs = new ArrayList();
	}

	public ImMessage(Folder folder, InternetHeaders headers, byte[] content, int size) throws MessagingException {
		super(folder, headers, content, size);
		m_multipart = new MimeMultipart();
		m_attachments = new ArrayList();
		m_embededs = new ArrayList();
	}

	/**
	 * MimeMessage copies the source message's headers and content, while the ImMessage fields
	 * start empty here, so parsed bodies and attachment lists of an ImMessage source are not
	 * carried over.
	 */
	public ImMessage(MimeMessage source) throws MessagingException {
		super(source);
		m_multipart = new MimeMultipart();
		m_attachments = new ArrayList();
		m_embededs = new ArrayList();
	}

	public ImMessage(Session session) {
		super(session);
		m_multipart = new MimeMultipart();
		m_attachments = new ArrayList();
		m_embededs = new ArrayList();
	}

	public ImMessage(Session session, boolean bMultipart) {
		super(session);
		m_multipart = new MimeMultipart();
		m_attachments = new ArrayList();
		m_embededs = new ArrayList();
	}

	public ImMessage(Session session, InputStream stream) throws MessagingException {
		super(session, stream);
		m_multipart = new MimeMultipart();
		m_attachments = new ArrayList();
		m_embededs = new ArrayList();
	}

	/**
	 * Discards any parts already added to the container but leaves m_attachments, m_embededs and
	 * the text and HTML parts alone.
	 */
	public void initMultipart() {
		m_multipart = new MimeMultipart();
	}

	/**
	 * Adds a file as a regular attachment, or does nothing at all when the path is not an existing
	 * regular file. The display name becomes a single base64 encoded word in m_sCharset; for
	 * example "a.txt" with charset UTF-8 becomes "=?UTF-8?B?YS50eHQ=?=". When the charset is not
	 * supported, encodeUniText returns the name unchanged.
	 */
	public void addAttach(String p_sFilePath, String p_sName) throws Exception {
		File f = new File(p_sFilePath);
		if (!f.isFile()) {

		}
		else {
			BodyPart fileBodyPart = new MimeBodyPart();
			DataSource source = new FileDataSource(f);
			fileBodyPart.setDataHandler(new DataHandler(source));

			if (p_sName == "") {
				String sTemp = encodeUniText(p_sName, m_sCharset, false);
				fileBodyPart.setFileName(sTemp);
			}
			else {
				String sTemp = encodeUniText(p_sName, m_sCharset, false);
				fileBodyPart.setFileName(sTemp);
			}

			// The count must move with the list, because makeMime* tests m_nAttach to decide
			// whether to assemble a multipart.
			m_nAttach++;
			m_attachments.add(fileBodyPart);
		}
	}

	/**
	 * Same as the two-argument form except that the part gets a Content-ID and goes into
	 * m_embededs, so an HTML body can reference it inline and makeMime* places it in a
	 * multipart/related next to the HTML.
	 */
	public void addAttach(String p_sFilePath, String p_sName, String p_sContentID) throws Exception {
		File f = new File(p_sFilePath);
		if (!f.isFile()) {

		}
		else {
			MimeBodyPart fileBodyPart = new MimeBodyPart();
			DataSource source = new FileDataSource(f);
			fileBodyPart.setDataHandler(new DataHandler(source));

			if (p_sName == "") {
				String sTemp = encodeUniText(p_sName, m_sCharset, false);
				fileBodyPart.setFileName(sTemp);
			}
			else {
				String sTemp = encodeUniText(p_sName, m_sCharset, false);
				fileBodyPart.setFileName(sTemp);
			}
			// setContentID writes the value as given; any angle brackets have to be supplied by
			// the caller.
			fileBodyPart.setContentID(p_sContentID);

			m_nAttach++;
			m_embededs.add(fileBodyPart);
		}
	}

	/**
	 * Adds recipients from a comma-separated list, appending to any already present. A token whose
	 * '<' comes after its first character is split into a personal name, which InternetAddress
	 * encodes in p_sCharset, and the part between the brackets. Tokens with no such '<' but with
	 * '@' go through getStringBetween, and tokens without '@' become name-only entries with an
	 * empty address. Blank tokens are skipped.
	 */
	public void addRecipientsEx(Message.RecipientType type, String p_sAddrs, String p_sCharset)
			throws MessagingException, UnsupportedEncodingException {
		String[] arrTokenAddr = ImStringUtil.getTokenizedString(p_sAddrs, ",");

		ArrayList arrList = new ArrayList();

		for (int i = 0; i < arrTokenAddr.length; i++) {
			try {
				if (arrTokenAddr[i].trim().equals("")) {
					continue;
				}
				int nOpenPos = arrTokenAddr[i].indexOf("<");

				if (nOpenPos > 0) {
					String sName = arrTokenAddr[i].substring(0, nOpenPos);
					String sAddr = ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">");

					InternetAddress addr = new InternetAddress(sAddr, sName, p_sCharset);
					arrList.add(addr);
				}
				else {
					if (arrTokenAddr[i].indexOf("@") >= 0) {
						InternetAddress addr = new InternetAddress(ImStringUtil.getStringBetween(arrTokenAddr[i], "<",
								">"));
						arrList.add(addr);
					}
					else {
						InternetAddress addr = new InternetAddress("", ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">"),
								p_sCharset);
						arrList.add(addr);
					}

				}
			}
			catch (Exception ex) {
				// Fallback when building the address failed; the strict InternetAddress
				// constructor may throw again here, and that AddressException leaves the method
				// before any recipient is added.
				InternetAddress addr = new InternetAddress(ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">"));
				arrList.add(addr);
			}
		}

		// The raw list is copied into a typed array because addRecipients needs Address[].
		InternetAddress[] addrs = new InternetAddress[arrList.size()];

		for (int j = 0; j < addrs.length; j++) {
			addrs[j] = (InternetAddress) arrList.get(j);
		}
		addRecipients(type, addrs);
	}

	// Uuencode 형식의 EMail을 처리한다.
	private String checkUuencode(Object p_obBody) {
		// Pulls a uuencoded block out of a text body. When both "begin" and a "`" line followed by
		// CRLF "end" are found, the text before "begin" is returned as the body, and the whole
		// string is decoded with JavaMail's uuencode decoder into an ImAttach named from the begin
		// line. Without the end marker, for example when a body uses bare LF line ends, the body
		// comes back unchanged. Null input returns "", and any exception returns the input as it
		// was.
		String sRet = "";
		String sBody = "";

		try {
			if (p_obBody != null) {
				sBody = (String) p_obBody;
			}

			// Matches "begin" anywhere, not only at the start of a line; the end-marker test below
			// is what keeps ordinary text untouched.
			int nStart = sBody.indexOf("begin");
			if (nStart >= 0) {
				int nEnd = sBody.indexOf("`\r\nend");
				if (nEnd >= 0) {
					sRet = sBody.substring(0, nStart);

					if (p_obBody instanceof java.lang.String) {
						UUDecoderStream uuds = null;
						ByteArrayInputStream bis = new ByteArrayInputStream(((String) p_obBody).getBytes());
						// The whole body, including the text before "begin", is given to the
						// decoder, and getBytes uses the platform default charset.
						uuds = (UUDecoderStream) MimeUtility.decode(bis, "uuencode");

						String filename = uuds.getName();

						// 끝까지 읽는다 (읽기 오류는 아래 catch 로 가서 본문을 그대로 둔다)
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte bytes[] = new byte[4096];
						int nRead;
						while ((nRead = uuds.read(bytes)) != -1) {
							baos.write(bytes, 0, nRead);
						}

						ByteArrayInputStream bisDecoded = new ByteArrayInputStream(baos.toByteArray());

						// The decoded bytes are kept in memory as the file object; nothing is
						// written to disk.
						ImAttach att = new ImAttach();
						att.setFileName(filename);
						att.setRawFileName(filename);
						att.setFileObject(bisDecoded);

						m_arrAttachs.add(att);
					}

					return sRet;
				}
				else {
					// Found "begin" but no end marker, so the body is treated as plain text.
					sRet = sBody;
					return sRet;
				}
			}
			else {
				sRet = sBody;

			}
		}
		catch (Exception ex) {
			// On a decoding failure the original body is returned, so text is never lost, but no
			// attachment is recorded.
			sRet = (String) p_obBody;
			return sRet;
		}

		return sRet;
	}

	/**
	 * Delegates to the superclass; implementing Cloneable on this class is what lets Object.clone
	 * run instead of throwing CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * MIME 형식를 지정하는 문자열을 해석하여 Byte[]와 변환하여 반환
	 * 
	 * @param sEncode
	 * @param sData
	 * @return byte[]
	 */
	private byte[] decodeMime(String sEncode, String sData) throws Exception {
		// Turns the payload of one encoded word into raw bytes: "B" decodes base64, "Q" first
		// turns '_' into spaces as encoded words require and then decodes quoted-printable (so
		// "a_b=3D" becomes "a b="), and any other letter returns the payload's own bytes.
		// getMimeSplit then decodes the bytes with the word's charset.
		byte[] result = null;

		if (sEncode != null && sEncode.equalsIgnoreCase(MIME_BASE64)) {
			result = Base64.decodeBase64(sData.getBytes());
		}
		else {
			if (sEncode != null && sEncode.equalsIgnoreCase(MIME_QPRINT)) {
				// The underscore rule applies only to encoded words; body text goes through
				// ImCodec in getTextContents instead.
				result = QuotedPrintableCodec.decodeQuotedPrintable(sData.replace('_', ' ').getBytes());
			}
			else {
				result = sData.getBytes();
			}
		}

		return result;
	}

	/**
	 * EMail주소를 변환
	 * 
	 * @param p_sName
	 *            :이름
	 * @param p_sAddr
	 *            :EMail주소
	 * @param p_sCharset
	 *            :인코딩 Charset
	 * @return
	 * @throws Exception
	 */
	public String encodeEmailAddress(String p_sName, String p_sAddr, String p_sCharset) throws Exception {

		String sFromAddr = "";
		String sFromName = "";

		if (p_sName != null && !p_sName.equals("")) {
			sFromName = encodeUniText(p_sName, p_sCharset, false); // 한글로 된 이름을 인코딩
		}

		if (p_sAddr != null && !p_sAddr.equals("")) {
			sFromAddr = "<" + p_sAddr + ">"; // e-mail주소 추가
		}

		return sFromName + sFromAddr;

	}

	/**
	 * Turns two pseudo charset names, "_autodetect_kr" and "_autodetect", into euc-kr and
	 * shift-jis and returns any other name unchanged. A null name throws NullPointerException, so
	 * every caller has to pass a non-null value.
	 */
	private String getExtraCharset(String p_sCharset) {
		String sCharset = p_sCharset;
		// 자동 감지 charset 이름을 실제 charset으로 변환
		if (p_sCharset.equalsIgnoreCase("_autodetect_kr")) {
			sCharset = "euc-kr";
		}
		else if (p_sCharset.equalsIgnoreCase("_autodetect")) {
			sCharset = "shift-jis";
		}

		return sCharset;
	}

	/**
	 * Charset에 따라 인코딩 처리
	 */
	private String encodeUniText(String p_sText, String p_sCharset, boolean p_bSep) {
		String sRet = "";

		p_sCharset = getExtraCharset(p_sCharset);
		String sDestCharset = p_sCharset;

		try {
			// An illegal charset name makes isSupported throw, which the catch turns into ""
			// rather than the original text.
			if (p_sCharset != null && !p_sCharset.equals("") && Charset.isSupported(p_sCharset)) {
				Charset cs = Charset.forName(p_sCharset);
				sDestCharset = cs.name();

				byte[] sLocal = getMSToLocalCharset(p_sText, p_sCharset);

				byte[] result = null;

				if (sLocal == null) {
					sLocal = p_sText.getBytes(p_sCharset);
				}

				// 76 base64 characters carry 57 input bytes, so a 100-byte subject (136
				// characters) becomes two encoded words of 76 and 60 characters.
				result = Base64.encodeBase64(sLocal, p_bSep);

				if (p_bSep) {
					String sTemp = new String(result);
					// Chunked output ends with CRLF; split drops the trailing empty string, so no
					// empty encoded word is produced.
					String[] arrResult = sTemp.split("\r\n");

					for (int i = 0; i < arrResult.length; i++) {
						if (i != 0) {
							// Continuation words start with CRLF and a tab, the folding form that
							// mail headers allow.
							sRet += "\r\n\t=?" + sDestCharset + "?B?" + arrResult[i] + "?=";
						}
						else {
							sRet += "=?" + sDestCharset + "?B?" + arrResult[i] + "?=";
						}
					}
				}
				else {
					sRet = "=?" + sDestCharset + "?B?" + (new String(result)) + "?=";
				}
			}
			else {
				sRet = p_sText;
			}

		}
		catch (Exception ex) {
		}

		return sRet;
	}

	// 첨부파일 정보(ImAttach) 목록을 반환
	public ArrayList getAttachments() {
		// Returns the list object itself, so changes made by the caller show up in this message.
		return m_arrAttachs;
	}

	public String getBccCharset() {
		return m_sBccCharset;
	}

	public String getBodyEncoding() {
		return m_sBodyEncoding;
	}

	/**
	 * Reads the message content stream, which MimeMessage has already decoded from its transfer
	 * encoding, as lines in the platform default charset and joins them with CRLF. It returns ""
	 * on any failure; processBody uses it as the fallback body when parsing fails.
	 */
	public String getBodySource() {
		BufferedReader br = null;
		StringBuffer sbSource = new StringBuffer();
		try {
			String sLine = "";
			// getContentStream covers the whole message, not a single part.
			br = new BufferedReader(new InputStreamReader(getContentStream()));
			while ((sLine = br.readLine()) != null) {
				sbSource.append(sLine).append("\r\n");
			}
		}
		catch (Exception ex) {
			return "";
		}
		finally {
			try {
				br.close();
			}
			catch (Exception e1) {
			}
		}
		return sbSource.toString();
	}

	public String getCcCharset() {
		return m_sCcCharset;
	}

	public String getCharset() {
		return m_sCharset;
	}

	/**
	 * Public wrapper for the protected getContentStream that returns null instead of throwing.
	 */
	public InputStream getContentStream1() {
		InputStream is = null;
		try {
			is = getContentStream();
		}
		catch (Exception ex) {

		}

		return is;
	}

	/**
	 * Returns the address between '<' and '>' in the decoded Disposition-Notification-To header,
	 * or "" when that header value is empty.
	 */
	public String getDispositionNotification() throws Exception {
		String sHeaderValue = ImStringUtil.getSafeString(getHeader("Disposition-Notification-To", ""));
		String sNotify = "";
		String sNotificationEmail = "";
		if (!sHeaderValue.equals("")) {
			sNotify = MimeUtility.decodeText(sHeaderValue);
			sNotificationEmail = ImStringUtil.getStringBetween(sNotify, "<", ">");
		}
		return sNotificationEmail;
	}

	public String getFromCharset() {
		return m_sFromCharset;
	}

	/**
	 * Returns the From address as display text. An address that contains an encoded word records
	 * its charset in m_sFromCharset and is decoded through parseMimeContent; any other address is
	 * treated as raw 8-bit text and decoded in m_sCharset. Double quotes, single quotes and
	 * backslashes are then removed. If anything throws, the first raw From header is returned
	 * instead.
	 */
	public String getFromToString() {
		String sRet = "";
		try {
			Address[] addrFrom = getFrom();

			if (addrFrom != null) {
				// sRet is overwritten on each pass, so with several From addresses only the last
				// one is returned.
				for (int i = 0; i < addrFrom.length; i++) {
					// 보낸사람 메일주소 + 이름 얻어냄
					String sTempFrom = addrFrom[i].toString().trim();

					// 보낸사람 메일주소 + 이름의 Charset을 구함
					String sTempCharset = getCharsetOf(sTempFrom);
					String sEmail = ""; // 최종적으로 만들어진 EMail주소

					if (sTempCharset != null && !sTempCharset.equals("")) {
						// 보낸사람의 charset 설정
						m_sFromCharset = sTempCharset;

						// EMail 해석
						sEmail = parseMimeContent(sTempFrom);
					}
					else { // Charset이 지정되지 않았으면 현재 설정된 것으로 변환해서 저장함
						// getBytes("8859_1") turns each char back into one byte (chars above 0xFF
						// become '?'), and getSJISText then decodes those bytes in the current
						// charset.
						sEmail = ImStringUtil.getSafeString(getSJISText(sTempFrom.trim().getBytes(
								"8859_1"), m_sCharset));
					}

					// Quotes and backslashes are stripped after decoding, so they can never
					// survive into the display string.
					sEmail = ImStringUtil.replace(sEmail, "\"", "");
					sEmail = ImStringUtil.replace(sEmail, "'", "");
					sEmail = ImStringUtil.replace(sEmail, "\\", "");

					sRet = sEmail;
				}
			}

		}
		catch (Exception ee) {
			// Parsing the From header failed (for example, getFrom threw an AddressException), so
			// the unparsed header text is returned.
			try {
				String[] arrHeader = getHeader("From");
				if (arrHeader != null && arrHeader.length > 0) {
					sRet = arrHeader[0];
				}
			}
			catch (Exception ex2) {

			}
		}
		return sRet;
	}

	/**
	 * Joins all values of the header with no separator and decodes any encoded words in the result
	 * with JavaMail.
	 */
	public String getHeaderDecode(String name) throws Exception {
		String sHeaderValue = getHeader(name, "");
		return MimeUtility.decodeText(sHeaderValue);
	}

	/**
	 * Rebuilds the header block from the parsed header lines, joined with CRLF; unlike the static
	 * getHeaderSource, tabs are left as they are.
	 */
	public String getHeaderSource() {
		StringBuffer sbHeader = new StringBuffer();
		try {
			String sTmp = "";
			Enumeration enumObj = getAllHeaderLines();
			while (enumObj.hasMoreElements()) {

				sTmp = (String) enumObj.nextElement();
				sbHeader.append(sTmp).append("\r\n");
			}
		}
		catch (MessagingException e1) {
			return "";
		}
		String sHeader = sbHeader.toString();

		return sHeader;
	}

	public String getHtml() {
		return m_sBodyHtml;
	}

	/**
	 * Charset에 따라 =?EUC-KR?B?...?= 형식으로 인코딩된 문자열을 해석
	 * 
	 * @param String 메일 제목
	 * @return String
	 */
	public String getMimeSplit(String p_sSubject) throws Exception {
		// Decodes a header that may mix encoded words and raw text. Each line is trimmed and
		// handled on its own. Decoded bytes are collected in byteResult across adjacent encoded
		// words and only turned into text when plain text comes between them or at the end, so a
		// multibyte character split over two words still decodes. The collected bytes use the
		// charset of the last word read.
		String[] arrSub = p_sSubject.split("\n");

		String sMimeCharset = ""; // 인코딩(MIME) Charset
		String sResult = ""; // 최종적으로 해석된 메일 제목
		byte[] byteResult = null; // byte로 변화된 메일 제목

		// byteResult and sMimeCharset carry over from one line to the next, so an encoded word
		// continued on a folded line joins the bytes from the line before.
		for (int i = 0; i < arrSub.length; i++) {
			String sTemp = arrSub[i].trim();

			// MIME Decode + Charset 변환 시작
			int nEnd = 0;

			int nStartIndex = sTemp.indexOf("=?");
			// A line with no "=?", or missing either of the next two '?', is treated as raw 8-bit
			// text in m_sCharset.
			if (nStartIndex == -1) {
				// MIME 으로 인코딩 되어 있지 않음
				sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
			}
			else {
				int nSecondIndex = sTemp.indexOf("?", nStartIndex + 2);
				if (nSecondIndex == -1) {
					// MIME 으로 인코딩 되어 있지 않음
					sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
				}
				else {
					int nThirdIndex = sTemp.indexOf("?", nSecondIndex + 1);
					if (nThirdIndex == -1) {
						// MIME 으로 인코딩 되어 있지 않음
						sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
					}
					else {// mime으로 인코딩되었음을 의미함 = MIME Decode + Charset 변환 시작

						// Each pass handles one encoded word and then cuts it off the front of
						// sTemp; the loop ends when no "?=" remains.
						while (nEnd != -1) {
							// -2 marks "search again from the start of the shortened sTemp"; the
							// first pass skips this because the indexes found above are still
							// valid.
							if (nStartIndex == -2) {

								nStartIndex = sTemp.indexOf("=?", 0);

								if (nStartIndex >= 0) {
									nSecondIndex = sTemp.indexOf("?", nStartIndex + 2);
									if (nSecondIndex == -1) {
										// MIME 으로 인코딩 되어 있지 않음
										sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
										nEnd = -1;
										continue;
									}
									else {
										nThirdIndex = sTemp.indexOf("?", nSecondIndex + 1);
										if (nThirdIndex == -1) {
											// MIME 으로 인코딩 되어 있지 않음
											sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
											nEnd = -1;
											continue;
										}
									}
								}
							}

							// Plain text is written only when it is at least two chars long, so
							// the single space between two adjacent encoded words is dropped:
							// "=?UTF-8?B?U2Fs?= =?UTF-8?B?ZXM=?=" decodes to "Sales", not "Sal
							// es".
							if (nStartIndex > 1 && sTemp != null && sTemp.length() > 0) {
								String sPlain = sTemp.substring(0, nStartIndex).trim();
								// 앞서 모은 MIME 값을 먼저 쓴다
								if (byteResult != null && sPlain.length() > 0) {
									sResult += getSJISText(byteResult, sMimeCharset);
									byteResult = null;
								}
								sResult += getSJISText(sPlain.getBytes("8859_1"), m_sCharset);
							}

							// The end of the payload is searched after the third '?', so an "?="
							// inside the charset or encoding part is not taken as the end.
							nEnd = sTemp.indexOf("?=", (nThirdIndex + 1));

							if (nEnd != -1) {
								String sCharset1 = sTemp.substring((nStartIndex + 2), nSecondIndex);
								String sEncoding1 = sTemp.substring((nSecondIndex + 1), nThirdIndex);
								String sTempStr = sTemp.substring((nThirdIndex + 1), nEnd);

								// Bytes are added to, not decoded at once, so that getSJISText
								// sees the whole byte run.
								if (byteResult == null) {
									byteResult = decodeMime(sEncoding1, sTempStr);
								}
								else {
									byteResult = ImUtils
											.sumByteArray(byteResult, decodeMime(sEncoding1, sTempStr));
								}

								// Only the last word's charset is kept; a run of words with
								// different charsets is decoded as if all used this one.
								sMimeCharset = sCharset1;
								// Skips past "?=", leaving whatever follows for the next pass.
								sTemp = sTemp.substring((nEnd + 2));

							}
							else {
								// No closing "?=" is left: pending bytes are written first, then
								// the rest is treated as raw text in m_sCharset.
								if (!sTemp.equals("") && sTemp != null && sTemp.length() > 0) {
									if (sMimeCharset != null && !sMimeCharset.equals("") && byteResult != null) {
										sResult += getSJISText(byteResult, sMimeCharset);
									}

									if (nStartIndex >= 0) {
										sResult += getSJISText(sTemp.substring(nStartIndex).trim()
												.getBytes("8859_1"), m_sCharset);
									}
									else {
										sResult += getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset);
									}

									byteResult = null;
								}
							}
							// Forces a fresh search on the next pass.
							nStartIndex = -2;
						}
					}
				}
			}
			// MIME Decode + Charset 변환 끝

		}
		// Writes out bytes still pending after the last line, the usual case when a header ends
		// with an encoded word.
		if (byteResult != null) {
			sResult += getSJISText(byteResult, sMimeCharset);
		}

		return sResult;
	}

	/**
	 * Charset에 따라 로컬 Charset의 Byte를 구한다.
	 */
	private byte[] getMSToLocalCharset(String p_sText, String p_sCharset) {
		// Encodes text for CJK charsets through the JVM's extended code pages (MS932, MS949,
		// MS950, MS936) instead of the base tables, and makes ISO-2022-JP and EUC-JP by converting
		// MS932 bytes with ImCJKConverter. For any other charset, or on any error, it returns
		// null, and callers then fall back to String.getBytes with the charset itself.
		byte[] sRet = null;

		p_sCharset = getExtraCharset(p_sCharset);
		String sDestCharset = p_sCharset;

		try {
			Charset cs = Charset.forName(p_sCharset);
			sDestCharset = cs.name();

			// Names are compared after Charset.forName has turned them into canonical form, so
			// "euc-kr", "EUC-KR" and "_autodetect_kr" all reach the same branch.
			if (sDestCharset.equalsIgnoreCase("ISO-2022-JP")) {
				sRet = ImCJKConverter.changeSJIStoJIS(new ByteArrayInputStream(p_sText.getBytes("MS932")));

			}
			else if (sDestCharset.equalsIgnoreCase("EUC-JP")) {
				sRet = ImCJKConverter.changeSJIStoEUC(new ByteArrayInputStream(p_sText.getBytes("MS932")));
			}
			else if (sDestCharset.equalsIgnoreCase("SHIFT_JIS")) {
				sRet = p_sText.getBytes("MS932");
			}
			else if (sDestCharset.equalsIgnoreCase("euc-kr")) {
				sRet = p_sText.getBytes("MS949");
			}
			else if (sDestCharset.equalsIgnoreCase("big5")) {
				sRet = p_sText.getBytes("MS950");
			}
			else if (sDestCharset.equalsIgnoreCase("GB2312") || sDestCharset.equalsIgnoreCase("x-EUC-CN")) {
				sRet = p_sText.getBytes("MS936");

			}

		}
		catch (Exception ex) {
		}

		return sRet;
	}

	/**
	 * Counts only parts already in the container, which is usually 0 until makeMime* has run,
	 * because the build methods keep their parts in other fields.
	 */
	public int getMultiPartCount() throws Exception {
		if (m_multipart == null) {
			return 0;
		}

		return m_multipart.getCount();
	}

	/**
	 * Returns the first X-Priority value as written, for example "1 (Highest)", or "3" when the
	 * header is missing or cannot be read.
	 */
	public String getPriority() {
		Part part = this;
		String sPriority = "3";
		try {
			if (part.getHeader("X-Priority") != null) {
				String[] sRet = part.getHeader("X-Priority");
				sPriority = sRet[0];
			}
		}
		catch (Exception ex) {

		}
		return sPriority;
	}

	public String getProvider() {
		return m_sMimeProvider;
	}

	/**
	 * Decodes raw header values one by one in the same way as getFromToString, joins them with
	 * commas, and records a found charset in the field for the given recipient type. If anything
	 * throws, the raw values are appended to what was built so far, with no separators.
	 */
	public String getRecipientsParse(Message.RecipientType type, String[] addresses) {
		StringBuffer sbRet = new StringBuffer();

		try {
			for (int i = 0; i < addresses.length; i++) {
				String sEmail = "";
				String sTemp = addresses[i];

				String sTempCharset = getCharsetOf(sTemp);

				// Only a value that contains an encoded word changes the stored charset; plain
				// values leave the earlier one in place.
				if (sTempCharset != null && !sTempCharset.equals("")) {
					if (type == Message.RecipientType.TO) {
						m_sToCharset = sTempCharset;
					}
					else if (type == Message.RecipientType.CC) {
						m_sCcCharset = sTempCharset;
					}
					else if (type == Message.RecipientType.BCC) {
						m_sBccCharset = sTempCharset;
					}

					// EMail 해석
					sEmail = parseMimeContent(addresses[i]);
				}
				else {
					sEmail = ImStringUtil.getSafeString(getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset));
				}
				sEmail = ImStringUtil.replace(sEmail, "\"", "");
				sEmail = ImStringUtil.replace(sEmail, "'", "");
				sEmail = ImStringUtil.replace(sEmail, "\\", "");

				if (i != 0) {
					sbRet.append(",");
				}
				sbRet.append(sEmail);
			}
		}
		catch (Exception ex) {
			// The raw values are written with nothing between them.
			for (int i = 0; i < addresses.length; i++) {
				sbRet.append(addresses[i]);
			}
		}

		return sbRet.toString();
	}

	/**
	 * Decodes the recipients of one type into a comma-separated display string, recording the
	 * charset of any encoded address in the matching To, Cc or Bcc field. When JavaMail cannot
	 * parse the header, the catch decodes the raw header lines through getRecipientsParse instead.
	 */
	public String getRecipientsToString(Message.RecipientType type) {
		StringBuffer sbRet = new StringBuffer();
		String sReciptCharset = "";
		String sReciptSource = "";
		try {
			// The raw header's charset is read into a local that nothing later uses; the
			// per-address charsets below are what get stored.
			if (type == Message.RecipientType.TO) {
				sReciptSource = getHeader("TO", null);
				String sTempCharset = getCharsetOf(sReciptSource);
				sReciptCharset = sTempCharset;
			}
			else if (type == Message.RecipientType.CC) {
				sReciptSource = getHeader("CC", null);
				String sTempCharset = getCharsetOf(sReciptSource);
				sReciptCharset = sTempCharset;
			}
			else if (type == Message.RecipientType.BCC) {
				sReciptSource = getHeader("BCC", null);
				String sTempCharset = getCharsetOf(sReciptSource);
				sReciptCharset = sTempCharset;
			}

			// getRecipients parses the header into addresses and throws AddressException on
			// malformed input, which sends control to the raw fallback.
			Address[] addr = getRecipients(type);
			if (addr != null) {
				for (int i = 0; i < addr.length; i++) {
					String sEmail = "";
					String sTemp = addr[i].toString();

					String sTempCharset = getCharsetOf(sTemp);

					if (sTempCharset != null && !sTempCharset.equals("")) {
						if (type == Message.RecipientType.TO) {
							m_sToCharset = sTempCharset;
						}
						else if (type == Message.RecipientType.CC) {
							m_sCcCharset = sTempCharset;
						}
						else if (type == Message.RecipientType.BCC) {
							m_sBccCharset = sTempCharset;
						}

						try {
							// EMail 해석
							sEmail = parseMimeContent(addr[i].toString());
						}
						catch (Exception ex) {
							sEmail = addr[i].toString();
						}
					}
					else {
						sEmail = ImStringUtil.getSafeString(getSJISText(sTemp.trim().getBytes("8859_1"), m_sCharset));
					}
					sEmail = ImStringUtil.replace(sEmail, "\"", "");
					sEmail = ImStringUtil.replace(sEmail, "'", "");
					sEmail = ImStringUtil.replace(sEmail, "\\", "");

					if (i != 0) {
						sbRet.append(",");
					}
					sbRet.append(sEmail);
				}
			}
		}
		catch (Exception ee) {
			// RecipientType.toString gives "To", "Cc" or "Bcc", which matches the header names.
			try {
				String[] arrHeader = getHeader(type.toString());
				sbRet.append(getRecipientsParse(type, arrHeader));
			}
			catch (Exception ex2) {
			}

		}
		return sbRet.toString();
	}

	/**
	 * 로컬 charset을 적절한 charset으로 조합하여 반환
	 * 
	 * @param bytes
	 * @param p_sCharset
	 * @return
	 */
	private String getSJISText(byte[] bytes, String p_sCharset) {
		// Decodes bytes into a String under a charset name. The CJK charsets are read through the
		// JVM's extended code pages, ISO-2022-JP and EUC-JP go through ImCJKConverter, and any
		// other known charset is used as it is. For example, "_autodetect_kr" becomes euc-kr,
		// canonical "EUC-KR", and the bytes are decoded as MS949. An unknown name, including "",
		// ends in the platform default charset.
		String sRet = "";

		p_sCharset = getExtraCharset(p_sCharset);
		String sDestCharset = p_sCharset;

		try {
			try {
				Charset cs = Charset.forName(p_sCharset);
				sDestCharset = cs.name();
			}
			catch (Exception e2) {
				// Charset.forName failed, so sDestCharset keeps the raw name unless it is this
				// label.
				if (p_sCharset.equalsIgnoreCase("IBM-EUCKR")) {
					sDestCharset = "EUC-KR";
				}
			}

			if (sDestCharset.equalsIgnoreCase("ISO-2022-JP")) {
				sRet = ImCJKConverter.changeJISToSJIS(new ByteArrayInputStream(bytes));

			}
			else if (sDestCharset.equalsIgnoreCase("EUC-JP")) {
				sRet = ImCJKConverter.changeEUCToSJIS(new ByteArrayInputStream(bytes));
			}
			else if (sDestCharset.equalsIgnoreCase("SHIFT_JIS")) {
				sRet = new String(bytes, "MS932");
			}
			else if (sDestCharset.equalsIgnoreCase("euc-kr")) {
				sRet = new String(bytes, "MS949");
			}
			else if (sDestCharset.equalsIgnoreCase("big5")) {
				sRet = new String(bytes, "MS950");
			}
			else if (sDestCharset.equalsIgnoreCase("GB2312") || sDestCharset.equalsIgnoreCase("x-EUC-CN")) {
				sRet = new String(bytes, "MS936");
			}
			else {
				sRet = new String(bytes, sDestCharset);
			}
		}
		catch (Exception ex) {
			// An unsupported name makes new String throw, and the bytes are decoded with the
			// platform default charset instead.
			sRet = new String(bytes);
		}

		return sRet;
	}

	/**
	 * 메일 제목을 반환
	 * 
	 * @return String
	 */
	public String getSubjectFromHeader() throws Exception {
		// Decodes the raw Subject value with getMimeSplit rather than JavaMail, so raw 8-bit
		// subjects are decoded in m_sCharset; the split on newlines there handles folded headers.
		String sSubject = getHeader("subject", "");
		return parseMimeContent(sSubject);
	}

	public String getText() {
		return m_sBodyText;
	}

	/**
	 * Decodes a text part itself: it reads the raw, still transfer-encoded bytes one at a time,
	 * undoes base64 or quoted-printable, and turns the bytes into text with m_sCharset. p_sCharset
	 * is passed only to ImCodec. Parts that are neither ImMessage nor MimeBodyPart fail the cast,
	 * and processBody then falls back to getContent.
	 */
	private String getTextContents(Part part, String p_sCharset) throws Exception {
		BufferedInputStream in = null;
		String encoding = "";

		String sRet = "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// An ImMessage is a MimeMessage, not a MimeBodyPart, so it needs its own branch to
			// reach getRawInputStream.
			if (part instanceof com.solvaro.sensrelay.client.mail.ImMessage) {
				in = new BufferedInputStream(((ImMessage) part).getRawInputStream());
				encoding = ((ImMessage) part).getEncoding();
			}
			else {
				in = new BufferedInputStream(((MimeBodyPart) part).getRawInputStream());
				encoding = ((MimeBodyPart) part).getEncoding();
			}

			int c;
			while ((c = in.read()) != -1)
				out.write(c);

			// Any encoding other than these two (7bit, 8bit, binary or none) leaves the bytes as
			// they are.
			if (encoding != null && encoding.equalsIgnoreCase("BASE64")) {
				byte[] result = Base64.decodeBase64(out.toByteArray());
				sRet = getSJISText(result, m_sCharset);
			}
			else if (encoding != null && encoding.equalsIgnoreCase("Quoted-Printable")) {

				// processBody has already called setCharset with the part's charset, so m_sCharset
				// below matches the part.
				byte[] result = ImCodec.decodeQuotedPrintable(out.toByteArray(), p_sCharset);

				sRet = getSJISText(result, m_sCharset);

			}
			else {
				sRet = getSJISText(out.toByteArray(), m_sCharset);
			}
		}
		catch (Exception ex1) {
			throw ex1;
		}
		finally {
			try {
				out.close();
			}
			catch (Exception e5) {
			}
		}

		return sRet;

	}

	public String getToCharset() {
		return m_sToCharset;
	}

	public boolean isHtmlCharset() {
		return m_bHtmlCharset;
	}

	public boolean isSetCharset() {
		return m_bSetCharset;
	}

	public boolean isTextCharset() {
		return m_bTextCharset;
	}

	/**
	 * Assembles the outgoing MIME structure from the stored parts and writes the whole message
	 * into a String. The assembly adds parts to m_multipart and m_htmlPart without clearing them
	 * first, so calling this or makeMimeFile a second time on the same message adds them again.
	 * The bytes become a String in the platform default charset.
	 */
	public String makeMimeData() throws Exception {
		ByteArrayOutputStream oResult = new ByteArrayOutputStream();

		// An unset date gets the current time; a stored date that setSentDate rejects also falls
		// back to the current time.
		if (m_SentDate == null) {
			setSentDate(new Date());
		}
		else {
			try {
				setSentDate(m_SentDate);
			}
			catch (Exception exx1) {
				setSentDate(new Date());
			}
		}

		// multipart인 경우
		if (m_multipart != null) {
			// Non-zero when either kind of attachment was added. Example, with text, HTML, one
			// inline image and one file: mixed[ wrapper{ alternative[ text, wrapper{ related[
			// html, image ] } ] }, file ].
			if (m_nAttach != 0) { // 텍스트와 첨부파일
				boolean bRelated = false;
				boolean bAttached = false;
				boolean bTexted = false;

				Iterator att = m_attachments.iterator();
				Iterator embed;

				// A new MimeMultipart has subtype "mixed", so text alone with a file gives a mixed
				// part nested inside the outer mixed part.
				MimeMultipart mainPart = new MimeMultipart();

				// 첨부파일 존재 유무
				if (att.hasNext()) {
					bAttached = true;
				}

				// Text존재 유무
				if (m_textPart != null) {
					// text/html둘다 있는 경우
					if (m_htmlPart != null) {
						// Subtype alternative tells the reader that text and HTML are two forms of
						// the same content.
						mainPart.setSubType("alternative");

					}

					mainPart.addBodyPart(m_textPart.getBodyPart(0));
					bTexted = true;
				}

				// The inline parts are added to the HTML multipart itself, so the HTML and its
				// images travel together as multipart/related.
				if (m_htmlPart != null) {
					MimeBodyPart altMBP = new MimeBodyPart();
					embed = m_embededs.iterator();
					while (embed.hasNext()) {
						MimeBodyPart attPart = (MimeBodyPart) embed.next();
						bRelated = true;
						m_htmlPart.addBodyPart(attPart);
					}

					// The related part is wrapped in a body part so it can sit next to the text or
					// inside the mixed container; when it is the only content, it becomes mainPart
					// directly.
					if (bRelated) {
						m_htmlPart.setSubType("related");
						if (bTexted || bAttached) {
							altMBP.setContent(m_htmlPart);
							mainPart.addBodyPart(altMBP);
						}
						else {
							// mainPart is replaced here, so the alternative subtype and the text
							// part set above cannot be involved; this branch only runs when there
							// is neither text nor a file attachment.
							mainPart = m_htmlPart;
						}
					}
					else {
						mainPart.addBodyPart(m_htmlPart.getBodyPart(0));
					}
				}

				// attach파일 존재 여부
				if (bAttached) {
					// Body and attachments are kept apart: the whole body tree becomes the first
					// part of an outer multipart/mixed.
					MimeBodyPart attachedBody = new MimeBodyPart();
					attachedBody.setContent(mainPart);
					m_multipart.setSubType("mixed");
					m_multipart.addBodyPart(attachedBody);
				}
				else {
					// No file attachments, so the body tree itself becomes the message's
					// multipart.
					m_multipart = mainPart;
				}

				// html이 없는 경우와 image파일이 있는 경우
				if (m_htmlPart == null) {
					// Without HTML there is nothing to relate the inline parts to, so they are
					// added as ordinary parts.
					embed = m_embededs.iterator();
					while (embed.hasNext()) {
						MimeBodyPart attPart = (MimeBodyPart) embed.next();
						m_multipart.addBodyPart(attPart);
					}
				}

				// attach파일 복사
				while (att.hasNext()) {
					// att was only peeked at with hasNext above, so this loop still sees every
					// file attachment.
					MimeBodyPart attPart = (MimeBodyPart) att.next();
					m_multipart.addBodyPart(attPart);
				}

				// Replaces the message content with the assembled tree; the headers follow when
				// writeTo saves the message.
				setContent(m_multipart);
			}
			else {// 첨부파일이 없는 경우
				// No attachments: text and HTML form an alternative; a single body is set straight
				// on the message.
				if (m_textPart != null && m_htmlPart != null) {
					MimeMultipart mPart = new MimeMultipart();
					mPart.setSubType("alternative");
					mPart.addBodyPart(m_textPart.getBodyPart(0));
					mPart.addBodyPart(m_htmlPart.getBodyPart(0));
					setContent(mPart);
				}
				else if (m_textPart != null) {
					setContent(m_textPart.getBodyPart(0).getContent(), m_textPart.getBodyPart(0).getContentType());
					// Set by hand so that writing uses base64 for the body instead of an encoding
					// JavaMail would pick from the content.
					setHeader("Content-Transfer-Encoding", "base64");
				}
				else if (m_htmlPart != null) {
					setContent(m_htmlPart.getBodyPart(0).getContent(), m_htmlPart.getBodyPart(0).getContentType());
					setHeader("Content-Transfer-Encoding", "base64");
				}
			}
		}
		else {
			// multipart가 없는 단순 본문인 경우
			if (m_nAttach > 0) {
				// The message has no container, so its existing content is wrapped as the first
				// part and the attachments follow it.
				m_multipart = new MimeMultipart();
				ImBodyPart simpleBodyPart = new ImBodyPart();
				// Uses the content and type already set on this message, for example through
				// MimeMessage.setContent by the caller.
				simpleBodyPart.setContent(this.getContent(), this.getContentType());
				simpleBodyPart.updateHeaders();

				m_multipart.addBodyPart(simpleBodyPart);

				Iterator att = m_attachments.iterator();

				while (att.hasNext()) {
					MimeBodyPart attPart = (MimeBodyPart) att.next();
					m_multipart.addBodyPart(attPart);
				}
				setContent(m_multipart);
			}
			else {
				// Single body with no attachments: only the transfer encoding is forced; the
				// content stays as it is.
				setHeader("Content-Transfer-Encoding", "base64");
			}
		}

		// writeTo saves an unsaved message first, which runs updateHeaders and stamps the
		// Message-ID.
		writeTo(oResult);

		return oResult.toString();
	}

	/**
	 * Builds the same structure as makeMimeData and writes it to the given stream, which the
	 * caller still owns: it is neither flushed nor closed here. The one difference is the branch
	 * for a message without a container, where the subtype is chosen from the attachments'
	 * Content-IDs.
	 */
	public void makeMimeFile(OutputStream fos) throws Exception {
		if (m_SentDate == null) {
			setSentDate(new Date());
		}
		else {
			try {
				setSentDate(m_SentDate);
			}
			catch (Exception exx1) {
				setSentDate(new Date());
			}
		}

		// multipart인 경우
		if (m_multipart != null) {
			if (m_nAttach != 0) { // 텍스트와 첨부파일
				boolean bRelated = false;
				boolean bAttached = false;
				boolean bTexted = false;

				Iterator att = m_attachments.iterator();
				Iterator embed;

				MimeMultipart mainPart = new MimeMultipart();

				// 첨부파일 존재 유무
				if (att.hasNext()) {
					bAttached = true;
				}

				// Text존재 유무
				if (m_textPart != null) {
					// text/html둘다 있는 경우
					if (m_htmlPart != null) {
						mainPart.setSubType("alternative");

					}

					mainPart.addBodyPart(m_textPart.getBodyPart(0));
					bTexted = true;
				}

				if (m_htmlPart != null) {
					MimeBodyPart altMBP = new MimeBodyPart();
					embed = m_embededs.iterator();
					while (embed.hasNext()) {
						MimeBodyPart attPart = (MimeBodyPart) embed.next();
						bRelated = true;
						m_htmlPart.addBodyPart(attPart);
					}

					if (bRelated) {
						m_htmlPart.setSubType("related");
						if (bTexted || bAttached) {
							altMBP.setContent(m_htmlPart);
							mainPart.addBodyPart(altMBP);
						}
						else {
							mainPart = m_htmlPart;
						}
					}
					else {
						mainPart.addBodyPart(m_htmlPart.getBodyPart(0));
					}
				}

				// attach파일 존재 여부
				if (bAttached) {
					MimeBodyPart attachedBody = new MimeBodyPart();
					attachedBody.setContent(mainPart);
					m_multipart.setSubType("mixed");
					m_multipart.addBodyPart(attachedBody);
				}
				else {
					m_multipart = mainPart;
				}

				// html이 없는 경우와 image파일이 있는 경우
				if (m_htmlPart == null) {
					embed = m_embededs.iterator();
					while (embed.hasNext()) {
						MimeBodyPart attPart = (MimeBodyPart) embed.next();
						m_multipart.addBodyPart(attPart);
					}
				}

				// attach파일 복사
				while (att.hasNext()) {
					MimeBodyPart attPart = (MimeBodyPart) att.next();
					m_multipart.addBodyPart(attPart);
				}

				setContent(m_multipart);
			}
			else {// 첨부파일이 없는 경우
				if (m_textPart != null && m_htmlPart != null) {
					MimeMultipart mPart = new MimeMultipart();
					mPart.setSubType("alternative");
					mPart.addBodyPart(m_textPart.getBodyPart(0));
					mPart.addBodyPart(m_htmlPart.getBodyPart(0));
					setContent(mPart);
				}
				else if (m_textPart != null) {
					setContent(m_textPart.getBodyPart(0).getContent(), m_textPart.getBodyPart(0).getContentType());
					setHeader("Content-Transfer-Encoding", "base64");
				}
				else if (m_htmlPart != null) {
					setContent(m_htmlPart.getBodyPart(0).getContent(), m_htmlPart.getBodyPart(0).getContentType());
					setHeader("Content-Transfer-Encoding", "base64");
				}
			}
		}
		else {
			// multipart가 없는 단순 본문인 경우
			if (m_nAttach > 0) {
				m_multipart = new MimeMultipart();

				// Content-ID 없는 첨부가 하나라도 있으면 mixed, 모두 있으면 alternative
				boolean bMixed = false;
				ImBodyPart simpleBodyPart = new ImBodyPart();
				simpleBodyPart.setContent(this.getContent(), this.getContentType());
				simpleBodyPart.updateHeaders();

				m_multipart.addBodyPart(simpleBodyPart);

				Iterator att = m_attachments.iterator();

				while (att.hasNext()) {
					MimeBodyPart attPart = (MimeBodyPart) att.next();
					// One attachment with no Content-ID is enough to keep the default mixed
					// subtype.
					if (attPart.getContentID() == null || attPart.getContentID().equals("")) {
						bMixed = true;
					}
					m_multipart.addBodyPart(attPart);
				}

				// Every attachment had a Content-ID, so the subtype is switched to alternative.
				if(!bMixed){
					m_multipart.setSubType("alternative");
				}
				
				setContent(m_multipart);
			}
			else {
				setHeader("Content-Transfer-Encoding", "base64");
			}
		}
		// writeTo saves an unsaved message before writing, so the Message-ID from updateHeaders is
		// included.
		writeTo(fos);

	}

	/**
	 * Writes the message to a file, creating or truncating it first; the stream is always closed,
	 * and any failure is rethrown after that, which can leave a partly written file.
	 */
	public void makeMimeFile(String strFile) throws Exception {
		BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(strFile));
		try {
			makeMimeFile(fos);
			// The flush is needed because the buffered stream may still hold the last bytes
			// written by makeMimeFile.
			fos.flush();
		}catch (Exception ee) {
			throw ee;
		}finally{
		    try {
		        fos.close();
		    }
		    catch (Exception es) {
		    }
		}
	}

	/**
	 * Reads a message that a constructor has already loaded: it takes the charset and transfer
	 * encoding from the headers and then walks the body. Every Exception is swallowed, so a
	 * failure leaves whatever body text and attachments had been collected until then.
	 */
	public void parseMime() throws Exception {
		try {
			// The strict ContentType parser throws on malformed values, which skips processBody
			// entirely; parseMimeFile uses the tolerant getContentTypeCharset instead.
			ContentType ct = new ContentType(getContentType());
			if (ct.getParameter("charset") != null) {
				setCharset(ct.getParameter("charset"));
			}

			String[] strHeader = getHeader("Content-Transfer-Encoding");
			if (strHeader != null && strHeader.length > 0) {
				setBodyEncoding(strHeader[0]);
			}

			// Must follow setCharset, because processBody decodes text with m_sCharset.
			processBody(this);
		}
		catch (Exception ex) {
		}
	}

	/*
	 * MIME 문자열을 특정 Charset으로 변환한다.
	 */
	public String parseMimeContent(String p_sMime) throws Exception {
		// Same as getMimeSplit; kept as a separate entry point for callers.
		return getMimeSplit(p_sMime);
	}

	/**
	 * Loads this message from a String and parses it the same way parseMime does, swallowing every
	 * Exception.
	 */
	public void parseMimeData(String strData) throws Exception {

		// getBytes uses the platform default charset, so non-ASCII chars in the string become
		// bytes in that charset.
		ByteArrayInputStream inBuff = new ByteArrayInputStream(strData.getBytes());
		try {
			// MimeMessage.parse replaces this message's headers and content with those read from
			// the stream.
			parse(inBuff);

			ContentType ct = new ContentType(getContentType());
			if (ct.getParameter("charset") != null) {
				setCharset(ct.getParameter("charset"));
			}

			String[] strHeader = getHeader("Content-Transfer-Encoding");
			if (strHeader != null && strHeader.length > 0) {
				setBodyEncoding(strHeader[0]);
			}

			processBody(this);

		}
		catch (Exception ex) {
		}
		finally {
			try {
				inBuff.close();
			}
			catch (Exception e5) {
			}
		}

	}

	/**
	 * MIME 형식의 파일을 분석한다.
	 * 
	 * @param strFile
	 *            String
	 * @return void
	 */
	public void parseMimeFile(String strFile) throws Exception {

		// Loads this message from a file and parses it like parseMime, but reads the charset with
		// the tolerant parser and remembers the path for error output; failures are printed rather
		// than thrown.
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(strFile));
		try {
			parse(bis);
			try {
				// A null result from the tolerant parser fails on the field access and is absorbed
				// by the inner catch, so a bad Content-Type still allows the body to be read.
				ImContentType ct = getContentTypeCharset(this);
				if (ct.m_sCharset != null) {
					setCharset(ct.m_sCharset);
				}
			}
			catch (Exception e) {
			}

			String[] strHeader = getHeader("Content-Transfer-Encoding");
			if (strHeader != null && strHeader.length > 0) {
				setBodyEncoding(strHeader[0]);
			}

			// Set before processBody so its error line can name the file.
			m_sSourceFile = strFile;
			processBody(this);
		}
		catch (Exception ex) {
			// Errors are printed to standard output and not passed on to the caller.
			System.out.println(ex);
		}
		finally {
			try {
				bis.close();
			}
			catch (Exception e3) {
			}
		}

	}

	/**
	 * Walks one part and its children. Text parts are decoded and appended to the body, multiparts
	 * recurse into each child, and anything else is saved as an attachment. A text part with a
	 * charset calls setCharset, so m_sCharset changes while walking and ends up as the charset of
	 * the last such part. On failure it appends the whole message's decoded content as text and
	 * rethrows.
	 */
	private int processBody(Part part) throws Exception {

		Object objPart = null;
		Multipart mp = null;
		String sBody = "";

		try {
			String fileName = null;
			String sRawFileName = null;
			String disposition = null;

			boolean bHtml = false;

			try {
				// Content-Disposition is parsed by hand so that an encoded or unquoted filename
				// can still be read.
				String[] arrHeader = part.getHeader("Content-disposition");
				if (arrHeader != null && arrHeader.length > 0) {
					String sDispos = arrHeader[0];
					String[] arrParse = sDispos.split(";");
					for (int i = 0; i < arrParse.length; i++) {
						String sTemp = arrParse[i].trim();

						int nTempIndex = sTemp.indexOf("=");
						// Tokens with '=' are parameters; only filename is used, and any other
						// parameter is ignored.
						if (nTempIndex > 0) {
							String sDName = sTemp.substring(0, nTempIndex);
							String sDValue = ImStringUtil.getStringBetweenRev((sTemp
									.substring(nTempIndex + 1)), "\"", "\"");

							if (sDName.equalsIgnoreCase("filename")) {
								sRawFileName = sDValue;
								// A filename holding an encoded word is decoded; sRawFileName
								// keeps the text as it was given.
								if ((getCharsetOf(sDValue)).equals("")) {
									fileName = sDValue;
								}
								else {
									fileName = parseMimeContent(sDValue);
								}

							}
						}
						else {
							// A bare token such as "inline" or "attachment" is stored as the
							// disposition; any such token marks the part as an attachment.
							disposition = sTemp;
						}
					}
				}
			}
			catch (Exception ee) {
				throw ee;
			}

			boolean isAttachement = false;

			// Text parts marked this way without a filename still go into the body below; only a
			// filename makes a text part a saved attachment.
			if (fileName != null || disposition != null) {
				isAttachement = true;
			}

			ImContentType ict = null;

			// ict stays null when the part has no Content-Type, and the text test below then reads
			// ict only if isMimeType is false.
			if (part.getContentType() != null) {
				ict = getContentTypeCharset(part);
			}

			// The parsed base type covers text types that isMimeType misses when the header is
			// malformed.
			if (part.isMimeType("text/*") || ict.m_sContentType.startsWith("text/")) {

				if (isAttachement) {

					// A text part marked as an attachment but with no filename is kept as body
					// text.
					if (fileName == null) {
						if (part.getContentType() != null) {
							if (ict != null && ict.m_sCharset != null && ict.m_sCharset.length() > 0) {

								// Switches the shared charset to this part's charset before
								// decoding, and sets the flag for the kind of part that carried
								// it.
								setCharset(ict.m_sCharset);

								if (part.isMimeType("text/html") || ict != null
										&& ict.m_sContentType.startsWith("text/html") == true) {
									m_bHtmlCharset = true;
								}
								else {
									m_bTextCharset = true;

								}
							}

							if (part.isMimeType("text/html")
									|| ict != null && ict.m_sContentType.startsWith("text/html") == true) {
								bHtml = true;
							}
						}

						try {
							sBody = getTextContents(part, getCharset());
						}
						catch (Exception ere) {
							sBody = (String) part.getContent();
						}

						setBodyPart(sBody, bHtml);

					}
					else {
						// Text with a filename is kept as a file, not merged into the body.
						saveAttach(part, fileName, sRawFileName);
					}
				}
				else {
					if (part.getContentType() != null) {
						if (ict != null && ict.m_sCharset != null && ict.m_sCharset.length() > 0) {

							// Same charset switch as above; here HTML is recognized only by
							// isMimeType, while bHtml below also checks the parsed base type.
							setCharset(ict.m_sCharset);

							if (part.isMimeType("text/html")) {
								m_bHtmlCharset = true;
							}
							else {
								m_bTextCharset = true;
							}
						}

						if (part.isMimeType("text/html")
								|| ict != null && ict.m_sContentType.startsWith("text/html") == true) {
							bHtml = true;
						}
					}

					try {
						sBody = getTextContents(part, getCharset());
					}
					catch (Exception ere) {
						sBody = (String) part.getContent();
					}
					setBodyPart(sBody, bHtml);
				}
			}
			else if (part.isMimeType("multipart/*")) {
				// getContent on a multipart normally gives a Multipart; a String means JavaMail
				// could not split it, and the text is used as the body.
				objPart = part.getContent();

				if (objPart instanceof javax.mail.Multipart) {
					mp = (Multipart) part.getContent();
					for (int i = 0; i < mp.getCount(); i++) {
						processBody(mp.getBodyPart(i));
					}
					// Returns here, so the catch below does not see this part once all children
					// are done.
					return 0;

				}
				else if (objPart instanceof java.lang.String) {
					// A multipart that came back as a String is stored as plain text.
					setBodyPart((String) objPart, false);
				}

			}
			else if (part.isMimeType("message/rfc822")) {
				// A nested message is merged in only while no body has been collected yet, so a
				// forwarded message that arrives first supplies the body.
				if (m_sBodyHtml.equals("") && m_sBodyText.equals("")) {
					processBody((Part) part.getContent());
				}
				else {
					// A body already exists, so the nested message is kept as an .eml file with a
					// name from ImUtils.makeKey.
					fileName = ImUtils.makeKey(10) + ".eml";
					saveAttach(part, fileName, sRawFileName);
				}
			}
			else if (part.isMimeType("message/disposition-notification")) { // 수신확인

				if (fileName == null) {
					// A read receipt is kept as a text attachment; a generated name is used when
					// the disposition gave none.
					fileName = ImUtils.makeKey(24) + ".txt";
				}
				saveAttach(part, fileName, sRawFileName);
			}
			else {
				// Every other type (images, applications and so on) is saved as an attachment,
				// with a null name left for saveAttach to fill in.
				saveAttach(part, fileName, sRawFileName);
			}

			return 0;
		}
		catch (Exception ex) {
			// Prints the error with the source path, set only when parsing came through
			// parseMimeFile.
			System.out.println("err1: " + ex.toString() + " " + m_sSourceFile);

			// getBodySource reads this whole message, not the failing part, so the whole decoded
			// content is appended as text.
			setBodyPart(getBodySource(), false);
			throw ex;
		}

	}

	/**
	 * Records a part as an attachment. The name comes from the disposition, then from the
	 * Content-Type name parameter (decoded), then from a generated key plus an extension taken
	 * from the content type, and finally a bare key. The file object is what part.getContent
	 * returns. The part is also added to m_attachments and counted, so a parsed message written
	 * through makeMime* carries these parts as attachments.
	 */
	private void saveAttach(Part part, String p_sFileName, String p_sRawFileName) throws Exception {

		String fileName = p_sFileName;
		String sRawFileName = p_sRawFileName;

		// file obj create
		if (p_sFileName == null) {
			// Reached only when processBody found no filename in Content-Disposition.
			String sContentType = part.getContentType();
			if (sContentType != null) {
				ImContentType ict = getContentTypeCharset(part);
				if (ict.m_sName != null && !ict.m_sName.equals("")) {
					fileName = parseMimeContent(ict.m_sName);
					sRawFileName = ict.m_sName;
				}
				else {
					// The extension is taken from the base type, so an unnamed image still gets a
					// usable suffix.
					fileName = ImUtils.makeKey(10) + "." + ImUtils.getExtentionFromContentType(ict.m_sContentType);
				}
			}
			else {
				fileName = ImUtils.makeKey(10);
			}
		}

		ImAttach att = new ImAttach();
		att.setFileName(fileName);
		att.setRawFileName(sRawFileName);
		// getContent returns a decoded object whose type depends on the part: a String for text, a
		// Multipart or Message for containers, and an InputStream for most other types.
		att.setFileObject(part.getContent());

		if (part.getContentType() != null) {
			ImContentType ict = getContentTypeCharset(part);

			if (ict != null) {
				if (ict.m_sCharset != null && ict.m_sCharset.length() > 0) {

					att.setIsSetCharset(true);
					att.setCharset(ict.m_sCharset);
				}
				if (ict.m_sContentType != null && ict.m_sContentType.length() > 0) {
					att.setContentType(ict.m_sContentType);
				}
			}
		}

		if (part.getHeader("Content-ID") != null) {
			String[] sCID = part.getHeader("Content-ID");
			// The angle brackets are removed so the ID can be matched against cid: references in
			// HTML.
			att.setContentID(ImStringUtil.getStringBetween(sCID[0], "<", ">"));
		}

		// m_nAttach, m_arrAttachs and m_attachments are updated together so the count matches the
		// lists.
		m_nAttach++;
		m_arrAttachs.add(att); // add attachment info list
		m_attachments.add(part);
	}

	/**
	 * Adds one Bcc address; InternetAddress parses it strictly and throws AddressException on bad
	 * input.
	 */
	public void setBCC(String p_sAddr) throws Exception {

		InternetAddress addr = new InternetAddress(p_sAddr);
		addRecipient(Message.RecipientType.BCC, addr);
	}

	public void setBccCharset(String bccCharset) {
		m_sBccCharset = bccCharset;
	}

	public void setBodyEncoding(String bodyEncoding) {
		m_sBodyEncoding = bodyEncoding;
	}

	/**
	 * Appends rather than replaces, so several text parts in one message are joined in the order
	 * they are walked; each piece first goes through checkUuencode, which may move a uuencoded
	 * block into the attachment list.
	 */
	private int setBodyPart(String p_sBody, boolean bHtml) {
		if (bHtml) {
			m_sBodyHtml += checkUuencode(p_sBody);
		}
		else {
			m_sBodyText += checkUuencode(p_sBody);
		}

		return 0;
	}

	/**
	 * Adds one Cc address, parsed strictly by InternetAddress.
	 */
	public void setCC(String p_sAddr) throws Exception {
		InternetAddress addr = new InternetAddress(p_sAddr);
		addRecipient(Message.RecipientType.CC, addr);
	}

	public void setCcCharset(String ccCharset) {
		m_sCcCharset = ccCharset;
	}

	/**
	 * 기본 charset을 설정
	 */
	public void setCharset(String p_sCharset) {
		// Stores the canonical Java name of the charset. For a name the JVM rejects, it keeps the
		// text inside the first pair of quotes, or the text before the first space: "\"euc-kr\""
		// gives euc-kr and "utf-8 (x)" gives utf-8. Names saved this way are not made canonical.
		String sDestCharset = "8859_1";

		try {
			p_sCharset = getExtraCharset(p_sCharset);
			Charset cs = Charset.forName(p_sCharset);
			sDestCharset = cs.name();
		}
		catch (Exception ex) {
			// Quotes and spaces make a name illegal, so values copied straight from a header land
			// here.
			if (p_sCharset != null) {
				int n = p_sCharset.indexOf("\"");

				if (n >= 0) {
					int nEnd = p_sCharset.indexOf("\"", n + 1);
					sDestCharset = nEnd >= 0 ? p_sCharset.substring(n + 1, nEnd) : p_sCharset.substring(n + 1);
				}
				else {
					int nEnd = p_sCharset.indexOf(" ");
					sDestCharset = nEnd >= 0 ? p_sCharset.substring(0, nEnd) : p_sCharset;
				}
			}

			// This label is not known to the JVM, so it is mapped by hand to EUC-KR.
			if (p_sCharset.equalsIgnoreCase("IBM-EUCKR")) {
				sDestCharset = "EUC-KR";
			}
		}

		// Later header decoding and body building use this value, so the order of setCharset and
		// setText or setHtml matters.
		m_sCharset = sDestCharset;

		m_bSetCharset = true;
	}

	/**
	 * A null date is ignored and the earlier value is kept.
	 */
	public void setDate(Date p_Date) {
		if (p_Date != null) {
			m_SentDate = p_Date;
		}
	}

	/**
	 * Charset을 기준으로 Text전문을 MIME인코딩해서 전문에 세팅한다.
	 */
	public void setEncText(String p_sText) throws Exception {
		// Builds the plain-text body in m_sCharset; for CJK charsets the extended code page bytes
		// are turned back into a String with the platform default charset before being used as the
		// content.
		m_textPart = new MimeMultipart();
		ImBodyPart messageBodyPart = new ImBodyPart();

		// getMSToLocalCharset returns null for charsets outside its list, and then the text is
		// used unchanged.
		byte[] bTemp = getMSToLocalCharset(p_sText, m_sCharset);
		if (bTemp != null)
			p_sText = new String(bTemp);

		// The charset label is written inside quotes.
		messageBodyPart.setContent(p_sText, "text/plain; charset=\"" + m_sCharset + "\"");
		messageBodyPart.updateHeaders();
		m_textPart.addBodyPart(messageBodyPart);
	}

	/**
	 * 송신자 메일주소 설정
	 * 
	 * @exception MessagingException
	 * @return void
	 */
	public void setFrom(String p_sAddr) throws MessagingException {
		// Parses one address strictly and sets it as the sender.
		InternetAddress addr = new InternetAddress(p_sAddr);
		setFrom(addr);
	}

	/**
	 * 송신자 메일주소 설정, 초기에 설정된 기본 charset으로 인코딩 처리
	 * 
	 * @exception MessagingException
	 * @return void
	 */
	public void setFrom(String p_sName, String p_sAddr) throws Exception {
		// Uses the charset currently set on the message, so setCharset should come first.
		setFrom(p_sName, p_sAddr, m_sCharset);
	}

	/**
	 * 송신자 메일주소 설정, Charset에 따라 처리
	 * 
	 * @exception MessagingException
	 * @throws Exception
	 * @return void
	 */
	public void setFrom(String p_sName, String p_sAddr, String p_sCharset) throws Exception {
		addHeader("From", encodeEmailAddress(p_sName, p_sAddr, p_sCharset));
	}

	public void setFromCharset(String fromCharset) {
		m_sFromCharset = fromCharset;
	}

	/**
	 * Uses the charset currently set on the message.
	 */
	public void setHtml(String p_sHtml) throws Exception {
		setHtml(p_sHtml, m_sCharset);
	}

	/**
	 * Builds the HTML body. The text is encoded with the JVM's extended code page for the charset,
	 * and the part's content is declared with that code page name, so JavaMail encodes it with the
	 * same table. The Content-Type header then names the requested charset. For example, euc-kr
	 * gives sDefCharset MS949, and the content is held as MS949 while the header says euc-kr. An
	 * unsupported charset throws from Charset.forName.
	 */
	public void setHtml(String p_sHtml, String p_sCharset) throws Exception {
		p_sCharset = getExtraCharset(p_sCharset);
		
		String sDefCharset = p_sCharset;

		Charset cs = Charset.forName(p_sCharset);
		sDefCharset = cs.name();

		// Swaps the standard name for the JVM's extended code page that includes it.
		if (sDefCharset.equalsIgnoreCase("euc-kr")) {
			sDefCharset = "MS949";
		}
		else if (sDefCharset.equalsIgnoreCase("shift_jis")) {
			sDefCharset = "MS932";
		}
		else if (sDefCharset.equalsIgnoreCase("big5")) {
			sDefCharset = "MS950";
		}else if (sDefCharset.equalsIgnoreCase("GB2312") || sDefCharset.equalsIgnoreCase("x-EUC-CN")) {
			sDefCharset = "MS936";
		
		}

		m_htmlPart = new MimeMultipart();
		ImBodyPart messageBodyPart = new ImBodyPart();

		String sTemp = "";

		// Decoding these bytes with the same code page gives the original text back, which is then
		// used as the content.
		byte[] bTemp = getMSToLocalCharset(p_sHtml, p_sCharset); // 본문을 로컬 charset의 byte로 변환

		if (bTemp == null) {
			sTemp = p_sHtml;
		}
		else {
			// The names match for charsets without an extended code page (for example
			// ISO-2022-JP); those bytes are turned back into text with the platform default
			// charset.
			if (!p_sCharset.equalsIgnoreCase(sDefCharset)) {
				sTemp = new String(bTemp, sDefCharset);
			}
			else {
				sTemp = new String(bTemp);
			}
		}

		// The Content-Type header is set again after setContent so that it names the requested
		// charset and not the code page used to hold the content.
		messageBodyPart.setContent(sTemp, "text/html; charset=\"" + sDefCharset + "\"");

		// Content-Type 헤더는 요청된 charset 이름으로 다시 지정
		messageBodyPart.setHeader("Content-Type", "text/html; charset=\"" + p_sCharset + "\"");
		m_htmlPart.addBodyPart(messageBodyPart);
	}

	/**
	 * Fails silently if the subtype cannot be set.
	 */
	public void setMultipartSubType(String sType) {
		try {
			m_multipart.setSubType(sType);
		}
		catch (MessagingException mex) {
		}
	}

	/**
	 * addHeader adds another X-Priority header on each call, and getPriority reads only the first.
	 */
	public void setPriority(int p_nPriority) throws Exception {
		addHeader("X-Priority", Integer.toString(p_nPriority));
	}

	/**
	 * Null or empty values are ignored, keeping the earlier provider for the Message-ID.
	 */
	public void setProvider(String p_sProvider) {
		if (p_sProvider != null && !p_sProvider.equals("")) {
			m_sMimeProvider = p_sProvider;
		}
	}

	// p_sAddrs - 쉼표로 구분된 "이름 <주소>" 목록
	public void setRecipientsEx(Message.RecipientType type, String p_sAddrs, String p_sCharset)
			throws MessagingException, UnsupportedEncodingException {
		String[] arrTokenAddr = ImStringUtil.getTokenizedString(p_sAddrs, ",");

		String sRecipients = "";

		for (int i = 0; i < arrTokenAddr.length; i++) {
			try {
				if (arrTokenAddr[i].trim().equals("")) {
					continue;
				}
				int nOpenPos = arrTokenAddr[i].indexOf("<");

				// The text before '<' becomes the name and is encoded; a bare address with '@' is
				// written as it is.
				if (nOpenPos > 0) {
					String sName = arrTokenAddr[i].substring(0, nOpenPos);
					String sAddr = ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">");

					if (i != 0) {
						sRecipients += ",\r\n\t";
					}

					sRecipients += encodeEmailAddress(sName, sAddr, p_sCharset);
				}
				else {
					if (arrTokenAddr[i].indexOf("@") >= 0) {
						if (i != 0) {
							sRecipients += ",\r\n\t";
						}

						sRecipients += arrTokenAddr[i];
					}
					else {
						if (i != 0) {
							sRecipients += ",\r\n\t";
						}

						// Name-only entries get an extra comma after the encoded name.
						sRecipients += encodeEmailAddress(arrTokenAddr[i], "", p_sCharset) + ",";
					}
				}
			}
			catch (Exception ex) {
			}
		}

		// The header is added only when at least one entry was built, under the name given by
		// RecipientType.toString.
		if (sRecipients != null && !sRecipients.equalsIgnoreCase("")) {
			addHeader(type.toString(), sRecipients);
		}
	}

	// internetaddress 타입말고 일반 문자열만 받음 : 오버로드함
	// p_sAddrs - 쉼표로 구분된 "이름 <주소>" 목록
	public void setRecipientsEx(String type, String p_sAddrs, String p_sCharset) throws MessagingException,
			UnsupportedEncodingException {
		// Same building as the RecipientType overload, but the type is a plain string compared
		// case-insensitively.
		String[] arrTokenAddr = ImStringUtil.getTokenizedString(p_sAddrs, ",");

		String sRecipients = "";

		for (int i = 0; i < arrTokenAddr.length; i++) {
			try {
				if (arrTokenAddr[i].trim().equals("")) {
					continue;
				}
				int nOpenPos = arrTokenAddr[i].indexOf("<");

				if (nOpenPos > 0) {
					String sName = arrTokenAddr[i].substring(0, nOpenPos);
					String sAddr = ImStringUtil.getStringBetween(arrTokenAddr[i], "<", ">");

					if (i != 0) {
						sRecipients += ",\r\n\t";
					}

					sRecipients += encodeEmailAddress(sName, sAddr, p_sCharset);
				}
				else {
					if (arrTokenAddr[i].indexOf("@") >= 0) {
						if (i != 0) {
							sRecipients += ",\r\n\t";
						}

						sRecipients += arrTokenAddr[i];
					}
					else {
						if (i != 0) {
							sRecipients += ",\r\n\t";
						}

						sRecipients += encodeEmailAddress(arrTokenAddr[i], "", p_sCharset) + ",";
					}
				}
			}
			catch (Exception ex) {
			}
		}

		// Only "To" and "Cc" are written; any other type string leaves the message unchanged.
		if (sRecipients != null && !sRecipients.equalsIgnoreCase("")) {
			if (type.equalsIgnoreCase("To")) {
				addHeader("To", sRecipients);
			}
			else if (type.equalsIgnoreCase("Cc")) {
				addHeader("Cc", sRecipients);

			}
		}
	}

	/**
	 * The value is added as given, with no encoding, and each call adds another Reply-To header.
	 */
	public void setReplyTo(String p_sAddr) throws Exception {
		addHeader("Reply-To", p_sAddr);
	}

	/**
	 * Uses base64 encoded words and ignores any failure.
	 */
	public void setSubjectEncode(String p_sSubject, String p_sCharset) {

		try {
			setSubjectEncode(p_sSubject, p_sCharset, MIME_BASE64);
		}
		catch (Exception ex) {

		}

	}

	/**
	 * Encodes the subject with encodeUniText with folding turned on, so long subjects become
	 * several encoded words; any failure leaves the message without a new Subject.
	 */
	public void setSubjectEncode(String p_sSubject, String p_sCharset, String p_sEncode) {
		String sResult = "";
		try {

			// The encoded value is added with addHeader, so each call adds another Subject header.
			sResult = encodeUniText(p_sSubject, p_sCharset, true);
			addHeader("Subject", sResult);
		}
		catch (Exception ex2) {
		}
	}

	/**
	 * Overrides MimeMessage.setText: the text is stored in m_textPart, using the message charset,
	 * and only becomes message content when makeMime* runs.
	 */
	public void setText(String p_sText) throws MessagingException {
		setText(p_sText, m_sCharset);
	}

	/**
	 * p_sCharset을 기준으로 MimePart를 만들고, 그후 m_sCharset을 기준으로 Body를 만든다.
	 */
	public void setText(String p_sText, String p_sCharset) throws MessagingException {
		// Builds the plain-text body the same way setHtml builds HTML: content held in the
		// extended code page, header naming the requested charset. Also overrides the MimeMessage
		// method of the same signature. An unsupported charset throws from Charset.forName before
		// the try; failures after that are only printed.
		p_sCharset = getExtraCharset(p_sCharset);
		String sDefCharset = p_sCharset;

		// Charset.forName throws unchecked exceptions, which pass through the MessagingException
		// declaration.
		Charset cs = Charset.forName(p_sCharset);
		sDefCharset = cs.name();

		try {

			if (sDefCharset.equalsIgnoreCase("euc-kr")) {
				sDefCharset = "MS949";
			}
			else if (sDefCharset.equalsIgnoreCase("shift_jis")) {
				sDefCharset = "MS932";
			}
			else if (sDefCharset.equalsIgnoreCase("big5")) {
				sDefCharset = "MS950";
			}
			else if (sDefCharset.equalsIgnoreCase("GB2312") || sDefCharset.equalsIgnoreCase("x-EUC-CN")) {
				sDefCharset = "MS936";
				
			}

			m_textPart = new MimeMultipart();
			ImBodyPart messageBodyPart = new ImBodyPart();

			String sTemp = "";

			// A null result means no extended code page applies, and the text is used as it is.
			byte[] bTemp = getMSToLocalCharset(p_sText, p_sCharset);

			if (bTemp == null) {
				sTemp = p_sText;
			}
			else if (!p_sCharset.equalsIgnoreCase(sDefCharset)) {
				sTemp = new String(bTemp, sDefCharset);
			}
			else {
				sTemp = new String(bTemp);
			}

			messageBodyPart.setContent(sTemp, "text/plain; charset=\"" + sDefCharset + "\"");
			// Replaces the Content-Type that setContent wrote, naming the requested charset rather
			// than the code page.
			messageBodyPart.setHeader("Content-Type", "text/plain; charset=\"" + p_sCharset + "\"");
			messageBodyPart.updateHeaders();

			m_textPart.addBodyPart(messageBodyPart);
		}
		catch (Exception ex) {
			// The failure is printed and m_textPart may be left without a body part.
			System.out.println(ex);
		}
	}

	/**
	 * Replaces all To recipients with one address parsed strictly by InternetAddress.
	 */
	public void setTo(String p_sAddr) throws MessagingException {
		InternetAddress addr = new InternetAddress(p_sAddr);
		setRecipient(Message.RecipientType.TO, addr);
	}

	/**
	 * The personal name is encoded by InternetAddress in the message charset; the three-argument
	 * form below takes the charset from the caller.
	 */
	public void setTo(String p_sName, String p_sAddr) throws MessagingException, UnsupportedEncodingException {
		InternetAddress addr = new InternetAddress(p_sAddr, p_sName, m_sCharset);
		setRecipient(Message.RecipientType.TO, addr);
	}

	public void setTo(String p_sName, String p_sAddr, String p_sCharset) throws MessagingException,
			UnsupportedEncodingException {
		InternetAddress addr = new InternetAddress(p_sAddr, p_sName, p_sCharset);
		setRecipient(Message.RecipientType.TO, addr);
	}

	public void setToCharset(String toCharset) {
		m_sToCharset = toCharset;
	}

	/**
	 * Runs when the message is saved, which writeTo does on an unsaved message; the Message-ID set
	 * by the superclass is replaced by a generated key joined to the provider name.
	 */
	@Override
	protected void updateHeaders() throws MessagingException {
		super.updateHeaders();
		// A new key is created on each call, so saving the message again gives a new Message-ID.
		setHeader("Message-ID", "<" + ImUtils.makeKey(12) + "_@_" + m_sMimeProvider + ">");
	}

	/**
	 * Hand-run check: parses a local message file and prints the sender, subject, recipients,
	 * date, both bodies and each attachment's name and size.
	 */
	public static void main(String[] args) {
		Properties props = System.getProperties();
		Session session = Session.getInstance(props);

		try {
			// Prints the canonical name of "_autodetect_kr" when the JVM accepts that name;
			// otherwise the exception is ignored.
			try {
				Charset cs = Charset.forName("_autodetect_kr");
                String sDestCharset = cs.name();
                System.out.println(sDestCharset);
			}
			catch (Exception e) {}
			
			ImMessage message = new ImMessage(session);
			message.parseMimeFile("e:\\error_mail\\20090709_test secure.eml");
			String sFromName = "";
			String sFromEmail = "";
			try {
				String sFrom = message.getFromToString();

				if (sFrom != null && !sFrom.equals("")) {
					// Splits the sender display string at the last '<' into name and address;
					// without '<', the whole string is taken as the address.
					int nChIndex = sFrom.lastIndexOf("<");
					if (nChIndex != -1) {
						sFromName = sFrom.substring(0, nChIndex);
						sFromEmail = ImStringUtil.getStringBetween(sFrom.trim(), "<", ">");
					}
					else {
						sFromEmail = sFrom;
					}
				}

				String sSubject = message.getSubjectFromHeader();
				String sSubject2 = message.getHeader("subject")[0];
				// The raw subject's chars are turned back into bytes the same way getMimeSplit
				// does for raw header text.
				byte[] btSubject2 = sSubject2.getBytes("8859_1");

				System.out.println(message.getFromToString());

				String sTo = message.getRecipientsToString(Message.RecipientType.TO);
				System.out.println("to : " + sTo + " / " + new String(sTo.getBytes("8859_1")));
				System.out.println(message.getSubjectFromHeader());
				System.out.println(message.getSubject());

				Date dt = message.getSentDate();

				if (dt != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					System.out.println(sdf.format(dt));
				}

				System.out.println(message.getText());
				System.out.println(message.getHtml());

				// The attachment list is read again on each pass, so its size is checked against
				// the list as it is now.
				for (int j = 0; message.getAttachments() != null && j < message.getAttachments().size(); j++) {
					ImAttach att = null;
					att = (ImAttach) message.getAttachments().get(j);
					System.out.println(att.getFileName());
					System.out.println(att.getFileSize());
				}
			}
			catch (Exception mex) {

				System.out.println(mex);
			}
		}
		catch (Exception ex) {
			System.out.println(ex);
		}
	}
}
