/*
 * Holds the keyword table, whose array positions are the KEY_WORD_ constants, and the lexical
 * helpers the parsers use to recognise keywords and whitespace.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import java.util.regex.Pattern;

/**
 * 关键字
 */
public class KeyWord {
	public static final int NOT_KEY_WORD = -1;
	public static final int KEY_WORD_IF = 0;
	public static final int KEY_WORD_THEN = 1;
	public static final int KEY_WORD_ELSE = 2;
	public static final int KEY_WORD_SEM = 3;
	public static final int KEY_WORD_LBRACE = 4;
	public static final int KEY_WORD_RBRACE = 5;
	public static final int KEY_WORD_NOTES = 6;
	public static final int KEY_WORD_WHILE = 7;
	public static final int KEY_WORD_LOOP = 8;

	public static final String[] KEY_WORDS = { "如果", "那么", "否则", ";", "{", "}", "#", "当满足", "循环" };
	/**
	 * Longest keyword length, three for 当满足, which bounds how far getNextKeyWord looks ahead.
	 */
	private static final int MAX_KEY_WORD_LENGTH = getMaxKeyLength(KEY_WORDS);
	private static final Pattern BLANK_STR = Pattern.compile("\\s");
	public static final String newline = System.getProperty("line.separator");

	/**
	 * 从当前位置开始匹配关键字，返回关键字序号，不是关键字时返回-1
	 */
	public static int getNextKeyWord(String expression, int curIdx) {
		String subString = expression.substring(curIdx);
		int result = NOT_KEY_WORD;
		String key = "";
		int size = KEY_WORDS.length;
		// Tries prefixes of growing length and returns the first exact match, stopping once a
		// prefix is longer than the longest keyword. For 否则{ the prefixes 否 and 否则 are tried and 2
		// is returned.
		for (int tempIdx = 0; result < 0 
				&& tempIdx < subString.length()
				&& key.length() <= MAX_KEY_WORD_LENGTH; tempIdx++) {
			key = subString.substring(0, tempIdx+1);
			for (int i = 0; i < size; i++) {
				if (KEY_WORDS[i].equals(key)) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Matches a single character against the regex \s, that is a space, tab, newline, carriage
	 * return, form feed or vertical tab.
	 */
	public static boolean isCharBlank(char curChar) {
		return BLANK_STR.matcher(new String(new char[] { curChar })).matches();
	}

	private static int getMaxKeyLength(String[] arry) {
		int length = 0;
		for (String key : arry) {
			if (key.length() > length) {
				length = key.length();
			}
		}
		return length;
	}
}
