/*
 * Groups three package-private strings (content type, charset and name), each defaulting to empty.
 */
package com.solvaro.sensrelay.client.mail;

class ImContentType
{
	String m_sContentType = "";
	String m_sCharset	  = "";
	String m_sName		  = "";
}
