/*
 * Reads relay replies with an ObjectInputStream that accepts only the class names in a fixed list.
 * resolveClass is called for each class descriptor in the stream. It checks the name before asking
 * the superclass to load anything.
 */
package com.solvaro.sensrelay.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

/**
 * 릴레이 서버가 보내는 응답 객체만 읽는 ObjectInputStream.
 * 응답(ImRelayClient, ImReceiptBean, ImRelayResultBean, 목록, 문자열 행, 예약 시각) 밖의 클래스는 거부한다.
 */
public class ImRelayObjectInputStream extends ObjectInputStream
{
	/**
	 * Names must match exactly the form ObjectStreamClass.getName reports, so arrays appear as
	 * descriptors such as "[I". A subclass of a listed class is rejected unless it is listed
	 * itself.
	 */
	static final List m_listAllowed = Arrays.asList(new String[] {
		"com.solvaro.sensrelay.client.ImRelayClient", "com.solvaro.sensrelay.client.ImReceiptBean",
		"com.solvaro.sensrelay.client.ImRelayResultBean", "java.util.ArrayList", "[Ljava.lang.String;",
		"java.util.Calendar", "java.util.GregorianCalendar", "java.util.TimeZone", "java.util.SimpleTimeZone",
		"sun.util.calendar.ZoneInfo", "[I", "[J", "[B", "[Z" });

	public ImRelayObjectInputStream(InputStream p_in) throws IOException
	{
		super(p_in);
	}

	protected Class resolveClass(ObjectStreamClass p_desc) throws IOException, ClassNotFoundException
	{
		// The check runs before super.resolveClass, so a rejected class is never loaded.
		if (!m_listAllowed.contains(p_desc.getName()))
			throw new InvalidClassException(p_desc.getName(), "not a relay reply");
		return super.resolveClass(p_desc);
	}
}
