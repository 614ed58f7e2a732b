/*
 * Watches a spool directory and relays each file found there as a mail send request, writing an
 * outcome file into a result directory. main reads both directory paths from the client
 * configuration into static fields before starting the single polling thread that reads them, then
 * joins that thread to keep the process alive. Each spool file is header lines up to the first
 * blank line, then the body. doSend turns these into an ImRelayClientProc, sends it, writes
 * NAME_OK or NAME_ERROR, and then deletes the spool file.
 */
package com.solvaro.sensrelay.client;

import com.solvaro.sensrelay.client.util.ImConfLoaderEx;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ImRelayClientDaemon {
	public static ImConfLoaderEx confRelay = new ImConfLoaderEx("sensrelay.home", "sensrelayclient.properties", "utf-8");
	public static String monPath = "";
	public static String resultPath = "";
	
	static class ImDaemonSendTh extends Thread
	{
		public ImDaemonSendTh()
		{
			// As a daemon thread it would not keep the JVM running by itself, which is why main
			// joins it.
			setDaemon(true);
		}

		private void doSendResult(String fName, String message)
		{
			BufferedWriter bw = null;
			try{
				// The result file has the spool file's name plus a suffix, overwrites any file of
				// that name, and uses the platform default charset; write errors are swallowed so
				// the polling loop keeps going.
				String sDestName = resultPath + File.separator + fName;
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sDestName)));
				bw.write(message);
			}catch(Exception ex)
			{
			}finally
			{
				try {
					if (bw != null) bw.close();
				} catch (Exception e) {
				}
			}
		}
		private void doSend(String sFilePath, String sFileName)
		{
			BufferedReader br = null;
			File f = new File(sFilePath);
			try{
				// The file may have vanished between the directory listing and this call.
				if (!f.exists()) return;	
				
				ImRelayClientProc r = new ImRelayClientProc();

				br = new BufferedReader(new InputStreamReader(new FileInputStream(sFilePath), "utf-8"));
				
				// 빈 줄까지는 헤더 항목, 이후는 본문
				String sLine = "";
				while((sLine = br.readLine())!= null)
				{
					// Header names match case-insensitively, but values are taken verbatim after
					// the colon with no trimming, so "SUBJECT: Hi" yields " Hi".
					if (sLine.equals("")) break;
					if (sLine.toUpperCase().startsWith("CLIENT_KEY:"))
					{
						// A header with an empty value is skipped and leaves any earlier value;
						// MAIL_FROM has no such check and can set an empty sender.
						if (sLine.length() <= "CLIENT_KEY:".length()) continue;
						r.setClient_key(sLine.substring("CLIENT_KEY:".length()));
					}else if (sLine.toUpperCase().startsWith("MAIL_FROM:"))
					{
						r.setFrom(sLine.substring("MAIL_FROM:".length()));
					}else if (sLine.toUpperCase().startsWith("RCPT_TO:"))
					{
						if (sLine.length() <= "RCPT_TO:".length()) continue;
						String to = sLine.substring("RCPT_TO:".length());
						// Comma-separated values, for example "RCPT_TO:a@x,b@y", add one recipient
						// each, with no trimming.
						String[] receipts = to.split(",");
						for(int i = 0; i < receipts.length; i++)
						{
							r.addReceipt(receipts[i]);
						}
					}else if (sLine.toUpperCase().startsWith("RCPT_KEY:"))
					{
						if (sLine.length() <= "RCPT_KEY:".length()) continue;
						String to = sLine.substring("RCPT_KEY:".length());
						String[] receipts = to.split(",");
						for(int i = 0; i < receipts.length; i++)
						{
							r.addReceiptKey(receipts[i]);
						}
					}else if (sLine.toUpperCase().startsWith("TO_HEADER:"))
					{
						if (sLine.length() <= "TO_HEADER:".length()) continue;
						r.setTo(sLine.substring("TO_HEADER:".length()));
					}else if (sLine.toUpperCase().startsWith("SUBJECT:"))
					{
						if (sLine.length() <= "SUBJECT:".length()) continue;
						r.setSubject(sLine.substring("SUBJECT:".length()));
					}else if (sLine.toUpperCase().startsWith("ATTACH:"))
					{
						if (sLine.length() <= "ATTACH:".length()) continue;
						String attach = sLine.substring("ATTACH:".length());
						String[] attachs = attach.split(",");
						for(int i = 0; i < attachs.length; i++)
						{
							String fileName = attachs[i];
							// The attachment name is the text after the last backslash, or after
							// the last slash only if there is no backslash: "C:\dir\a.pdf" gives
							// "a.pdf", "x\y/z.txt" gives "y/z.txt".
							int n = attachs[i].lastIndexOf("\\");
							if (n == -1) n = attachs[i].lastIndexOf("/");
							if (n != -1) fileName = fileName.substring(n + 1);

							r.addAttach(fileName, attachs[i]);
						}
					}else if (sLine.toUpperCase().startsWith("ISSECURITY:"))
					{
						// Only a value of exactly 1 turns security on; any other value leaves the
						// setting unchanged.
						if (sLine.equalsIgnoreCase("ISSECURITY:1"))
						{
							r.setSecurity(true);
						}
					}else if (sLine.toUpperCase().startsWith("SECU_HINT:"))
					{
						if (sLine.length() <= "SECU_HINT:".length()) continue;
						r.setHint_msg(sLine.substring("SECU_HINT:".length()));
					}else if (sLine.toUpperCase().startsWith("SECU_KEY:"))
					{
						if (sLine.length() <= "SECU_KEY:".length()) continue;
						r.setSecureValue(sLine.substring("SECU_KEY:".length()));
					}

				}
				StringBuffer sbBody = new StringBuffer();
				while((sLine = br.readLine())!= null)
				{
					// Body lines are rejoined with CRLF whatever the file used, including after
					// the last line.
					sbBody.append(sLine).append("\r\n"); 
				}
				r.setBody(sbBody.toString());
				ImRelayClient rClient = r.doSend();
				// "00" is the success status, which is also ImRelayClient's initial value.
				if (!rClient.getResultStatus().equals("00"))
				{
					doSendResult(sFileName+"_ERROR", rClient.getResultMsg());
					System.out.println("Error:" + rClient.getResultMsg());
					return;
				}
				doSendResult(sFileName + "_OK", "OK");

			}catch(Exception ex)
			{
				doSendResult(sFileName + "_ERROR", ex.getMessage());
				System.out.println("Send Error:" + ex);
				ex.printStackTrace();
			}finally
			{
				try {
					if (br != null) br.close();
					// The spool file is deleted after success and after failure, so a failed send
					// is not retried.
					if (f != null) f.delete();
				} catch (Exception e) {
				}
			}
		}
		
        public void run()
        {
        	try{
        		while(!isInterrupted())
        		{
                	File fPath = new File(monPath);
                	if (!fPath.exists())
                	{
                		System.out.println("ImDaemonSendTh: " + monPath + " not exist");
                		// A missing spool directory ends the loop; the thread exits and main
                		// returns from join.
                		break;
                	}
                	String[] files =fPath.list();
                	for(int i = 0; i < files.length; i++)
                	{
                		if (files[i].equals("..") 
                			|| files[i].equals(".") )
                		{
                			continue;
                		}
                		String sFilePath = monPath + File.separator + files[i];
                		doSend(sFilePath, files[i]);
                	}
                	// Three seconds between scans; an interrupt during the sleep throws and ends
                	// the thread through the outer catch.
                	sleep(3000);            			
        		}
        		System.out.println("ImDaemonSendTh: thread out");
        	}catch(Exception ex)
        	{
        		
        		System.out.println("ImDaemonSendTh:" + ex);
        	}
        }
	}
		
	public static void main(String[] args)
	{
		monPath = confRelay.getProfileString("client", "spool_path");
		resultPath = confRelay.getProfileString("client", "result_path");
		try{
			ImDaemonSendTh th = new ImDaemonSendTh();
			th.start();
			th.join();
		}catch(Exception ex)
		{
			System.out.println(ex);
		}
	}
}
