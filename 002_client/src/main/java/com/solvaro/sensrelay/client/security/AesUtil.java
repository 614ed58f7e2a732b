package com.solvaro.sensrelay.client.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * 브라우저의 CryptoJS 가 풀 수 있는 AES 암호화.
 * key = PBKDF2WithHmacSHA1(passphrase, salt, iterationCount, keySize), AES/CBC/PKCS5Padding.
 */
public class AesUtil
{
	private int keySize;

	private int iterationCount;

	public AesUtil(int keySize, int iterationCount)
	{
		this.keySize = keySize;
		this.iterationCount = iterationCount;
	}

	/**
	 * @param salt 16진 문자열
	 * @param iv 16진 문자열
	 * @return Base64 암호문
	 */
	public String encrypt(String salt, String iv, String passphrase, String plaintext) throws Exception
	{
		PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), Hex.decodeHex(salt.toCharArray()), iterationCount, keySize);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Hex.decodeHex(iv.toCharArray())));
		return Base64.encodeBase64String(cipher.doFinal(plaintext.getBytes("UTF-8")));
	}
}
