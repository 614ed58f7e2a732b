/*
 * Holds one relay message: sender, subject, body, header, an optional reservation time, a list of
 * ImReceiptBean recipients, counters of recipients, sends and errors, and a result status and
 * message. Callers fill it through setters and addReceipt. getReceipt finds a recipient by key
 * without reordering the stored list.
 */
package com.solvaro.sensrelay.client;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressWarnings(value={"unchecked"})
public class ImRelayClient implements Serializable, Cloneable 
{
    private String key = "";
	private String clientKey = "";
	private String from = "";
	private String subject = "";
	private String body = "";
	private String reserv = "";
    private Calendar calReserv = null;
    private String resultMsg = "";
    // The daemon treats any value other than "00" as a failed send.
    private String resultStatus = "00";				// 00-정상
    private String header = "";
    
    // 총수신자수, 보내진 수, 에러수등을 기록하기 위해서 사용된다.
    private long receipt_count = 0;
    private long send_count = 0;
    private long error_count = 0;

    public long getError_count() {
		return error_count;
	}

	public void setError_count(long error_count) {
		this.error_count = error_count;
	}

	// Unlike setError_count this adds to the total, so from zero, adding 2 then 3 gives 5.
	public void addError_count(long error_count) {
		this.error_count += error_count;
	}

	public long getReceipt_count() {
        return receipt_count;
    }
    public void setReceipt_count(long receipt_count) {
        this.receipt_count = receipt_count;
    }
    public void addReceipt_count(long receipt_count) {
        this.receipt_count += receipt_count;
    }
    public long getSend_count() {
        return send_count;
    }
    public void setSend_count(long send_count) {
        this.send_count = send_count;
    }
    public void addSend_count(long send_count) {
        this.send_count += send_count;
    }

	// Kept in insertion order; setReceiptList stores the caller's list object and getReceiptList
	// returns this same object, so changes made through either are seen here.
	private List arrRcpt = new ArrayList();

    public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
    
    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String status) {
        this.resultStatus = status;
    }

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

    private Calendar getCalReserv() 
    {
        return calReserv;
    }

    private void setCalReserv(Calendar calReserv) {
        this.calReserv = calReserv;
    }

    public String getReserv() {
        return reserv;
    }

    // Parses twelve digits (year, month, day, hour, minute) into calReserv before storing the
    // string. A parse failure throws before either field changes. Null stores null and leaves
    // calReserv as it was.
    public void setReserv(String sReserv) throws Exception 
    {
        if (sReserv != null) 
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            Date tReserv = sdf.parse(sReserv);
            this.calReserv = Calendar.getInstance();
            this.calReserv.setTime(tReserv);
        }
        this.reserv = sReserv;
    }

    public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void addReceipt(ImReceiptBean email) {
		this.arrRcpt.add(email);
	}

    public List getReceiptList() 
    {
        return this.arrRcpt;
    }

    public void setReceiptList(List rcpts) 
    {
        this.arrRcpt = rcpts;
    }
    
    // Clears the list in place, so a list given to setReceiptList or taken from getReceiptList is
    // emptied too.
    public void initReceipt()
    {
        this.arrRcpt.clear();
    }

    // Object.clone copies field by field, so the copy shares this receipt list and calReserv. If
    // cloning fails, the exception is printed and null is returned.
    public ImRelayClient copyObject()
    {
        ImRelayClient rRet = null;
        try
        {
            rRet = (ImRelayClient)this.clone();
        } catch (Exception ex)
        {
            System.out.println(ex);
        }
        return rRet;
    }
    
    // Case-insensitive key order that both the sort and the binary search in getReceipt depend on.
    class ReceiptComparator implements Comparator<ImReceiptBean> 
    {
        public int compare(ImReceiptBean arg0, ImReceiptBean arg1) 
        {
            return arg0.getKey().compareToIgnoreCase(arg1.getKey());
        }
    }
    
	// Sorts a fresh copy on each call, then binary-searches it with a probe bean holding only the
	// key. With keys 13, 11, 12 and a request for 12, the copy becomes 11, 12, 13 and index 1 is
	// returned. When keys differ only in case, any one of them may match.
	public ImReceiptBean getReceipt(String receipt_key)
	{
        ImReceiptBean receipt = null;
        
        List arrSorted = new ArrayList(arrRcpt);
        Collections.sort(arrSorted, new ReceiptComparator());
        int n = Collections.binarySearch(arrSorted, new ImReceiptBean(receipt_key), new ReceiptComparator());
        // 찾지 못한 경우 null을 돌려준다.
        if (n >= 0)
        {
		    receipt = (ImReceiptBean)arrSorted.get(n);
        }
		
		return(receipt);
	}	
		
	// Builds a sample with recipients keyed 11, 12 and 13, then ends without sending or printing.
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
