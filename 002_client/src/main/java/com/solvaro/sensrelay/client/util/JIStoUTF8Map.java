/*
 * Looks up a fixed table that maps two-byte JIS codes, written as four lowercase hex digits, to
 * the hex digits of a UTF-8 byte sequence. The static initializer fills the table once at class
 * load; checkMap tells whether a byte pair has an entry, and getUTF8Code turns the stored hex for
 * that pair into raw bytes. Callers need checkMap first, because getUTF8Code has no handling for
 * an absent pair.
 */
package com.solvaro.sensrelay.client.util;

import java.util.HashMap;

/**
 * Holds only static state and methods; instances carry nothing.
 */
public class JIStoUTF8Map {
    /*
     * implements a map table for a JIS to UTF-8 convert.
     */
    private static HashMap charMap = new HashMap();
    static {
        // Each entry pairs the hex of an upper and lower JIS byte with the hex of the UTF-8 bytes;
        // nothing is derived, so a new mapping is one more put here, in lowercase hex because
        // lookups build keys with Integer.toHexString, which emits lowercase digits.
        charMap.put("213d", "e28095");
        charMap.put("2d21", "e291a0");
        charMap.put("2d22", "e291a1");
        charMap.put("2d23", "e291a2");
        charMap.put("2d24", "e291a3");
        charMap.put("2d25", "e291a4");
        charMap.put("2d26", "e291a5");
        charMap.put("2d27", "e291a6");
        charMap.put("2d28", "e291a7");
        charMap.put("2d29", "e291a8");
        charMap.put("2d2a", "e291a9");
        charMap.put("2d2b", "e291aa");
        charMap.put("2d2c", "e291ab");
        charMap.put("2d2d", "e291ac");
        charMap.put("2d2e", "e291ad");
        charMap.put("2d2f", "e291ae");
        charMap.put("2d30", "e291af");
        charMap.put("2d31", "e291b0");
        charMap.put("2d32", "e291b1");
        charMap.put("2d33", "e291b2");
        charMap.put("2d34", "e291b3");
        charMap.put("2d35", "e285a0");
        charMap.put("2d36", "e285a1");
        charMap.put("2d37", "e285a2");
        charMap.put("2d38", "e285a3");
        charMap.put("2d39", "e285a4");
        charMap.put("2d3a", "e285a5");
        charMap.put("2d3b", "e285a6");
        charMap.put("2d3c", "e285a7");
        charMap.put("2d3d", "e285a8");
        charMap.put("2d3e", "e285a9");
        charMap.put("2d40", "e38d89");
        charMap.put("2d41", "e38c94");
        charMap.put("2d42", "e38ca2");
        charMap.put("2d43", "e38d8d");
        charMap.put("2d44", "e38c98");
        charMap.put("2d45", "e38ca7");
        charMap.put("2d46", "e38c83");
        charMap.put("2d47", "e38cb6");
        charMap.put("2d48", "e38d91");
        charMap.put("2d49", "e38d97");
        charMap.put("2d4a", "e38c8d");
        charMap.put("2d4b", "e38ca6");
        charMap.put("2d4c", "e38ca3");
        charMap.put("2d4d", "e38cab");
        charMap.put("2d4e", "e38d8a");
        charMap.put("2d4f", "e38cbb");
        charMap.put("2d50", "e38e9c");
        charMap.put("2d51", "e38e9d");
        charMap.put("2d52", "e38e9e");
        charMap.put("2d53", "e38e8e");
        charMap.put("2d54", "e38e8f");
        charMap.put("2d55", "e38f84");
        charMap.put("2d56", "e38ea1");
        charMap.put("2d5f", "e38dbb");
        charMap.put("2d60", "e3809d");
        charMap.put("2d61", "e3809f");
        charMap.put("2d62", "e28496");
        charMap.put("2d63", "e38f8d");
        charMap.put("2d64", "e284a1");
        charMap.put("2d65", "e38aa4");
        charMap.put("2d66", "e38aa5");
        charMap.put("2d67", "e38aa6");
        charMap.put("2d68", "e38aa7");
        charMap.put("2d69", "e38aa8");
        charMap.put("2d6a", "e388b1");
        charMap.put("2d6b", "e388b2");
        charMap.put("2d6c", "e388b9");
        charMap.put("2d6d", "e38dbe");
        charMap.put("2d6e", "e38dbd");
        charMap.put("2d6f", "e38dbc");
        charMap.put("2d70", "e28992");
        charMap.put("2d71", "e289a1");
        charMap.put("2d72", "e288ab");
        charMap.put("2d73", "e288ae");
        charMap.put("2d74", "e28891");
        charMap.put("2d75", "e2889a");
        charMap.put("2d76", "e28aa5");
        charMap.put("2d77", "e288a0");
        charMap.put("2d78", "e2889f");
        charMap.put("2d79", "e28abf");
        charMap.put("2d7a", "e288b5");
        charMap.put("2d7b", "e288a9");
        charMap.put("2d7c", "e288aa");
        // Entries from here use other upper bytes; insertion order does not matter to the HashMap.
        charMap.put("2141", "efbd9e");
        charMap.put("2142", "e288a5");
        charMap.put("215d", "efbc8d");
        charMap.put("2171", "efbfa0");
        charMap.put("2172", "efbfa1");
        charMap.put("224c", "efbfa2");
        charMap.put("7c71", "e285b0");
        charMap.put("7c72", "e285b1");
        charMap.put("7c73", "e285b2");
        charMap.put("7c74", "e285b3");
        charMap.put("7c75", "e285b4");
        charMap.put("7c76", "e285b5");
        charMap.put("7c77", "e285b6");
        charMap.put("7c78", "e285b7");
        charMap.put("7c79", "e285b8");
        charMap.put("7c7a", "e285b9");
        charMap.put("7c7c", "efbfa4");
        charMap.put("7c7d", "efbc87");
        charMap.put("7c7e", "efbc82");

    }

