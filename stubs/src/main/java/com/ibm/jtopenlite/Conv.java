/* Stand-in for the EBCDIC conversions of an IBM i toolkit that no registry here serves: CCSID 37, on the JDK's IBM037 charset. */
package com.ibm.jtopenlite;

import java.nio.charset.Charset;
import java.util.Arrays;

public class Conv {
    private static final Charset CCSID_37 = Charset.forName("IBM037");

    /** The string in CCSID 37, its bytes alone. */
    public static byte[] stringToEBCDICByteArray37(String s) {
        return s.getBytes(CCSID_37);
    }

    /** Writes the string in CCSID 37 into length bytes of buffer from offset, padding them with EBCDIC blanks (0x40). */
    public static void stringToBlankPadEBCDICByteArray(String s, byte[] buffer, int offset, int length) {
        byte[] ebcdic = stringToEBCDICByteArray37(s);
        Arrays.fill(buffer, offset, offset + length, (byte) 0x40);
        System.arraycopy(ebcdic, 0, buffer, offset, Math.min(ebcdic.length, length));
    }
}
