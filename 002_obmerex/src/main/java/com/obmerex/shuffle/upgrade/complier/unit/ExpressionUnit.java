/*
 * Turns one rule statement into generated Java inside a try block whose catch passes the
 * Throwable, r and the escaped source text to he. translate picks one of three forms by an exact
 * text prefix. @规则调用( becomes a RuleCaller.call with the first argument, and @冠军规则调用( becomes a
 * ChamptionNodeRunner.exec with the first three arguments. Anything else is parsed as a plain
 * expression and emitted as a statement ending in a semicolon. ConditionUnit reuses the
 * constructor and field but replaces translate.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;
import com.obmerex.shuffle.upgrade.complier.unit.basic.FunctionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.basic.TreeUnit;
import com.obmerex.shuffle.upgrade.complier.unit.logic.FunctionStatment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

import java.util.List;

/**
 * 表达式语句
 */
public class ExpressionUnit extends SyntaxUnit {

	/**
	 * Package-visible so ConditionUnit reads it directly. It holds the trimmed text with CR, LF
	 * and tab removed while inner spaces stay, so " a<tab>+ b<newline>" is stored as "a+ b".
	 */
	String expression = null;

	public ExpressionUnit(String expression) {
		this.expression = expression.trim().replaceAll("\r|\n|\t", "");
	}

	public static void main(String[] args) {
		try {
			ExpressionUnit unit = new ExpressionUnit("@冠军规则调用('123','234','345')");
			unit.translate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public StringBuilder translate() throws ComplieException {
		StringBuilder buffer = new StringBuilder();
		// The prefix must match exactly, parenthesis included, so @规则调用 ( with a space falls
		// through to the plain expression branch.
		if (expression.startsWith("@规则调用(")) {
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("try{");
			buffer.append(TargetCodeBuilder.newline);

			FunctionUnit unit = new FunctionUnit();
			unit.parse(expression, 0);
			// The cast assumes the analyzer returns a FunctionStatment for a call, and get(0)
			// needs at least one argument. Parse errors in this branch propagate as thrown,
			// without the formula attached as in the last branch.
			FunctionStatment statment = (FunctionStatment) unit.analyze();
			List<Statment> paramList = statment.getParamList();
			buffer.append("RuleCaller.call(String.valueOf(").append(paramList.get(0).translate()).append("),v,p,r);");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("}catch(Throwable e){");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("he(e,r,");
			buffer.append("\"").append(toJavaLiteral(expression)).append("\");");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("}");
			buffer.append(TargetCodeBuilder.newline);
		} else if (expression.startsWith("@冠军规则调用(")) {
			buffer.append("try{");
			buffer.append(TargetCodeBuilder.newline);

			FunctionUnit unit = new FunctionUnit();
			unit.parse(expression, 0);
			FunctionStatment statment = (FunctionStatment) unit.analyze();
			List<Statment> paramList = statment.getParamList();
			// Each of the three arguments is translated separately and wrapped in String.valueOf,
			// so a call with fewer than three arguments fails with an IndexOutOfBoundsException
			// during translation.
			buffer.append("com.obmerex.shuffle.upgrade.runner.ChamptionNodeRunner.exec(String.valueOf(")
					.append(paramList.get(0).translate()).append("),String.valueOf(")
					.append(paramList.get(1).translate()).append("),String.valueOf(")
					.append(paramList.get(2).translate()).append("),v,p,r);");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("}catch(Throwable e){");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("he(e,r,");
			buffer.append("\"").append(toJavaLiteral(expression)).append("\");");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("}");
			buffer.append(TargetCodeBuilder.newline);
		} else {
			buffer.append("try{");
			buffer.append(TargetCodeBuilder.newline);
			try {
				TreeUnit unit = new TreeUnit();
				unit.parse(expression, 0);
				Statment statment = unit.analyze();
				buffer.append(statment.translate()).append(";");
				buffer.append(TargetCodeBuilder.newline);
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
			buffer.append("he(e,r,");
			buffer.append("\"").append(toJavaLiteral(expression)).append("\");");
			buffer.append("}");
			buffer.append(TargetCodeBuilder.newline);
		}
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