    /**
     * Not needed by the static methods; creating an instance changes nothing.
     */
    public JIStoUTF8Map() {
    }

    /**
     * Returns whether the byte pair has a table entry, building the key exactly as getUTF8Code
     * does, so true here means getUTF8Code will find a value.
     */
    public static boolean checkMap(byte upper, byte lower) {
        int upperInt = upper;
        int lowerInt = lower;
        // Java bytes are signed, so values 0x80 to 0xff arrive negative; adding 256 restores 0 to
        // 255, e.g. -95 becomes 161, hex a1, before formatting.
        if (upperInt < 0)
            upperInt += 256;
        if (lowerInt < 0)
            lowerInt += 256;

        // Concatenates the two hex strings, e.g. bytes 0x2d and 0x21 give key 2d21.
        String key = Integer.toHexString(upperInt) + Integer.toHexString(lowerInt);

        return charMap.containsKey(key);
    }

    /*
     * Returns byte[] which is UTF8 character.
     * parameter byte[0] is upper byte of the JIS code
     * parameter byte[1] is lower byte of the JIS code
     */
    public static byte[] getUTF8Code(byte[] bytes) {
        // Expects bytes[0] as the upper and bytes[1] as the lower JIS byte; further elements are
        // ignored.
        byte[] result;
        int upperInt = bytes[0];
        int lowerInt = bytes[1];
        if (upperInt < 0) {
            upperInt += 256;
        }
        if (lowerInt < 0) {
            lowerInt += 256;
        }
        String key = Integer.toHexString(upperInt) + Integer.toHexString(lowerInt);
        // get returns null for an unknown key and the length call below then throws
        // NullPointerException, so only pairs accepted by checkMap should be passed.
        String utf8Code = (String) charMap.get(key);
        // Values longer than six hex digits are split as four UTF-8 bytes; every value in the
        // table is six digits, so the three-byte branch is the one taken for the current entries.
        if (utf8Code.length() > 6) {
            result = new byte[4];
            String UTFstr1 = utf8Code.substring(0, 2);
            String UTFstr2 = utf8Code.substring(2, 4);
            String UTFstr3 = utf8Code.substring(4, 6);
            String UTFstr4 = utf8Code.substring(6);
            int int1 = Integer.parseInt(UTFstr1, 16);
            int int2 = Integer.parseInt(UTFstr2, 16);
            int int3 = Integer.parseInt(UTFstr3, 16);
            int int4 = Integer.parseInt(UTFstr4, 16);
            // Maps unsigned 0 to 255 back to a signed byte, e.g. 226 becomes -30.
            byte byte1 = int1 >= 128 ? (byte) (int1 - 256) : (byte) (int1);
            byte byte2 = int2 >= 128 ? (byte) (int2 - 256) : (byte) (int2);
            byte byte3 = int3 >= 128 ? (byte) (int3 - 256) : (byte) (int3);
            byte byte4 = int4 >= 128 ? (byte) (int4 - 256) : (byte) (int4);
            result[0] = byte1;
            result[1] = byte2;
            result[2] = byte3;
            result[3] = byte4;
        } else {

            // Three-byte case: the entry for key 213d is e28095, parsed as e2, 80, 95, that is
            // 226, 128, 149, stored as bytes -30, -128, -107.
            result = new byte[3];
            String UTFstr1 = utf8Code.substring(0, 2);
            String UTFstr2 = utf8Code.substring(2, 4);
            // substring(4) takes the rest, exactly two digits for a six-digit value.
            String UTFstr3 = utf8Code.substring(4);
            int int1 = Integer.parseInt(UTFstr1, 16);
            int int2 = Integer.parseInt(UTFstr2, 16);
            int int3 = Integer.parseInt(UTFstr3, 16);
            byte byte1 = int1 >= 128 ? (byte) (int1 - 256) : (byte) (int1);
            byte byte2 = int2 >= 128 ? (byte) (int2 - 256) : (byte) (int2);
            byte byte3 = int3 >= 128 ? (byte) (int3 - 256) : (byte) (int3);
            result[0] = byte1;
            result[1] = byte2;
            result[2] = byte3;
        }
        // A new array on each call, so callers may modify it freely.
        return result;
    }

}
