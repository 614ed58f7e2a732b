/*
 * Pins down the lenient string helpers by their expected results. Extraction between delimiters
 * falls back to the whole input when a delimiter is missing, tokenizing trims and drops empty
 * tokens, and replace treats its pattern as plain text.
 */
package com.solvaro.sensrelay.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImStringUtilTest {

	@Test
	public void betweenKeepsTheStringWhenADelimiterIsMissing() {
		assertEquals("a@x.example", ImStringUtil.getStringBetween("Kim <a@x.example> <b@y.example>", "<", ">"));
		assertEquals("a@x.example", ImStringUtil.getStringBetween("a@x.example", "<", ">"));
		assertEquals("Kim <a@x.example", ImStringUtil.getStringBetween("Kim <a@x.example", "<", ">"));
		assertEquals("", ImStringUtil.getStringBetween("<>", "<", ">"));
		// The Rev variant keeps the inner quote, so here the first opening quote pairs with the
		// last closing one; with a single quote the whole string comes back.
		assertEquals("a\"b.txt", ImStringUtil.getStringBetweenRev("\"a\"b.txt\"", "\"", "\""));
		assertEquals("\"a.txt", ImStringUtil.getStringBetweenRev("\"a.txt", "\"", "\""));
	}

	@Test
	public void tokensAreTrimmedAndEmptyOnesDropped() {
		assertArrayEquals(new String[] {"Kim <a@x.example>", "b@y.example"}, ImStringUtil.getTokenizedString(" Kim <a@x.example>, ,b@y.example,", ","));
		assertEquals(0, ImStringUtil.stringTokenize("", ".").size());
		assertNull(ImStringUtil.stringTokenize(null, "."));
	}

	@Test
	public void replaceIsLiteralAndIntegerMeansParseable() {
		assertEquals("a_b_c", ImStringUtil.replace("a.b.c", ".", "_"));
		assertEquals("x$1x", ImStringUtil.replace("x.x", ".", "$1"));
		// Null input gives an empty string, and an empty pattern leaves the text unchanged.
		assertEquals("", ImStringUtil.replace(null, ".", "_"));
		assertEquals("a.b", ImStringUtil.replace("a.b", "", "_"));
		assertTrue(ImStringUtil.isInteger("-42"));
		assertFalse(ImStringUtil.isInteger("4.2"));
	}
}
