/*
 * Applies a single-operand operator to one child node, with the same cases in translation and
 * evaluation. "!" calls reverse() on the operand's result and "minus-" calls minus(). "positive+"
 * passes the operand through unchanged, so "minus-" over constant 5 translates to
 * FD.gcr("5").minus(). Any other operator raises SyntaxException SF00012.
 */
package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.util.Map;

public class UnaryOperatorStatment extends Statment {

	private String opStr;

	private Statment calcStatment;

	public StringBuffer translate() throws ComplieException {
		StringBuffer buffer = new StringBuffer();
		// Comparisons are exact because setOpStr does not trim; a null opStr reaches the error
		// branch, since "!".equals(null) is false.
		if ("!".equals(opStr)) {
			buffer.append(calcStatment.translate()).append(".").append("reverse()");
		} else if ("minus-".equals(opStr)) {
			buffer.append(calcStatment.translate()).append(".").append("minus()");
		} else if ("positive+".equals(opStr)) {
			// Unary plus adds no call; the child's text is returned as is.
			buffer.append(calcStatment.translate());
		} else {
			SyntaxException e = new SyntaxException("SF00012");
			e.setContent("单目运算符【" + opStr + "不被支持");
			throw e;
		}
		return buffer;
	}
	
	public CalcResult getValue(Map<String, Object> valueMap, Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap) throws ShuffleException{
		if ("!".equals(opStr)) {
			return calcStatment.getValue(valueMap, paramMap, resourceMap).reverse();
		} else if ("minus-".equals(opStr)) {
			return calcStatment.getValue(valueMap, paramMap, resourceMap).minus();
		} else if ("positive+".equals(opStr)) {
			// The child's result is returned as the same object, with no copy made.
			return calcStatment.getValue(valueMap, paramMap, resourceMap);
		} else {
			SyntaxException e = new SyntaxException("SF00012");
			e.setContent("单目运算符【" + opStr + "不被支持");
			throw e;
		}
	}

	public void setOpStr(String op) {
		opStr = op;
	}

	public String getOpStr() {
		return opStr;
	}

	public void setCalcStatment(Statment statment) {
		calcStatment = statment;
	}

	public Statment getCalcStatment() {
		return calcStatment;
	}

	public String toString() {
		try {
			return translate().toString();
		} catch (ShuffleException e) {
			return "";
		}
	}
}
