/*
 * Byte helpers for the PassTicket code: convert packs text into a fixed 8-byte EBCDIC block used
 * as encryption input, and prettyPrintByteArray turns bytes into spaced upper-case hex for trace
 * logging.
 */
package com.teltatec.clientservices.passticket;

import com.ibm.jtopenlite.Conv;

public class EBCDIC {
    public static final String EBCDIC_CHARSET = "IBM-1047";

    
    public static byte[] convert(String data)
    {
        // The result is always 8 bytes, the block size the generator XORs and encrypts; Conv
        // blank-pads shorter text.
        byte[] result = new byte[8];
        Conv.stringToBlankPadEBCDICByteArray(data, result, 0, 8);

        return result;
    }
    
    private static char[] asHex (byte[] buf)
    {
        char[] HEX_CHARS = "0123456789abcdef".toCharArray();
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i)
        {
            // Masking before the shift keeps negative bytes from sign-extending, so 0xE8 gives 'e'
            // then '8'.
            chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
        }
        return chars;
    }
    
    public static String prettyPrintByteArray(byte[] data)
    {
        char[] hexData = asHex(data);
        StringBuffer sb = new StringBuffer();
        boolean isTwo = false;
        
        for(char aByte : hexData)
        {
            sb.append(aByte);
            // A space follows every second hex digit and the trailing one is trimmed, so {0x5C,
            // 0x04} prints as "5C 04".
            if(isTwo)
                sb.append(" ");
            
            isTwo = !isTwo;
        }
        
        return sb.toString().toUpperCase().trim();
    }
}
