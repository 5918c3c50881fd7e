/*
 * Checks the pass-ticket code. DESEncryption is checked against a fixed known answer, and
 * PassTicketGenerator.generate for the form of its ticket, for how the ticket depends on user,
 * application and key, and for its refusal of bad keys. A last test checks the first two lines
 * that main prints.
 */
package com.teltatec.clientservices.passticket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.Test;

public class PassTicketGeneratorTest {

    @Test
    public void desEncryptsOneBlockUnderAHexKey() throws Exception {
        // the classic single-DES known answer: "Now is t" under 0123456789ABCDEF
        assertArrayEquals(HexFormat.of().parseHex("3FA40E8A984D4815"),
                DESEncryption.encrypt("Now is t".getBytes(StandardCharsets.US_ASCII), "0123456789ABCDEF"));
    }

    @Test
    public void generateGivesAnotherTicketForAnotherUserApplicationOrKey() throws Exception {
        // A ticket is eight upper-case letters or digits. Changing any one of the three inputs on
        // its own must give a different ticket.
        String ticket = PassTicketGenerator.generate("123456", "IMSP", "0000000000000000");

        assertTrue(ticket, ticket.matches("[A-Z0-9]{8}"));
        assertNotEquals(ticket, PassTicketGenerator.generate("654321", "IMSP", "0000000000000000"));
        assertNotEquals(ticket, PassTicketGenerator.generate("123456", "CICS", "0000000000000000"));
        assertNotEquals(ticket, PassTicketGenerator.generate("123456", "IMSP", "0123456789ABCDEF"));
    }

    @Test
    public void aKeyThatIsNotSixteenHexDigitsFailsTheGeneration() throws Exception {
        // The two keys fail in different ways: "00000000" is valid hex but only 4 bytes, while
        // "ZZZZZZZZZZZZZZZZ" has the right length but is not hex. Either way the generator's
        // exception message must keep the "16 hex digits" wording.
        for (String key : new String[] { "00000000", "ZZZZZZZZZZZZZZZZ" }) {
            try {
                PassTicketGenerator.generate("123456", "IMSP", key);
                fail(key);
            } catch (PassTicketGenerationException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("16 hex digits"));
            }
        }
    }

    @Test
    public void mainPrintsATicketAndThePermutedSample() throws Exception {
        // System.out is swapped for an in-memory buffer and restored in finally, so later tests
        // print normally even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            PassTicketGenerator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // "\R" splits on any line break, so the line checks hold with either "\n" or "\r\n"
        // separators.
        String[] lines = printed.toString("UTF-8").split("\\R");
        assertTrue(lines[0], lines[0].matches("[A-Z0-9]{8}"));
        assertEquals("00 79", lines[1]);
    }
}
