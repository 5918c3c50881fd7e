/*
 * Encrypts data with single DES in ECB mode and no padding, under a key given as hex text that
 * must decode to exactly 8 bytes.
 */
package com.teltatec.clientservices.passticket;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncryption {

	/*
	 * Encrypts one 8-byte block with single DES under the key written as 16 hex digits.
	 */
	public static byte[] encrypt(byte[] block, String key) throws GeneralSecurityException
	{
		byte[] keyBytes;
		try
		{
			// Odd-length or non-hex text makes parseHex throw IllegalArgumentException, which is
			// turned into InvalidKeyException so callers only handle GeneralSecurityException.
			keyBytes = HexFormat.of().parseHex(key);
		}
		catch(IllegalArgumentException e)
		{
			throw new InvalidKeyException("The key must be 16 hex digits: " + e.getMessage());
		}
		// Valid hex of the wrong length is refused here. For example, "00000000" decodes to 4
		// bytes.
		if(keyBytes.length != 8)
		{
			throw new InvalidKeyException("The key must be 16 hex digits.");
		}

		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
		// With NoPadding, doFinal throws IllegalBlockSizeException when the input length is not a
		// multiple of 8.
		return cipher.doFinal(block);
	}
}
