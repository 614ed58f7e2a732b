/*
 * SensRelay 릴레이 서버의 대역(stand-in). 실제 릴레이 서버는 이 프로젝트에 없어서,
 * ImRelaySmtp 가 보내는 명령만 받아 실제로 처리하는 작은 서버를 둔다.
 *   SMTP  : HELO, MAIL FROM, RCPT TO, DATA, RSET, NOOP, QUIT
 *   RELAY : RELAY, GET_QUOTA, GET_RESULT_RELAY, UPRIV, URPRIV, GCSTAT, GMSTAT, GRSTAT, GMLOG, GMRCPT
 * 받은 메일은 수신자마다 outbox 폴더에 .eml 파일로 쓴다.
 * 실행: ImRelayStubServer <port> <outbox 폴더> [client key 당 메일 용량, 기본 1000]
 */
package com.solvaro.sensrelay.stub;

import com.solvaro.sensrelay.client.ImReceiptBean;
import com.solvaro.sensrelay.client.ImRelayClient;
import com.solvaro.sensrelay.client.ImRelayResultBean;
import com.solvaro.sensrelay.client.util.ImCRLFTerminatedReader;
import com.solvaro.sensrelay.client.util.ImStringUtil;
import com.solvaro.sensrelay.client.util.ImUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings(value={"unchecked"})
public class ImRelayStubServer extends Thread
{
	private ServerSocket m_server;
	private File m_outbox;
	private int m_nCapacity;							// client key 당 보낼 수 있는 메일 수

	private Map m_relays = new LinkedHashMap();			// mail key -> ImRelayClient (받은 순서)
	private Map m_relayTimes = new LinkedHashMap();		// mail key -> yyyyMMddHH
	private List m_privs = new ArrayList();				// UPRIV 로 받은 목록
	private List m_runtimePrivs = new ArrayList();		// URPRIV 로 받은 목록

	public ImRelayStubServer(int nPort, String sOutbox, int nCapacity) throws IOException
	{
		m_server = new ServerSocket(nPort);
		m_outbox = new File(sOutbox);
		m_outbox.mkdirs();
		m_nCapacity = nCapacity;
	}

	public int getPort()
	{
		return m_server.getLocalPort();
	}

	public void close() throws IOException
	{
		m_server.close();
	}

	public void run()
	{
		while (!m_server.isClosed())
		{
			try
			{
				final Socket sock = m_server.accept();
				new Thread(() -> session(sock)).start();
			} catch (IOException ex)
			{
			}
		}
	}

