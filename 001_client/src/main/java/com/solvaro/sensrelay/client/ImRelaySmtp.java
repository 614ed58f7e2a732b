/*
 * Implements a client for an SMTP-style server over a socket it extends itself. Each command
 * writes one CRLF-terminated text line, and checkResponse reads the multi-line reply and turns its
 * code into nErrCode. Besides the standard commands, several custom commands carry Java-serialized
 * objects over the same socket between text replies. Every call overwrites the shared nErrCode,
 * sResponse and sErrorMsg. A caller must connect first, which also reads the greeting, and then
 * issue commands in protocol order.
 */
package com.solvaro.sensrelay.client;

import com.solvaro.sensrelay.client.util.ImCRLFTerminatedReader;
import com.solvaro.sensrelay.client.util.ImStringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

public class ImRelaySmtp extends Socket{
    /**
     * Connect timeout in milliseconds, passed to Socket.connect in connect(host, port).
     */
    int nConnectTimeout = 60000;
    /**
     * Read timeout in milliseconds, applied with setSoTimeout right after connecting, so every
     * later reply read in checkResponse is bounded by it.
     */
    int nSockTimeout = 60000;
    /**
     * 0 on success; otherwise the raw SMTP reply code or a 9xx value: 902 connect failed, 903
     * bounce, 904 unreadable reply, 905 send failed, 910 exception during a command.
     */
    int nErrCode = 0;
    /**
     * Port used by the single-argument connect.
     */
    int SMTP_PORT = 25;

    /**
     * Final line of the last reply read by checkResponse; it is reset to "" at the start of each
     * read.
     */
    String sResponse = "";
    /**
     * Never cleared on success, so it can still hold the message from an earlier failure.
     */
    String sErrorMsg = "";
    /**
     * Smtp 서버로의 접속 타임아웃.
     * <br> 기본값은 60000,  
     */
    public int getConnectTimeout() { return nConnectTimeout; }
    /**
     * 소켓 타임아웃.
     * <br> 기본값은 60000,  
     */
    public int getSocketTimeout() { return nSockTimeout; }

    /**
     * Smtp 서버로의 접속 타임아웃. 
     * @param p_nTimeout 접속 타임아웃 값
     */    
    public void setConnectTimeout(int p_nTimeout) { nConnectTimeout = p_nTimeout; }

    /**
     * 소켓 타임아웃.
     * @param p_nTimeout 소켓 타임아웃 값
     */    
    public void setSocketTimeout(int p_nTimeout) { nSockTimeout = p_nTimeout; } 

    /**
     * Smtp 서버와 접속한다.
     * @param p_sHost smtp server
     */
    public boolean connect(String p_sHost) {
        // An empty host fails without setting nErrCode or sErrorMsg; a null host throws
        // NullPointerException here.
        if(p_sHost.length() <= 0) return false;
        return connect(p_sHost, SMTP_PORT);
    }

    /**
     * Smtp 서버와 접속한다.
     * <br>Smtp서버로 접속하여 응답메세지를 처리한다.
     * <br>접속하는 port가 변경되어야 할 필요가 있다면 이 함수를 사용한다.
     *
     * @param p_sHost 접속할 smtp server
     * @param nPort    접속할 smtp port
     */
    public boolean connect(String p_sHost, int nPort) {
        try {
            InetSocketAddress iSock = new InetSocketAddress(p_sHost, nPort);
            // A timeout here raises SocketTimeoutException, which the first catch handles.
            connect(iSock, nConnectTimeout);
            setSoTimeout(nSockTimeout);
            // Reads the server greeting, which must be consumed before HELO so that later replies
            // line up with their commands.
            if(checkResponse() == true) {
                return true;
            } else {
                int nRet = getBizemsErrorCode();
                // Rejections whose codes map to 907 or 908 become 903; for example 550 gives 908
                // and then 903, while 421 maps to 906 and leaves nErrCode at 421.
                if(nRet == 908 || nRet == 907) nErrCode = 903;  //bounce error (비지엠즈 용)

                return false;
            }
        }
        catch(SocketTimeoutException exSock) {
            // In this path the socket is not closed, unlike the generic catch below.
            nErrCode = 902;
            sErrorMsg = "connect error : ("+p_sHost+") " + exSock.getMessage();
            return false;
        }
        catch(Exception ex) {
            nErrCode = 902;
            sErrorMsg = "connect error : ("+p_sHost+") " + ex.getMessage();
            // Closing here releases a half-opened socket; a second failure on close is ignored.
            try {
                if(isClosed() == false) close();
            } catch(Exception e) {}
            return false;
        }
    }


