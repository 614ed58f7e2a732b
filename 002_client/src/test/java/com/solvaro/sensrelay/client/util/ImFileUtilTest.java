/*
 * Checks that ImFileUtil keeps the source file whenever the target cannot take its bytes. catFile
 * appends and deletes the source only on success, and copyFile and moveFile fail against a device
 * that rejects writes.
 */
package com.solvaro.sensrelay.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImFileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appendDeletesTheSourceOnlyWhenItWasAppended() throws Exception {
		File from = tmp.newFile("from");
		File to = tmp.newFile("to");
		Files.write(from.toPath(), "body".getBytes("UTF-8"));
		Files.write(to.toPath(), "head ".getBytes("UTF-8"));

		// A directory as target cannot be appended to, so the call must fail and the source must
		// survive.
		assertFalse(ImFileUtil.catFile(tmp.getRoot().getPath(), from.getPath(), true));
		assertTrue(from.exists());
		assertTrue(ImFileUtil.catFile(to.getPath(), from.getPath(), true));
		assertFalse(from.exists());
		assertEquals("head body", new String(Files.readAllBytes(to.toPath()), "UTF-8"));
	}

	@Test
	public void aCopyThatCannotBeWrittenOutFailsAndKeepsTheSource() throws Exception {
		File from = tmp.newFile("from");
		Files.write(from.toPath(), "body".getBytes("UTF-8"));
		File full = new File("/dev/full");
		// /dev/full fails every write for lack of space; on systems without it the test is skipped
		// rather than failed.
		assumeTrue(full.exists());
		assertFalse(ImFileUtil.copyFile(from.getPath(), full.getPath()));
		assertFalse(ImFileUtil.moveFile(from.getPath(), full.getPath()));
		assertTrue(from.exists());
	}
}
