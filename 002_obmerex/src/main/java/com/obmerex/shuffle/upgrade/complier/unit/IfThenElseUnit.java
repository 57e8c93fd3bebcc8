/*
 * Parses a 如果 condition 那么 { body } construct, with an optional 否则 { body }, starting at a given
 * index, and emits it as Java. parse scans for the 那么 that ends the condition and hands that slice
 * to a SingleConditionUnit. parseThen and parseElse then each require a brace-delimited
 * LogicTreeUnit body. translate emits the condition's code first, because the generated if (bn)
 * reads the value that code assigns. parse returns the absolute index just past the last consumed
 * brace, and LogicTreeUnit continues from there.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;

/**
 * 如果那么否则语句
 */
public class IfThenElseUnit extends SyntaxUnit {

	private SyntaxUnit ifUnit;
	private SyntaxUnit thenUnit;
	private SyntaxUnit elseUnit;

	/**
	 * Scanning starts right after the two-character 如果. Single quotes toggle a string mode and a
	 * backslash skips the following character, so keywords inside quoted text are ignored.
	 */
	public int parse(String expression, int curIdx) throws ComplieException {
		String subString = expression.substring(curIdx);
		int tempIdx = KeyWord.KEY_WORDS[KeyWord.KEY_WORD_IF].length();
		int beginIdx = tempIdx;// 条件表达式开始索引
		boolean isLastStrBlank = true;// 前一个字符是否为空
		boolean isStrContent = false;// 字符串内容
		boolean isFindThen = false;
		while (tempIdx < subString.length()) {
			char curChar = subString.charAt(tempIdx);
			if (KeyWord.isCharBlank(curChar)) {
				isLastStrBlank = true;
				tempIdx++;
				continue;
			}else if(curChar=='\''){
				isLastStrBlank = true;
				isStrContent=!isStrContent;
				tempIdx++;
				continue;
			} else if(curChar=='\\') {
				isLastStrBlank = true;
				tempIdx++;
				tempIdx++;
				continue;
			}
			if(isStrContent) {
				isLastStrBlank = true;
				tempIdx++;
				continue;
			}
			
			int keyWord = KeyWord.getNextKeyWord(subString, tempIdx);
			if (keyWord == KeyWord.KEY_WORD_THEN) {
				// 那么 counts only after whitespace, a quote or an escape. In a>1那么 the 那 follows 1,
				// so it is stepped over and the condition does not end there.
				if (isLastStrBlank) {
					SingleConditionUnit unit = new SingleConditionUnit();
					unit.parse(subString.substring(beginIdx, tempIdx), 0);
					this.ifUnit = unit;
					// 条件语句结束
					tempIdx = parseThen(subString, tempIdx);
					isFindThen = true;
					break;
				} else {
					tempIdx++;
				}
			} else if (keyWord == KeyWord.KEY_WORD_NOTES) {
				if (isLastStrBlank) {
					// A # comment preceded by blank is skipped to the end of its line so that no
					// keyword in it is matched. The LineNodeUnit itself is not kept.
					LineNodeUnit unit = new LineNodeUnit();
					tempIdx = unit.parse(subString, tempIdx);
				}
			} else if (keyWord != KeyWord.NOT_KEY_WORD) {
				// Any other keyword outside quotes, such as ; or {, aborts the condition with
				// SF40001 even when no blank precedes it.
				throw new ComplieException("SF40001", "如果那么语句中不能嵌入其他逻辑语句:"+subString.substring(0, tempIdx));
			} else {
				tempIdx++;
			}
			isLastStrBlank = false;
		}
		if (this.ifUnit == null) {
			throw new ComplieException("SF40002", "条件逻辑语句["+subString.substring(0, tempIdx)+"表达式不能为空");
		}
		if (!isFindThen) {
			throw new ComplieException("SF40003", "条件逻辑语句["+subString.substring(0, tempIdx)+"表达式如果后面缺少那么");
		}
		return curIdx + tempIdx;
	}

