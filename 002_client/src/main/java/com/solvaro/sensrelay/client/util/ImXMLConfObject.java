/*
 * Keeps configuration entries as name-to-string pairs in an untyped HashMap, which setValue fills
 * and getValue and getNames read.
 */
package com.solvaro.sensrelay.client.util;

import java.util.HashMap;
import java.util.Iterator;

public class ImXMLConfObject {
    private HashMap map = new HashMap();

    public ImXMLConfObject() {
        super();
    }

    /**
     * Setting an existing name replaces its earlier value.
     */
    public void setValue(String p_sName, String p_sValue) {
        map.put(p_sName, p_sValue);
    }

    /**
     * Returns null for a name never set.
     */
    public String getValue(String p_sName) {
        return (String) map.get(p_sName);
    }

    public Iterator getNames() {
        if (map != null && map.keySet() != null)
            return map.keySet().iterator();
        return null;
    }

    public static void main(String[] args) {
    }

}
