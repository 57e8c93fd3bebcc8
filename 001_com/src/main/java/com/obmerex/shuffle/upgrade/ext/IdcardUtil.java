/*
 * Validates Chinese resident ID numbers of 15 or 18 digits, converts between the two lengths and
 * computes an age from the embedded birth date. Validation checks the digit pattern, then parses
 * the birth date strictly and rejects future dates. For 18-digit numbers it also recomputes the
 * weighted check character from the first 17 digits. Conversion reuses the same helpers, so a
 * number that fails validation converts to an empty string.
 */
package com.obmerex.shuffle.upgrade.ext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 居民身份证号码工具: 15位与18位号码互转、号码校验、按号码中的出生日期计算年龄.
 * 18位号码: 6位地址码 + 8位出生日期(yyyyMMdd) + 3位顺序码 + 1位校验码(ISO 7064 MOD 11-2);
 * 15位号码: 6位地址码 + 6位出生日期(yyMMdd, 年份为19yy) + 3位顺序码.
 */
public class IdcardUtil {

	/** 前17位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 加权和模11的余数对应的校验码 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 15位身份证号码转为18位: 出生年份补"19", 末位补校验码.
	 * 
	 * @param idcard 15位号码
	 * @return 18位号码, 号码不合法时返回""
	 */
	public static String fixIdcardTo18(String idcard) {
		if (!isIdcard15(idcard)) {
			return "";
		}
		// Inserts "19" after the six-digit area code to make a 17-character body, then appends the
		// check character computed from it.
		String body = idcard.substring(0, 6) + "19" + idcard.substring(6);
		return body + checkCode(body);
	}

	/**
	 * 18位身份证号码转为15位: 去掉出生年份的世纪两位和末位校验码.
	 * 
	 * @param idcard 18位号码
	 * @return 15位号码, 号码不合法或出生年份不在19xx年时返回""
	 */
	public static String fixIdcardTo15(String idcard) {
		// startsWith with offset 6 tests the first two year digits, so only birth years 1900–1999
		// can be shortened.
		if (!isIdcard18(idcard) || !idcard.startsWith("19", 6)) {
			return "";
		}
		// Keeps the area code, skips the two century digits and drops the final check character at
		// index 17.
		return idcard.substring(0, 6) + idcard.substring(8, 17);
	}

	/**
	 * 是否为合法的15位或18位身份证号码(数字、出生日期, 18位还校验末位校验码).
	 */
	public static boolean isIdcard(String idcard) {
		return isIdcard15(idcard) || isIdcard18(idcard);
	}

	/**
	 * 按号码中的出生日期计算到今天的周岁年龄, 调用前应先以isIdcard校验号码.
	 */
	public static int getAgeByIdcard(String idcard) {
		Date birthday = parseBirthday(birthdayOf(idcard));
		Calendar born = Calendar.getInstance();
		born.setTime(birthday);
		Calendar today = Calendar.getInstance();
		// Year difference first, then reduced by one if the birthday has not yet come this year:
		// born on month 5 day 20, checked on month 5 day 10, the difference 30 becomes 29.
		int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// 今年生日未到则减一岁
		if (today.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	private static boolean isIdcard15(String idcard) {
		return idcard != null && idcard.matches("\\d{15}") && parseBirthday(birthdayOf(idcard)) != null;
	}

	private static boolean isIdcard18(String idcard) {
		// toUpperCase lets a lowercase x match the check character 'X'.
		return idcard != null && idcard.matches("\\d{17}[0-9Xx]") && parseBirthday(birthdayOf(idcard)) != null
				&& Character.toUpperCase(idcard.charAt(17)) == checkCode(idcard.substring(0, 17));
	}

	/** 号码中的出生日期, yyyyMMdd */
	private static String birthdayOf(String idcard) {
		// A 15-digit number stores only yyMMdd, so the century is fixed as 19 to get yyyyMMdd.
		if (idcard.length() == 15) {
			return "19" + idcard.substring(6, 12);
		}
		return idcard.substring(6, 14);
	}

	/** 解析出生日期, 日期不存在或晚于今天时返回null */
	private static Date parseBirthday(String birthday) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects dates that do not exist, such as month 13 or February 30,
		// instead of rolling them into the next month.
		format.setLenient(false);
		try {
			Date date = format.parse(birthday);
			// A birth date later than the current moment also yields null, so the number counts as
			// invalid.
			return date.after(new Date()) ? null : date;
		} catch (ParseException e) {
			return null;
		}
	}

	/** 前17位的校验码 */
	private static char checkCode(String body) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum modulo 11 picks a character from CHECK_CODES: remainder 0 gives '1',
		// remainder 2 gives 'X'.
		return CHECK_CODES.charAt(sum % 11);
	}
}
