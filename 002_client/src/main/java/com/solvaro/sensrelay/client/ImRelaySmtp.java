/*
 * Speaks a line-based SMTP dialogue over the socket this class itself is, plus extra commands that
 * trade Java-serialized objects with the server. Each command method writes one CRLF-terminated
 * line through send, then calls checkResponse, which reads the reply and updates the shared fields
 * sResponse, nErrCode and sErrorMsg. After a false or null result, callers read getErrorCode,
 * getError or getResponse to learn why. connect must succeed first, since it also consumes the
 * server greeting. After that the usual order is helo, mail, rcpt and one of the data variants.
 * Exceptions inside a command record code 910 and close the socket, so the instance cannot be used
 * again afterwards.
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

public class ImRelaySmtp extends Socket
{
	// timeout in milsec (60sec)
	int nConnectTimeout = 60000;	
	/**
	 * Passed to setSoTimeout in connect, so each later read blocks at most this long before a
	 * SocketTimeoutException. Both timeouts are read only in connect, so the setters must be
	 * called before connecting.
	 */
	int nSockTimeout = 60000;		
	
	/**
	 * Holds the last outcome. It is 0 after a 2xx or 3xx reply, the three-digit server code after
	 * any other reply, or a local 9xx value: 902 connect failure, 904 unreadable reply, 905 send
	 * refused, 910 exception inside a command.
	 */
	int nErrCode = 0;
	
	int SMTP_PORT = 25;

	/**
	 * Last reply line from the server. checkResponse clears it before each read, so it is empty
	 * when that read fails.
	 */
	String sResponse = "";
	String sErrorMsg = "";
	
	
	public static class Test {
		/**
		 * Runs one plain session (connect, HELO, MAIL, RCPT, DATA, close) and prints the step that
		 * failed together with the server reply.
		 */
		public static void main(String[] args) throws Exception {
			// smtp 메일 발송 테스트
			ImRelaySmtp smtp = new ImRelaySmtp();
			if(! smtp.connect("mx3.hanmail.net")) {
				System.out.println("connect error");
				return;
			}
			if(! smtp.helo("relay-test.example")) {
				System.out.println("hel error: "+smtp.sResponse);
				return;
			}
			if(! smtp.mail("sender@mail.example")) {
				System.out.println("mail error"+ smtp.sResponse);
				return;
			}
			if(! smtp.rcpt("recipient@mail.example")) {
				System.out.println("rcpt error"+ smtp.sResponse);
				return;
			}
			if(! smtp.data("helo")) {
				System.out.println("data error"+ smtp.sResponse);
				return;
			}
			
			smtp.close();
		}
	}
	
	
	public int getConnectTimeout() {
		return nConnectTimeout;
	}
	
    public int getSocketTimeout() {
    	return nSockTimeout;
	}

    /**
     * Takes effect only on the next connect call.
     */
    public void setConnectTimeout(int p_nTimeout) {
    	nConnectTimeout = p_nTimeout;
	}
	
    public void setSocketTimeout(int p_nTimeout) {
    	nSockTimeout = p_nTimeout;
	}   
    
	/**
	 * smtp inet을 연결한다. (기본 SMTP 포트 사용)
	 * @param p_sHost : SMTP 서버 주소
	 */ 
	public boolean connect(String p_sHost) {
		// An empty host returns false without touching nErrCode or sErrorMsg.
		if (p_sHost.length() <= 0) return false;
		return connect( p_sHost, SMTP_PORT);
	}
	
	public boolean connect(String p_sHost, int nPort){
		try{
			InetSocketAddress iSock = new InetSocketAddress(p_sHost, nPort);
			connect(iSock, nConnectTimeout);
			setSoTimeout(nSockTimeout);
			
			// A successful connect still needs a 2xx or 3xx greeting. Otherwise nErrCode keeps the
			// greeting code, for example 421, unless it is remapped below.
			if(checkResponse()) 
				return true;
			int nRet = getBizemsErrorCode();
			// Server codes that getBizemsErrorCode classes as 907 or 908 (5xx syntax or mailbox
			// replies) are recorded as 903 at this stage. For example, a 550 greeting maps to 908
			// and leaves nErrCode at 903.
			if(nRet == 908 || nRet == 907)
				nErrCode = 903;  
			
			// sErrorMsg 는 이전에 설정한 메시지 유지
			return false;
		}catch(SocketTimeoutException exSock) {
			// timeout
			nErrCode = 902;
			// A connect or read timeout lands here before the general handler, so it keeps code
			// 902 but does not close the socket.
			sErrorMsg = "connect error : ("+ p_sHost +") "+exSock.getMessage();
			return false;
		}catch(Exception ex){
			nErrCode = 902;
			sErrorMsg = "connect error : ("+ p_sHost +") "+ex.getMessage();
			try{
				// Any other failure closes the socket so that later sends see isClosed or not
				// connected and return false.
				if(! isClosed() ) close();
			 }catch(Exception ex1){
	         }
			return false;
		}
	}
	
	/**
	 * socket 연결 종료. 
	 */
    public void disconnect() {
        // close on an already closed socket is skipped, and close errors are swallowed, so
        // disconnect can be called repeatedly from error paths.
        try{
        	if(! isClosed() ) close();
        }catch(Exception ex){
        }
    }
    
    
    
	/**
	 * smtp inet으로 메시지 전송 
	 * @param p_sMsg : 전송할 데이터 
	 * @return boolean : 성공여부 
	 */
    protected boolean send(String p_sMsg) {
    	OutputStreamWriter out = null;
		try{
        	// A socket that is not connected, or whose output is shut down, returns false without
        	// setting nErrCode. Callers then record 905 themselves.
        	if(! isConnected() ) return false;
        	if(isOutputShutdown()) return false; 
        	// Each call wraps the socket stream in a new writer with the platform default charset.
        	// flush pushes the bytes out because the writer is never closed; closing it would
        	// close the socket.
        	out = new OutputStreamWriter(getOutputStream());
        	out.write(p_sMsg);
        	out.flush();
			return true;
		}catch(Exception ex){
			// A write failure records 910 and closes the connection, so every later command on
			// this instance fails.
			nErrCode = 910;
			sErrorMsg = "send error : "+ex.getMessage();
			try{ 
				disconnect();
			}catch(Exception ex1){
	        }
			return false;
		}
	}
    	
    
	/**
	 * smtp inet으로 메시지 전송 
	 * @param p_sMsg : 전송할 데이터 
	 * @param p_sCharset : 전송할 문자셋 지정(euc-kr 등..)
	 * @return boolean : 성공여부 
	 */
    protected boolean send(String p_sMsg, String p_sCharset) {
    	OutputStreamWriter out = null;
		try{
        	if(! isConnected() ) return false;
        	if(isOutputShutdown()) return false; 
        	// Same as the one-argument send, but encodes with the given charset. An unknown
        	// charset name throws here and follows the 910 path.
        	out = new OutputStreamWriter(getOutputStream(), p_sCharset);
        	out.write(p_sMsg);
        	out.flush();
			return true;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "send error : "+ex.getMessage();
			try{
				disconnect();
			}catch(Exception ex1){
	        }
			return false;
		}
	}
    
    /**
	 * smtp inet으로 Object 전송  
	 * @param p_oData : 전송할 데이터
	 * @return boolean : 성공여부 
	 */
    protected boolean sendObject(Object p_oData) {
    	ObjectOutputStream out = null;
		try{
        	if(! isConnected() ) return false;
        	if(isOutputShutdown()) return false; 
        	// A fresh ObjectOutputStream writes its stream header before the object, so the
        	// receiving side must open a matching ObjectInputStream for every call.
        	out = new ObjectOutputStream(getOutputStream());
        	out.writeObject(p_oData);
        	out.flush();
			return true;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "send error : "+ex.getMessage();
			try{
				disconnect();
			}catch(Exception ex1){
	        }
			return false;
		}
	}
    
    /**
	 * smtp server의 response 결과 리턴 
	 * @return String : sResponse
	 */
    public String getResponse() {
    	return sResponse;
	}
    
    /**
	 * error message 리턴 
	 * @return String : sErrorMsg
	 */
    public String getError() {
    	return sErrorMsg;
	}
    
    /**
	 * 발생한 에러 코드 리턴 
	 * @return int : 에러코드
	 */
    public int getErrorCode() {
    	return nErrCode;
	}
    
	/**
	 * 발생한 에러의 경우별 에러코드 리턴 
	 * @return int : 에러 코드
	 */
    public int getBizemsErrorCode() {
    	// Folds nErrCode into coarser groups. 421, 450 and 451 become 906; 452 and 552 become 909;
    	// 500 to 504 become 907; 550 and 553 become 908. The local codes 902 to 904 pass through,
    	// 0 stays 0, and anything else becomes 910. For example, 554 gives 910, and 905 also gives
    	// 910.
    	int nRet = 0;
    	switch(nErrCode) {
    	case 0 :  
        	nRet = 0;
        	break;
    	case 421 :
    	case 450 :
    	case 451 :
    		nRet = 906;
    		break;
    	case 452 :
    	case 552 :
    		nRet = 909;
    		break;
    	case 500 :
    	case 501 :
    	case 502 :
    	case 503 :
    	case 504 :
    		nRet = 907;
    		break;
    	case 550 :
    	case 553 :
    		nRet = 908;
    		break;
    	case 902 :
    	case 903 :
    	case 904 :  
    		nRet = nErrCode;
    		break;
        default :
        	nRet = 910;
        	break;

    	}
    	return nRet;
	}
    
	/**
	 * smtp server로부터 값 수신 
	 * @return boolean : 성공여부
	 */
    protected boolean checkResponse() {
    	String sLine = "";
		BufferedReader in = null;
    	
    	// An unusable socket returns false without changing sResponse or nErrCode.
    	if(! isConnected() ) return false;
    	if(isInputShutdown()) return false; 

        sResponse = "";  
    	
        try{
        	in = new ImCRLFTerminatedReader(getInputStream(), "ASCII");
            try{
            	// "250-..." 형식의 멀티라인 응답은 마지막 줄까지 읽는다
            	while ((sLine = in.readLine())!=null) {
            		// Continuation lines have '-' as their fourth character. For the reply
            		// "250-SIZE" followed by "250 OK", the loop skips the first line and stops on
            		// "250 OK", which is then parsed.
            		if(! (sLine.length() > 3 && sLine.charAt(3) == '-')) break;
            	}
        	}catch(Exception ex){
            	sErrorMsg = "readline : "+ex.getMessage();
            	// A read error, such as a socket timeout, clears sLine, so the check below reports
            	// it as 904 with the "readline" message.
            	sLine = null;
            }  
        }catch(Exception ex){
        	sErrorMsg = "check response : "+ex.getMessage();
        	nErrCode = 904;
        	return false;
        }
        
        // End of stream, or a line shorter than three characters, counts as an unreadable reply.
        if (sLine == null || sLine.length()< 3){
        	nErrCode = 904;
        	return false;
        }
        
        // If the first three characters are not digits, this throws NumberFormatException. Callers
        // catch it as 910, or as 902 inside connect.
        int nResult = Integer.parseInt(sLine.substring(0,3));
        sResponse = sLine;
        // Only the hundreds digit decides. "354 End data with ." gives 3 and succeeds, while "451
        // Try later" gives 4 and stores 451 in nErrCode.
        switch (nResult/100){
          case 2 :
          case 3 :
        	  nErrCode = 0;
        	  return true;
          default :
        	  nErrCode = nResult;
        	  return false;
        }
	}
        
    
    /**
	 * helo 전송 
	 * @param p_sHost : host name
	 * @return boolean : 성공여부
	 */
    public boolean helo(String p_sHost) {
		try{
			String sSend = "HELO "+p_sHost+"\r\n";		
			if(!send(sSend)) {
				nErrCode = 905;
				return false;
			}
			// On a non-2xx/3xx reply, nErrCode already holds the server code, which is remapped
			// below like the connect greeting.
			if(checkResponse()) {
				return true;
			}
			
			int nRet = getBizemsErrorCode();
			if(nRet == 908 || nRet == 907) 
				nErrCode = 903; 

			return false;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "HELO : "+ex.getMessage();
			disconnect();
	    return false;
	  }
	}
    
    /**
	 * mail 전송 
	 * @param p_sFrom : from address
	 * @return boolean : 성공여부
	 */ 
    public boolean mail(String  p_sFrom) {
		try{
			String sTemp = p_sFrom;
			// Accepts either a bare address or a display form such as "Name <a@b>". Only the text
			// between the angle brackets is kept, and the command then wraps it in brackets again.
			if ( p_sFrom.indexOf("<") >= 0 ) {
				sTemp = ImStringUtil.getStringBetween(p_sFrom, "<", ">" );
			}
			
			String sSend = "MAIL FROM:<"+sTemp+">\r\n";
			if(!send(sSend)) {
				nErrCode = 905;
				return false;
			}
			if(checkResponse()) return true;
			int nRet = getBizemsErrorCode();
			if(nRet == 908 || nRet == 907) 
				nErrCode = 903; 
	    	return false;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "MAIL FROM : "+ex.getMessage();
			disconnect();
			return false;
		}
	}

    /**
   	 * relay 전송 
   	 * @param relayObj : 상태 정보 객체
   	 * @return boolean : 성공여부
   	 */ 
    public boolean relay(ImRelayClient relayObj)
    {
       try 
       {
           // Non-standard command. The server must accept it with a 2xx or 3xx reply before the
           // object is written. A second reply then confirms that the object was received.
           String sSend = "RELAY\r\n";
		   if ( !send(sSend)) 
		   {
			   nErrCode = 905;
               return false;
		   }
		   if ( !checkResponse()) 
		   {
               return false;
           }
           
           // The object is written right after the first reply check, with no send call. So a
           // failure here goes to the catch block as 910 instead of 905.
           ObjectOutputStream oos = new ObjectOutputStream(getOutputStream());
           oos.writeObject(relayObj);
           
           if ( !checkResponse()) 
           {
               return false;
           }
           return true;
       }
       catch (Exception ex) 
       {
           nErrCode = 910;
           sErrorMsg = "RELAY : " + ex.getMessage();
           disconnect();
           return false;
       }
    }
    
    /**
     * 큐의 사용 가능량을 조회한다.
     * @param quota : 조회 대상
     * @return int : 사용 가능 공간, -1 은 응답 해석 실패, -2 는 연결/전송 에러
     */
    public int getQuota(String quota)
    {
        // Stays -1 when the reply does not have the expected shape.
        int nRemain = -1;
        try 
        {
            // Returns -2 for a refused send or a rejected reply, in contrast to -1 for an
            // unparsable reply.
            String sSend = "GET_QUOTA:" + quota + "\r\n";
     	   if ( !send(sSend)) 
     	   {
     		   nErrCode = 905;
                return -2;
     	   }
     	   if ( !checkResponse()) 
     	   {
                return -2;
            }

           // The reply must have at least three space-separated fields and start with "250". For
           // example, "250 1024 bytes" returns 1024, while "250 1024" returns -1 because it has
           // only two fields. A non-numeric second field throws and returns -2.
           String[] ss =  getResponse().split(" ");  
           if (ss.length > 2) {
               if (ss[0].equalsIgnoreCase("250")) {
                  String sRemain = ss[1].trim();
                  nRemain = Integer.parseInt(sRemain);
               }
           }
           
            return nRemain;
        }
        catch (Exception ex) 
        {
            nErrCode = 910;
            sErrorMsg = "RELAY : " + ex.getMessage();
            disconnect();
            return -2;
        }
    }
    
    /**
   	 * relay 전송 결과 리턴
   	 * @param relayObj : 상태 정보 객체
   	 * @return ImRelayClient
   	 */ 
    public ImRelayClient relay_result(ImRelayClient relayObj)
    {
        ImRelayClient rClient = null;
        ObjectInputStream ois;
        try 
        {
            // Five steps in fixed order: command, reply, serialized request object, reply,
            // serialized result object read from the socket, final reply. Any failed check returns
            // null.
            String sSend = "GET_RESULT_RELAY\r\n";
     	   if ( !send(sSend)) 
     	   {
     		   nErrCode = 905;
                return null;
     	   }
     	   if ( !checkResponse()) 
     	   {
                 return null;
            }
            
            ObjectOutputStream oos = new ObjectOutputStream(getOutputStream());
            oos.writeObject(relayObj);
            
            if ( !checkResponse()) 
            {
                return null;
            }
            
            ois = new ImRelayObjectInputStream(getInputStream());
            // The cast throws ClassCastException if the server sends another type, which ends in
            // the 910 path.
            rClient = (ImRelayClient) ois.readObject();
            
            if ( !checkResponse()) 
            {
                return null;
            }
            
            return rClient;
        }
        catch (Exception ex) 
        {
            nErrCode = 910;
            sErrorMsg = "RELAY_RESULT : " + ex.getMessage();
            disconnect();
            return null;
        }
    }
    
    /**
   	 * relay 용 priv_name 정보 동기화
   	 * @param privs : 동기화할 priv 목록
   	 * @return boolean 결과
   	 */ 
   public boolean relay_sync_priv(List privs)
   {
       try 
       {
          // Same handshake as relay, but the payload is the given list, written as a single
          // serialized object.
          String sSend = "UPRIV\r\n";
    	   if ( !send(sSend)) 
    	   {
    		   nErrCode = 905;
               return false;
    	   }
    	   
    	   if ( !checkResponse()) 
    	   {
                return false;
           }
           
           ObjectOutputStream oos = new ObjectOutputStream(getOutputStream());
           oos.writeObject(privs);
           
           if ( !checkResponse()) 
           {
               return false;
           }
           
           return true;
       }
       catch (Exception ex) 
       {
           nErrCode = 910;
           sErrorMsg = "RELAY_RESULT : " + ex.getMessage();
           disconnect();
           return false;
       }
   }
   
   /**
  	 * relay 용 priv_name 런타임 정보 동기화
  	 * @param privs : 동기화할 priv 목록
  	 * @return boolean : 결과 
  	 */ 
  public boolean relay_sync_priv_runtime(List privs)
  {
      try 
      {
         // Identical exchange to relay_sync_priv, differing only in the command word.
         String sSend = "URPRIV\r\n";
   	   if ( !send(sSend)) 
   	   {
   		   nErrCode = 905;
              return false;
   	   }
   	   
   	   if ( !checkResponse()) 
   	   {
               return false;
          }
          
          ObjectOutputStream oos = new ObjectOutputStream(getOutputStream());
          oos.writeObject(privs);
          
          if ( !checkResponse()) 
          {
              return false;
          }
          
          return true;
      }
      catch (Exception ex) 
      {
          nErrCode = 910;
          sErrorMsg = "RELAY_RESULT : " + ex.getMessage();
          disconnect();
          return false;
      }
  }
  
  /**
	 * relay 시간대별 client state 정보 가져오기 
	 * @param time : 조회할 시간대
	 * @return List : client state 목록 
	 */
  public List relay_get_client_state(String time)
  {
    List stats = null;
    try 
      {
         // The time value is appended to the command without any change, so it must not contain CR
         // or LF. After the first reply, a serialized List is read, then a closing reply is read.
         String sSend = "GCSTAT:" + time + "\r\n";
      if ( !send(sSend)) 
      {
   	   nErrCode = 905;
         return null;
      }
      
      if ( !checkResponse()) 
      {
              return null;
         }
         
    	 ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
    	 stats = (List) ois.readObject();
         
         if ( !checkResponse()) 
         {
             return null;
         }
         
         return stats;
      }
      catch (Exception ex) 
      {
          nErrCode = 910;
          sErrorMsg = "RELAY_RESULT : " + ex.getMessage();
          disconnect();
          return null;
      }
  }
  
  
  /**
	 * relay 시간대별 from 별 state 정보 가져오기 
	 * @param time : 조회할 시간대
	 * @return List : from 별 state 목록  
	 */
  public List relay_get_from_state(String time)
  {
    List stats = null;
    try 
      {
         // Same exchange as relay_get_client_state, using the GMSTAT command.
         String sSend = "GMSTAT:" + time + "\r\n";
      if ( !send(sSend)) 
      {
   	   nErrCode = 905;
         return null;
      }
      
      if ( !checkResponse()) 
      {
              return null;
         }
         
    	 ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
    	 stats = (List) ois.readObject();
         
         if ( !checkResponse()) 
         {
             return null;
         }
         
         return stats;
      }
      catch (Exception ex) 
      {
          nErrCode = 910;
          sErrorMsg = "GMSTAT : " + ex.getMessage();
          disconnect();
          return null;
      }
  }
  
  /**
	 * relay 시간대별 rcpt 별 state 정보 가져오기 
	 * @param time : 조회할 시간대
	 * @return List : rcpt 별 state 목록
	 */
  public List relay_get_rcpt_state(String time)
  {
    List stats = null;
    try 
      {
         // Same exchange as relay_get_client_state, using the GRSTAT command.
         String sSend = "GRSTAT:" + time + "\r\n";
      if ( !send(sSend)) 
      {
   	   nErrCode = 905;
         return null;
      }
      
      if ( !checkResponse()) 
      {
              return null;
         }
         
    	 ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
    	 stats = (List) ois.readObject();
         
         if ( !checkResponse()) 
         {
             return null;
         }
         
         return stats;
      }
      catch (Exception ex) 
      {
          nErrCode = 910;
          sErrorMsg = "GRSTAT : " + ex.getMessage();
          disconnect();
          return null;
      }
  }
  
  /**
	 * relay 시간대별 maillog 가져 오기
	 * @param time : 조회할 시간대
	 * @return List : maillog
	 */
  public List relay_get_maillog(String time)
  {
    List stats = null;
    try 
      {
         // Same exchange as relay_get_client_state, using the GMLOG command.
         String sSend = "GMLOG:" + time + "\r\n";
      if ( !send(sSend)) 
      {
   	   nErrCode = 905;
         return null;
      }
      
      if ( !checkResponse()) 
      {
              return null;
         }
         
    	 ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
    	 stats = (List) ois.readObject();
         
         if ( !checkResponse()) 
         {
             return null;
         }
         
         return stats;
      }
      catch (Exception ex) 
      {
          nErrCode = 910;
          sErrorMsg = "GMLOG : " + ex.getMessage();
          disconnect();
          return null;
      }
  }
  
  /**
	 * relay 시간대별 mailrcpts 로그 가져 오기
	 * @param time : 조회할 시간대
	 * @return List : mailrcpt log 
	 */
  public List relay_get_mailrcpts(String time)
  {
    List stats = null;
    try 
      {
         // Same exchange as relay_get_client_state, using the GMRCPT command.
         String sSend = "GMRCPT:" + time + "\r\n";
      if ( !send(sSend)) 
      {
   	   nErrCode = 905;
         return null;
      }
      
      if ( !checkResponse()) 
      {
              return null;
         }
         
    	 ObjectInputStream ois = new ImRelayObjectInputStream(getInputStream());
    	 stats = (List) ois.readObject();
         
         if ( !checkResponse()) 
         {
             return null;
         }
         
         return stats;
      }
      catch (Exception ex) 
      {
          nErrCode = 910;
          sErrorMsg = "GMRCPT : " + ex.getMessage();
          disconnect();
          return null;
      }
  }
    
	/**
	 * RCPT TO 명령어 전송 
	 * @param p_sEmail : 수신자
	 * @return boolean : 성공여부
	 */
    public boolean rcpt(String p_sEmail) {
		try{
			String sTemp = p_sEmail;
			// Same bracket handling as mail. Unlike mail and helo, a rejection keeps the raw
			// server code, such as 550, in nErrCode without remapping it to 903.
			if ( p_sEmail.indexOf("<") >= 0 ) {
				sTemp = ImStringUtil.getStringBetween(p_sEmail, "<", ">" );
			}
			String sSend = "RCPT TO:<"+sTemp+">\r\n";
			if(!send(sSend)) {
				nErrCode = 905;
				return false;
			}
			if(checkResponse()) return true;
			
	    	return false;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "RCPT TO : "+ex.getMessage();
			disconnect();
			return false;
		}
	}
    
	/**
	 * data 전송 
	 * @param p_sData : 전송 내용
	 * @return boolean : 성공여부
	 */
    public boolean data(String p_sData) {
		BufferedReader br = null;
		try{
			String sSend = "DATA\r\n";
			if(!send(sSend)) {
				nErrCode = 905;
				return false;
			}
			// DATA must be answered with 354 or another 2xx/3xx code before any content is
			// written.
			if(!checkResponse()) {
	    		return false;
	    	}
			
			// readLine splits on CR, LF or CRLF, so mixed line endings in the input all go out as
			// CRLF.
			br = new BufferedReader(new StringReader(p_sData));
			String sLine="";
	        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(getOutputStream()));
	        while((sLine= br.readLine()) != null){
	        	// Dot-stuffing: a line ".x" is sent as "..x". Without it, a line holding only "."
	        	// would end the message early.
	        	if( sLine.startsWith(".") ) sLine = "." + sLine;
	        	bw.write(sLine);
	        	bw.write("\r\n");
                bw.flush();
	        }
			
			// The leading CRLF makes sure the terminating dot sits on its own line. The reply that
			// follows gives the server's verdict on the whole message.
			if(!send("\r\n.\r\n")) {
				nErrCode = 905;
				return false;
			}	        
	
	        if(checkResponse()) return true;
	    	return false;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "DATA : "+ex.getMessage();
			disconnect();
			return false;
		}
	}

    /**
	 * data 전송 
	 * @param p_sData : 전송 내용
	 * @param p_sCharset : 전송할 문자셋 지정(euc-kr 등..)
	 * @return boolean : 성공여부
	 */    
    public boolean data(String p_sData, String p_sCharset) {
		BufferedReader br = null;
		try{
			String sSend = "DATA\r\n";
			if(!send(sSend)) {
				nErrCode = 905;
				return false;
			}
			if(!checkResponse()) {
	    		return false;
	    	}
			
			br = new BufferedReader(new StringReader(p_sData));
			String sLine="";
	        // Body lines are encoded with the given charset. The DATA command and the terminator
	        // still go through the default-charset send.
	        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(), p_sCharset));
	        while((sLine= br.readLine()) != null){
	        	if( sLine.startsWith(".") ) sLine = "." + sLine;
	        	bw.write(sLine);
	        	bw.write("\r\n");
                bw.flush();
	        }
			
			if(!send("\r\n.\r\n")) {
				nErrCode = 905;
				return false;
			}	        
	
	        if(checkResponse()) return true;
	    	return false;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "DATA : "+ex.getMessage();
			disconnect();
			return false;
		}
	}
	
    /**
   	 * data file 전송 
   	 * @param p_sPath : 메일 파일 path
   	 * @return boolean : 성공여부
   	 */
    public boolean dataFile(String p_sPath) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		try{
			String sSend = "DATA\r\n";
			if(!send(sSend)) {
				nErrCode = 905;
				return false;
			}
			if(!checkResponse()) {
	    		return false;
	    	}
			
			String sLine="";

			// The file is decoded with the platform default charset and then re-encoded with the
			// same default when written.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(p_sPath)));
	        bw = new BufferedWriter(new OutputStreamWriter(getOutputStream()));
	        while((sLine= br.readLine()) != null){
	        	if( sLine.startsWith(".") ) sLine = "." + sLine;
	        	bw.write(sLine);
	        	bw.write("\r\n");
                bw.flush();
	        }
			
			if(!send("\r\n.\r\n")) {
				nErrCode = 905;
				return false;
			}	        
	
	        if(checkResponse()) return true;
	    	return false;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "DATA : "+ex.getMessage();
			disconnect();
	    return false;
	  }finally{
		// Only the file reader is closed. The socket writer stays open because closing it would
		// close the socket.
		try{ if (br != null) br.close();}catch(Exception e){}
	  }
	}
    
	/**
	 * data file 전송(binary 전송) 
	 * @param p_sPath : 메일 파일 path
	 * @return boolean : 성공여부 
	 */
	public boolean dataFileStream(String p_sPath){
		BufferedInputStream dis = null;
		BufferedOutputStream dos = null;
		try{
			String sSend = "DATA\r\n";
			if(!send(sSend)) {
				nErrCode = 905;
				return false;
			}
			if(!checkResponse()) {
	    		return false;
	    	}
			
			dis = new BufferedInputStream(new FileInputStream(p_sPath));	 
			dos = new BufferedOutputStream(getOutputStream());
			byte [] read  = new byte[4096];
			int  nRead = 0;
			// Starting with '\n' treats the first byte as a line start, so a file beginning with
			// '.' also gets an extra dot.
			int  nPrev = '\n';

			while( (nRead = dis.read(read,0,4096) ) != -1 ){
				for(int i = 0; i < nRead; i++) {
					// Dot-stuffing byte by byte: any '.' that follows a '\n' is doubled. The bytes
					// themselves pass through unchanged, so existing line endings are kept.
					if(nPrev == '\n' && read[i] == '.') dos.write('.');
					dos.write(read[i]);
					nPrev = read[i];
				}
				// Flushed after each 4096-byte chunk so that data does not pile up in the buffer.
				dos.flush();  
			}
			
			if(!send("\r\n.\r\n")) {
				nErrCode = 905;
				return false;
			}	        
	
	        if(checkResponse()) return true;
	    	return false;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "DATA : "+ex.getMessage();
			disconnect();
	    	return false;
		}finally{
			try{	  
		        if(dis != null) dis.close();
				// dos is flushed rather than closed, because closing it would close the socket
				// stream.
				if(dos != null) dos.flush();
		    }catch(Exception e){}
		}    	
	}
	
	/**
	 * data file 전송(binary 전송 - 첫 빈 줄까지의 헤더는 제외하고 본문만 전송) 
	 * @param p_sPath : 메일 파일 path
	 * @return boolean : 성공여부
	 */ 
	public boolean dataFileStreamDelHeader(String p_sPath){
		BufferedReader br = null;
		FileInputStream fis = null;
		BufferedOutputStream dos = null;
		try{
			String sSend = "DATA\r\n";
			if(!send(sSend)) {
				nErrCode = 905;
				return false;
			}
			if(!checkResponse()) {
	    		return false;
	    	}
			
			fis = new FileInputStream(p_sPath);
			
			String sLine="";
			// ISO-8859-1 maps every byte to exactly one char from 0 to 255. So dos.write(char)
			// below writes back the original byte values.
			br = new BufferedReader(new InputStreamReader(fis, "8859_1"));
	        while((sLine= br.readLine()) != null){
	        	String sTemp = sLine.trim();
	        	// Skips the header up to the first line that is empty after trimming. If no such
	        	// line exists, the whole file is consumed and an empty body is sent. For "Subject:
	        	// x\r\n\r\nHello", only "Hello" is transmitted.
	        	if( sTemp.equals("") ) break;
	        }
	        
	        dos = new BufferedOutputStream(getOutputStream());
	        // br 이 이미 버퍼에 읽어 둔 본문까지 포함하도록 br 에서 이어서 읽는다 (8859_1 은 바이트 그대로 복원됨)
			char [] read  = new char[4096];
			int  nRead = 0;
			int  nPrev = '\n';

			// Uses the same dot-stuffing rule as dataFileStream, applied to chars. nPrev starts at
			// '\n', so a body that begins with '.' is stuffed too.
			while( (nRead = br.read(read,0,4096) ) !=-1 ){
				for(int i = 0; i < nRead; i++) {
					if(nPrev == '\n' && read[i] == '.') dos.write('.');
					dos.write(read[i]);
					nPrev = read[i];
				}
				dos.flush();  
			}

	        if(!send("\r\n.\r\n")) {
				nErrCode = 905;
				return false;
			}	        
			
	        if(!checkResponse()) return false;
	    	return true;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "DATA : "+ex.getMessage();
			disconnect();
	    	return false;
		}finally{
			try{	  
		        // Closing fis also releases the file behind br.
		        if(fis != null) fis.close();
				if(dos != null) dos.flush();
		    }catch(Exception e){}
		}    	
	}
	
	/**
	 * RSET 전송
	 * @return boolean : 성공 여부
	 */
    public boolean rset() {
		try{
			String sSend = "RSET\r\n";
			if(!send(sSend)) {
				nErrCode = 905;
				return false;
			}
			// A successful reset leaves the session open for a new MAIL command.
			if(checkResponse()) return true;
			
	    	return false;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "RSET : "+ex.getMessage();
			disconnect();
			return false;
		}
	}
    
	/**
	 * QUIT 전송
	 * @return boolean : 성공여부
	 */
	public boolean quit() {
		try{
			String sSend = "QUIT\r\n";
			// The server's reply to QUIT is not read, so true only means the command was written.
			if(send(sSend)) return true; 
			
			nErrCode = 905;
	    	return false;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "RSET : "+ex.getMessage();
			disconnect();
			return false;
		}
	}
	
    /**
	 * NOOP 전송
	 * @return boolean : 성공여부(성공된 리턴 값이 넘어오면 true, 그렇지 않으면 false)
	 */
    public boolean noop() {
		try{
			String sSend = "NOOP\r\n";
			if(!send(sSend)) {
				nErrCode = 905;
				return false;
			}
			// Useful as a liveness check: false with nErrCode 905 means the socket is already
			// unusable, while a read failure gives 904.
			if(checkResponse()) return true;
			
	    	return false;
		}catch(Exception ex){
			nErrCode = 910;
			sErrorMsg = "NOOP : "+ex.getMessage();
			disconnect();
			return false;
		}
	}
}