    /**
     * Smtp 서버와 접속종료한다.
     */
    public void disconnect() {
        try {
            if(isClosed() == false) close();
        }
        catch(Exception ex) {}
    }

    /**
     * Writes through a new OutputStreamWriter in the platform default charset and flushes it. The
     * writer is never closed, because closing it would close the socket's stream and therefore the
     * socket.
     */
    protected boolean send(String p_sMsg) {

        OutputStreamWriter out = null;

        try {

            // Returns false without setting nErrCode; callers then set 905 themselves.
            if(isConnected() == false) return false;
            if(isOutputShutdown() == true)  return false;

            out = new OutputStreamWriter(getOutputStream());
            out.write(p_sMsg);
            out.flush();
            return true;
        }
        catch(Exception ex) {
            // Callers overwrite this 910 with 905 when send returns false, but sErrorMsg keeps the
            // "send error" text, and the socket is already closed.
            nErrCode = 910;
            sErrorMsg = "send error : " + ex.getMessage();
            try{ disconnect(); }catch(Exception e){}
            return false;
        }
    }

    /**
     * Same as send(String), but the text is encoded with the named charset; an unknown charset
     * name throws inside the try and ends as error 910.
     */
    protected boolean send(String p_sMsg, String p_sCharset) {

        OutputStreamWriter out = null;

        try {

            if(isConnected() == false) return false;
            if(isOutputShutdown() == true)  return false;

            out = new OutputStreamWriter(getOutputStream(),p_sCharset);
            out.write(p_sMsg);
            out.flush();
            return true;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "send error : " + ex.getMessage();
            try{ disconnect(); }catch(Exception e){}
            return false;
        }
    }

    /**
     * Each call builds a new ObjectOutputStream, which writes a fresh serialization header before
     * the object, so the reader must likewise open a new ObjectInputStream for each object.
     */
    protected boolean sendObject(Object p_oData) {

        ObjectOutputStream out= null;

        try {

            if(isConnected() == false) return false;
            if(isOutputShutdown() == true)  return false;

            out = new ObjectOutputStream(getOutputStream());
            out.writeObject(p_oData);
            out.flush();
            return true;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "send error : " + ex.getMessage();
            try{ disconnect(); }catch(Exception e){}
            return false;
        }
    }
    /**
     * Smtp 응답 메시지를 반환한다.
     */
    public String getResponse() { return sResponse; }

    /**
     * 에러 메시지를 반환한다.
     */    
    public String getError() { return sErrorMsg; }

    /**
     * 에러 번호를 반환한다.
     */    
    public int getErrorCode() { return nErrCode; }
    

    /**
     * SMTP 에러를 비지엠즈 에러코드(9xx)로 변환한다.
     */
    public int getBizemsErrorCode() {
        
        // Translates nErrCode into the 9xx scheme. 0, 902, 903 and 904 pass through; 421, 450 and
        // 451 become 906; 550 and 553 become 908; 552 and 452 become 909; 500 to 504 become 907;
        // anything else, including 905 and 910, becomes 910.
        int nRet = 0;

        switch(nErrCode) {
        case 0: nRet = 0; break;
        case 902: nRet = 902; break;
        case 903: nRet = 903; break;
        case 904: nRet = 904; break;
        case 421: nRet = 906; break;    
        case 550: nRet = 908; break;    
        case 552: nRet = 909; break;    
        case 451: nRet = 906; break;    
        case 452: nRet = 909; break;    
        case 553: nRet = 908; break;    
        case 450: nRet = 906; break;
        case 500: nRet = 907; break;    
        case 501: nRet = 907; break;    
        case 502: nRet = 907; break;
        case 503: nRet = 907; break;    
        case 504: nRet = 907; break;
        default:  nRet = 910; break;
        }

        return nRet;
    }

