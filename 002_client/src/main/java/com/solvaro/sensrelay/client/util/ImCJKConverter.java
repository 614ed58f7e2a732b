package com.solvaro.sensrelay.client.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shift_JIS(MS932), EUC-JP, ISO-2022-JP(JIS) 사이의 변환.
 * 기본은 JIS 코드 계산(EUC = JIS | 0x8080)으로 하고, Java charset 이 다르게 처리하는
 * 문자(NEC 13 구, IBM 확장, 〜 ― 등)는 SJIStoEUCMap, EUCtoSJISMap, JIStoUTF8Map 의 값을 쓴다.
 */
public class ImCJKConverter {

	private static final int MODE_ASCII = 0;

	private static final int MODE_KANJI = 1;

	private static final int MODE_KANA = 2;

	private static final byte[] ESC_KANJI = {0x1b, '$', 'B'};

	private static final byte[] ESC_ASCII = {0x1b, '(', 'B'};

	private static final byte[] ESC_KANA = {0x1b, '(', 'I'};

	// IBM 확장 FA58–FA5B 와 같은 문자의 NEC 13 구(와 81E6) 코드
	private static final int[] IBM_TO_NEC13 = {0x878a, 0x8782, 0x8784, 0x81e6};

	/**
	 * Shift_JIS 바이트를 EUC-JP 바이트로 바꾼다.
	 */
	public static byte[] changeSJIStoEUC(InputStream sjis) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = sjis.read()) != -1) {
			if (b < 0x80) {
				out.write(b);
			} else if (b >= 0xa1 && b <= 0xdf) {
				// 반각 가나
				out.write(0x8e);
				out.write(b);
			} else {
				out.write(getEUC(b, sjis.read()));
			}
		}
		return out.toByteArray();
	}

	/**
	 * Shift_JIS 바이트를 ISO-2022-JP 바이트로 바꾼다.
	 * 2 바이트 문자 앞에 ESC $ B, ASCII 앞과 끝에 ESC ( B 를 넣는다.
	 */
	public static byte[] changeSJIStoJIS(InputStream sjis) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int nMode = MODE_ASCII;
		int b;
		while ((b = sjis.read()) != -1) {
			int nNewMode = b < 0x80 ? MODE_ASCII : (b >= 0xa1 && b <= 0xdf ? MODE_KANA : MODE_KANJI);
			if (nNewMode != nMode) {
				out.write(nNewMode == MODE_KANJI ? ESC_KANJI : (nNewMode == MODE_KANA ? ESC_KANA : ESC_ASCII));
				nMode = nNewMode;
			}
			if (nMode == MODE_KANJI) {
				byte[] euc = getEUC(b, sjis.read());
				out.write(euc[0] & 0x7f);
				out.write(euc[1] & 0x7f);
			} else {
				out.write(b & 0x7f);
			}
		}
		if (nMode != MODE_ASCII) {
			out.write(ESC_ASCII);
		}
		return out.toByteArray();
	}

	/**
	 * ISO-2022-JP 바이트를 문자열로 바꾼다 (JIS 를 Shift_JIS 로 바꾼 뒤 MS932 로 읽는다).
	 */
	public static String changeJISToSJIS(InputStream jis) throws IOException {
		StringBuffer sb = new StringBuffer();
		ByteArrayOutputStream sjis = new ByteArrayOutputStream();
		int nMode = MODE_ASCII;
		int b;
		while ((b = jis.read()) != -1) {
			if (b == 0x1b) {
				// ESC $ B, ESC $ @ : 2 바이트 / ESC ( I : 반각 가나 / ESC ( B, ESC ( J : ASCII
				int b1 = jis.read();
				int b2 = jis.read();
				nMode = b1 == '$' ? MODE_KANJI : (b2 == 'I' ? MODE_KANA : MODE_ASCII);
			} else if (b <= 0x20 || nMode == MODE_ASCII) {
				sjis.write(b);
			} else if (nMode == MODE_KANA) {
				sjis.write(b | 0x80);
			} else {
				byte[] jisCode = {(byte) b, (byte) jis.read()};
				if (JIStoUTF8Map.checkMap(jisCode[0], jisCode[1])) {
					sb.append(new String(sjis.toByteArray(), "MS932"));
					sb.append(new String(JIStoUTF8Map.getUTF8Code(jisCode), "UTF-8"));
					sjis.reset();
				} else {
					sjis.write(getSJIS(jisCode[0], jisCode[1]));
				}
			}
		}
		return sb.append(new String(sjis.toByteArray(), "MS932")).toString();
	}

	/**
	 * EUC-JP 바이트를 문자열로 바꾼다 (0x8E + 바이트는 반각 가나).
	 */
	public static String changeEUCToSJIS(InputStream euc) throws IOException {
		StringBuffer sb = new StringBuffer();
		ByteArrayOutputStream sjis = new ByteArrayOutputStream();
		int b;
		while ((b = euc.read()) != -1) {
			if (b < 0x80) {
				sjis.write(b);
				continue;
			}
			if (b == 0x8f) {
				// 0x8F + 2 바이트 : JIS X 0212 (MS932 에 없으므로 EUC-JP 로 읽는다)
				sb.append(new String(sjis.toByteArray(), "MS932"));
				sb.append(new String(new byte[] {(byte) b, (byte) euc.read(), (byte) euc.read()}, "EUC-JP"));
				sjis.reset();
				continue;
			}
			byte[] eucCode = {(byte) b, (byte) euc.read()};
			if (EUCtoSJISMap.checkMap(eucCode[0], eucCode[1])) {
				sjis.write(EUCtoSJISMap.getSJISCode(eucCode));
			} else {
				sjis.write(getSJIS(b & 0x7f, eucCode[1] & 0x7f));
			}
		}
		return sb.append(new String(sjis.toByteArray(), "MS932")).toString();
	}

	/**
	 * Shift_JIS 2 바이트를 EUC-JP 로 (맵에 있으면 맵의 값).
	 */
	private static byte[] getEUC(int b1, int b2) {
		if (b1 >= 0xfa && b1 <= 0xfc) {
			int nNEC = getNECSelected(b1, b2);
			b1 = nNEC >> 8;
			b2 = nNEC & 0xff;
		}
		byte[] sjis = {(byte) b1, (byte) b2};
		if (SJIStoEUCMap.checkMap(sjis[0], sjis[1])) {
			return SJIStoEUCMap.getEUCCode(sjis);
		}
		int j1 = (b1 >= 0xe0 ? b1 - 0xb0 : b1 - 0x70) * 2;
		int j2;
		if (b2 >= 0x9f) {
			j2 = b2 - 0x7e;
		} else {
			j1--;
			j2 = b2 - (b2 >= 0x80 ? 0x20 : 0x1f);
		}
		return new byte[] {(byte) (j1 | 0x80), (byte) (j2 | 0x80)};
	}

	/**
	 * IBM 확장 코드(FA40–FC4B)를 같은 문자의 NEC 선정 IBM 확장 코드(ED40–EEFC)나 NEC 13 구 코드로.
	 */
	private static int getNECSelected(int b1, int b2) {
		// FA40 부터의 순번 (한 구에 0x40–0x7E, 0x80–0xFC 의 188 자)
		int n = (b1 - 0xfa) * 188 + b2 - (b2 >= 0x80 ? 0x41 : 0x40);
		if (n < 10) {
			return 0xeeef + n;
		} else if (n < 20) {
			return 0x8754 + n - 10;
		} else if (n < 24) {
			return 0xeef9 + n - 20;
		} else if (n < 28) {
			return IBM_TO_NEC13[n - 24];
		}
		// FA5C 부터는 ED40 부터와 같은 순서
		n += 0xed * 188 - 28;
		int n2 = n % 188;
		return (n / 188) << 8 | (n2 + (n2 >= 0x3f ? 0x41 : 0x40));
	}

	/**
	 * JIS 2 바이트를 Shift_JIS 로.
	 */
	private static byte[] getSJIS(int j1, int j2) {
		int s1 = ((j1 - 0x21) >> 1) + 0x81;
		if (s1 > 0x9f) {
			s1 += 0x40;
		}
		int s2;
		if ((j1 & 1) == 1) {
			s2 = j2 + (j2 >= 0x60 ? 0x20 : 0x1f);
		} else {
			s2 = j2 + 0x7e;
		}
		return new byte[] {(byte) s1, (byte) s2};
	}
}
