/*
 * Creates Calendar instances from epoch milliseconds and turns Calendar or Date values into
 * strings. The Calendar overloads reduce to their Date, and the one-argument overloads supply
 * DEFAULT_FORMAT. Every path ends in getFormattedDate(Date, Format).
 */
package com.branevel.examine.domain.utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A utility class for {@code Calendar} and {@code Date} objects.
 *
 */
public final class CalendarUtil {

	/**
	 * Month/day/year with a 12-hour clock, seconds and an AM/PM marker.
	 */
	public final static SimpleDateFormat DEFAULT_FORMAT = 
			new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	
	public final static SimpleDateFormat FORMAT_WITH_MS = 
			new SimpleDateFormat("MM/dd/yyyy hh:mm:ss.SSS a");
	
	public static Calendar getCurrentTimeAsCalendar() {
		return getTimeAsCalendar(System.currentTimeMillis());
	}
	
	public static Calendar getTimeAsCalendar(long timeInMs) {
		// Uses the default time zone and locale.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMs);
		return cal;
	}
	
	public static String getFormattedDate(Calendar cal) {
		
		return getFormattedDate(cal, DEFAULT_FORMAT);
	}

	public static String getFormattedDate(Calendar cal, Format format) {
		
		String fmtDate = "";
		// A null calendar yields "" instead of an exception.
		if (cal != null) {
			fmtDate = getFormattedDate(cal.getTime(), format);
		} 
		
		return fmtDate;
	}

	public static String getFormattedDate(Date date) {
		
		return getFormattedDate(date, DEFAULT_FORMAT);
	}

	public static String getFormattedDate(Date date, Format format) {
		
		String fmtVal = "";
		if (date!= null && format != null) {
			// SimpleDateFormat holds mutable state, so the shared static formats are locked for
			// each call; other code using them must synchronize the same way.
			synchronized (format) {
				fmtVal = format.format(date);
			}
		} 
		
		return fmtVal;
	}
}