	/**
	 * After 那么 the first non-blank token must be {, otherwise SF40004 is raised. The body parser
	 * stops at the matching } without consuming it, and that } is required here, otherwise
	 * SF40005.
	 */
	private int parseThen(String expression, int curIdx) throws ComplieException {
		String subString = expression.substring(curIdx);
		int tempIdx = KeyWord.KEY_WORDS[KeyWord.KEY_WORD_THEN].length();
		boolean isFirstKey = true;
		boolean isFull = false;
		while (tempIdx < subString.length()) {
			char curChar = subString.charAt(tempIdx);
			if (KeyWord.isCharBlank(curChar)) {
				tempIdx++;
				continue;
			}
			int keyWord = KeyWord.getNextKeyWord(subString, tempIdx);
			if (isFirstKey) {
				switch (keyWord) {
				case KeyWord.KEY_WORD_LBRACE:
					tempIdx = tempIdx + KeyWord.KEY_WORDS[KeyWord.KEY_WORD_LBRACE].length();
					LogicTreeUnit unit = new LogicTreeUnit();
					tempIdx = unit.parse(subString, tempIdx);
					thenUnit = unit;
					isFirstKey = false;
					continue;
				default:
					throw new ComplieException("SF40004");
				}
			} else if (!isFull) {
				if(keyWord == KeyWord.KEY_WORD_RBRACE) {
					tempIdx = tempIdx + KeyWord.KEY_WORDS[KeyWord.KEY_WORD_RBRACE].length();
					isFull = true;
					continue;
				} else {
					throw new ComplieException("SF40005");
				}
			} else {
				// Once the then block is closed, the next non-blank token either starts 否则 or ends
				// the construct unconsumed, leaving it for the enclosing parser.
				if (keyWord == KeyWord.KEY_WORD_ELSE) {
					// 解析否则语句
					tempIdx = parseElse(subString, tempIdx);
				}
				break;
			}
		}
		if (isFirstKey) {
			throw new ComplieException("SF40004");
		}
		if (!isFull) {
			throw new ComplieException("SF40005");
		}
		return curIdx + tempIdx;
	}

	/**
	 * Mirrors parseThen for the else block with codes SF40006 and SF40007, but stops right after
	 * the closing brace. The initial skip uses the length of 那么, which is two characters like 否则.
	 */
	private int parseElse(String expression, int curIdx) throws ComplieException {
		String subString = expression.substring(curIdx);
		int tempIdx = KeyWord.KEY_WORDS[KeyWord.KEY_WORD_THEN].length();
		boolean isFirstKey = true;
		boolean isFull = false;
		while (tempIdx < subString.length()) {
			char curChar = subString.charAt(tempIdx);
			if (KeyWord.isCharBlank(curChar)) {
				tempIdx++;
				continue;
			}
			int keyWord = KeyWord.getNextKeyWord(subString, tempIdx);
			if (isFirstKey) {
				switch (keyWord) {
				case KeyWord.KEY_WORD_LBRACE:
					tempIdx = tempIdx + KeyWord.KEY_WORDS[KeyWord.KEY_WORD_LBRACE].length();
					LogicTreeUnit unit = new LogicTreeUnit();
					tempIdx = unit.parse(subString, tempIdx);
					this.elseUnit = unit;
					isFirstKey = false;
					continue;
				default:
					throw new ComplieException("SF40006");
				}
			} else if (!isFull) {
				if(keyWord == KeyWord.KEY_WORD_RBRACE) {
					tempIdx = tempIdx + KeyWord.KEY_WORDS[KeyWord.KEY_WORD_RBRACE].length();
					isFull = true;
				} else {
					throw new ComplieException("SF40007");
				}
			}
			break;
		}
		if (isFirstKey) {
			throw new ComplieException("SF40006");
		}
		if (!isFull) {
			throw new ComplieException("SF40007");
		}
		return curIdx + tempIdx;
	}
	
	/**
	 * The then block is emitted even when empty; the else block appears only when 否则 was parsed.
	 */
	public StringBuilder translate() throws ComplieException {
		StringBuilder buffer = new StringBuilder();
		buffer.append(ifUnit.translate());
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("if (bn)");
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("{");
		buffer.append(TargetCodeBuilder.newline);
		if (this.thenUnit != null) {
			buffer.append(this.thenUnit.translate());
			buffer.append(TargetCodeBuilder.newline);
		}
		buffer.append("}");
		if (this.elseUnit != null) {
			buffer.append("else{");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append(this.elseUnit.translate());
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("}");
			buffer.append(TargetCodeBuilder.newline);
		}

		return buffer;
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("如果\n");
		buffer.append(ifUnit.toString());
		buffer.append("\n那么{\n");
		if (this.thenUnit != null) {
			buffer.append(this.thenUnit);
		}
		buffer.append("}");
		if (this.elseUnit != null) {
			buffer.append("否则{\n");
			buffer.append(this.elseUnit);
			buffer.append("\n}");
		}
		return buffer.toString();
	}

}
