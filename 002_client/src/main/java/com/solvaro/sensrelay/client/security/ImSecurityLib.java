package com.solvaro.sensrelay.client.security;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * 보안메일 본문을 ARIA 로 암호화한다.
 */
public class ImSecurityLib
{
	/**
	 * 호출부는 모두 (10, 1) 을 넘긴다. 두 값의 뜻은 코드에 남아 있지 않아 쓰지 않는다.
	 */
	public ImSecurityLib(int p_n1, int p_n2)
	{
	}

	/**
	 * 문자열 키(앞 32 바이트, 모자라면 0 으로 채움)로 256 비트 ARIA 암호화한다.
	 * 마지막 블록은 0 으로 채워 16 바이트로 맞춘다.
	 * @param p_bBase64 true 면 Base64, false 면 16진 문자열로 돌려준다.
	 */
	public String encryptAriaString(String p_sKey, String p_sText, boolean p_bBase64) throws Exception
	{
		byte[] mk = new byte[32];
		byte[] key = p_sKey.getBytes("UTF-8");
		System.arraycopy(key, 0, mk, 0, Math.min(key.length, mk.length));

		ARIAEngine aria = new ARIAEngine(256);
		aria.setKey(mk);
		aria.setupRoundKeys();

		byte[] text = p_sText.getBytes("UTF-8");
		byte[] in = new byte[(text.length + 15) / 16 * 16];
		System.arraycopy(text, 0, in, 0, text.length);
		byte[] out = new byte[in.length];
		for (int i = 0; i < in.length; i += 16)
		{
			aria.encrypt(in, i, out, i);
		}
		return p_bBase64 ? Base64.encodeBase64String(out) : Hex.encodeHexString(out);
	}
}
