/*
 * Holds the condition slice that IfThenElseUnit cuts out and turns it into generated Java that
 * assigns bn, parsing the text only when translate runs. parse takes everything from curIdx and
 * reports the full input length as consumed, so callers pass exactly the condition text.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;
import com.obmerex.shuffle.upgrade.complier.unit.basic.TreeUnit;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

/**
 * 如果条件语句
 */

public class SingleConditionUnit extends SyntaxUnit {
	private String expression;

	public int parse(String expression, int curIdx) throws ComplieException {
		this.expression = expression.substring(curIdx);
		return expression.length();
	}

	public StringBuilder translate() throws ComplieException {
		// Every whitespace character becomes a space before trimming, so "a >", a newline and "1 "
		// become "a > 1". The field itself is overwritten, so toString afterwards shows this form.
		expression=expression.replaceAll("\\s"," ").trim();
		StringBuilder buffer = new StringBuilder();
		buffer.append("try{");
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("bn=");
		buffer.append("FD.rbv(");
		try {
			TreeUnit unit = new TreeUnit();
			unit.parse(expression, 0);
			Statment statment = unit.analyze();
			buffer.append(statment.translate());
			buffer.append(");");
		} catch (SyntaxException e) {
			e.setFormula(expression);
			throw e;
		} catch (ComplieException e) {
			SyntaxException ne = new SyntaxException(e.getErrorCode(), e);
			ne.setContent(e.getContent());
			ne.setFormula(expression);
			throw ne;
		}
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("}catch(Throwable e){");
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("he(e,r,");
		buffer.append("\"").append(toJavaLiteral(expression)).append("\");");
		buffer.append(TargetCodeBuilder.newline);
		// A Throwable in the generated code leaves bn false, so the following if (bn) skips its
		// then block.
		buffer.append("bn=false;");
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("}");
		buffer.append(TargetCodeBuilder.newline);

		return buffer;
	}

	public String toString() {
		return expression;
	}

	private static String toJavaLiteral(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
