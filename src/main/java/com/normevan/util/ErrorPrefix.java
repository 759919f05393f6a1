package com.normevan.util;

import com.time.format.util.TimestampFormatter;

public final class ErrorPrefix {

	/**
	 * The prefix of a logged error line, with the time: "Error [yyyy-MM-dd HH:mm:ss]: ".
	 */
	public static String prefix() {
		return "Error [" + TimestampFormatter.format() + "]: ";
	}
}
