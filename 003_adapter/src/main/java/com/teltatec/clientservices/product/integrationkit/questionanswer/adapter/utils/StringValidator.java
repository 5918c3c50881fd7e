/*
 * Detects input containing any of seven sequences: double hyphen, backslash, single quote, double
 * quote, percent, asterisk or pipe.
 */
package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils;

import org.apache.commons.lang.StringUtils;

/**
 * Class for validating String objects
 * 
 *
 */
public class StringValidator {
	
	public static boolean containsBadCharacters (final String inputString) {
		
		boolean containsBadCharacters = false;
		
		// Null or blank input returns false without any checks. The chain stops at the first
		// match, so the order of checks does not change the result.
		if (StringUtils.isNotBlank(inputString)) {
			if (inputString.contains("--")) {
				containsBadCharacters = true;
			} else if (inputString.contains("\\")) {
				containsBadCharacters = true;
			} else if (inputString.contains("'")) {
				containsBadCharacters = true;
			} else if (inputString.contains("\"")) {
				containsBadCharacters = true;
			} else if (inputString.contains("%")) {
				containsBadCharacters = true;
			} else if (inputString.contains("*")) {
				containsBadCharacters = true;
			} else if (inputString.contains("|")) {
				containsBadCharacters = true;
			}
		}
		
		return containsBadCharacters;
	}
}
