/*
 * Represents a literal value in a formula: translation first checks that the literal is accepted
 * as a constant, then emits FD.gcr("value") (12 becomes FD.gcr("12")), while evaluation returns
 * the constant result directly.
 */
package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;
import com.obmerex.shuffle.upgrade.runner.CalcResult;
import com.obmerex.shuffle.upgrade.runner.FormulaDefiner;

import java.util.Map;

public class ConstantStatment extends Statment {

	private String value;

	public StringBuffer translate() throws ComplieException {
		try {
			// The result is discarded; the call only validates, and a FormulaException is
			// converted to a ComplieException with the same code and content.
			FormulaDefiner.getConstantResult(value);
		} catch (FormulaException e) {
			ComplieException ne = new ComplieException(e.getErrorCode());
			ne.setContent(e.getContent());
			throw ne;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("FD.gcr(\"").append(value).append("\")");
		return buffer;
	}
	
	public CalcResult getValue(Map<String, Object> valueMap, Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap) throws ShuffleException{
		return FormulaDefiner.getConstantResult(value);
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		try {
			return translate().toString();
		} catch (ShuffleException e) {
			return "";
		}
	}
}
