package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils.security;

import com.teltatec.common.util.Obfuscator;

import java.security.MessageDigest;
import java.security.SecureRandom;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecurityFormatter{
    /* Begin [PF class variables] */
    private static final Logger log=LogManager.getLogger(SecurityFormatter.class);
    private static final String PF_ENCODING_METHOD_HEX="Hex";
    private static final String PF_ENCODING_METHOD_BASE64="Base64";
    /* End [PF class variables] */
    
    /**
     * @param aBytes the byte array
     * @param anEncodingMethod encoding method
     *      can be string values 'Hex', 'Base64'
     * @param aCharsetType charset type
     * @return the encoded string
     */
    private String encodeFromBytes(
        byte[] aBytes,
        String anEncodingMethod,
        String aCharsetType
    ){
        // A blank or unrecognised encoding method yields an empty string rather than null.
        String encodedString="";
        if(StringUtils.isNotBlank(anEncodingMethod)){
            if(anEncodingMethod.equalsIgnoreCase(PF_ENCODING_METHOD_HEX)){
                Hex hexCodec=new Hex(aCharsetType);
                encodedString=hexCodec.encodeHexString(aBytes);
            }
            else if(anEncodingMethod.equalsIgnoreCase(PF_ENCODING_METHOD_BASE64)){
                encodedString=Base64.encodeBase64String(aBytes);
            }
        }
        return encodedString;
    }
    
    /**
     * @param anString the string to be decoded
     * @param anEncodingMethod the encoding method
     *      can be string values 'Hex', 'Base64'
     * @param aCharsetType charset type
     * @return the decoded bytes
     * @throws org.apache.commons.codec.DecoderException
     */
    private byte[] decodeToBytes(
        String anString,
        String anEncodingMethod,
        String aCharsetType
    )throws DecoderException{
        // Stays null for a blank or unrecognised encoding method.
        byte[] decodedBytes=null;
        if(StringUtils.isNotBlank(anEncodingMethod)){
            if(anEncodingMethod.equalsIgnoreCase(PF_ENCODING_METHOD_HEX)){
                Hex hexCodec=new Hex(aCharsetType);
                // Throws DecoderException on an odd-length or non-hex string.
                decodedBytes=hexCodec.decodeHex(anString.toCharArray());
            }
            else if(anEncodingMethod.equalsIgnoreCase(PF_ENCODING_METHOD_BASE64)){
                decodedBytes=Base64.decodeBase64(anString);
            }
        }
        return decodedBytes;
    }
    
    /**
     * @param anInputString the input/unhashed data to revert
     * @param securityLevel security level
     * @return the reverted data
     */
    public static String revertSecureData(String anInputString,String securityLevel){
        String output=anInputString;
        int sl;
        if(StringUtils.isNotBlank(securityLevel)){
            // Non-numeric levels throw NumberFormatException here; every level except 1 returns
            // the input unchanged.
            sl=Integer.parseInt(securityLevel);
            if(sl==1){
                output=Obfuscator.deobfuscate(output);
            }
        }
        return output;
    }
    
    /**
     * @param anInputString the input/unhashed data to be secured
     * @param saltParam the computed salt
     * @param securityLevel security level
     * @param hashAlgorithm the method used to generate hash
     * @param encodingMethod the method used to encode byte array to string literal
     * @param charsetType charset type
     * @return secured data, or null when it can't be secured
     */
    public String secureData(
        String anInputString,
        String saltParam,
        String securityLevel,
        String hashAlgorithm,
        String encodingMethod,
        String charsetType
    ){
        int dsl;
        String output=anInputString;
        byte[] inputBytes;
        MessageDigest messageDigest;
        byte[] inputHash;
        byte[] saltBytes;
        
        try{
            log.debug("secureData :: security level :: "+securityLevel);
            if(StringUtils.isNotBlank(securityLevel)){
                // Levels other than 2 and 3 fall through and return the input unchanged.
                dsl=Integer.parseInt(securityLevel);
                if(dsl==3){
                    //hash the input, then hash the salt followed by that input hash
                    messageDigest=MessageDigest.getInstance(hashAlgorithm);
                    inputBytes=anInputString.getBytes(charsetType);
                    messageDigest.update(inputBytes);
                    // digest() resets the digest, so the same instance can start the second pass.
                    inputHash=messageDigest.digest();
                    // The salt must be encoded with the same method as the output, as generateSalt
                    // does.
                    saltBytes=decodeToBytes(saltParam,encodingMethod,charsetType);
                    messageDigest.update(saltBytes);
                    messageDigest.update(inputHash);
                    // SHA-256 with Hex gives 64 characters; with Base64, 44.
                    output=encodeFromBytes(messageDigest.digest(),encodingMethod,charsetType);
                } else if(dsl==2){
                    //hash the salt followed by the input
                    messageDigest=MessageDigest.getInstance(hashAlgorithm);
                    saltBytes=decodeToBytes(saltParam,encodingMethod,charsetType);
                    messageDigest.update(saltBytes);
                    inputBytes=anInputString.getBytes(charsetType);
                    messageDigest.update(inputBytes);
                    output=encodeFromBytes(messageDigest.digest(),encodingMethod,charsetType);
                }
            }
            else{
                inputBytes=anInputString.getBytes(charsetType);
                // Round-trips through the charset, so unmappable characters come back as
                // replacement characters.
                output=new String(inputBytes,charsetType);
            }
        }
        catch(RuntimeException re){
            log.error("secureData :: RuntimeException",re);
            output=null;
        }
        catch(Exception e){
            // Only the message is logged here, not the stack trace.
            log.error("secureData :: Exception :: "+e);
            output=null;
        }
        
        return output;
    }
    
    /**
     * @param encodingMethod the method used to encode byte array to string
     * @param charsetType charset type
     * @return the computed salt
     */
    public String generateSalt(String encodingMethod,String charsetType){
        SecureRandom RANDOM=new SecureRandom();
        // 16 bytes encode to 32 Hex or 24 Base64 characters.
        byte[] saltBytes=new byte[16];
        RANDOM.nextBytes(saltBytes);
        String salt=encodeFromBytes(saltBytes,encodingMethod,charsetType);
        return salt;
    }
    
}
