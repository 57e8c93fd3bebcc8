// Stand-in for the host loan system's date helpers: only the members this project calls. Dates are
// strings in the form yyyy-MM-dd.
package com.yucheng.cmis.pub.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，日期字符串格式为 yyyy-MM-dd
 */
public class TimeUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * 当前日期
	 */
	public static String getCurDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * 日期加若干月，月数可为负
	 * 
	 * @param date 日期
	 * @param months 月数
	 * @return 加月后的日期
	 */
	public static String ADD_MONTH(String date, int months) {
		Calendar calendar = toCalendar(date);
		calendar.add(Calendar.MONTH, months);
		return new SimpleDateFormat(DATE_FORMAT).format(calendar.getTime());
	}

	/**
	 * 按日期与月数计算日期：日期加若干月
	 * 
	 * @param date 日期
	 * @param months 月数
	 * @return 计算后的日期
	 */
	public static String getDateStrByDate(String date, int months) {
		return ADD_MONTH(date, months);
	}

	/**
	 * 两个日期间相差的整年数（周岁算法）：结束日期的月日未到开始日期的月日时少算一年
	 * 
	 * @param startDate 开始日期，如出生日期
	 * @param endDate 结束日期
	 * @return 整年数
	 */
	public static int getBetweenYears(String startDate, String endDate) {
		Calendar start = toCalendar(startDate);
		Calendar end = toCalendar(endDate);
		int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
		int endMonth = end.get(Calendar.MONTH);
		int startMonth = start.get(Calendar.MONTH);
		if (endMonth < startMonth
				|| (endMonth == startMonth && end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		return years;
	}

	/**
	 * 从某年某月到日期相差的整年数：日期的月份未到该月时少算一年
	 * 
	 * @param date 日期
	 * @param year 年
	 * @param month 月(1-12)
	 * @return 整年数
	 */
	public static int getBetweenYearsByYM(String date, int year, int month) {
		Calendar calendar = toCalendar(date);
		int years = calendar.get(Calendar.YEAR) - year;
		if (calendar.get(Calendar.MONTH) + 1 < month) {
			years--;
		}
		return years;
	}

	private static Calendar toCalendar(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(DATE_FORMAT).parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期【" + date + "】格式不是" + DATE_FORMAT + "！", e);
		}
		return calendar;
	}
}
