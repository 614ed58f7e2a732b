/*
 * Reads and writes settings kept in a properties file, and reads grouped name/value entries from
 * an XML file, all through static methods. Most methods first find a base directory from the
 * system property whose name is held in ENV_STRING. If that property is unset, they fall back to
 * the code-source location of this class with ".." appended, then add the conf directory and
 * either the given file name or a default one. Each call opens the file afresh, so nothing is
 * cached and edits on disk are seen at once. Failures are swallowed or printed, and callers get an
 * empty string, the given default or a possibly partial list.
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

public class ImConfLoader
{
    private static final String CONF_DIR = "conf";
    private static final String CONF_FILE = "sensmail.properties";
    private static final String XML_FILE = "sensmail.xml";
    /**
     * Name of the system property read for the base directory; it is not final, so setEnvString
     * replaces it for every later lookup in the process that goes through ENV_STRING.
     */
    private static String ENV_STRING = "sensmail.home";

    public static void setEnvString(String p_sEnv)
    {
        ENV_STRING = p_sEnv;
    }

    /**
     * Resolves the properties file under the directory named by the sEnv property and reads sKey
     * as UTF-8 through getProfileStringEx. With sFile null the default properties file name is
     * used; otherwise sFile is taken relative to the conf directory, so "a.properties" with the
     * property set to /opt/app gives /opt/app/conf/a.properties.
     */
    public static String getProfileStringFromEnv(String sEnv, String sFile, String sKey)
    {
        String sConfFile = sFile;
        String sReturn = "";
        String sPath = "";
        Reader rd = null;
        try
        {
            // An unset or empty property falls back to the code-source path plus "..", so a
            // classes directory /app/classes/ gives /app/classes//.., which the file system
            // resolves to /app.
            sPath = System.getProperty(sEnv);
            if (sPath == null || sPath.length() <= 0)
            {
                sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + ".." ;
            }

            if (sFile == null)
            {
                sConfFile = sPath + File.separator + CONF_DIR + File.separator + CONF_FILE;
            }
            else
            {
                sConfFile = sPath + File.separator + CONF_DIR + File.separator + sFile;
            }
            sReturn = getProfileStringEx(sConfFile, sKey, "UTF-8");
        }
        catch (Exception fnfe)
        {
            // Only path-resolution failures reach here, because getProfileStringEx handles its
            // own; sReturn then stays empty.
            System.out.println(fnfe); }
        finally {
            try {
                if (rd != null)
                    rd.close();
            } catch (Exception e) {
            }
        }

        // Null (missing key) and empty both become "", so this method never returns null.
        if ((sReturn == null) || (sReturn.equals("")))
        {
            sReturn = "";
        }
        else
        {
            sReturn = sReturn.trim();
        }

        return sReturn.trim();
    }

    /**
     * Joins section and key with a dot, so ("database", "uid") looks up the flat key database.uid
     * in the file resolved from ENV_STRING.
     */
    public static String getProfileString(String sFile, String sSection, String sKey)
    {
        String sFindKey = sSection + "." + sKey;
        return getProfileString(sFile, sFindKey);
    }

    public static String getProfileString(String sFile, String sKey)
    {
        return getProfileStringFromEnv(ENV_STRING, sFile, sKey);
    }

    /**
     * Opens sFile exactly as given, with no directory resolution, decodes it with the given
     * encoding and parses it into a fresh PropertiesConfiguration. A missing file, an unsupported
     * encoding or an absent key all give "" with nothing printed. When a key holds several values,
     * getString returns the first.
     */
    public static String getProfileStringEx(String sFile, String sKey, String sFileEncoding)
    {
        String sReturn = "";
        Reader rd = null;
        try
        {
            rd = new InputStreamReader(new FileInputStream(sFile), sFileEncoding);
            PropertiesConfiguration config = new PropertiesConfiguration();
            config.load(rd);
            sReturn = config.getString(sKey);
        }
        catch (Exception e)
        {
        }
        finally {
            try {
                if (rd != null)
                    rd.close();
            } catch (Exception e) {
            }
        }
        if ((sReturn == null) || (sReturn.equals("")))
        {
            sReturn = "";
        }
        else
        {
            sReturn = sReturn.trim();
        }

        return sReturn.trim();
    }

    /**
     * Resolves the path like getProfileStringFromEnv, but lets the PropertiesConfiguration
     * constructor locate and load sConfFile itself. getInt without a default throws when the key
     * is absent or not a number; that exception is printed and nDef is returned unchanged.
     */
    public static int getProfileIntFromEnv(String sEnv, String sFile, String sKey, int nDef)
    {
        String sConfFile = sFile;
        String sPath = "";
        int nRet = nDef;
        try
        {
            sPath = System.getProperty(sEnv);
            if (sPath == null || sPath.length() <= 0)
            {
                sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + ".." ;
            }

            if (sFile == null)
            {
                sConfFile = sPath + File.separator + CONF_DIR + File.separator + CONF_FILE;
            }
            else
            {
                sConfFile = sPath + File.separator + CONF_DIR + File.separator + sFile;
            }

            Configuration config = new PropertiesConfiguration(sConfFile);
            nRet = config.getInt(sKey);
        }
        catch (Exception fnfe)
        {
            System.out.println(fnfe);
        }

        return nRet;
    }

    /**
     * Same lookup as getProfileIntFromEnv, with the property name taken from ENV_STRING and the
     * key built as section.key; for example section "pool", key "size" and nDef 5 returns 5 when
     * pool.size is missing.
     */
    public static int getProfileInt(String sFile, String sSection, String sKey, int nDef)
    {
        String sConfFile = sFile;
        String sPath = "";
        int nRet = nDef;
        try
        {
            sPath = System.getProperty(ENV_STRING);
            if (sPath == null || sPath.length() <= 0)
            {
                sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + ".." ;
            }

            if (sFile == null)
            {
                sConfFile = sPath + File.separator + CONF_DIR + File.separator + CONF_FILE;
            }
            else
            {
                sConfFile = sPath + File.separator + CONF_DIR + File.separator + sFile;
            }

            Configuration config = new PropertiesConfiguration(sConfFile);
            String sFindKey = sSection + "." + sKey;
            nRet = config.getInt(sFindKey);
        }
        catch (Exception fnfe)
        {
            System.out.println(fnfe);
        }

        return nRet;
    }

    /**
     * Stores the value under the dotted key section.key through setProfileStringEx.
     */
    public static void setProfileString(String sFile, String sSection, String sKey, String sValue)
    {
        String sFindKey = sSection + "." + sKey;
        setProfileStringEx(sFile, sFindKey, sValue);
    }

    /**
     * Here sSection is the full property key, not a section. The method is synchronized on the
     * class, so writers in one JVM do not interleave loading and saving the file. Autosave makes
     * setProperty rewrite the file at once, and any failure is dropped silently, so callers cannot
     * tell whether the value was stored.
     */
    public synchronized static void setProfileStringEx(String sFile, String sSection, String sValue)
    {
        String sConfFile = sFile;
        String sPath = "";
        try
        {
            sPath = System.getProperty(ENV_STRING);
            if (sPath == null || sPath.length() <= 0)
            {
                sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + ".." ;
            }

            if (sFile == null)
            {
                sConfFile = sPath + File.separator + CONF_DIR + File.separator + CONF_FILE;
            }
            else
            {
                sConfFile = sPath + File.separator + CONF_DIR + File.separator + sFile;
            }

            PropertiesConfiguration config = new PropertiesConfiguration(sConfFile);
            config.setAutoSave(true);
            config.setProperty(sSection, sValue);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Builds one ImXMLConfObject for each element under the root's elements node and fills it with
     * the name/value pair of each nested field; sFile null selects the default XML file in the
     * conf directory.
     */
    public static List getXMLProfileList(String sFile)
    {
        String sConfFile = sFile;
        String sPath = "";
        ArrayList arrRet = new ArrayList();
        try
        {
            sPath = System.getProperty(ENV_STRING);
            if (sPath == null || sPath.length() <= 0)
            {
                sPath = ImConfLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.separator + ".." ;
            }

            if (sFile == null)
            {
                sConfFile = sPath + File.separator + CONF_DIR + File.separator + XML_FILE;
            }
            else
            {
                sConfFile = sPath + File.separator + CONF_DIR + File.separator + sFile;
            }

            XMLConfiguration config = new XMLConfiguration(sConfFile);
            if (config != null)
            {
                // The element names decide how many elements are read and which branch runs; if no
                // name is found, the result is an empty list.
                Object prop = config.getProperty("elements.element.name");
                if (prop != null)
                {
                    // several <element> entries yield a collection, a single one a plain value
                    if ((prop instanceof Collection))
                    {
                        int size = ((Collection)prop).size();
                        for (int i = 0; i < size; i++)
                        {
                            ImXMLConfObject confObj = new ImXMLConfObject();
                            // Indexed keys such as elements.element(1).fields.field(0).name
                            // address one field of the second element; a lone field comes back as
                            // a plain value, so nSubSize falls back to 1.
                            Object subProp = config.getProperty("elements.element(" + i + ").fields.field.name");
                            if (subProp != null)
                            {
                                int nSubSize = (subProp instanceof Collection) ? ((Collection)subProp).size() : 1;
                                for (int j = 0; j < nSubSize; j++)
                                {
                                    String sName = (String)config.getProperty("elements.element(" + i + ").fields.field(" + j + ").name");
                                    String sValue = (String)config.getProperty("elements.element(" + i + ").fields.field(" + j + ").value");

                                    confObj.setValue(sName, sValue);
                                }
                            }
                            // An element without fields is still added, as an empty object, so
                            // list positions follow element order; two elements, the first with
                            // three fields and the second with none, give two objects holding
                            // three pairs and none.
                            arrRet.add(confObj);
                        }
                    }
                    else
                    {
                        // Only a single element reaches this branch, and unlike the multi-element
                        // branch its object is added only when it has at least one field.
                        ImXMLConfObject confObj = new ImXMLConfObject();
                        Object subProp = config.getProperty("elements.element.fields.field.name");
                        if (subProp != null)
                        {
                            if ((subProp instanceof Collection))
                            {
                                int nSubSize = ((Collection)subProp).size();
                                for (int j = 0; j < nSubSize; j++)
                                {
                                    String sName = (String)config.getProperty("elements.element.fields.field(" + j + ").name");
                                    String sValue = (String)config.getProperty("elements.element.fields.field(" + j + ").value");

                                    confObj.setValue(sName, sValue);
                                }
                            }
                            else
                            {
                                String sName = (String)config.getProperty("elements.element.fields.field.name");
                                String sValue = (String)config.getProperty("elements.element.fields.field.value");

                                confObj.setValue(sName, sValue);
                            }

                            arrRet.add(confObj);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        // A parse or cast failure part-way returns the objects collected before it, which may be
        // an empty list.
        return arrRet;
    }

    /**
     * Parses exactly like getXMLProfileList, but sFile is used as given, with no base-directory or
     * conf-directory resolution.
     */
    public static List getXMLProfileListEx(String sFile)
    {
        ArrayList arrRet = new ArrayList();
        try
        {
            XMLConfiguration config = new XMLConfiguration(sFile);
            if (config != null)
            {
                Object prop = config.getProperty("elements.element.name");
                if (prop != null)
                {
                    if ((prop instanceof Collection))
                    {
                        int size = ((Collection)prop).size();
                        for (int i = 0; i < size; i++)
                        {
                            ImXMLConfObject confObj = new ImXMLConfObject();
                            Object subProp = config.getProperty("elements.element(" + i + ").fields.field.name");
                            if (subProp != null)
                            {
                                int nSubSize = (subProp instanceof Collection) ? ((Collection)subProp).size() : 1;
                                for (int j = 0; j < nSubSize; j++)
                                {
                                    String sName = (String)config.getProperty("elements.element(" + i + ").fields.field(" + j + ").name");
                                    String sValue = (String)config.getProperty("elements.element(" + i + ").fields.field(" + j + ").value");

                                    confObj.setValue(sName, sValue);
                                }
                            }
                            arrRet.add(confObj);
                        }
                    }
                    else
                    {
                        ImXMLConfObject confObj = new ImXMLConfObject();
                        Object subProp = config.getProperty("elements.element.fields.field.name");
                        if (subProp != null)
                        {
                            if ((subProp instanceof Collection))
                            {
                                int nSubSize = ((Collection)subProp).size();
                                for (int j = 0; j < nSubSize; j++)
                                {
                                    String sName = (String)config.getProperty("elements.element.fields.field(" + j + ").name");
                                    String sValue = (String)config.getProperty("elements.element.fields.field(" + j + ").value");

                                    confObj.setValue(sName, sValue);
                                }
                            }
                            else
                            {
                                String sName = (String)config.getProperty("elements.element.fields.field.name");
                                String sValue = (String)config.getProperty("elements.element.fields.field.value");

                                confObj.setValue(sName, sValue);
                            }

                            arrRet.add(confObj);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        return arrRet;
    }

    /**
     * Sets the name attribute of the first datasource element in a fixed XML file and saves it
     * back to the same file; errors are ignored.
     */
    public static void main(String[] args)
    {
        try
        {
            XMLConfiguration config = new XMLConfiguration("d:\\temp\\conf\\sensmail.xml");

            config.setProperty("datasource(0)[@name]", "test");

            config.save();
        }
        catch (Exception e)
        {
        }
    }
}
