/*
 * Converts between Date and the two string patterns, using the JVM's default time zone and locale.
 */
package com.obmerex.shuffle.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具, SimpleDateFormat非线程安全, 每次调用新建
 */
public class DateUtils {

	public static final String DAY_FORMAT = "yyyy-MM-dd";

	public static final String SEC_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按yyyy-MM-dd解析日期
	 */
	public static Date parseDayFormat(String str) throws ParseException {
		// Parsing is lenient, so 2024-02-30 turns into 1 March 2024, and text after the matched
		// date is ignored.
		return new SimpleDateFormat(DAY_FORMAT).parse(str);
	}

	/**
	 * 按yyyy-MM-dd HH:mm:ss解析时间
	 */
	public static Date parseSecFormat(String str) throws ParseException {
		return new SimpleDateFormat(SEC_FORMAT).parse(str);
	}

	public static String formatSecFormat(Date date) {
		return new SimpleDateFormat(SEC_FORMAT).format(date);
	}

	/**
	 * 当前时间, 格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return formatSecFormat(new Date());
	}
}
