/*
 * Represents a # comment line: parse consumes it and translate emits nothing.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;

/**
 * 注释
 */
public class LineNodeUnit extends SyntaxUnit {

	private String nodeExpression;

	public StringBuilder translate() throws ComplieException {
		StringBuilder buffer = new StringBuilder("");
		return buffer;
	}

	/**
	 * Expects curIdx on the #. It returns the absolute index just past the newline, or the end of
	 * the text, and keeps the text without # but with the newline; #ab followed by a newline and x
	 * at index 0 gives ab plus the newline, and returns 4.
	 */
	public int parse(String expression, int curIdx) throws ComplieException {
		String subString = expression.substring(curIdx);
		int tempIdx;
		for (tempIdx = 0; tempIdx < subString.length(); tempIdx++) {
			char curChar = subString.charAt(tempIdx);
			if ('\n' == curChar) {
				tempIdx++;
				break;
			}
		}
		nodeExpression = subString.substring(1, tempIdx);
		return tempIdx + curIdx;
	}

	public String toString() {
		return "#" + nodeExpression + "\n";
	}
}
