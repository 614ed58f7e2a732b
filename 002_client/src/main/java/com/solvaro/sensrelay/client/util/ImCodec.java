/*
 * Decodes quoted-printable bytes: each "=" followed by two hex digits becomes one byte, and other
 * bytes are copied unchanged. The charset name only decides whether a decoded non-breaking space
 * becomes a plain space. The one-argument method delegates to the two-argument one, which does the
 * work.
 */
package com.solvaro.sensrelay.client.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.apache.commons.codec.DecoderException;

public class ImCodec {

	private static byte ESCAPE_CHAR = '=';

	public static final byte[] decodeQuotedPrintable(byte[] bytes) throws DecoderException {
		return decodeQuotedPrintable(bytes, "");
	}

	/**
	 * Null input yields null. A resolvable charset is compared by its display name; an
	 * unresolvable one keeps the given name, except IBM-EUCKR, which becomes EUC-KR.
	 */
	public static final byte[] decodeQuotedPrintable(byte[] bytes, String p_sCharset) throws DecoderException {
		String sDestCharset = p_sCharset;
		if (bytes == null) {
			return null;
		}
		try {
			Charset cs = Charset.forName(p_sCharset);
			sDestCharset = cs.displayName();
		} catch (Exception e) {
			if (p_sCharset.equalsIgnoreCase("IBM-EUCKR")) {
				sDestCharset = "EUC-KR";
			}
		}

		byte[] dest = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i];
			if (b == ESCAPE_CHAR) {
				try {
					// A trailing "=" ends decoding and is dropped.
					if (bytes.length <= i + 1) {
						break;
					}
					byte byteHex[] = new byte[2];
					byteHex[0] = bytes[++i];

					// first char must be a hex digit, or CR of a soft line break
					if (byteHex[0] >= '0' && (byteHex[0] <= '9' || byteHex[0] >= 'A') && (byteHex[0] <= 'F' || byteHex[0] >= 'a')
							&& byteHex[0] <= 'f' || byteHex[0] == '\r') {

						if (bytes.length <= i + 1) {
							break;
						}
						byteHex[1] = bytes[++i];
						// If this byte is not a hex digit, both bytes after "=" are dropped, so a
						// "=\r\n" soft line break leaves nothing; "=41" writes 0x41.
						if (byteHex[1] >= '0' && (byteHex[1] <= '9' || byteHex[1] >= 'A')
								&& (byteHex[1] <= 'F' || byteHex[1] >= 'a') && byteHex[1] <= 'f') {
							String sHex = new String(byteHex);
							int nHex = Integer.parseInt(sHex, 16);

							// non-breaking space becomes a plain space in ISO-8859-1
							if (sDestCharset.equalsIgnoreCase("ISO-8859-1") && nHex == 160) {
								// Under ISO-8859-1, "=A0" (160) is written as ' '.
								buffer.write(' ');

							} else {
								buffer.write((byte) nHex);
							}
						}
					}

				} catch (ArrayIndexOutOfBoundsException e) {
					throw new DecoderException("Invalid quoted-printable encoding");
				}
			} else {
				buffer.write(b);
			}
		}
		dest = buffer.toByteArray();
		return dest;
	}
}
