package com.solvaro.sensrelay.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvaro.sensrelay.client.mail.ImAttach;
import com.solvaro.sensrelay.client.mail.ImMessage;
import com.solvaro.sensrelay.stub.ImRelayStubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 데몬을 main 으로 띄우고 스풀 파일을 넣어, 릴레이 대역 서버까지 가는 길을 확인한다.
 * 001_client 는 이 테스트를 상속해 자기 데몬으로 같은 길을 돈다.
 */
public class ImRelayClientDaemonTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ImRelayStubServer relay;

	private static File spool, result, outbox;

	@BeforeClass
	public static void startRelayAndDaemon() throws Exception {
		spool = tmp.newFolder("spool");
		result = tmp.newFolder("result");
		outbox = tmp.newFolder("outbox");
		relay = new ImRelayStubServer(0, outbox.getPath(), 100);
		relay.start();
		Files.write(new File(tmp.newFolder("conf"), "sensrelayclient.properties").toPath(),
				("client.spool_path = " + spool + "\nclient.result_path = " + result
				+ "\nclient.relay_host = localhost\nclient.relay_port = " + relay.getPort() + "\n").getBytes("UTF-8"));
		System.setProperty("sensrelay.home", tmp.getRoot().getPath());
		Thread daemon = new Thread(() -> ImRelayClientDaemon.main(new String[0]));
		daemon.setDaemon(true);
		daemon.start();
	}

	/** 다 쓴 스풀 파일을 스풀 폴더로 옮기고 결과 파일을 기다린다 */
	private static String send(String sName, String sSpool) throws Exception {
		File f = tmp.newFile(sName);
		Files.write(f.toPath(), sSpool.getBytes("UTF-8"));
		Files.move(f.toPath(), new File(spool, sName).toPath());
		for (int i = 0; i < 150; i++) {
			String[] names = result.list((dir, name) -> name.startsWith(sName + "_"));
			if (names.length > 0) {
				assertFalse(new File(spool, sName).exists());
				return names[0] + ":" + new String(Files.readAllBytes(new File(result, names[0]).toPath()), "UTF-8");
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no result for " + sName);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) {
			bos.write(c);
		}
		return bos.toByteArray();
	}

	@Test
	public void relaysSpoolFileThenReportsTheConnectErrorOnceRelayIsDown() throws Exception {
		byte[] attach = "첨부 내용\r\n".getBytes("UTF-8");
		File att = tmp.newFile("report.txt");
		Files.write(att.toPath(), attach);
		String sSpool = "CLIENT_KEY:shop01\nMAIL_FROM:sender@mail.example\nRCPT_TO:kim@x.example,lee@y.example\n"
				+ "RCPT_KEY:k2,k1\nSUBJECT:테스트 제목\nATTACH:" + att.getPath() + "\n\n본문입니다.\n";

		assertEquals("mail1_OK:OK", send("mail1", sSpool));
		String[] mails = outbox.list();
		assertEquals(2, mails.length);
		for (int i = 0; i < mails.length; i++) {
			String sPath = new File(outbox, mails[i]).getPath();
			ImMessage msg = new ImMessage(Session.getInstance(new Properties()));
			msg.parseMimeFile(sPath);
			assertEquals("테스트 제목", msg.getSubjectFromHeader());
			assertEquals("본문입니다.\r\n", msg.getText());
			assertEquals("report.txt", ((ImAttach) msg.getAttachments().get(0)).getFileName());
			try (InputStream in = new FileInputStream(sPath)) {
				Multipart mp = (Multipart) new MimeMessage(Session.getInstance(new Properties()), in).getContent();
				assertArrayEquals(attach, read(mp.getBodyPart(1).getInputStream()));
			}
		}

		relay.close();
		String sError = send("mail2", sSpool);
		assertTrue(sError, sError.startsWith("mail2_ERROR:connect error : (localhost)"));
	}
}
