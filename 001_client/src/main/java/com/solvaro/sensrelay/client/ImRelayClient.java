package com.solvaro.sensrelay.client;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * One outgoing message: sender, subject, body, optional reservation time, recipient list, and
 * per-message counters and result; resultStatus "00" means success.
 */
public class ImRelayClient implements Serializable, Cloneable
{
	private String key = "";					// 메일키
	private String clientKey = "";				// 서비스그룹 키
	private String from = "";					// 발신자
	private String subject = "";				// 제목
	private String body = "";					// 본문
	private String reserv = "";					// 예약시간
	private Calendar calReserv = null;			// 예약시간
	private String resultMsg = "";				// 처리후 결과메세지
	private String resultStatus = "00";			// 처리후 결과상태
	private String header = "";					// 수신자 정보외 제외한 SMTP Header 
	
	private long receipt_count = 0;
	private long send_count = 0;
	private long error_count = 0;
	
	/**
	 * Raw list; getReceipt casts every element to ImReceiptBean, so only those beans may be added.
	 */
	private List arrRcpt = new ArrayList();			// 수신자 리스트 (ImReceiptBean)

	
	
	
    /**
     * @return Returns the error_count.
     */
    public long getError_count() {
        return error_count;
    }
    /**
     * @param error_count
     *            The error_count to set.
     */
    public void setError_count(long error_count) {
        this.error_count = error_count;
    }
    
    /**
     * @param error_count
     *            The amount to add to the error_count.
     */
    public void addError_count(long error_count) {
        this.error_count += error_count;
    }    
    
    /**
     * @return Returns the receipt_count.
     */
    public long getReceipt_count() {
        return receipt_count;
    }
    /**
     * @param receipt_count
     *            The receipt_count to set.
     */
    public void setReceipt_count(long receipt_count) {
        this.receipt_count = receipt_count;
    }
    
    public void addReceipt_count(long receipt_count) {
        this.receipt_count += receipt_count;
    }    
    
    /**
     * @return Returns the send_count.
     */
    public long getSend_count() {
        return send_count;
    }
    /**
     * @param send_count
     *            The send_count to set.
     */
    public void setSend_count(long send_count) {
        this.send_count = send_count;
    }
    
    public void addSend_count(long send_count) {
        this.send_count += send_count;
    }    
    
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	/**
	 * @return Returns the resultMsg.
	 */
	 public String getResultMsg() {
		return resultMsg;
	 }
   /**
    * @param resultMsg The resultMsg to set.
	*/
	 public void setResultMsg(String resultMsg) {
		 this.resultMsg = resultMsg;
	 }
	 /**
	 * @return Returns the resultStatus.
	 */
	 public String getResultStatus() {
		return resultStatus;
	 }
   /**
    * @param resultStatus The resultStatus to set.
	*/
	 public void setResultStatus(String resultStatus) {
			this.resultStatus = resultStatus;
	}
	
	/**
	 * @return Returns the clientKey.
	 */
	 public String getClientKey() {
		return clientKey;
	 }
   /**
    * @param clientKey The clientKey to set.
	*/
	 public void setClientKey(String clientKey) {
			this.clientKey = clientKey;
	}	 
	
	
	/**
	 * @return Returns the calReserv.
	 */
	private Calendar getCalReserv() {
		return calReserv;
	}
	/**
	 * @param calReserv The calReserv to set.
	 */
	private void setCalReserv(Calendar calReserv) {
		this.calReserv = calReserv;
	}
	/**
	 * @return Returns the reserv.
	 * 형태 yyyyMMddHHmm
	 */
	 public String getReserv() {
		return reserv;
	 }
    /**
     * @param reserv The reserv to set. 형태 yyyyMMddHHmm
	 * @throws Exception 
	*/
	 public void setReserv(String reserv) throws Exception {
		 //시간을 지정
		 if (reserv != null) {
		    SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmm");
		    // A string that does not match yyyyMMddHHmm throws ParseException before any field
		    // changes, so reserv and calReserv keep their old values. SimpleDateFormat is lenient
		    // by default, so an out-of-range field rolls over instead of failing, e.g. minute 60
		    // becomes the next hour.
		    Date tReserv = sdf.parse(reserv);
		    calReserv = Calendar.getInstance();
		    calReserv.setTime(tReserv);
		 }
		 // A null argument sets reserv to null but leaves calReserv as it was.
		 this.reserv = reserv;
	 }
	/**
     * @return Returns the key.
     */
    public String getKey() {
        return key;
    }
    /**
     * @param key
     *            The key to set.
     */
    public void setKey(String key) {
        this.key = key;
    }
    

