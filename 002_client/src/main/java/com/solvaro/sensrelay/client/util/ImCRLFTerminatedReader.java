package com.solvaro.sensrelay.client.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * CRLF 로 끝나는 줄을 한 바이트씩 읽는다.
 * 줄 뒤에 이어지는 데이터(직렬화된 객체 등)를 미리 읽어 버리지 않도록 버퍼를 쓰지 않는다.
 */
public class ImCRLFTerminatedReader extends BufferedReader {

	private InputStream m_in;

	private String m_sCharset;

	public ImCRLFTerminatedReader(InputStream p_in, String p_sCharset) throws UnsupportedEncodingException {
		super(new InputStreamReader(p_in, p_sCharset));
		this.m_in = p_in;
		this.m_sCharset = p_sCharset;
	}

	/**
	 * 다음 줄을 CRLF 없이 돌려준다. 스트림 끝이면 null.
	 */
	public String readLine() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c;
		while ((c = m_in.read()) != -1 && c != '\n') {
			bos.write(c);
		}
		if (c == -1 && bos.size() == 0) {
			return null;
		}
		byte[] line = bos.toByteArray();
		int nLen = line.length;
		if (nLen > 0 && line[nLen - 1] == '\r') {
			nLen--;
		}
		return new String(line, 0, nLen, m_sCharset);
	}
}
