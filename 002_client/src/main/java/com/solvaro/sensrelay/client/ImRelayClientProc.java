/*
 * Turns the fields of one spool file into a relay request and sends it to the relay server. The
 * caller fills the fields through the setters, then calls doSend. doSend builds an ImRelayClient
 * with a fresh key and receipt beans sorted by key. It then builds the MIME body, plain or wrapped
 * as a secure mail, and runs connect, helo and relay over ImRelaySmtp. The relay host and port
 * come from ImRelayClientDaemon.confRelay, so that must be loaded before doSend is called.
 */
package com.solvaro.sensrelay.client;

import com.solvaro.sensrelay.client.mail.ImMessage;
import com.solvaro.sensrelay.client.security.ImSecuMimeMessage;
import com.solvaro.sensrelay.client.util.ImUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.Message;
import javax.mail.Session;

/**
 * 스풀 파일 한 개의 내용을 모아 메일을 만들고 릴레이 서버로 보낸다.
 */
@SuppressWarnings(value={"unchecked"})
public class ImRelayClientProc
{
	private String client_key = "";
	private String from = "";
	private String to = "";							// To 헤더 (없으면 수신자 주소)
	private String subject = "";
	private String body = "";
	private boolean security = false;				// 보안메일 여부
	private String hint_msg = "";					// 보안메일 힌트
	private String secureValue = "";				// 보안메일 키
	// Pairs with arrReceiptKey by index. The address count, not the key count, decides how many
	// receipts doSend creates.
	private List arrReceipt = new ArrayList();		// 수신자 주소
	private List arrReceiptKey = new ArrayList();	// 수신자 키 (주소와 같은 순서)
	// doSend passes index 1 (the path) first and index 0 (the file name) second to
	// ImMessage.addAttach.
	private List arrAttach = new ArrayList();		// {파일명, 경로}

	public void setClient_key(String client_key) {
		this.client_key = client_key;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void addReceipt(String email) {
		// trim is called on the argument, so a null address throws NullPointerException here.
		// addReceiptKey behaves the same way.
		this.arrReceipt.add(email.trim());
	}

	public void addReceiptKey(String key) {
		this.arrReceiptKey.add(key.trim());
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void addAttach(String fileName, String path) {
		this.arrAttach.add(new String[] {fileName, path});
	}

	public void setSecurity(boolean security) {
		this.security = security;
	}

	public void setHint_msg(String hint_msg) {
		this.hint_msg = hint_msg;
	}

	public void setSecureValue(String secureValue) {
		this.secureValue = secureValue;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public ImRelayClient doSend() throws Exception
	{
		ImRelayClient rClient = new ImRelayClient();
		rClient.setKey(ImUtils.makeKeyValue());
		rClient.setClientKey(client_key);
		rClient.setFrom(from);
		rClient.setSubject(subject);

		// 수신자 키가 없으면 주소를 키로 쓴다. getReceipt() 가 이진 탐색하므로 키 순으로 정렬한다.
		StringBuffer sbTo = new StringBuffer();
		for (int i = 0; i < arrReceipt.size(); i++)
		{
			String sEmail = (String)arrReceipt.get(i);
			// An address with no key at its index uses itself as the key. For example, addresses
			// [a, b] with keys [k1] give receipts (k1, a) and (b, b).
			ImReceiptBean receipt = new ImReceiptBean(i < arrReceiptKey.size() ? (String)arrReceiptKey.get(i) : sEmail);
			receipt.setEmail(sEmail);
			rClient.addReceipt(receipt);
			// Joins the addresses with commas, with no separator before the first, e.g. "a,b". The
			// result is the To header only when setTo was never given a non-empty value.
			sbTo.append(i == 0 ? "" : ",").append(sEmail);
		}
		// Sorts only after every receipt is added, so lookups on the list see the final order.
		Collections.sort(rClient.getReceiptList(), rClient.new ReceiptComparator());
		rClient.setReceipt_count(arrReceipt.size());

		ImMessage msg = new ImMessage(Session.getInstance(System.getProperties()));
		msg.setCharset("utf-8");
		msg.setFrom(from);
		// to must not be null here, because equals is called on it. Its default is "".
		msg.addRecipientsEx(Message.RecipientType.TO, to.equals("") ? sbTo.toString() : to, "utf-8");
		msg.setSubjectEncode(subject, "utf-8");
		msg.setText(body);
		for (int i = 0; i < arrAttach.size(); i++)
		{
			String[] attach = (String[])arrAttach.get(i);
			msg.addAttach(attach[1], attach[0]);
		}

		if (security)
		{
			ImSecuMimeMessage secu = new ImSecuMimeMessage();
			secu.setHintMsg(hint_msg);
			// makeSecuMimeMessage gets the whole built message, attachments included, and encrypts
			// it with secureValue.
			rClient.setBody(secu.makeSecuMimeMessage(msg, secureValue));
			secu.close();
		} else
		{
			rClient.setBody(msg.makeMimeData());
		}

		ImRelaySmtp smtp = new ImRelaySmtp();
		try
		{
			String sHost = ImRelayClientDaemon.confRelay.getProfileString("client", "relay_host");
			// Falls back to smtp.SMTP_PORT when relay_port is absent from the client section.
			int nPort = ImRelayClientDaemon.confRelay.getProfileInt("client", "relay_port", smtp.SMTP_PORT);
			// Short-circuit evaluation stops at the first step that fails. The error code, error
			// text and server response are then copied into rClient, which is returned instead of
			// being thrown.
			if (!smtp.connect(sHost, nPort) || !smtp.helo(ImUtils.getComputerName()) || !smtp.relay(rClient))
			{
				rClient.setResultStatus(String.valueOf(smtp.getBizemsErrorCode()));
				rClient.setResultMsg(smtp.getError() + " " + smtp.getResponse());
				return rClient;
			}
			// quit is sent only after a successful relay. The finally block still disconnects on
			// the early return and on any exception.
			smtp.quit();
		} finally
		{
			smtp.disconnect();
		}
		return rClient;
	}
}
