package com.solvaro.sensrelay.client.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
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
				"<config><elements><element><name>a</name><fields><field><name>host</name><value>h1</value></field></fields></element></elements></config>".getBytes("UTF-8"));
		System.setProperty("sensrelay.test.home", tmp.getRoot().getPath());
		ImConfLoader.setEnvString("sensrelay.test.home");

		assertEquals(2525, ImConfLoader.getProfileInt("relay.properties", "client", "port", -1));

		ImConfLoader.setProfileStringEx("relay.properties", "client.host", "relay.example");
		assertEquals("relay.example", ImConfLoader.getProfileString("relay.properties", "client", "host"));

		List list = ImConfLoader.getXMLProfileList("relay.xml");
		assertEquals(1, list.size());
		assertEquals("h1", ((ImXMLConfObject) list.get(0)).getValue("host"));
	}
}
