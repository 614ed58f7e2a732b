package com.solvaro.sensrelay.client;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;

/**
 * 002 데몬과 같은 길을 001 의 ImRelayClientDaemon, ImMessage, ImRelaySmtp 로 돈다.
 */
public class ImRelayClientDaemon001Test extends ImRelayClientDaemonTest {

	/**
	 * Fails the whole class unless the daemon class was loaded from the 001_client build.
	 */
	@BeforeClass
	public static void daemonIsThe001Copy() {
		assertTrue(ImRelayClientDaemon.class.getProtectionDomain().getCodeSource().getLocation().getPath().contains("001_client"));
	}
}