    /**
     * @return Returns the from.
     */
    public String getFrom() {
        return from;
    }
    /**
     * @param from
     *            The from to set.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    
    
    /**
     * @return Returns the subject.
     */
    public String getSubject() {
        return subject;
    }
    /**
     * @param subject
     *            The subject to set.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    /**
     * @return Returns the body.
     */
    public String getBody() {
        return body;
    }
    /**
     * @param body
     *            The body to set.
     */
    public void setBody(String body) {
        this.body = body;
    }
    
    

    /**
	 * @param receipt
	 */
	public void addReceipt(ImReceiptBean receipt) {
		arrRcpt.add(receipt);		
	}

	/**
	 * 
	 * @return List
	 */
	public List getReceiptList() {
		// Returns the live list; changes made through it change this message.
		return arrRcpt;
	}
	
	
	/**
	 * set Receipt List
	 * @param rcpts
	 */
	public void setReceiptList(List rcpts) {
		// Keeps the caller's list itself, so later addReceipt and initReceipt calls change that
		// list too.
		arrRcpt = rcpts;
	}
	
    /**
	 * 수신자 정보를 지웁니다.
	 */
	public void initReceipt() {		
		arrRcpt.clear();
	}
    
	
	public ImRelayClient copyObject()
	{
		ImRelayClient rRet = null;
		try{
			// Object.clone is shallow: the copy shares arrRcpt with this object, so initReceipt or
			// addReceipt on either one affects both. Returns null if cloning fails.
			rRet = (ImRelayClient)this.clone();
		}catch(Exception ex)
		{
			System.out.println(ex);
		}
		return rRet;
	}

	class ReceiptComparator
    implements Comparator<ImReceiptBean>
	{
	
	    public int compare(ImReceiptBean arg0, ImReceiptBean arg1) {
	        return arg0.getKey().compareToIgnoreCase(arg1.getKey());
	    }

	
	}	

    public ImReceiptBean getReceipt(String receipt_key)
    {
    	ImReceiptBean receipt = null;
        // Sorting a copy keeps the stored recipient order unchanged; each lookup costs a copy plus
        // an O(n log n) sort.
        List arrSorted = new ArrayList(arrRcpt);
        Collections.sort(arrSorted, new ReceiptComparator());
        // Search and sort must use the same comparator. Keys are compared case-insensitively, so
        // "ab" finds "AB". A recipient with a null key throws. When keys repeat, any one of the
        // matches may be returned.
        int n = Collections.binarySearch(arrSorted, new ImReceiptBean(receipt_key), new ReceiptComparator());
        // A negative index means no match, so the method returns null.
        if(n >= 0) receipt = (ImReceiptBean)arrSorted.get(n);
    	return receipt;
    }
    
	public static void main(String[] args)
	{
		ImRelayClient r = new ImRelayClient();
		r.setKey("11111");
		r.setClientKey("test");
		r.setSubject("테스트 발송");
		r.setFrom("sender@mail.example");
		
		ImReceiptBean receipt = new ImReceiptBean();
		receipt.setKey("11");
		receipt.setEmail("dev@mail.example");
		
		ImReceiptBean receipt1 = new ImReceiptBean();
		receipt1.setKey("12");
		receipt1.setEmail("dev1@mail.example");
		
		ImReceiptBean receipt2 = new ImReceiptBean();
		receipt2.setKey("13");
		receipt2.setEmail("dev2@mail.example");
		
		r.addReceipt(receipt);
		r.addReceipt(receipt1);
		r.addReceipt(receipt2);
		
	}
}
