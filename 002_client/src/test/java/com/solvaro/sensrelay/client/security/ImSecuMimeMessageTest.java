/*
 * Tests both secure-mail builders by decrypting their output independently. ImSecuMimeMessage must
 * carry the whole original mail, ARIA-encrypted, in a BODY field of an HTML attachment.
 * ImSecuMimeMessageNotActiveX must fill a body template, AES-encrypt it and put it into a second
 * template. Each test parses the generated mail back with ImMessage and extracts the ciphertext
 * with a regular expression. A final test checks that both builders throw IOException when the
 * output cannot be written.
 */
package com.solvaro.sensrelay.client.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.solvaro.sensrelay.client.mail.ImAttach;
import com.solvaro.sensrelay.client.mail.ImMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.Session;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImSecuMimeMessageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fixed sender and single recipient. The subject is encoded as UTF-8, and each test sets the
	 * body itself.
	 */
	private static ImMessage mail(String sSubject) throws Exception {
		ImMessage msg = new ImMessage(Session.getInstance(new Properties()));
		msg.setCharset("utf-8");
		msg.setFrom("sender@mail.example");
		msg.setTo("kim@x.example");
		msg.setSubjectEncode(sSubject, "utf-8");
		return msg;
	}

	private static ImMessage parse(String sMime) throws Exception {
		ImMessage msg = new ImMessage(Session.getInstance(new Properties()));
		msg.parseMimeData(sMime);
		return msg;
	}

	/** 파싱한 메일의 유일한 첨부파일에서 pattern 의 첫 그룹 */
	private static String findInAttachment(ImMessage msg, String sFileName, String sPattern) throws Exception {
		// The message must hold exactly one attachment with the given name. Its whole content is
		// read as UTF-8, and a missing match fails through assertTrue before group(1) is read.
		assertEquals(1, msg.getAttachments().size());
		ImAttach att = (ImAttach) msg.getAttachments().get(0);
		assertEquals(sFileName, att.getFileName());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream in = att.getFileStream();
		for (int c; (c = in.read()) != -1;) {
			bos.write(c);
		}
		Matcher m = Pattern.compile(sPattern).matcher(bos.toString("UTF-8"));
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void attachmentHoldsTheOriginalMailEncryptedWithAria() throws Exception {
		String sSubject = "보안 메일 제목";
		String sBody = "비밀 본문입니다.\r\n";
		ImMessage msg = mail(sSubject);
		msg.setText(sBody);
		ImSecuMimeMessage secu = new ImSecuMimeMessage();
		secu.setHintMsg("생일 4자리");
		String sSecure = secu.makeSecuMimeMessage(msg, "1234");
		secu.close();

		// Expects the attachment name to be "[보안]" plus the subject with spaces turned into
		// underscores.
		String sBodyParam = findInAttachment(parse(sSecure), "[보안]" + sSubject.replace(' ', '_') + ".html", "name=\"BODY\" value=\"([^\"]+)\"");
		byte[] enc = Base64.decodeBase64(sBodyParam);
		ARIAEngine aria = new ARIAEngine(256);
		// Builds the key the way ImSecurityLib.encryptAriaString does: the passphrase bytes
		// zero-filled to 32 bytes for 256-bit ARIA.
		aria.setKey(Arrays.copyOf("1234".getBytes("UTF-8"), 32));
		aria.setupRoundKeys();
		byte[] plain = new byte[enc.length];
		// Stepping by 16 assumes the ciphertext length is a multiple of the block size, which the
		// encryptor's zero padding gives.
		for (int i = 0; i < enc.length; i += 16) {
			aria.decrypt(enc, i, plain, i);
		}
		// The zero padding decodes to U+0000 characters. trim removes them, because it strips
		// everything up to U+0020.
		ImMessage original = parse(new String(plain, "UTF-8").trim());
		assertEquals(sSubject, original.getSubjectFromHeader());
		assertEquals(sBody, original.getText());
	}

	@Test
	public void notActiveXAttachmentHoldsTheBodyTemplateEncryptedWithAes() throws Exception {
		File body = tmp.newFile("body.html");
		Files.write(body.toPath(), "from=${FROM} to=${TO} subject=${SUBJECT} html=${HTML}".getBytes("UTF-8"));
		File secuHtml = tmp.newFile("secu.html");
		Files.write(secuHtml.toPath(), "<div id=\"enc\">${ENCRYPT}</div>".getBytes("UTF-8"));
		ImSecuMimeMessageNotActiveX secu = new ImSecuMimeMessageNotActiveX("https://web.example", "보안메일", "<b>본문</b>",
				"sender@mail.example", "kim@x.example", "", "제목", "힌트", 30);
		secu.setBodyFile(body.getPath());
		secu.setSecuHtmlFile(secuHtml.getPath());
		ImMessage msg = mail("제목");
		msg.setHtml("<b>본문</b>");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The passphrase pass1234 must also be used below to derive the AES key.
		secu.makeSecuMimeMessageFile(msg, "pass1234", bos, 30, "utf-8");

		String sEnc = findInAttachment(parse(bos.toString("UTF-8")), "[보안]제목.html", "<div id=\"enc\">([^<]+)</div>");
		// 브라우저(CryptoJS) 쪽이 갖는 것과 같은 salt, iv
		PBEKeySpec spec = new PBEKeySpec("pass1234".toCharArray(),
				Hex.decodeHex("3FF2EC019C627B945225DEBAD71A01B6985FE84C95A70EB132882F88C0A59A55".toCharArray()), 10000, 128);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new IvParameterSpec(Hex.decodeHex("F27D5C9927726BCEFE7510B1BDD3D137".toCharArray())));
		// Every ${...} placeholder is replaced, and the builder adds a trailing CRLF to the filled
		// template.
		assertEquals("from=sender@mail.example to=kim@x.example subject=제목 html=<b>본문</b>\r\n",
				new String(cipher.doFinal(Base64.decodeBase64(sEnc)), "UTF-8"));
	}

	@Test
	public void aSecureMailThatCannotBeWrittenFails() throws Exception {
		File full = new File("/dev/full");
		// assumeTrue marks the test as skipped where the device is missing, rather than passing
		// silently.
		assumeTrue(full.exists());
		ImMessage msg = mail("제목");
		msg.setText("본문");
		try (FileOutputStream fos = new FileOutputStream(full)) {
			// Both builders are used with their no-argument constructors. Each must let the write
			// failure escape as IOException.
			new ImSecuMimeMessage().makeSecuMimeMessageFile(msg, "1234", fos);
			fail();
		} catch (IOException e) {
		}
		try (FileOutputStream fos = new FileOutputStream(full)) {
			new ImSecuMimeMessageNotActiveX().makeSecuMimeMessageFile(msg, "1234", fos, 30, "utf-8");
			fail();
		} catch (IOException e) {
		}
	}
}
