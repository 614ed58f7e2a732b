/*
 * Runs an ARIA round trip with a 256-bit engine: sets a 32-byte key, builds round keys, encrypts a
 * fixed string's bytes, then decrypts and prints both results.
 */
package com.solvaro.sensrelay.client.security;

public class ARIA
{
	public static void main(String[] args)
	{
		byte[] mk = new byte[32];

		try
		{
			String sInput = "acmesoft 만세0000";

			for (int i=0; i<32; i++)
			{
				mk[i] = 0;
			}

			ARIAEngine aria = new ARIAEngine(256);
			aria.setKey(mk);
			// Round keys are built from the key set just above and are then used by both encrypt
			// and decrypt.
			aria.setupRoundKeys();

			byte[] out = new byte[sInput.getBytes().length];

			aria.encrypt(sInput.getBytes(), 0, out, 0);
			System.out.println(new String(out));

			byte[] out1 = new byte[out.length];

			aria.decrypt(out, 0, out1, 0);
			System.out.println(new String(out1));
		}
		catch(Exception e)
		{
			// An exception from setup or either cipher call is printed, not rethrown.
			System.out.println(e);
		}
	}
}