    /**
     * Reads reply lines until the last one of a multi-line reply and keeps that line. A line such
     * as "250-SIZE" has '-' as its fourth character and continues the reply, while "250 OK" ends
     * it. Codes 2xx and 3xx count as success.
     */
    protected boolean checkResponse() {
        
        String sLine = "";
        BufferedReader in = null;
        // A closed or half-closed socket fails here without changing nErrCode or sResponse.
        if(isConnected() == false) return false;
        if(isInputShutdown() == true)  return false;

        sResponse = "";

        try {
            in = new ImCRLFTerminatedReader(getInputStream(),"ASCII");
            while(true) {
                try {
                    sLine = in.readLine();
                    if(sLine == null) break;
                    // A line of three characters or fewer, such as "250", also ends the reply.
                    if(sLine.length() <= 3 || sLine.charAt(3) != '-')  break;
                }
                catch(Exception ex) {
                    sErrorMsg = "readline : " + ex.getMessage();
                    // A read failure such as a timeout turns into the null case below, so nErrCode
                    // becomes 904 while sErrorMsg keeps the "readline" text.
                    sLine = null;
                    break;
                }
            }
        }
        catch(Exception ex) {
            sErrorMsg = "check response : " + ex.getMessage();
            nErrCode = 904;
            return false;
        }
        if(sLine == null || sLine.length() < 3) {
            nErrCode = 904;
            return false;
        }
        // If the first three characters are not digits, NumberFormatException leaves this method,
        // and the calling command's catch records it: 910 in most commands, 902 in connect.
        int nResult = Integer.parseInt(sLine.substring(0,3));
        sResponse = sLine;

        switch(nResult/100) {
            case 2:
            // 3xx counts as success so that the 354 reply to DATA lets the body be sent.
            case 3:
                nErrCode = 0;
                return true;
            default:
                // For example "451 try later" leaves nErrCode at 451, which getBizemsErrorCode
                // maps to 906.
                nErrCode = nResult;
                return false;
        }

    }
    /**
     * Sends HELO with the given host name and, like connect and mail, folds 907/908-class
     * rejections into 903.
     */
    public boolean helo(String p_sHost) {

        try {
            String sSend = "HELO " + p_sHost + "\r\n";
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == true) {
                return true;
            } else {
                int nRet = getBizemsErrorCode();
                if(nRet == 908 || nRet == 907) nErrCode = 903;  //bounce error (비지엠즈 용)
                return false;
            }
        }
        catch(Exception ex ) {
            nErrCode = 910;
            sErrorMsg = "HELO : " + ex.getMessage();
            disconnect();
            return false;
        }
    }
    public boolean mail(String p_sFrom) {

        try {
            String sTemp = p_sFrom;
            if(p_sFrom.indexOf("<") >= 0) {
                sTemp = ImStringUtil.getStringBetween(p_sFrom,"<",">");
            } 

            String sSend = "MAIL FROM:<" + sTemp + ">\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == true) {
                return true;
            } else {
                int nRet = getBizemsErrorCode();
                if(nRet == 908 || nRet == 907) nErrCode = 903;  //bounce error (비지엠즈 용)
                return false;
            }
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "MAIL FROM : " + ex.getMessage();
            disconnect();
            return false;
        }
    }
    
    /**
     * A custom two-reply exchange: the RELAY line must get a 2xx/3xx reply before relayObj is
     * serialized straight onto the socket, and a second reply then confirms it. A rejection at
     * either step returns false without closing the socket.
     */
    public boolean relay(ImRelayClient relayObj) {
        try {
            String sSend = "RELAY" + "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;
            
            ObjectOutputStream oos = new ObjectOutputStream(getOutputStream());
            oos.writeObject(relayObj);

            if(checkResponse() == true) {
                return true;
            } else return false;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "RELAY : " + ex.getMessage();
            disconnect();
            return false;
        }
  
    }
    
    /**
     * Returns -2 when the command or its reply fails or an exception occurs, and -1 when the reply
     * does not have the expected shape. For example "250 120 left" splits into three parts and
     * gives 120, while "250 120" has only two parts and gives -1.
     */
    public int getQuota(String quota) {
        int nRemain = -1;
        try {
            String sSend = "GET_QUOTA:" + quota + "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return -2; }
            if(checkResponse() == false) return -2;
            String[] ss = getResponse().split(" ");
            if(ss.length > 2 && ss[0].equalsIgnoreCase("250")) {
                String sRemain = ss[1].trim();
                nRemain = Integer.parseInt(sRemain);
            }
            return nRemain;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "RELAY : " + ex.getMessage();
            disconnect();
            return -2;
        }
    }
    
    /**
     * Sends GET_RESULT_RELAY, then serializes relayObj after the first reply. After the second
     * reply it reads back one ImRelayClient through ImRelayObjectInputStream, and it returns that
     * object only if a third reply succeeds. The returned object is the one read from the socket,
     * not the argument.
     */
    public ImRelayClient relay_result(ImRelayClient relayObj) {
        ImRelayClient rClient = null;
        try {
            String sSend = "GET_RESULT_RELAY" + "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return null; }
            if(checkResponse() == false) return null;
            
            ObjectOutputStream oos = new ObjectOutputStream(getOutputStream());
            oos.writeObject(relayObj);

            if(checkResponse() == false) return null;
            
            ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
            rClient = (ImRelayClient)ois.readObject();
            
            if(checkResponse() == true) {
                return rClient;
            } else return null;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "RELAY_RESULT : " + ex.getMessage();
            disconnect();
            return null; 
        }

    }

    
    /**
     * Same exchange as relay, but under the UPRIV command and carrying a List.
     */
    public boolean relay_sync_priv(List privs) {
        try {
            String sSend = "UPRIV" + "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;
            
            ObjectOutputStream oos = new ObjectOutputStream(getOutputStream());
            oos.writeObject(privs);

            if(checkResponse() == true) {
                return true;
            } else return false;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "RELAY_RESULT : " + ex.getMessage();
            disconnect();
            return false; 
        }

    }

    /**
     * Identical to relay_sync_priv except for the command word URPRIV.
     */
    public boolean relay_sync_priv_runtime(List privs) {
        try {
            String sSend = "URPRIV" + "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;
            
            ObjectOutputStream oos = new ObjectOutputStream(getOutputStream());
            oos.writeObject(privs);

            if(checkResponse() == true) {
                return true;
            } else return false;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "RELAY_RESULT : " + ex.getMessage();
            disconnect();
            return false; 
        }

    }
    
    /**
     * Sends "GCSTAT:" plus the time text with no object, then reads one serialized List between
     * two successful replies; null means any step failed.
     */
    public List relay_get_client_state(String time) {
        List stats = null;
        try {
            String sSend = "GCSTAT:" + time + "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return null; }
            if(checkResponse() == false) return null;
            
            ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
            stats = (List)ois.readObject();
            
            if(checkResponse() == true) {
                return stats;
            } else return null;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "RELAY_RESULT : " + ex.getMessage();
            disconnect();
            return null; 
        }

    }
    
    /**
     * Same pattern as relay_get_client_state, using the GMSTAT command.
     */
    public List relay_get_from_state(String time) {
        List stats = null;
        try {
            String sSend = "GMSTAT:" + time + "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return null; }
            if(checkResponse() == false) return null;
            
            ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
            stats = (List)ois.readObject();
            
            if(checkResponse() == true) {
                return stats;
            } else return null;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "GMSTAT : " + ex.getMessage();
            disconnect();
            return null; 
        }
    }
    
    /**
     * Same pattern as relay_get_client_state, using the GRSTAT command.
     */
    public List relay_get_rcpt_state(String time) {
        List stats = null;
        try {
            String sSend = "GRSTAT:" + time + "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return null; }
            if(checkResponse() == false) return null;
            
            ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
            stats = (List)ois.readObject();
            
            if(checkResponse() == true) {
                return stats;
            } else return null;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "GRSTAT : " + ex.getMessage();
            disconnect();
            return null; 
        }

    }
    
    
    /**
     * Same pattern as relay_get_client_state, using the GMLOG command.
     */
    public List relay_get_maillog(String time) {
        List stats = null;
        try {
            String sSend = "GMLOG:" + time + "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return null; }
            if(checkResponse() == false) return null;
            
            ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
            stats = (List)ois.readObject();
            
            if(checkResponse() == true) {
                return stats;
            } else return null;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "GMLOG : " + ex.getMessage();
            disconnect();
            return null; 
        }

    }

    /**
     * Same pattern as relay_get_client_state, using the GMRCPT command.
     */
    public List relay_get_mailrcpts(String time) {
        List stats = null;
        try {
            String sSend = "GMRCPT:" + time + "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return null; }
            if(checkResponse() == false) return null;
            
            ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
            stats = (List)ois.readObject();
            
            if(checkResponse() == true) {
                return stats;
            } else return null;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "GMRCPT : " + ex.getMessage();
            disconnect();
            return null; 
        }

    }

    /**
     * Unlike helo and mail, a rejected recipient leaves nErrCode at the raw SMTP code rather than
     * folding it into 903.
     */
    public boolean rcpt(String p_sEmail) {

        try {
            String sTemp = p_sEmail;
            if(p_sEmail.indexOf("<") >= 0) {
                sTemp = ImStringUtil.getStringBetween(p_sEmail,"<",">");
            } 

            String sSend = "RCPT TO:<" + sTemp + ">\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == true) {
                return true;
            } else return false;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "RCPT TO : " + ex.getMessage();
            disconnect();
            return false;
        }
    }


    /**
     * After DATA gets a 3xx reply, the body is sent line by line in the platform default charset.
     * readLine strips "\n", "\r\n" or "\r", so every line goes out ending in CRLF.
     */
    public boolean data(String p_sData) {

        BufferedReader br = null;
        try {
            String sSend = "DATA"+ "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;

            br = new BufferedReader(new StringReader(p_sData));
            String sLine = "";
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(getOutputStream()));

            while((sLine=br.readLine()) !=null) {

                // Dot-stuffing: a line ".end" is sent as "..end" so the server does not read it as
                // the end of the message.
                if(sLine.startsWith(".")) {
                    sLine = "." + sLine;
                }
                bw.write(sLine);
                bw.write("\r\n");
                // Flushing after each line pushes the bytes to the socket before the terminator,
                // which goes through a separate writer in send.
                bw.flush();
            }
            // Because each body line already ends in CRLF, this sends one empty line and then the
            // lone dot that ends the message, whose reply is read next.
            if(send("\r\n.\r\n") == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;
            return true;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "DATA : " + ex.getMessage();
            disconnect();
            return false;
        }
        
    }

    /**
     * Same as data(String), but the body lines are encoded with p_sCharset; the DATA command and
     * the terminator still go through send in the default charset.
     */
    public boolean data(String p_sData, String p_sCharset) {

        BufferedReader br = null;
        try {
            String sSend = "DATA"+ "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;

            br = new BufferedReader(new StringReader(p_sData));
            String sLine = "";
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(),p_sCharset));

            while((sLine=br.readLine()) !=null) {

                if(sLine.startsWith(".")) {
                    sLine = "." + sLine;
                }
                bw.write(sLine);
                bw.write("\r\n");
                bw.flush();
            }
            if(send("\r\n.\r\n") == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;
            return true;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "DATA : " + ex.getMessage();
            disconnect();
            return false;
        }
        
    }
    /**
     * Streams a file as the message body, decoding it in the platform default charset and applying
     * the same CRLF normalization and dot-stuffing as data.
     */
    public boolean dataFile(String p_sPath) {

        BufferedReader br = null;
        BufferedWriter bw = null;
        try {
            String sSend = "DATA"+ "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;

            String sLine = "";
            br = new BufferedReader(new InputStreamReader(new FileInputStream(p_sPath)));
            bw = new BufferedWriter(new OutputStreamWriter(getOutputStream()));
            
            while((sLine=br.readLine()) !=null) {

                if(sLine.startsWith(".")) { sLine = "." + sLine; }
                bw.write(sLine);
                bw.write("\r\n");
                bw.flush();
            }
            if(send("\r\n.\r\n") == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;
            return true;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "DATA : " + ex.getMessage();
            disconnect();
            return false;
        } finally {
            // Only the file reader is closed; the socket writer stays open because closing it
            // would close the socket.
            try{ if(br != null) br.close(); } catch(Exception e) {} 
        }
        
    }

    /**
     * Copies the file byte for byte, so line endings are sent unchanged. A dot is doubled only
     * where it follows '\n'.
     */
    public boolean dataFileStream(String p_sPath) {

        BufferedInputStream dis = null;
        BufferedOutputStream dos = null;
        try {
            String sSend = "DATA"+ "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;
            
            dis = new BufferedInputStream(new FileInputStream(p_sPath));
            dos = new BufferedOutputStream(getOutputStream());
            int nRead = 0;
            byte[] read= new byte[4096];
            // Starting as if after a newline makes a file that begins with '.' get stuffed too;
            // for example the bytes "a\n.b" go out as "a\n..b".
            int nPrev = '\n';
            while((nRead = dis.read(read, 0, 4096)) !=-1) {
                for(int i = 0; i < nRead; i++) {
                    if(nPrev == '\n' && read[i] == '.') dos.write('.');
                    dos.write(read[i]);
                    nPrev = read[i];
                }
                dos.flush();
            }
            
            if(send("\r\n.\r\n") == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;
            return true;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "DATA : " + ex.getMessage();
            disconnect();
            return false;
        } finally {
            try{
                if(dis != null) dis.close();
                // The socket stream is flushed but not closed, so the connection stays usable.
                if(dos != null) dos.flush();
            } catch(Exception e) {}
        }
    }

    /**
     * Skips the file's header block, meaning every line up to and including the first blank or
     * whitespace-only line, then copies the rest with the same byte-level dot-stuffing as
     * dataFileStream. If there is no blank line, the body sent is empty.
     */
    public boolean dataFileStreamDelHeader(String p_sPath) {

        BufferedReader br = null;
        FileInputStream fis = null;
        BufferedOutputStream dos = null;
        try {
            String sSend = "DATA"+ "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;
            
            fis = new FileInputStream(p_sPath);

            String sLine = "";
            // ISO-8859-1 maps each byte to exactly one char, so writing each char's low byte below
            // reproduces the original file bytes.
            br = new BufferedReader(new InputStreamReader(fis,"8859_1"));
            while((sLine=br.readLine()) !=null) {
                String sTemp = sLine.trim();
                if(sTemp.equals("")) break;
            }
            
            dos = new BufferedOutputStream(getOutputStream());
            int nRead = 0;
            char[] read= new char[4096];
            int nPrev = '\n';
            // The body is read from the same BufferedReader, not from fis, because the reader has
            // already buffered bytes past the header.
            while((nRead = br.read(read, 0, 4096)) !=-1) {
                for(int i = 0; i < nRead; i++) {
                    if(nPrev == '\n' && read[i] == '.') dos.write('.');
                    dos.write(read[i]);
                    nPrev = read[i];
                }
                dos.flush();
            }
            
            if(send("\r\n.\r\n") == false) { nErrCode = 905; return false; }
            if(checkResponse() == false) return false;
            return true;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "DATA : " + ex.getMessage();
            disconnect();
            return false;
        } finally {
            try{
                if(fis != null) fis.close();
                // Closing fis also ends the reader over it; the socket stream is flushed and left
                // open.
                if(dos != null) dos.flush();
            } catch(Exception e) {}
        }
    }

    /**
     * Sends RSET and succeeds on a 2xx/3xx reply, leaving the connection open for a new
     * transaction.
     */
    public boolean rset() {

        try {
            String sSend = "RSET"+ "\r\n"; 
            if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == true) {
                return true;
            } else return false;
        }
        catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "RSET : " + ex.getMessage();
            disconnect();
            return false;
        }

    }

    /**
     * Only writes QUIT and does not read the reply, so true means just that the write succeeded;
     * the socket is not closed here.
     */
    public boolean quit() {

        try {
            String sSend = "QUIT" + "\r\n";
            if(send(sSend) == true) return true;
            nErrCode = 905;
            return false;
        }
        catch(Exception ex ) {
            nErrCode = 910;
            sErrorMsg = "RSET : " + ex.getMessage();
            disconnect();
            return false;
        }
    }
    
    /**
     * Sends NOOP and succeeds on a 2xx/3xx reply, which makes it usable as a check that the
     * connection still answers.
     */
    public boolean noop() {
    	try {
    	    String sSend = "NOOP"+ "\r\n";
    	    if(send(sSend) == false) { nErrCode = 905; return false; }
            if(checkResponse() == true) {
                return true;
            } else return false;
    	}
    	catch(Exception ex) {
            nErrCode = 910;
            sErrorMsg = "NOOP : " + ex.getMessage();
            disconnect();
            return false;
    	}
    }
    
    /**
     * Sample run of the full sequence connect, HELO, MAIL FROM, RCPT TO, DATA against a fixed
     * host, printing the last reply line at the first failing step.
     */
    public static class Test {
        public static void main(String[] args) throws Exception {
            ImRelaySmtp smtp = new ImRelaySmtp();
            if(smtp.connect("mx3.hanmail.net") == false) {
                System.out.println("connect error");
                return ;
            }
            if(smtp.helo("client.example") == false) {
                System.out.println("hel error: " +smtp.sResponse);
                return ;
            }
            if(smtp.mail("sender@mail.example") == false) {
                System.out.println("mail error" +smtp.sResponse);
                return ;
            }
            if(smtp.rcpt("recipient@mail.example") == false) {
                System.out.println("rcpt error" +smtp.sResponse);
                return ;
            }
            if(smtp.data("helo") == false) {
                System.out.println("data error" +smtp.sResponse);
                return ;
            }
            // Closes the socket directly without sending QUIT.
            smtp.close();

        }
    }
    
}
