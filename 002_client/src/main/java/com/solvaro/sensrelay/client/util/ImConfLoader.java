/*
 * Static helpers that read and write settings in files under a conf directory. That directory is
 * found from a JVM system property or, when the property is unset or empty, from one level above
 * the code source location of this class. The properties readers join section and key into one
 * dotted key and load the file anew on each call through Apache Commons Configuration. They return
 * a trimmed string or an int, falling back to an empty string or the caller's default on failure.
 * The writer saves one key at once through auto-save, and the XML readers turn each element of an
 * elements list into an ImXMLConfObject of name and value pairs.
 */
package com.solvaro.sensrelay.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

public class ImConfLoader {

	private final static String CONF_DIR = "conf";

	private final static String CONF_FILE = "sensmail.properties";

	private final static String XML_FILE = "sensmail.xml";

	/**
	 * Name of the system property that holds the home directory. It is mutable and shared by the
	 * static methods that take no property name, so setEnvString changes where their later calls
	 * look.
	 */
	private static String ENV_STRING = "sensmail.home";

	public static void setEnvString(String p_sEnv) {
		ENV_STRING = p_sEnv;
	}

	/**
	 * Resolves the file as <home>/conf/<p_sFile>, or as conf/sensmail.properties when p_sFile is
	 * null, and reads p_sKey as UTF-8 through getProfileStringEx. For example, with the property
	 * set to /opt/app and p_sFile null, the file read is /opt/app/conf/sensmail.properties. An
	 * exception while building the path is printed, and the result stays empty.
	 */
	public static String getProfileStringFromEnv(String p_sEnv, String p_sFile, String p_sKey) {
		String sConfFile = p_sFile;
		String sReturn = "";
		String sPath = "";
		Reader rd = null;

		try {
			sPath = System.getProperty(p_sEnv);
			if (sPath == null || sPath.length() <= 0) {
				// With no home property, the home is taken as the parent of the jar or classes
				// directory this class was loaded from.
				sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + "..";
			}

			if (p_sFile == null) {
				sConfFile = sPath + File.separator + CONF_DIR + File.separator + CONF_FILE;
			} else {
				sConfFile = sPath + File.separator + CONF_DIR + File.separator + p_sFile;
			}

			sReturn = getProfileStringEx(sConfFile, p_sKey, "UTF-8");
		} catch (Exception fnfe) {
			System.out.println(fnfe);
		} finally {
			try {
				if (rd != null) {
					rd.close();
				}
			} catch (Exception ie) {
			}
		}

		// A missing key and a failure both give an empty string, so callers cannot tell them
		// apart.
		if (sReturn == null || sReturn.equals("")) {
			sReturn = "";
		} else {
			sReturn = sReturn.trim();
		}

		return sReturn.trim();
	}

	/**
	 * Joins section and key with a dot, so section general and key wastype read the key
	 * general.wastype.
	 */
	public static String getProfileString(String p_sFile, String p_sSection, String p_sKey) {
		String sFindKey = p_sSection + "." + p_sKey;
		return getProfileString(p_sFile, sFindKey);
	}

	public static String getProfileString(String p_sFile, String p_sKey) {
		return getProfileStringFromEnv(ENV_STRING, p_sFile, p_sKey);
	}

	/**
	 * Takes p_sFile as a full path, not a name under the conf directory. A missing file, an
	 * unknown encoding or an absent key all yield an empty string, because the exception is
	 * swallowed and a null value is mapped to empty.
	 */
	public static String getProfileStringEx(String p_sFile, String p_sKey, String p_sFileEncoding) {
		String sReturn = "";
		Reader rd = null;
		try {
			rd = new InputStreamReader(new FileInputStream(p_sFile), p_sFileEncoding);
			PropertiesConfiguration config = new PropertiesConfiguration();
			config.load(rd);
			sReturn = config.getString(p_sKey);
		} catch (Exception fnfe) {

		} finally {
			try {
				if (rd != null) {
					rd.close();
				}
			} catch (Exception ie) {
			}
		}
		if (sReturn == null || sReturn.equals("")) {
			sReturn = "";
		} else {
			sReturn = sReturn.trim();
		}

		return sReturn.trim();
	}

