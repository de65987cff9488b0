/*
 * Stand-in for the licensing library's Base64 utility (outside code no registry serves), written
 * from its caller MessageFragment: hands on to android.util.Base64.
 */
package com.google.android.vending.licensing.util;

public class Base64 {
    private Base64() {
    }

    /** The bytes in standard Base64, on one line. */
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
