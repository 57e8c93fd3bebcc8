/*
 * Represents a parameter reference: translation emits FD.gpr("name",v,p,r) and evaluation
 * delegates to FormulaDefiner.getParamResult with the same three maps. The name is stored
 * untrimmed; BinaryOperatorStatment trims its own copy before its prefix checks.
 */
package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;
import com.obmerex.shuffle.upgrade.runner.FormulaDefiner;

import java.util.Map;

public class ParamStatment extends Statment {

	private String paramName;

	public StringBuffer translate() throws ComplieException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("FD.gpr(\"").append(paramName).append("\",v,p,r)");
		return buffer;
	}

	public CalcResult getValue(Map valueMap, Map paramMap, Map resourceMap) throws ShuffleException{
		return FormulaDefiner.getParamResult(paramName, valueMap, paramMap, resourceMap);
	}

	public void setParamName(String param) {
		paramName = param;
	}

	public String getParamName() {
		return paramName;
	}

	public String toString() {
		try {
			return translate().toString();
		} catch (ShuffleException e) {
			return "";
		}
	}

}
