/*
 * Pins how StringValidator detects, and StringFormatter strips, the sequences "--", backslash,
 * single and double quotes, "%", "*" and "|".
 */
package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringRulesTest {

    @Test
    public void containsBadCharactersFindsEachSequenceButNotABlank() {
        for (String bad : new String[] { "a--b", "a\\b", "o'neil", "say \"hi\"", "100%", "a*", "a|b" }) {
            assertTrue(bad, StringValidator.containsBadCharacters(bad));
        }
        // A single dash, space, dot and "@" are allowed. Blank and null inputs also count as
        // having no bad characters.
        assertFalse(StringValidator.containsBadCharacters("a-b c.d@e"));
        assertFalse(StringValidator.containsBadCharacters("   "));
        assertFalse(StringValidator.containsBadCharacters(null));
    }

    @Test
    public void removeBadCharsTrimsAndRemovesInItsOrderButKeepsTheQuote() {
        // The outer spaces are trimmed, and every bad sequence except the quote is removed.
        assertEquals("abcdef", StringFormatter.removeBadChars("  a--b\\c\"d%e*f|  "));
        // "--" is removed before the backslash. In "a-\-b" no "--" exists until the backslash
        // goes, so "a--b" is left.
        assertEquals("a--b", StringFormatter.removeBadChars("a-\\-b"));
        // The validator flags the single quote but the formatter keeps it.
        assertEquals("o'neil", StringFormatter.removeBadChars("o'neil"));
        // A blank string comes back unchanged rather than trimmed to empty.
        assertEquals(" ", StringFormatter.removeBadChars(" "));
        assertNull(StringFormatter.removeBadChars(null));
    }
}
