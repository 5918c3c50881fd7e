package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils;

import org.apache.commons.lang.StringUtils;

/**
 * Class for formatting String objects
 * 
 *
 */
public class StringFormatter {
	
	/**
	 * Null or blank input is returned as is. Each pass trims and then removes one sequence, so
	 * order matters: "a-\-b" becomes "a--b", because the backslash goes after the "--" pass.
	 */
	public static String removeBadChars (String strResult) {
		// Check for Null/Empty String and remove illegal characters
		if (StringUtils.isNotBlank(strResult)) {
			strResult = strResult.trim().replace("--", "");
			strResult = strResult.trim().replace("\\", "");
			strResult = strResult.trim().replace("\"", "");
			strResult = strResult.trim().replace("%", "");
			strResult = strResult.trim().replace("*", "");
			strResult = strResult.trim().replace("|", "");
		}
		return strResult;
	}
}
