/*
 * Supplies the current time as a java.sql.Timestamp for database use.
 */
package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Class for formatting Java Date objects
 * 
 *
 */
public class DateFormatter {

	/**
	 * Carries the millisecond value of a new Date.
	 */
	public static Timestamp getCurrentTimeStamp() {
		Date today = new Date();
		return new Timestamp(today.getTime());
	}
}