	private void session(Socket sock)
	{
		try
		{
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			ImCRLFTerminatedReader br = new ImCRLFTerminatedReader(in, "8859_1");
			String sFrom = null;
			List rcpts = new ArrayList();
			reply(out, "220 SensRelay stub ready");
			String sLine;
			while ((sLine = br.readLine()) != null)
			{
				String sCmd = sLine.toUpperCase();
				if (sCmd.startsWith("HELO") || sCmd.startsWith("EHLO"))
				{
					reply(out, "250 hello " + sLine.substring(4).trim());
				} else if (sCmd.startsWith("MAIL FROM:"))
				{
					sFrom = ImStringUtil.getStringBetween(sLine.substring(10), "<", ">").trim();
					rcpts.clear();
					reply(out, "250 sender <" + sFrom + "> ok");
				} else if (sCmd.startsWith("RCPT TO:"))
				{
					if (sFrom == null)
					{
						reply(out, "503 need MAIL FROM first");
						continue;
					}
					rcpts.add(ImStringUtil.getStringBetween(sLine.substring(8), "<", ">").trim());
					reply(out, "250 recipient ok");
				} else if (sCmd.equals("DATA"))
				{
					if (rcpts.isEmpty())
					{
						reply(out, "503 need RCPT TO first");
						continue;
					}
					reply(out, "354 end data with <CRLF>.<CRLF>");
					StringBuffer sb = new StringBuffer();
					while ((sLine = br.readLine()) != null && !sLine.equals("."))
					{
						sb.append(sLine.startsWith(".") ? sLine.substring(1) : sLine).append("\r\n");
					}
					// The text is stored exactly as received after dot-unstuffing, with no
					// Received trace line prepended, unlike an SMTP server, which must add one for
					// each message it accepts.
					int nWritten = writeOutbox(ImUtils.makeKey(12), rcpts, sb.toString().getBytes("8859_1"));
					reply(out, "250 queued for " + nWritten + " recipients");
					sFrom = null;
					rcpts.clear();
				} else if (sCmd.equals("RSET"))
				{
					sFrom = null;
					rcpts.clear();
					reply(out, "250 reset");
				} else if (sCmd.equals("NOOP"))
				{
					reply(out, "250 ok");
				} else if (sCmd.equals("QUIT"))
				{
					reply(out, "221 bye");
					break;
				} else if (sCmd.equals("RELAY"))
				{
					reply(out, "354 send relay object");
					ImRelayClient r = (ImRelayClient)new ObjectInputStream(in).readObject();
					relay(r);
					reply(out, "250 " + r.getKey());
				} else if (sCmd.startsWith("GET_QUOTA:"))
				{
					reply(out, "250 " + getQuota(sLine.substring(10)) + " mails remain");
				} else if (sCmd.equals("GET_RESULT_RELAY"))
				{
					reply(out, "354 send relay object");
					ImRelayClient r = (ImRelayClient)new ObjectInputStream(in).readObject();
					ImRelayClient stored = getRelay(r.getKey());
					if (stored == null)
					{
						reply(out, "550 unknown mail key " + r.getKey());
						continue;
					}
					replyObject(out, "250 result follows", stored);
				} else if (sCmd.equals("UPRIV") || sCmd.equals("URPRIV"))
				{
					reply(out, "354 send priv list");
					List privs = (List)new ObjectInputStream(in).readObject();
					syncPrivs(sCmd.equals("UPRIV") ? m_privs : m_runtimePrivs, privs);
					reply(out, "250 " + privs.size() + " privs kept");
				} else if (sCmd.startsWith("GCSTAT:") || sCmd.startsWith("GMSTAT:") || sCmd.startsWith("GRSTAT:")
						|| sCmd.startsWith("GMLOG:") || sCmd.startsWith("GMRCPT:"))
				{
					int n = sLine.indexOf(':');
					List stats = getStats(sCmd.substring(0, n), sLine.substring(n + 1).trim());
					replyObject(out, "250 " + stats.size() + " rows follow", stats);
				} else
				{
					// Any other command, VRFY included, gets 500 here, whereas SMTP lists VRFY
					// among the commands every receiver must implement.
					reply(out, "500 unknown command");
				}
			}
		} catch (Exception ex)
		{
			System.out.println("ImRelayStubServer: " + ex);
		} finally
		{
			try
			{
				sock.close();
			} catch (IOException ex)
			{
			}
		}
	}

	private void reply(OutputStream out, String sLine) throws IOException
	{
		out.write((sLine + "\r\n").getBytes("8859_1"));
		out.flush();
	}

