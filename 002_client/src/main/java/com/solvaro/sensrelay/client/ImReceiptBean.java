/*
 * Carries one recipient's key and email address as a serializable bean, with no checks on either
 * value.
 */
package com.solvaro.sensrelay.client;

import java.io.Serializable;

public class ImReceiptBean implements Serializable
{
	private String key = "";						// 수신자 키
	private String email = "";						// 수신자 주소

	public ImReceiptBean() {
	}

	/**
	 * Sets only the key; email stays at its empty-string default.
	 */
	public ImReceiptBean(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
