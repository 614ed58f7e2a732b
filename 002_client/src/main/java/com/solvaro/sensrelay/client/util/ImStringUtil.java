package com.solvaro.sensrelay.client.util;

import java.util.ArrayList;
import java.util.List;

public class ImStringUtil {

	/**
	 * null 이면 "" 를 돌려준다.
	 */
	public static String getSafeString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 처음 나오는 p_sOpen 과 그 뒤의 첫 p_sClose 사이의 문자열.
	 * 둘 중 하나라도 없으면 원래 문자열을 돌려준다 (예: "a@b").
	 */
	public static String getStringBetween(String s, String p_sOpen, String p_sClose) {
		int nOpen = s.indexOf(p_sOpen);
		if (nOpen < 0) {
			return s;
		}
		int nClose = s.indexOf(p_sClose, nOpen + p_sOpen.length());
		if (nClose < 0) {
			return s;
		}
		return s.substring(nOpen + p_sOpen.length(), nClose);
	}

	/**
	 * p_sOpen 은 앞에서, p_sClose 는 뒤에서 찾는다 (filename="a"b".txt" 같은 값).
	 */
	public static String getStringBetweenRev(String s, String p_sOpen, String p_sClose) {
		int nOpen = s.indexOf(p_sOpen);
		int nClose = s.lastIndexOf(p_sClose);
		if (nOpen < 0 || nClose < nOpen + p_sOpen.length()) {
			return s;
		}
		return s.substring(nOpen + p_sOpen.length(), nClose);
	}

	/**
	 * 구분자로 나누고 각 토큰을 trim, 빈 토큰은 버린다.
	 */
	public static String[] getTokenizedString(String s, String p_sDelim) {
		return (String[]) stringTokenize(s, p_sDelim).toArray(new String[0]);
	}

	public static List stringTokenize(String s, String p_sDelim) {
		if (s == null) {
			return null;
		}
		List arrRet = new ArrayList();
		int nStart = 0;
		while (nStart <= s.length()) {
			int nEnd = s.indexOf(p_sDelim, nStart);
			if (nEnd < 0) {
				nEnd = s.length();
			}
			String sToken = s.substring(nStart, nEnd).trim();
			if (sToken.length() > 0) {
				arrRet.add(sToken);
			}
			nStart = nEnd + p_sDelim.length();
		}
		return arrRet;
	}

	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 정규식 없이 p_sFind 를 모두 p_sRepl 로 바꾼다.
	 */
	public static String replace(String p_sSrc, String p_sFind, String p_sRepl) {
		if (p_sSrc == null) {
			return "";
		}
		if (p_sFind == null || p_sFind.length() == 0) {
			return p_sSrc;
		}
		StringBuffer sb = new StringBuffer();
		int nStart = 0;
		int nFind;
		while ((nFind = p_sSrc.indexOf(p_sFind, nStart)) >= 0) {
			sb.append(p_sSrc, nStart, nFind).append(p_sRepl);
			nStart = nFind + p_sFind.length();
		}
		return sb.append(p_sSrc.substring(nStart)).toString();
	}
}
