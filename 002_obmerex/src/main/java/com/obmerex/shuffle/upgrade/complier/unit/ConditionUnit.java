/*
 * Turns a condition expression into generated Java that stores its result in bn. The text is
 * parsed into a TreeUnit and analysed into a Statment only when translate runs. The emitted try
 * block wraps the translated statement in FD.rbv. If that generated code throws, the catch calls
 * he with r and the escaped source text and forces bn to false.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;
import com.obmerex.shuffle.upgrade.complier.unit.basic.TreeUnit;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

/**
 * 条件表达式语句
 */
public class ConditionUnit extends ExpressionUnit {
	public ConditionUnit(String expression) {
		super(expression);
	}

	public StringBuilder translate() throws ComplieException {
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
		buffer.append("bn=false;");
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("}");
		buffer.append(TargetCodeBuilder.newline);
		return buffer;
	}

	public String toString() {
		return expression;
	}

	/**
	 * Escapes backslash, double quote, CR and LF so the text fits inside a Java string literal;
	 * for example a"b\c becomes a\"b\\c.
	 */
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
