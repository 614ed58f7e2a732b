package com.solvaro.sensrelay.client.security;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ARIA 블록 암호 (RFC 5794). 한 번 호출에 16 바이트 블록 하나를 처리한다.
 * 암호 연산은 Bouncy Castle 의 ARIAEngine 에 맡긴다.
 */
public class ARIAEngine
{
	private int m_nKeyBits;

	private byte[] m_bKey;

	private org.bouncycastle.crypto.engines.ARIAEngine m_encEngine = new org.bouncycastle.crypto.engines.ARIAEngine();

	private org.bouncycastle.crypto.engines.ARIAEngine m_decEngine = new org.bouncycastle.crypto.engines.ARIAEngine();

	/**
	 * @param keyBits 128, 192, 256
	 */
	public ARIAEngine(int keyBits)
	{
		m_nKeyBits = keyBits;
	}

	public void setKey(byte[] key)
	{
		m_bKey = key;
	}

	public void setupRoundKeys()
	{
		KeyParameter key = new KeyParameter(m_bKey, 0, m_nKeyBits / 8);
		m_encEngine.init(true, key);
		m_decEngine.init(false, key);
	}

	public void encrypt(byte[] in, int inOff, byte[] out, int outOff)
	{
		m_encEngine.processBlock(in, inOff, out, outOff);
	}

	public void decrypt(byte[] in, int inOff, byte[] out, int outOff)
	{
		m_decEngine.processBlock(in, inOff, out, outOff);
	}
}
