/*
 * Parses a sequence of statements until a closing } or the end of the text, choosing each child by
 * the keyword at the next non-blank position. translate emits the children in order, each framed
 * by newlines. Plain text becomes a SingleExpressionUnit, 如果 an IfThenElseUnit, 当满足 a WhileDoUnit
 * and # a LineNodeUnit, while ; is skipped. IfThenElseUnit relies on the returned index pointing
 * at the } rather than past it.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 逻辑语句树
 */
public class LogicTreeUnit extends SyntaxUnit {

	private List<SyntaxUnit> children = new ArrayList<SyntaxUnit>();

	public int parse(String expression, int curIdx) throws ComplieException {
		String subString = expression.substring(curIdx);
		int tempIdx = 0;
		int nextKeyWord = -1;
		while (tempIdx < subString.length()) {
			char curChar = subString.charAt(tempIdx);
			if (KeyWord.isCharBlank(curChar)) {
				tempIdx++;
				continue;
			}
			nextKeyWord = KeyWord.getNextKeyWord(subString, tempIdx);
			switch (nextKeyWord) {
			case KeyWord.NOT_KEY_WORD:
				SingleExpressionUnit expressionUnit = new SingleExpressionUnit();
				// Children parse on subString, and their result is used directly as the next
				// position in subString, so only the final return adds curIdx.
				tempIdx = expressionUnit.parse(subString, tempIdx);
				this.children.add(expressionUnit);
				continue;
			case KeyWord.KEY_WORD_IF:
				IfThenElseUnit ifUnit = new IfThenElseUnit();
				tempIdx = ifUnit.parse(subString, tempIdx);
				this.children.add(ifUnit);
				continue;
			case KeyWord.KEY_WORD_WHILE:
				WhileDoUnit whileUnit = new WhileDoUnit();
				tempIdx = whileUnit.parse(subString, tempIdx);
				this.children.add(whileUnit);
				continue;
			case KeyWord.KEY_WORD_SEM:
				tempIdx++;
				continue;
			case KeyWord.KEY_WORD_NOTES:
				LineNodeUnit lineUnit = new LineNodeUnit();
				tempIdx = lineUnit.parse(subString, tempIdx);
				this.children.add(lineUnit);
				continue;
			// The brace is left unconsumed for the caller. Text that ends without a } simply
			// returns the end index.
			case KeyWord.KEY_WORD_RBRACE:
				return tempIdx + curIdx;
			default:
				// 那么, 否则, { and 循环 cannot start a statement and raise SF40008.
				throw new ComplieException("SF40008", "逻辑语句不能以关键字["+KeyWord.KEY_WORDS[nextKeyWord]+"]开头");
			}
		}
		return tempIdx + curIdx;
	}

	public List<SyntaxUnit> getChildren() {
		return children;
	}

	public StringBuilder translate() throws ComplieException {
		StringBuilder buffer = new StringBuilder();
		for (SyntaxUnit unit : this.children) {
			buffer.append(TargetCodeBuilder.newline);
			buffer.append(unit.translate());
			buffer.append(TargetCodeBuilder.newline);
		}
		return buffer;
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		for (SyntaxUnit unit : children) {
			buffer.append(unit).append("\n");
		}
		return buffer.toString();
	}
}