	/**
	 * 응답 줄, 객체, 끝 응답 줄을 이어 붙여 한 번에 보낸다.
	 */
	private void replyObject(OutputStream out, String sLine, Object obj) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write((sLine + "\r\n").getBytes("8859_1"));
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.flush();
		bos.write("250 ok\r\n".getBytes("8859_1"));
		out.write(bos.toByteArray());
		out.flush();
	}

	/**
	 * 수신자마다 outbox/<key>_<주소>.eml 을 쓰고, 쓴 수를 돌려준다.
	 */
	private int writeOutbox(String sKey, List emails, byte[] mime)
	{
		int nWritten = 0;
		for (int i = 0; i < emails.size(); i++)
		{
			try (FileOutputStream fos = new FileOutputStream(new File(m_outbox, sKey + "_" + emails.get(i) + ".eml")))
			{
				fos.write(mime);
				nWritten++;
			} catch (IOException ex)
			{
				System.out.println("ImRelayStubServer: " + ex);
			}
		}
		return nWritten;
	}

	private void relay(ImRelayClient r) throws IOException
	{
		List emails = new ArrayList();
		for (Iterator it = r.getReceiptList().iterator(); it.hasNext();)
		{
			emails.add(((ImReceiptBean)it.next()).getEmail());
		}
		int nWritten = writeOutbox(r.getKey(), emails, r.getBody().getBytes("UTF-8"));
		r.setReceipt_count(emails.size());
		r.setSend_count(nWritten);
		r.setError_count(emails.size() - nWritten);
		synchronized (this)
		{
			m_relays.put(r.getKey(), r);
			m_relayTimes.put(r.getKey(), new SimpleDateFormat("yyyyMMddHH").format(new Date()));
		}
	}

	private synchronized ImRelayClient getRelay(String sKey)
	{
		return (ImRelayClient)m_relays.get(sKey);
	}

	private synchronized int getQuota(String sClientKey)
	{
		int nUsed = 0;
		for (Iterator it = m_relays.values().iterator(); it.hasNext();)
		{
			if (((ImRelayClient)it.next()).getClientKey().equals(sClientKey)) nUsed++;
		}
		return m_nCapacity - nUsed;
	}

	private synchronized void syncPrivs(List target, List privs)
	{
		target.clear();
		target.addAll(privs);
	}

	/**
	 * sTime(yyyyMMddHH 또는 그 앞부분) 에 릴레이된 메일로 통계를 만든다.
	 *   GCSTAT: client key 별, GMSTAT: 보낸 사람 별, GRSTAT: 수신자 별 {이름, 메일 수}
	 *   GMLOG : 메일마다 ImRelayResultBean, GMRCPT: 수신자마다 {mail key, 수신자 키, 주소}
	 */
	private synchronized List getStats(String sCmd, String sTime)
	{
		Map counts = new LinkedHashMap();
		List rows = new ArrayList();
		for (Iterator it = m_relays.values().iterator(); it.hasNext();)
		{
			ImRelayClient r = (ImRelayClient)it.next();
			if (!((String)m_relayTimes.get(r.getKey())).startsWith(sTime)) continue;
			if (sCmd.equals("GCSTAT")) count(counts, r.getClientKey());
			else if (sCmd.equals("GMSTAT")) count(counts, r.getFrom());
			else if (sCmd.equals("GMLOG"))
			{
				ImRelayResultBean result = new ImRelayResultBean();
				result.setMailKey(r.getKey());
				result.setClientKey(r.getClientKey());
				result.setReceiptResults(r.getReceiptList());
				rows.add(result);
			}
			for (Iterator itR = r.getReceiptList().iterator(); itR.hasNext();)
			{
				ImReceiptBean receipt = (ImReceiptBean)itR.next();
				if (sCmd.equals("GRSTAT")) count(counts, receipt.getEmail());
				else if (sCmd.equals("GMRCPT")) rows.add(new String[] {r.getKey(), receipt.getKey(), receipt.getEmail()});
			}
		}
		for (Iterator it = counts.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			rows.add(new String[] {(String)e.getKey(), String.valueOf(e.getValue())});
		}
		return rows;
	}

	private void count(Map counts, String sName)
	{
		Integer n = (Integer)counts.get(sName);
		counts.put(sName, n == null ? 1 : n + 1);
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.out.println("usage: ImRelayStubServer <port> <outbox> [capacity]");
			return;
		}
		ImRelayStubServer server = new ImRelayStubServer(Integer.parseInt(args[0]), args[1], args.length > 2 ? Integer.parseInt(args[2]) : 1000);
		System.out.println("SensRelay stub: port " + server.getPort() + ", outbox " + server.m_outbox.getAbsolutePath());
		server.start();
		server.join();
	}
}