	/**
	 * Loads the file through the library's filename constructor. It returns p_nDef when the file
	 * cannot be loaded, the key is absent or the value is not an int, since getInt without a
	 * default throws in those cases and the catch leaves nRet unchanged.
	 */
	public static int getProfileIntFromEnv(String p_sEnv, String p_sFile, String p_sKey, int p_nDef) {
		String sConfFile = p_sFile;
		String sPath = "";

		int nRet = p_nDef;

		try {
			sPath = System.getProperty(p_sEnv);
			if (sPath == null || sPath.length() <= 0) {
				sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + "..";
			}

			if (p_sFile == null) {
				sConfFile = sPath + File.separator + CONF_DIR + File.separator + CONF_FILE;
			} else {
				sConfFile = sPath + File.separator + CONF_DIR + File.separator + p_sFile;
			}

			Configuration config = new PropertiesConfiguration(sConfFile);
			nRet = config.getInt(p_sKey);
		} catch (Exception fnfe) {
			System.out.println(fnfe);
		}
		return nRet;
	}

	/**
	 * Same lookup as getProfileIntFromEnv, but it uses the shared property name and the key
	 * section.key.
	 */
	public static int getProfileInt(String p_sFile, String p_sSection, String p_sKey, int p_nDef) {
		String sConfFile = p_sFile;
		String sPath = "";

		int nRet = p_nDef;

		try {
			sPath = System.getProperty(ENV_STRING);
			if (sPath == null || sPath.length() <= 0) {
				sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + "..";
			}

			if (p_sFile == null) {
				sConfFile = sPath + File.separator + CONF_DIR + File.separator + CONF_FILE;
			} else {
				sConfFile = sPath + File.separator + CONF_DIR + File.separator + p_sFile;
			}

			Configuration config = new PropertiesConfiguration(sConfFile);

			String sFindKey = p_sSection + "." + p_sKey;
			nRet = config.getInt(sFindKey);
		} catch (Exception fnfe) {
			System.out.println(fnfe);
		}
		return nRet;

	}

	/**
	 * Writes section.key = value into the resolved file through setProfileStringEx.
	 */
	public static void setProfileString(String p_sFile, String p_sSection, String p_sKey, String p_sValue) {
		String sFindKey = p_sSection + "." + p_sKey;
		setProfileStringEx(p_sFile, sFindKey, p_sValue);
	}

