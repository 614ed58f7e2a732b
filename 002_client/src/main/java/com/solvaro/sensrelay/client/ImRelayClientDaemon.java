/*
 * Polls a spool directory every three seconds, sends each file found there as a mail, and leaves a
 * result file for it. A spool file holds prefixed header lines, an empty line, then the body.
 * doSend fills an ImRelayClientProc from these and calls its doSend. doSendResult then writes a
 * file named after the spool file with _OK or _ERROR appended. main must set both static paths
 * before starting the thread, which reads them.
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

public class ImRelayClientDaemon 
{
	public static ImConfLoaderEx confRelay = new ImConfLoaderEx("sensrelay.home", "sensrelayclient.properties", "utf-8");
	
	public static String monPath = "";					// 모니터를 해야될 디렉토리
	public static String resultPath = "";				// 결과 파일을 저장할 디렉토리
	
	static class ImDaemonSendTh extends Thread
	{
		public ImDaemonSendTh() 
		{
			// A daemon thread alone would not keep the JVM running; main joins it, so the process
			// lasts as long as the loop.
			this.setDaemon(true);
		}

		/**
		 * Uses the platform default charset and overwrites any same-named file; write errors are
		 * silently dropped.
		 */
		private void doSendResult(String fName, String message)
		{
			BufferedWriter bw = null;
			try
			{
				String sDestName = resultPath + File.separator + fName;
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sDestName)));
				bw.write(message);
			} catch (Exception ex)
			{
				
			} finally
			{
				try
				{
					if (bw != null)
					{
						bw.close();
					}
				} catch (Exception ex)
				{
					
				}
			}
		}
		
		private void doSend(String sFilePath, String sFileName)
		{
			BufferedReader br = null;
			File f = new File(sFilePath);
			try
			{
				if (f.exists())
				{
					ImRelayClientProc r = new ImRelayClientProc();
					br = new BufferedReader(new InputStreamReader(new FileInputStream(sFilePath), "utf-8"));
					String sLine = "";
					// Headers end at the first empty line or at end of file. Prefixes match
					// without regard to case, and unknown lines are ignored.
					while (((sLine = br.readLine()) != null) && (!sLine.equals("")))
					{
						if (sLine.toUpperCase().startsWith("CLIENT_KEY:"))
						{
							// 11 is the length of "CLIENT_KEY:", so a bare prefix is skipped; each
							// later length check uses its own prefix length the same way.
							if (sLine.length() <= 11) continue;
							r.setClient_key(sLine.substring(11));
						}else if (sLine.toUpperCase().startsWith("MAIL_FROM:"))
						{
							// No length check here, so a bare "MAIL_FROM:" sets an empty sender.
							r.setFrom(sLine.substring(10));
						} else if (sLine.toUpperCase().startsWith("RCPT_TO:"))
						{
							if (sLine.length() <= 8) continue;
							String to = sLine.substring(8);
							// Parts are not trimmed, so "a, b" gives "a" and " b".
							String[] receipts = to.split(",");
							for (int i = 0; i < receipts.length; i++) 
							{
								r.addReceipt(receipts[i]);
							}
						} else if (sLine.toUpperCase().startsWith("RCPT_KEY:"))
						{
							if (sLine.length() <= 9) continue;
							String to = sLine.substring(9);
							String[] receipts = to.split(",");
							for (int i = 0; i < receipts.length; i++) 
							{
								r.addReceiptKey(receipts[i]);
							}
						} else if (sLine.toUpperCase().startsWith("TO_HEADER:"))
						{
							if (sLine.length() <= 10) continue;
							r.setTo(sLine.substring(10));
						} else if (sLine.toUpperCase().startsWith("SUBJECT:"))
						{
							if (sLine.length() <= 8) continue;
							r.setSubject(sLine.substring(8));
						} else if (sLine.toUpperCase().startsWith("ATTACH:"))
						{
							if (sLine.length() <= 7) continue;
							String attach = sLine.substring(7);
							String[] attachs = attach.split(",");
							for (int i = 0; i < attachs.length; i++) 
							{
								String fileName = attachs[i];
								// The display name is the text after the last backslash, else
								// after the last slash, so "dir\x.pdf" gives "x.pdf"; the full
								// text is kept as the path.
								int n = attachs[i].lastIndexOf("\\");
								if (n == -1)
								{
									n = attachs[i].lastIndexOf("/");
								}
								if (n != -1)
								{
									fileName = fileName.substring(n + 1);
								}
								r.addAttach(fileName, attachs[i]);
							}
						} else if (sLine.toUpperCase().startsWith("ISSECURITY:"))
						{
							// Only exactly "1" turns security on.
							if (sLine.equalsIgnoreCase("ISSECURITY:1"))
							{
								r.setSecurity(true);
							}
						} else if (sLine.toUpperCase().startsWith("SECU_HINT:"))
						{
							if (sLine.length() <= 10) continue;
							r.setHint_msg(sLine.substring(10));
						} else if (sLine.toUpperCase().startsWith("SECU_KEY:"))
						{
							if (sLine.length() <= 9) continue;
							r.setSecureValue(sLine.substring(9));
						}
					}
					StringBuffer sbBody = new StringBuffer();
					// The rest of the file is the body, with every line, the last included, ending
					// in CRLF.
					while ((sLine = br.readLine()) != null)
					{
						sbBody.append(sLine).append("\r\n");
					}
					r.setBody(sbBody.toString());

					ImRelayClient rClient = r.doSend();

					if (!rClient.getResultStatus().equals("00"))
					{
						doSendResult(sFileName + "_ERROR", rClient.getResultMsg());
						System.out.println("Error:" + rClient.getResultMsg());
					} else
					{
						doSendResult(sFileName + "_OK", "OK");
					}
				}
			} catch (Exception ex)
			{
				doSendResult(sFileName + "_ERROR", ex.getMessage());
				System.out.println("Send Error:" + ex);
				ex.printStackTrace();
			} finally
			{
				try
				{
					if (br != null)
					{
						br.close();
					}
					if (f != null)
					{
						// The spool file is deleted whatever the outcome, so a failed file is not
						// retried on the next pass.
						f.delete();
					}
				} catch (Exception ex)
				{
					
				}
			}
		}
		
		public void run()
		{
			try
			{
				// An interrupt during sleep reaches the catch below and ends the thread; a missing
				// directory ends it through break.
				while (!isInterrupted())
				{
					File fPath = new File(monPath);
					if (!fPath.exists())
					{
						System.out.println("ImDaemonSendTh: " + monPath + " not exist");
						break;
					}
					String[] files = fPath.list();
					for (int i = 0; i < files.length; i++) 
					{
						if ((files[i].equals("..")) || (files[i].equals("."))) continue;
						String sFilePath = monPath + File.separator + files[i];
						doSend(sFilePath, files[i]);
					}
					sleep(3000);
				}
				System.out.println("ImDaemonSendTh: thread out");
			} catch (Exception ex)
			{
				System.out.println("ImDaemonSendTh:" + ex);
			}
		}
	}
	
	public static void main(String[] args)
	{
		monPath = confRelay.getProfileString("client", "spool_path");
		resultPath = confRelay.getProfileString("client", "result_path");
	    try
	    {     
	        ImDaemonSendTh th = new ImDaemonSendTh();
	        th.start();
	        th.join();
 
	    } catch (Exception ex)
	    {
	        System.out.println(ex);
	    }
	}
}
