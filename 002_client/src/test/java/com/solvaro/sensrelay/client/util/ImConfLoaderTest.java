/*
 * Tests ImConfLoader and ImConfLoaderEx against files in a conf folder under a home directory. The
 * home path is read from a system property whose name is passed in. Covered operations are reading
 * and writing properties with section and key, listing XML elements, and a save that must fail
 * without harming the existing file.
 */
package com.solvaro.sensrelay.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImConfLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void everyReaderAndWriterUsesTheHomeSetBySetEnvString() throws Exception {
		File conf = tmp.newFolder("conf");
		Files.write(new File(conf, "relay.properties").toPath(), "client.port = 2525\n".getBytes("UTF-8"));
		Files.write(new File(conf, "relay.xml").toPath(),
				("<config><elements><element><name>a</name><fields><field><name>host</name><value>h1</value></field></fields></element>"
				+ "<element><name>b</name><fields><field><name>host</name><value>h2</value></field><field><name>port</name><value>25</value></field></fields></element>"
				+ "</elements></config>").getBytes("UTF-8"));
		// setEnvString is given the property name, not the path. The loader then finds
		// relay.properties and relay.xml in the conf folder under the path that property holds.
		System.setProperty("sensrelay.test.home", tmp.getRoot().getPath());
		ImConfLoader.setEnvString("sensrelay.test.home");

		// Section "client" and key "port" address the dotted key client.port. The value 2525 is
		// parsed after the spaces around "=".
		assertEquals(2525, ImConfLoader.getProfileInt("relay.properties", "client", "port", -1));

		// setProfileStringEx takes the full dotted key. getProfileString then reads it back by
		// section and key.
		ImConfLoader.setProfileStringEx("relay.properties", "client.host", "relay.example");
		assertEquals("relay.example", ImConfLoader.getProfileString("relay.properties", "client", "host"));

		// 필드가 하나뿐인 요소도 목록을 끊지 않는다
		List list = ImConfLoader.getXMLProfileList("relay.xml");
		// Element a has one field and element b has two. Both must appear, in file order.
		assertEquals(2, list.size());
		assertEquals("h1", ((ImXMLConfObject) list.get(0)).getValue("host"));
		assertEquals("25", ((ImXMLConfObject) list.get(1)).getValue("port"));
		// The Ex variant takes a full file path instead of a name under the home directory.
		assertEquals(2, ImConfLoader.getXMLProfileListEx(new File(conf, "relay.xml").getPath()).size());
	}

	@Test
	public void aSaveThatFailsIsReportedAndLeavesTheFile() throws Exception {
		File conf = tmp.newFolder("conf");
		Files.write(new File(conf, "relay.properties").toPath(), "client.port = 2525\n".getBytes("UTF-8"));
		System.setProperty("sensrelay.test.home", tmp.getRoot().getPath());
		// This first save with utf-8 writes client.host, which the reread below must still find.
		new ImConfLoaderEx("sensrelay.test.home", "relay.properties", "utf-8").setProfileString("client", "host", "relay.example");
		try {
			// An unknown charset must raise UnsupportedEncodingException. The reread then shows
			// the file still holds the earlier host and the original port.
			new ImConfLoaderEx("sensrelay.test.home", "relay.properties", "x-no-such-charset").setProfileString("client.host", "other");
			fail();
		} catch (UnsupportedEncodingException e) {
		}
		ImConfLoaderEx reread = new ImConfLoaderEx("sensrelay.test.home", "relay.properties", "utf-8");
		assertEquals("relay.example", reread.getProfileString("client.host"));
		assertEquals(2525, reread.getProfileInt("client.port", -1));
	}
}
