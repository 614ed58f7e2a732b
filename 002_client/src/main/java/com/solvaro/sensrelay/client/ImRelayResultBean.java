/*
 * Serializable holder pairing two string keys, empty by default, with a receipt-results list;
 * setters store the references they are given.
 */
package com.solvaro.sensrelay.client;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings(value={"unchecked"})
public class ImRelayResultBean implements Serializable
{
	private String mailKey = "";
	private String clientKey = "";
	// A raw List, so its element type is not checked, and it stays null until setReceiptResults is
	// called.
	private List receiptResults = null;
	
	public String getMailKey() {
		return mailKey;
	}
	public void setMailKey(String mailKey) {
		this.mailKey = mailKey;
	}
	public String getClientKey() {
		return clientKey;
	}
	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}
	public List getReceiptResults() {
		return receiptResults;
	}
	public void setReceiptResults(List receiptResults) {
		this.receiptResults = receiptResults;
	}
}
