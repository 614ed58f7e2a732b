package com.solvaro.sensrelay.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
	}

	@Test
	public void sizesCarryTheirUnit() {
		long kb = 1024;
		assertEquals("512 Byte", ImUtils.byteFormat(512, 1));
		assertEquals("5 KB", ImUtils.byteFormat(5 * kb, 1));
		assertEquals("2.5 MB", ImUtils.byteFormat(5 * kb * kb / 2, 1));
		assertEquals("5 GB", ImUtils.byteFormat(5 * kb * kb * kb, 1));
		assertEquals("5 TB", ImUtils.byteFormat(5 * kb * kb * kb * kb, 1));
		assertEquals("5 KB", ImUtils.myByteFormat(5.0 * kb, 0));
		assertEquals("5 MB", ImUtils.myByteFormat(5.0 * kb * kb, 0));
	}
}
