/*
 * Computes an eight-character PassTicket from a user ID, an application name and a key. generate
 * chains the steps: the padded ID is encrypted, XORed with the padded application and encrypted
 * again; its first four bytes are XORed with the current time in seconds; doTimeCoder mixes those
 * four bytes over six keyed rounds; and translate maps the 32 result bits to letters and digits.
 * The helpers are static and keep no state, so the result depends only on the inputs and the
 * second in which now() is read.
 */
package com.teltatec.clientservices.passticket;

import com.ibm.jtopenlite.Conv;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PassTicketGenerator {

	private static final Log log = LogFactory.getLog(PassTicketGenerator.class);
	
	/**
	 * Prints a ticket for fixed sample values and the permutation of a sample bit string under
	 * table index 2.
	 */
	public static void main (String[] args) throws Exception {
		String racfID = "123456";
		String application = "IMSP";
		System.out.println(generate(racfID, application, "0000000000000000"));


		String testString = "0101110000000100";

		byte[] rightTwoBytes = permute(testString, 2);
		System.out.println(EBCDIC.prettyPrintByteArray(rightTwoBytes));
	}

	public static String generate(String racfID, String application, String privateKey) throws PassTicketGenerationException
	{
		String passticket = "";
		
		try
		{
			byte[] racfIDLeftJustified = EBCDIC.convert(racfID);
			log.trace("RACF ID: "+  EBCDIC.prettyPrintByteArray(racfIDLeftJustified));
	
			// The XOR in the next step needs this encrypted block to be 8 bytes long, like the
			// padded application, or it throws.
			byte[] result1 = DESEncryption.encrypt(racfIDLeftJustified, privateKey);
			log.trace("RESULT-1: "+  EBCDIC.prettyPrintByteArray(result1));
	
			byte[] applicationLeftJustified = EBCDIC.convert(application);
			log.trace("APP ID: "+  EBCDIC.prettyPrintByteArray(applicationLeftJustified));
	
			byte[] result2A = xorByteArrays(result1, applicationLeftJustified);
			log.trace("RESULT-2A: "+  EBCDIC.prettyPrintByteArray(result2A));
	
			byte[] result2 = DESEncryption.encrypt(result2A, privateKey);
			log.trace("RESULT-2: "+  EBCDIC.prettyPrintByteArray(result2));
	
			// Keeps the first four bytes so the block lines up with the four time bytes.
			byte[] result3 = chomp(result2, 4);
			log.trace("RESULT-3: "+  EBCDIC.prettyPrintByteArray(result3));
			log.trace("NOW: "+  EBCDIC.prettyPrintByteArray(now()));
	
			// now() is read again here, so the logged time and the XORed time differ if a second
			// boundary passes between the two calls.
			byte[] result4 = xorByteArrays(result3, now());
			log.trace("RESULT-4: "+  EBCDIC.prettyPrintByteArray(result4));
	
			byte[] result5 = doTimeCoder(result4, racfID, privateKey);
			log.trace("RESULT-5: "+  EBCDIC.prettyPrintByteArray(result5));
             
			passticket = translate(result5);
			log.trace("PASSTICKET generated.");
			
			return passticket;
		}
		catch(GeneralSecurityException e)
		{
			// Encryption errors are rethrown with their message only.
			throw new PassTicketGenerationException(e.getMessage());
		}

	}

	protected static byte[] xorByteArrays(byte[] arrayOne, byte[] arrayTwo) throws PassTicketGenerationException
	{
		// The lengths must match; for example, {0x0F, 0xF0} XOR {0xFF, 0xFF} gives {0xF0, 0x0F}.
		if(arrayOne.length != arrayTwo.length)
		{
			throw new PassTicketGenerationException("The byte arrays are not the same length.");
		}

		byte[] out=new byte[arrayOne.length];

		for(int i = 0; i < arrayOne.length; i++)
		{
			out[i] = (byte)(arrayOne[i] ^ arrayTwo[i]);
		}

		return out;
	}

	protected static byte[] chomp(byte[] arrayToChomp, int sizeOfNewArray)
	{
		// Copies the first sizeOfNewArray bytes, so the source must be at least that long.
		byte[] returnArray = new byte[sizeOfNewArray];

		for(int i = 0; i < sizeOfNewArray; i++)
		{
			returnArray[i] = arrayToChomp[i];
		}

		return returnArray;
	}

	protected static byte[] now() 
	{
		// Epoch milliseconds do not depend on the time zone; dividing by 1000 gives whole seconds.
		long now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
		now = now / 1000;

		ByteBuffer buffer = ByteBuffer.allocate(8);
		// putLong writes big-endian, so bytes 4 to 7 are the low 32 bits of the seconds; 1000
		// seconds gives {0x00, 0x00, 0x03, 0xE8}.
		buffer.putLong(now);
		byte[] bytes = buffer.array();

		//  Right four bytes.
		return new byte[] {bytes[4],bytes[5],bytes[6],bytes[7]};
	}

	/**
	 * Runs six rounds over two 2-byte halves L and R. Each round pads R to 8 bytes, encrypts it,
	 * XORs the first two encrypted bytes into L, swaps so the old R becomes L, and bit-permutes
	 * the new R with that round's table. The result is L followed by R.
	 */
	protected static byte[] doTimeCoder(byte[] input, String racfID, String privateKey) throws PassTicketGenerationException
	{
		if(input.length != 4)
		{
			throw new PassTicketGenerationException("Input byte[] must be a length of 4.");
		}

		byte[] leftTwoBytes, rightTwoBytes;

		try
		{
			byte[] PAD1 = new byte[6];
			byte[] PAD2 = new byte[6];

			// The pads depend only on racfID, so they are built once for all six rounds.
			buildPads(PAD1, PAD2, racfID);

			leftTwoBytes = new byte[]{input[0], input[1]};
			rightTwoBytes = new byte[]{input[2], input[3]}; 

			log.trace("RESULT-A:");
			log.trace("     Left Two Bytes: "+  EBCDIC.prettyPrintByteArray(leftTwoBytes));
			log.trace("    Right Two Bytes: "+  EBCDIC.prettyPrintByteArray(rightTwoBytes));

			for(int i = 0; i < 6; i++)
			{
				byte[] resultB = padRightTwoBytes(PAD1, PAD2, rightTwoBytes, i);
				log.trace("RESULT-B: "+  EBCDIC.prettyPrintByteArray(resultB));

				byte[] resultC = DESEncryption.encrypt(resultB, privateKey);
				log.trace("RESULT-C: "+  EBCDIC.prettyPrintByteArray(resultC));

				byte[] resultD = new byte[]{resultC[0], resultC[1]};
				log.trace("RESULT-D: "+  EBCDIC.prettyPrintByteArray(resultD));

				byte[] resultE = xorByteArrays(resultD, leftTwoBytes);
				log.trace("RESULT-E: "+  EBCDIC.prettyPrintByteArray(resultE));

				// Swap: the old right half moves left, and the XOR result becomes the new right
				// half before permutation.
				leftTwoBytes = rightTwoBytes;
				rightTwoBytes = resultE;

				log.trace("RESULT-F:");
				log.trace("     Left Two Bytes: "+  EBCDIC.prettyPrintByteArray(leftTwoBytes));
				log.trace("    Right Two Bytes: "+  EBCDIC.prettyPrintByteArray(rightTwoBytes));

				// The round index selects the permutation table, so the loop bound of 6 must match
				// permute's six cases.
				rightTwoBytes = permute(toBinary(rightTwoBytes), i);
				log.trace("RESULT-G: "+  EBCDIC.prettyPrintByteArray(rightTwoBytes));
			}

		}
		catch(GeneralSecurityException e)
		{
			throw new PassTicketGenerationException(e.getMessage());
		}
		return new byte[]{leftTwoBytes[0], leftTwoBytes[1], rightTwoBytes[0], rightTwoBytes[1]};
	}

	protected static byte[] padRightTwoBytes(byte[] PAD1, byte[] PAD2, byte[] rightTwoBytes, int i) 
	{

		byte[] resultB = new byte[8];
		System.arraycopy(rightTwoBytes, 0, resultB, 0, rightTwoBytes.length);

		// Even rounds put PAD1 and odd rounds put PAD2 after the two right-half bytes, filling
		// bytes 2 to 7.
		if(i==0 || i==2 || i==4)
		{
			System.arraycopy(PAD1, 0, resultB, 2, PAD1.length);
		}
		else
		{
			System.arraycopy(PAD2, 0, resultB, 2, PAD2.length);
		}

		return resultB;
	}

	protected static void buildPads(byte[] PAD1, byte[] PAD2, String racfID)
	{
		byte[] id = Conv.stringToEBCDICByteArray37(racfID);

		// Initialize PAD1 to all 0x55s.
		// Initialize PAD2 to all 0x55s.
		for(int i = 0; i < 6; i++)
		{
			// Both pads are filled first so that any position the ID does not reach keeps the fill
			// value.
			PAD1[i] = 0x55;
			PAD2[i] = 0x55;
		}

		// The first six ID bytes go to PAD1 and the next six to PAD2, so a 6-character ID leaves
		// PAD2 untouched and an 8-character ID sets only PAD2[0] and PAD2[1]; past twelve bytes
		// the index wraps and later bytes overwrite PAD2.
		for(int i = 0; i < id.length; i++)
		{
			if(i < 6)//PAD1
			{
				PAD1[i] = id[i];
			}
			else
			{
				PAD2[i % 6] = id[i];
			}
		}
	}

	protected static String toBinary( byte[] bytes )
	{
		StringBuilder sb = new StringBuilder(bytes.length * 8);
		// Bits are taken most significant first, by shifting the byte left i%8 places and testing
		// the top bit, so {0x5C, 0x04} gives 0101110000000100.
		for( int i = 0; i < 8*bytes.length; i++ )
			sb.append( (bytes[i/8] << i%8 & 0x80) == 0 ? '0' : '1' );
		return sb.toString();
	}

	/**
	 * Expects a 16-bit string and a table index of 0 to 5, and returns the permuted bits as two
	 * big-endian bytes.
	 */
	protected static byte[] permute(String binaryString, int table)
	{
		log.trace("Permutation Table Case: " + (table + 1));

		log.trace("Pre-permutation:  " + binaryString);

		char[] input = binaryString.toCharArray();
		char[] output = new char[16];
		int[] positions = null;

		// One bit-permutation table per time-coder round
		switch(table)
		{
		// Each table lists, for output bits 1 to 16 in order, the input bit copied there; in table
		// 0, output bit 1 is input bit 10 and output bit 2 is input bit 2.
		case 0:
			positions = new int[]{10, 2,
			12, 4,
			14, 6,
			16, 8,
			9, 1,
			11, 3,
			13, 5,
			15, 7};
			break;
		case 1:
			positions = new int[]{1, 10,
			3, 12,
			13, 16,
			7, 15,
			9, 2,
			11, 4,
			5, 14,
			8, 6};
			break;
		case 2:
			positions =  new int[]{3, 10,
			1, 12,
			13, 16,
			9, 15,
			7, 2,
			14, 4,
			5, 11,
			8, 6};
			break;
		case 3:
			positions = new int[]{10, 4,
			12, 2,
			14, 8,
			16, 6,
			9, 1,
			13, 3,
			11, 5,
			15, 7};
			break;
		case 4:
			positions = new int[]{4, 10,
			12, 1,
			8, 16,
			14, 5,
			9, 2,
			13, 3,
			11, 7,
			15, 6};
			break;
		case 5:
			positions = new int[]{1, 16,
			15, 14,
			13, 12,
			11, 10,
			9, 8,
			7, 6,
			5, 4,
			3, 2};
			break;
		default:
			break;
		}

		buildPermutationOutput(input, output, positions);
		String permutatedString = new String(output);

		log.trace("Post-permutation: " + permutatedString);

		//  Big-Endian.
		byte[] result = new BigInteger(permutatedString, 2).toByteArray();
		log.trace("Post-permutation result byte[] length: " + result.length);

		if(result.length == 0)
		{
			log.trace("Padding post-permutation result with 2 zeros.");

			return new byte[]{0, 0};
		}

		// toByteArray gives the shortest signed form, so values below 0x80 come back as one byte
		// and values from 0x8000 up gain a leading zero byte; these branches restore two bytes, so
		// 5 becomes {0x00, 0x05} and 0x8000 becomes {0x80, 0x00}.
		if(result.length == 1)
		{
			log.trace("Padding post-permutation result with 1 zeros.");

			return new byte[]{0, result[0]};
		}

		if(result.length == 3)
		{
			log.trace("Truncating post-permutation result.");

			return new byte[]{result[1], result[2]};
		}

		return result;
	}

	protected static String translate(byte[] bs) 
	{
		// Each group of six output bits takes the two bits before a run of four plus those four
		// bits, and the first group wraps round to bits 31 and 32, so 32 bits expand to 48.
		int[] positions = new int[]{31, 32,  1,  2,  3,  4,
		3,  4,  5,  6,  7,  8,
		7,  8,  9, 10, 11, 12,
		11, 12, 13, 14, 15, 16,
		15, 16, 17, 18, 19, 20,
		19, 20, 21, 22, 23, 24,
		23, 24, 25, 26, 27, 28,
		27, 28, 29, 30, 31, 32};

		String binaryString = toBinary(bs);

		log.trace("Binary String: " + binaryString);


		char[] input = binaryString.toCharArray();
		char[] output = new char[48];


		buildPermutationOutput(input, output, positions);

		int[] decimalNumbers = new int[8];
		int count = 0;
		StringBuffer sb = new StringBuffer();
		log.trace("Post-permutation: " + sb.toString());
		// Splits the 48 bits into eight 6-bit groups; a group is closed when the next one starts
		// at a multiple of 6, and the last group is closed after the loop into slot 7.
		for(int i = 0; i < output.length; i++)
		{
			if(i == 0) 
			{
				sb.append(output[i]);
			}
			else if(i % 6 == 0)
			{
				log.trace(" " + sb.toString());
				decimalNumbers[count++] = new BigInteger(sb.toString(), 2).intValue();
				sb = new StringBuffer();
				sb.append(output[i]);
			}
			else
			{
				sb.append(output[i]);
			}
		}
		log.trace(" " + sb.toString());
		decimalNumbers[7] = new BigInteger(sb.toString(), 2).intValue();


		char[] translactionTable = {'A' ,'B' ,'C' ,'D' ,'E' ,'F' ,'G' ,'H' ,'I' ,'J' ,'K' ,'L' ,'M' ,'N' ,'O' ,'P' ,
		'Q' ,'R' ,'S' ,'T' ,'U' ,'V' ,'W' ,'X' ,'Y' ,'Z' ,'0',
		'1', '2', '3', '4', '5', '6', '7', '8', '9'};

		StringBuffer passticket = new StringBuffer();

		for(int i = 0; i < decimalNumbers.length; i++)
		{
			log.trace(" " + decimalNumbers[i]);
			// Each group value from 0 to 63 is reduced modulo 36 to index the 36 symbols A to Z
			// and then 0 to 9; for example, 101010 is 42, which gives 6 and 'G', and 111111 is 63,
			// which gives 27 and '1'.
			decimalNumbers[i] = decimalNumbers[i] % 36;
			log.trace(" " + decimalNumbers[i]);

			passticket.append(translactionTable[decimalNumbers[i]]);
		}

		return passticket.toString();
	}

	private static void buildPermutationOutput(char[] input, char[] output, int[] positions) 
	{
		// positions are 1-based indexes into input
		for(int i = 0; i < positions.length; i++)
		{
			// One character is copied per table entry, so output receives positions.length
			// characters: 16 in permute and 48 in translate.
			output[i] = input[positions[i] - 1];	
		}
	}
}
