package com.teltatec.clientservices.product.pcv.sql.utils;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecurityFormatter
{
    @SuppressWarnings("unused")
    private final Log logger = LogFactory.getLog(this.getClass());
    
    /**
     * Method to convert binary bytes to a Hex or Base64 string.
     * 
     * @param encodingType "Hex" for hex encoding, anything else for Base64
     * @param charsetType charset name passed to the hex codec
     * @param binaryBytes bytes to encode
     * 
     * @return String containing the bytes encoded to hex or Base64 string.
     */
    public static String encodeFromBytes(String encodingType, String charsetType, byte[] binaryBytes)
    {
        String encodedString = "";
        
        // A null or blank encodingType, or any value other than "Hex" in any letter case, selects
        // Base64.
        if (StringUtils.isNotBlank(encodingType) && encodingType.equalsIgnoreCase("Hex") )
        {
            // Encode to hex; the codec is built only to resolve the charset name
            new Hex(charsetType);
            // Output is lowercase hex with two characters per byte, so bytes {0x0A, 0xFF} give
            // "0aff"; the Base64 branch gives "Cv8=".
            encodedString = Hex.encodeHexString(binaryBytes);
        }
        else
        {
            // Encode to base64
            encodedString= Base64.encodeBase64String(binaryBytes);
        }
        
        return encodedString;
    }
    
    /**
     * Method to convert a hex or Base64 encoded string to binary bytes.
     * 
     * @param encodingType "Hex" for hex decoding, anything else for Base64
     * @param charsetType charset name passed to the hex codec
     * @param encodedString string to decode
     * 
     * @return the decoded bytes
     */
    public static byte[] decodeToBytes(String encodingType, String charsetType, String encodedString) throws DecoderException
    {
        byte[] decodedBytes = null;
        // Uses the same selection rule as encodeFromBytes, so the same encodingType decodes what
        // it encoded.
        if (StringUtils.isNotBlank(encodingType) && encodingType.equalsIgnoreCase("Hex") )
        {
            // Decode from hex; the codec is built only to resolve the charset name
            new Hex(charsetType);
            // Odd length or non-hex characters throw DecoderException; a null encodedString fails
            // here before decoding.
            decodedBytes = Hex.decodeHex(encodedString.toCharArray());
        }
        else
        {
            // Decode from base64
            decodedBytes = Base64.decodeBase64(encodedString);
        }
        
        return decodedBytes;
    }
}
