/*
 * Checks the ImUtils digests against known MD5 and CRAM-MD5 values and against the JDK's own
 * HmacMD5. It also checks the IP rules with wildcards and ranges, and the unit labels of the two
 * size formatters.
 */
package com.solvaro.sensrelay.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

public class ImUtilsTest {

	@Test
	public void digestsUseMd5() throws Exception {
		// RFC 1321 의 "abc", RFC 2195 의 CRAM-MD5 예
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ImUtils.makeMD5String("abc"));
		assertArrayEquals(Hex.decodeHex(ImUtils.makeMD5String("abc").toCharArray()), ImUtils.makeMD5Byte("abc"));
		assertEquals("b913a602c7eda7a495b4e6e7334d3890",
				ImUtils.makeCramMD5String("tanstaaftanstaaf", "<1896.697170952@postoffice.reston.mci.net>"));
		// 키는 글자 수가 아닌 바이트로: 짧은 한글 암호, 64 바이트를 넘는 한글 암호
		for (String sPassword : new String[] {"비밀번호", "비밀번호비밀번호비밀번호비밀번호비밀번호비밀번호"}) {
			// The JDK Mac is the reference. HMAC hashes any key longer than the MD5 block before
			// use, so the long password checks that ImUtils takes that step too.
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(sPassword.getBytes(), "HmacMD5"));
			assertEquals(Hex.encodeHexString(mac.doFinal("<1@x>".getBytes())), ImUtils.makeCramMD5String(sPassword, "<1@x>"));
		}
	}

	@Test
	public void ipRulesMatchOnlyAddressesTheyCover() {
		// Each dot-separated part of the rule is a number, * for any value, or a low-high range:
		// 60 lies in 50-100 and 101 does not.
		assertTrue(ImUtils.matchIP("10.1.*.50-100", "10.1.7.60"));
		assertFalse(ImUtils.matchIP("10.1.*.50-100", "10.1.7.101"));
		// An address with fewer parts than the rule gives false, and so does a range with a
		// non-numeric end, while a null rule matches.
		assertFalse(ImUtils.matchIP("10.1.7.50-100", "10.1.7"));
		assertFalse(ImUtils.matchIP("10.1.7.50-x", "10.1.7.60"));
		assertTrue(ImUtils.matchIP(null, "10.1.7.60"));
	}

	@Test
	public void sizesCarryTheirUnit() {
		long kb = 1024;
		assertEquals("512 Byte", ImUtils.byteFormat(512, 1));
		assertEquals("5 KB", ImUtils.byteFormat(5 * kb, 1));
		// Units step by 1024: 5 * 1024 * 1024 / 2 bytes is 2.5 MB with one decimal place, while
		// whole values such as 5 KB drop the ".0".
		assertEquals("2.5 MB", ImUtils.byteFormat(5 * kb * kb / 2, 1));
		assertEquals("5 GB", ImUtils.byteFormat(5 * kb * kb * kb, 1));
		assertEquals("5 TB", ImUtils.byteFormat(5 * kb * kb * kb * kb, 1));
		assertEquals("5 KB", ImUtils.myByteFormat(5.0 * kb, 0));
		assertEquals("5 MB", ImUtils.myByteFormat(5.0 * kb * kb, 0));
	}
}