	/**
	 * The second parameter is used as the whole key. The file is loaded, and with auto-save on,
	 * setProperty writes the whole file back at once. Static synchronisation keeps two calls of
	 * this method from interleaving, and failures are dropped without a message.
	 */
	public static synchronized void setProfileStringEx(String p_sFile, String p_sSection, String p_sValue) {
		String sConfFile = p_sFile;
		String sPath = "";
		try {
			sPath = System.getProperty(ENV_STRING);
			if (sPath == null || sPath.length() <= 0) {
				sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + "..";
			}

			if (p_sFile == null) {
				sConfFile = sPath + File.separator + CONF_DIR + File.separator + CONF_FILE;
			} else {
				sConfFile = sPath + File.separator + CONF_DIR + File.separator + p_sFile;
			}

			Configuration config = new PropertiesConfiguration(sConfFile);
			((PropertiesConfiguration) config).setAutoSave(true);

			config.setProperty(p_sSection, p_sValue);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads conf/sensmail.xml, or conf/<p_sFile>, expecting elements/element entries that each
	 * have a name and fields/field entries holding a name and a value. Returns one ImXMLConfObject
	 * per element, or an empty list when the file cannot be read.
	 */
	public static List getXMLProfileList(String p_sFile) {
		String sConfFile = p_sFile;
		String sPath = "";
		Object prop = null;
		ArrayList arrRet = new ArrayList();

		try {
			sPath = System.getProperty(ENV_STRING);
			if (sPath == null || sPath.length() <= 0) {
				sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + "..";
			}

			if (p_sFile == null) {
				sConfFile = sPath + File.separator + CONF_DIR + File.separator + XML_FILE;
			} else {
				sConfFile = sPath + File.separator + CONF_DIR + File.separator + p_sFile;
			}

			XMLConfiguration config = new XMLConfiguration(sConfFile);

			if (config != null) {
				prop = config.getProperty("elements.element.name");
				if (prop != null) {
					// The library returns a Collection when a key matches several nodes and a
					// single value when it matches one, so the element count decides between
					// indexed and plain keys.
					if (prop instanceof Collection) {
						int size = ((Collection) prop).size();
						for (int i = 0; i < size; i++) {
							ImXMLConfObject confObj = new ImXMLConfObject();

							Object subProp = config.getProperty("elements.element(" + i + ").fields.field.name");
							if (subProp != null) {
								// Same single-versus-many test for fields: one field gives size 1,
								// and field(0) addresses that single node.
								int nSubSize = (subProp instanceof Collection) ? ((Collection) subProp).size() : 1;
								for (int j = 0; j < nSubSize; j++) {
									String sName = (String) config.getProperty("elements.element(" + i + ").fields.field(" + j + ").name");
									String sValue = (String) config.getProperty("elements.element(" + i + ").fields.field(" + j + ").value");
									confObj.setValue(sName, sValue);
								}
							}
							// Added even when the element has no fields, giving an empty object.
							arrRet.add(confObj);
						}
					} else {
						// With only one element, plain keys without an index reach it.
						ImXMLConfObject confObj = new ImXMLConfObject();

						Object subProp = config.getProperty("elements.element.fields.field.name");
						if (subProp != null) {
							if (subProp instanceof Collection) {
								int nSubSize = (subProp instanceof Collection) ? ((Collection) subProp).size() : 1;
								for (int j = 0; j < nSubSize; j++) {
									String sName = (String) config.getProperty("elements.element.fields.field(" + j + ").name");
									String sValue = (String) config.getProperty("elements.element.fields.field(" + j + ").value");
									confObj.setValue(sName, sValue);
								}
							} else {
								String sName = (String) config.getProperty("elements.element.fields.field.name");
								String sValue = (String) config.getProperty("elements.element.fields.field.value");
								confObj.setValue(sName, sValue);
							}

							// Unlike the many-elements branch, a lone element without fields is
							// not added to the list.
							arrRet.add(confObj);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return arrRet;
	}

	/**
	 * Same parsing as getXMLProfileList, but p_sFile is used as the full path, without the home or
	 * conf lookup.
	 */
	public static List getXMLProfileListEx(String p_sFile) {
		Object prop = null;
		ArrayList arrRet = new ArrayList();

		try {
			XMLConfiguration config = new XMLConfiguration(p_sFile);

			if (config != null) {
				prop = config.getProperty("elements.element.name");
				if (prop != null) {
					if (prop instanceof Collection) {
						int size = ((Collection) prop).size();
						for (int i = 0; i < size; i++) {
							ImXMLConfObject confObj = new ImXMLConfObject();

							Object subProp = config.getProperty("elements.element(" + i + ").fields.field.name");
							if (subProp != null) {
								int nSubSize = (subProp instanceof Collection) ? ((Collection) subProp).size() : 1;
								for (int j = 0; j < nSubSize; j++) {
									String sName = (String) config.getProperty("elements.element(" + i + ").fields.field(" + j + ").name");
									String sValue = (String) config.getProperty("elements.element(" + i + ").fields.field(" + j + ").value");
									confObj.setValue(sName, sValue);
								}
							}
							arrRet.add(confObj);
						}
					} else {
						ImXMLConfObject confObj = new ImXMLConfObject();

						Object subProp = config.getProperty("elements.element.fields.field.name");
						if (subProp != null) {
							if (subProp instanceof Collection) {
								int nSubSize = (subProp instanceof Collection) ? ((Collection) subProp).size() : 1;
								for (int j = 0; j < nSubSize; j++) {
									String sName = (String) config.getProperty("elements.element.fields.field(" + j + ").name");
									String sValue = (String) config.getProperty("elements.element.fields.field(" + j + ").value");
									confObj.setValue(sName, sValue);
								}
							} else {
								String sName = (String) config.getProperty("elements.element.fields.field.name");
								String sValue = (String) config.getProperty("elements.element.fields.field.value");
								confObj.setValue(sName, sValue);
							}

							arrRet.add(confObj);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return arrRet;
	}

	/**
	 * Sets a name attribute on the first datasource node of a fixed XML file and saves it;
	 * exceptions are ignored.
	 */
	public static void main(String[] args) {
		try {
			XMLConfiguration config = new XMLConfiguration("d:\\temp\\conf\\sensmail.xml");

	        config.setProperty("datasource(0)[@name]", "test");
	        config.save();
		} catch (Exception e) {
		}
	}
}
