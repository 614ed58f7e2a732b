package com.solvaro.sensrelay.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvaro.sensrelay.client.util.ImUtils;
import com.solvaro.sensrelay.stub.ImRelayStubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImRelaySmtpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ImRelayStubServer relay;

	private File outbox;

	private ImRelaySmtp smtp;

	@Before
	public void startRelay() throws Exception {
		outbox = tmp.newFolder("outbox");
		relay = new ImRelayStubServer(0, outbox.getPath(), 5);
		relay.start();
		smtp = open();
	}

	@After
	public void stopRelay() throws Exception {
		smtp.disconnect();
		relay.close();
	}

	private ImRelaySmtp open() {
		ImRelaySmtp s = new ImRelaySmtp();
		assertTrue(s.connect("localhost", relay.getPort()));
		assertTrue(s.helo("client.example"));
		return s;
	}

	/** outbox 에 쓰인 그 수신자의 메일 */
	private String delivered(String sEmail) throws Exception {
		File[] files = outbox.listFiles((dir, name) -> name.endsWith("_" + sEmail + ".eml"));
		assertEquals(1, files.length);
		return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
	}

	private ImRelayClient relayMail(String sClientKey, String sFrom, String... emails) {
		ImRelayClient r = new ImRelayClient();
		r.setKey(ImUtils.makeKeyValue());
		r.setClientKey(sClientKey);
		r.setFrom(sFrom);
		r.setBody("Subject: relay " + r.getKey() + "\r\n\r\nbody\r\n");
		for (int i = 0; i < emails.length; i++) {
			ImReceiptBean receipt = new ImReceiptBean("key-" + emails[i]);
			receipt.setEmail(emails[i]);
			r.addReceipt(receipt);
		}
		assertTrue(smtp.relay(r));
		assertEquals("250 " + r.getKey(), smtp.getResponse());
		return r;
	}

	/** {이름, 수} 또는 {mail key, 수신자 키, 주소} 행을 "a=b" 로 */
	private static String rows(List list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(i == 0 ? "" : ",").append(String.join("=", (String[]) list.get(i)));
		}
		return sb.toString();
	}

	@Test
	public void smtpSessionDeliversEachMessageToItsRecipients() throws Exception {
		assertFalse(smtp.rcpt("a@x.example"));
		assertEquals(503, smtp.getErrorCode());
		assertTrue(smtp.mail("Sender <s@mail.example>"));
		assertTrue(smtp.rcpt("a@x.example"));
		assertTrue(smtp.rcpt("Bee <b@y.example>"));
		assertTrue(smtp.data("Subject: hi\r\n\r\n.starts with a dot\r\nend"));
		// The stored text carries no Received trace line because the stub server writes the DATA
		// text unchanged, unlike an SMTP server, which must prepend one.
		assertEquals("Subject: hi\r\n\r\n.starts with a dot\r\nend\r\n\r\n", delivered("a@x.example"));
		assertEquals(delivered("a@x.example"), delivered("b@y.example"));
		assertTrue(smtp.noop());
		assertTrue(smtp.mail("s@mail.example"));
		assertTrue(smtp.rcpt("c@x.example"));
		assertTrue(smtp.rset());
		assertFalse(smtp.data("dropped"));
		assertEquals(503, smtp.getErrorCode());
		// VRFY gets 500 only because the stub server does not know it; an SMTP receiver is
		// required to implement VRFY.
		assertTrue(smtp.send("VRFY a@x.example\r\n"));
		assertFalse(smtp.checkResponse());
		assertEquals(500, smtp.getErrorCode());

		File f = tmp.newFile("mail.eml");
		Files.write(f.toPath(), "Subject: file\r\n\r\nfile body\r\n.\r\n.dot\r\n".getBytes("UTF-8"));
		assertTrue(smtp.mail("s@mail.example") && smtp.rcpt("d@x.example") && smtp.dataFile(f.getPath()));
		assertEquals("Subject: file\r\n\r\nfile body\r\n.\r\n.dot\r\n\r\n", delivered("d@x.example"));
		// 파일을 바이트로 보내는 둘도 점을 덧붙여 보내고, 세션은 이어진다
		assertTrue(smtp.mail("s@mail.example") && smtp.rcpt("e@x.example") && smtp.dataFileStream(f.getPath()));
		assertEquals(delivered("d@x.example"), delivered("e@x.example"));
		assertTrue(smtp.mail("s@mail.example") && smtp.rcpt("f@x.example") && smtp.dataFileStreamDelHeader(f.getPath()));
		assertEquals("file body\r\n.\r\n.dot\r\n\r\n", delivered("f@x.example"));
		assertTrue(smtp.noop());
		assertTrue(smtp.quit());
	}

	@Test
	public void relayedMailIsDeliveredCountedInTheQuotaAndHasAResult() throws Exception {
		assertEquals(5, smtp.getQuota("shop01"));
		ImRelayClient r = relayMail("shop01", "s@mail.example", "b@y.example", "a@x.example");
		assertEquals(r.getBody(), delivered("a@x.example"));
		assertEquals(r.getBody(), delivered("b@y.example"));
		assertEquals(4, smtp.getQuota("shop01"));
		assertEquals(5, smtp.getQuota("shop02"));

		ImRelayClient result = smtp.relay_result(r);
		assertEquals(r.getKey(), result.getKey());
		assertEquals(2, result.getReceipt_count());
		assertEquals(2, result.getSend_count());
		assertEquals(0, result.getError_count());
		assertEquals("b@y.example", result.getReceipt("key-b@y.example").getEmail());
		assertEquals("a@x.example", result.getReceipt("KEY-A@x.example").getEmail());
		assertNull(result.getReceipt("key-c@x.example"));

		ImRelayClient unknown = new ImRelayClient();
		unknown.setKey("no-such-key");
		assertNull(smtp.relay_result(unknown));
		assertEquals(550, smtp.getErrorCode());
	}

	@Test
	public void privListsAreReceivedAndKept() {
		assertTrue(smtp.relay_sync_priv(Arrays.asList("priv1", "priv2", "priv3")));
		assertEquals("250 3 privs kept", smtp.getResponse());
		assertTrue(smtp.relay_sync_priv_runtime(Arrays.asList("priv1")));
		assertEquals("250 1 privs kept", smtp.getResponse());
	}

	@Test
	public void statisticsAreComputedFromTheMailsRelayedInThatTime() {
		ImRelayClient r1 = relayMail("shop01", "s1@mail.example", "a@x.example", "b@y.example");
		ImRelayClient r2 = relayMail("shop02", "s1@mail.example", "a@x.example");
		String sToday = new SimpleDateFormat("yyyyMMdd").format(new Date());

		assertEquals("shop01=1,shop02=1", rows(smtp.relay_get_client_state(sToday)));
		assertEquals("s1@mail.example=2", rows(smtp.relay_get_from_state(sToday)));
		assertEquals("a@x.example=2,b@y.example=1", rows(smtp.relay_get_rcpt_state(sToday)));
		assertEquals(r1.getKey() + "=key-a@x.example=a@x.example," + r1.getKey() + "=key-b@y.example=b@y.example,"
				+ r2.getKey() + "=key-a@x.example=a@x.example", rows(smtp.relay_get_mailrcpts(sToday)));
		List log = smtp.relay_get_maillog(sToday);
		assertEquals(2, log.size());
		ImRelayResultBean second = (ImRelayResultBean) log.get(1);
		assertEquals(r2.getKey(), second.getMailKey());
		assertEquals("shop02", second.getClientKey());
		assertEquals(1, second.getReceiptResults().size());
		assertTrue(smtp.relay_get_client_state("1999").isEmpty());
	}

	@Test
	public void repliesAreReadOnlyAsTheRelayTypes() throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		new ObjectOutputStream(bo).writeObject(new Date());
		try {
			new ImRelayObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
			fail();
		} catch (InvalidClassException e) {
		}
	}
}
