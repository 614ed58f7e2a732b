package com.solvaro.sensrelay.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;

import org.apache.commons.configuration.PropertiesConfiguration;

public class ImConfLoaderEx {

	private String m_sEnv = "sensmail.home";

	private String m_sConfFile = "sensmail.properties";

	private String m_sFileEncoding = "UTF-8";

	/**
	 * Starts empty and stays empty if the file is missing or cannot be read, so lookups then fall
	 * back to their defaults.
	 */
	private PropertiesConfiguration config;

	public ImConfLoaderEx() {
		this.config = new PropertiesConfiguration();
		this.load();
	}

	public ImConfLoaderEx(String p_sEnv) {
		this.config = new PropertiesConfiguration();

		this.m_sEnv = p_sEnv;
		// Only the matching property name pins the file name; any other name keeps the field's
		// initial value, which is the same file name.
		if (p_sEnv.equalsIgnoreCase("sensmail.home")) {
			m_sConfFile = "sensmail.properties";
		}

		this.load();
	}

	public ImConfLoaderEx(String p_sEnv, String p_sConfFile) {
		this.config = new PropertiesConfiguration();

		this.m_sEnv = p_sEnv;
		this.m_sConfFile = p_sConfFile;

		this.load();
	}

	public ImConfLoaderEx(String p_sEnv, String p_sConfFile, String p_sEncoding) {
		this.config = new PropertiesConfiguration();

		this.m_sEnv = p_sEnv;
		this.m_sConfFile = p_sConfFile;
		this.m_sFileEncoding = p_sEncoding;

		this.load();
	}

	public String getConfFile() {
		return this.m_sConfFile;
	}

	public void setConfFile(String confFile) {
		this.m_sConfFile = confFile;
	}

	public String getEnvValue() {
		return this.m_sEnv;
	}

	public void setEnvValue(String env) {
		this.m_sEnv = env;
	}

	public String getFileEncoding() {
		return this.m_sFileEncoding;
	}

	public void setFileEncoding(String fileEncoding) {
		this.m_sFileEncoding = fileEncoding;
	}

	/**
	 * Builds the path the same way as ImConfLoader, using that class's code source location, then
	 * delegates to load(String).
	 */
	public void load() {
		String sConfFile = "";
		String sPath = System.getProperty(m_sEnv);
		if (sPath == null || sPath.length() <= 0) {
			sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + "..";
		}

		sConfFile = sPath + File.separator + "conf" + File.separator + this.m_sConfFile;

		this.load(sConfFile);
	}

	public void load(String p_sFile) {
		Reader rd = null;

		File f = new File(p_sFile);
		// A missing file is not an error, and the configuration is left as it was.
		if (!f.exists()) {
			return;
		}

		try {
			rd = new InputStreamReader(new FileInputStream(f), this.m_sFileEncoding);

			this.config.load(rd);
		} catch (Exception fnfe) {
		} finally {
			try {
				if (rd != null) {
					rd.close();
				}
			} catch (Exception ie) {
			}
		}
	}

	public String getProfileString(String p_sSection, String p_sKey) {
		String sFindKey = p_sSection + "." + p_sKey;
		return getProfileString(sFindKey);
	}

	/**
	 * Looks keys up in memory only, so edits made to the file by other code after loading are not
	 * seen.
	 */
	public String getProfileString(String p_sKey) {
		return ImStringUtil.getSafeString(this.config.getString(p_sKey)).trim();
	}

	public int getProfileInt(String p_sSection, String p_sKey, int p_nDef) {
		String sFindKey = p_sSection + "." + p_sKey;
		return getProfileInt(sFindKey, p_nDef);
	}

	/**
	 * Returns p_nDef when the key is absent.
	 */
	public int getProfileInt(String p_sKey, int p_nDef) {
		return this.config.getInt(p_sKey, p_nDef);
	}

	public void setProfileString(String p_sSection, String p_sKey, String p_sValue) throws Exception {
		String sFindKey = p_sSection + "." + p_sKey;
		setProfileString(sFindKey, p_sValue);
	}

	/**
	 * Resolves the path again at write time, so it follows the current property and file name even
	 * if load(String) read a different file. The in-memory value changes before the file is
	 * written, so later reads see the new value even if the write throws. Exceptions reach the
	 * caller.
	 */
	public synchronized void setProfileString(String p_sKey, String p_sValue) throws Exception {
		String sConfFile = "";
		String sPath = System.getProperty(m_sEnv);
		if (sPath == null || sPath.length() <= 0) {
			sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + "..";
		}

		sConfFile = sPath + File.separator + "conf" + File.separator + this.m_sConfFile;

		OutputStream w = null;
		try {
			// 저장할 내용을 다 만든 뒤에 파일을 연다 (실패해도 기존 파일은 그대로 남는다)
			StringWriter sw = new StringWriter();
			this.config.setProperty(p_sKey, p_sValue);
			this.config.save(sw);
			byte[] byConf = sw.toString().getBytes(this.m_sFileEncoding);

			// Opening the stream truncates the file, so the bytes are prepared before this point.
			w = new FileOutputStream(sConfFile);
			w.write(byConf);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (w != null) {
					w.close();
				}
			} catch (Exception ie) {
			}
		}
	}

	/**
	 * Prints three settings, then writes one and reads it back, showing that the cached copy is
	 * updated.
	 */
	public static void main(String[] args) {
		try {
			ImConfLoaderEx conf = new ImConfLoaderEx("sensmail.home", "sensmail.properties", "utf-8");
			System.out.println(conf.getProfileString("general.wastype"));
			System.out.println(conf.getProfileString("general.languagedir"));
			System.out.println(conf.getProfileString("database.uid"));

			conf.setProfileString("general.wastype", "jeus");
			System.out.println(conf.getProfileString("general.wastype"));
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}
}
