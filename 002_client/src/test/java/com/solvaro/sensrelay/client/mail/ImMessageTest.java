/*
 * Round-trip tests for ImMessage and ImAttach. Most tests build a message, serialise it with
 * makeMimeData, parse it back with parseMimeData and compare subject, text, recipients and
 * attachments. Cases covered are Korean UTF-8, ISO-2022-JP, raw EUC-JP files, uuencoded blocks
 * inside a text body, Q-encoded subjects, unknown charset names, and saves that must fail. Every
 * test uses a new message on an empty-property Session and writes only inside the TemporaryFolder.
 * ImMessage001Test inherits all of these tests unchanged.
 */
package com.solvaro.sensrelay.client.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import org.apache.commons.codec.binary.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImMessageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ImMessage newMessage() {
		// Uses a Properties object with no entries, so system properties never affect the session.
		return new ImMessage(Session.getInstance(new Properties()));
	}

	private static ImMessage parse(String sMime) throws Exception {
		ImMessage msg = newMessage();
		msg.parseMimeData(sMime);
		return msg;
	}

	@Test
	public void buildsMailWithRecipientsAndAttachmentAndParsesItBack() throws Exception {
		String sSubject = "한글 제목입니다";
		String sBody = "안녕하세요.\r\n두 번째 줄입니다.\r\n";
		byte[] attach = "첨부 내용 attach".getBytes("UTF-8");
		File f = tmp.newFile("a.bin");
		Files.write(f.toPath(), attach);

		ImMessage msg = newMessage();
		msg.setCharset("utf-8");
		msg.setFrom("sender@mail.example");
		// One comma-separated string holds a display-name address and a bare address.
		// addRecipientsEx must split it into exactly two entries.
		msg.addRecipientsEx(Message.RecipientType.TO, "Kim <a@x.example>, b@y.example", "utf-8");
		msg.setSubjectEncode(sSubject, "utf-8");
		msg.setText(sBody);
		// The file on disk is a.bin, but the attachment is named by the second argument, so the
		// parsed name must be 첨부.txt.
		msg.addAttach(f.getPath(), "첨부.txt");

		ImMessage back = parse(msg.makeMimeData());
		assertEquals(sSubject, back.getSubjectFromHeader());
		assertEquals(sBody, back.getText());
		Address[] to = back.getRecipients(Message.RecipientType.TO);
		assertEquals(2, to.length);
		assertEquals("Kim", ((InternetAddress) to[0]).getPersonal().trim());
		assertEquals("a@x.example", ((InternetAddress) to[0]).getAddress());
		assertEquals("b@y.example", ((InternetAddress) to[1]).getAddress());
		assertEquals(1, back.getAttachments().size());
		ImAttach att = (ImAttach) back.getAttachments().get(0);
		assertEquals("첨부.txt", att.getFileName());
		// 크기를 구해도 내용은 그대로 남는다
		assertEquals(attach.length, att.getFileSize());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c;
		// This read happens after getFileSize. Matching the original bytes shows that the size
		// query did not consume the stream.
		while ((c = att.getFileStream().read()) != -1) {
			bos.write(c);
		}
		assertArrayEquals(attach, bos.toByteArray());
	}

	@Test
	public void attachmentsAreSavedWholeInTheirCharsetOrTheSaveFails() throws Exception {
		// Leading spaces and a tab must survive, so the saved text is compared byte-for-byte after
		// decoding.
		String sText = "  들여쓴 줄\r\n\t탭 줄\r\n";
		ImAttach text = new ImAttach();
		text.setContentType("TEXT/PLAIN");
		text.setCharset("UTF-8");
		text.setFileObject(new ByteArrayInputStream(sText.getBytes("UTF-8")));
		File saved = new File(tmp.getRoot(), "n.txt");
		text.writeFileByNewName(saved.getPath());
		assertEquals(sText, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		ImAttach att = new ImAttach();
		att.setFileName("k.txt");
		att.setCharset("EUC-KR");
		// With the charset flag set, the String content must be written in EUC-KR, not the
		// platform default.
		att.setIsSetCharset(true);
		att.setFileObject("한글 내용");
		att.writeFile(tmp.getRoot().getPath());
		assertArrayEquals("한글 내용".getBytes("EUC-KR"), Files.readAllBytes(new File(tmp.getRoot(), "k.txt").toPath()));
		try {
			// A target directory that does not exist must raise IOException rather than be
			// ignored.
			att.writeFile(new File(tmp.getRoot(), "no-such-dir").getPath());
			fail();
		} catch (IOException e) {
		}
		// Writing to /dev/full always fails for lack of space. The block runs only where that
		// device exists and checks that makeMimeFile reports the failure.
		if (new File("/dev/full").exists()) {
			ImMessage msg = newMessage();
			msg.setText("body");
			try {
				msg.makeMimeFile("/dev/full");
				fail();
			} catch (IOException e) {
			}
		}
	}

	@Test
	public void setTextUsesItsOwnCharsetNotTheMessageCharset() throws Exception {
		ImMessage msg = newMessage();
		msg.setCharset("euc-kr");
		// The text charset (utf-8) differs from the message charset (euc-kr). The body must still
		// read back unchanged.
		msg.setText("본문 한글", "utf-8");

		assertEquals("본문 한글", parse(msg.makeMimeData()).getText());
	}

	@Test
	public void uuencodedAttachmentInTheTextIsReadWhole() throws Exception {
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			// 7 shares no factor with 256, so i * 7 cycles through all 256 byte values within the
			// 5000 bytes.
			data[i] = (byte) (i * 7);
		}
		ByteArrayOutputStream uu = new ByteArrayOutputStream();
		OutputStream os = MimeUtility.encode(uu, "uuencode", "data.bin");
		os.write(data);
		os.close();
		// Converts to LF, writes the final zero-length line as a backtick instead of a space, and
		// restores CRLF. This gives the block the shape the parser is expected to read.
		String sUu = new String(uu.toByteArray(), "8859_1").replace("\r\n", "\n")
				.replace("\n \nend", "\n`\nend").replace("\n", "\r\n");

		// The uuencoded block follows ordinary text in a text/plain body. The parser must lift it
		// out as an attachment named from its begin line.
		ImMessage back = parse("Subject: uu\r\nContent-Type: text/plain\r\n\r\nsee attached\r\n" + sUu);
		assertEquals(1, back.getAttachments().size());
		ImAttach att = (ImAttach) back.getAttachments().get(0);
		assertEquals("data.bin", att.getFileName());
		att.writeFile(tmp.getRoot().getPath());
		assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "data.bin").toPath()));
	}

	@Test
	public void unknownCharsetNamesAreKeptAndUtf8EncTextIsBuilt() throws Exception {
		ImMessage msg = newMessage();
		ImAttach att = new ImAttach();
		// The name is tried with and without a leading double quote. Both setters must store it
		// without the quote, even for a charset the JVM does not know.
		for (String sName : new String[] {"x-no-such", "\"x-no-such"}) {
			msg.setCharset(sName);
			att.setCharset(sName);
			assertEquals("x-no-such", msg.getCharset());
			assertEquals("x-no-such", att.getCharset());
		}
		msg.setCharset("utf-8");
		msg.setEncText("본문 한글");
		assertEquals("본문 한글", parse(msg.makeMimeData()).getText());
	}

	@Test
	public void iso2022jpMailIsWrittenIn7BitJisAndReadBack() throws Exception {
		String sSubject = "日本語の件名ｶﾅ";
		// Mixes kanji, half-width kana, a circled digit, tilde and dash forms, and extension
		// kanji, all of which must survive 7-bit JIS.
		String sBody = "本文①と～、―です。髙﨑さん\r\nabc\r\n";
		ImMessage msg = newMessage();
		msg.setCharset("ISO-2022-JP");
		msg.setSubjectEncode(sSubject, "ISO-2022-JP");
		msg.setText(sBody);

		String sMime = msg.makeMimeData();
		ImMessage back = parse(sMime);
		// Decodes everything after the first blank line as Base64. The stray CRLF at the start is
		// outside the Base64 alphabet, which the codec ignores.
		byte[] raw = Base64.decodeBase64(sMime.substring(sMime.indexOf("\r\n\r\n")));
		for (int i = 0; i < raw.length; i++) {
			// A signed byte below zero would mean a value of 0x80 or more, which ISO-2022-JP must
			// not contain.
			assertTrue("8-bit byte in JIS body", raw[i] >= 0);
		}
		assertTrue(new String(raw, "8859_1").startsWith("\u001b$B"));
		assertEquals(sSubject, back.getSubjectFromHeader());
		assertEquals(sBody, back.getText());
	}

	@Test
	public void eucJpMailIsReadWithNecSpecialCharacters() throws Exception {
		String sText = "日本語のテキスト";
		File f = tmp.newFile("euc.eml");
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write("Subject: euc\r\nMIME-Version: 1.0\r\nContent-Type: text/plain; charset=EUC-JP\r\nContent-Transfer-Encoding: 8bit\r\n\r\n".getBytes("8859_1"));
			fos.write(sText.getBytes("EUC-JP"));
			fos.write(new byte[] {(byte) 0xad, (byte) 0xa1, (byte) 0x8e, (byte) 0xb1, (byte) 0x8f, (byte) 0xb0, (byte) 0xa1});
			fos.write(sText.getBytes("EUC-JP"));
		}
		ImMessage msg = newMessage();
		msg.parseMimeFile(f.getPath());

		assertEquals(sText + "①ｱ丂" + sText, msg.getText());
	}

	@Test
	public void qEncodedSubjectReadsUnderscoreAsSpace() throws Exception {
		String sSubject = "한글 제목 a_b";
		// Q encoding writes spaces as underscores and a literal underscore as =5F. The parser must
		// therefore turn "_" back into a space and still yield "a_b".
		String sWord = MimeUtility.encodeText(sSubject, "UTF-8", "Q");

		assertTrue(sWord, sWord.contains("_"));
		assertEquals(sSubject, parse("Subject: " + sWord + "\r\n\r\nbody\r\n").getSubjectFromHeader());
		// 인코딩된 단어 사이의 일반 문자열은 제자리에, 글자를 잃지 않고
		String sFirst = MimeUtility.encodeText("한글", "UTF-8", "B");
		String sSecond = MimeUtility.encodeText("제목", "UTF-8", "B");
		// The expected value drops the space before "and" and adds none after it. Plain text
		// between encoded words is kept in place.
		assertEquals("한글and제목", parse("Subject: " + sFirst + " and" + sSecond + "\r\n\r\nbody\r\n").getSubjectFromHeader());
	}
}
