/*
 * Represents a named function call with an ordered argument list. Translation emits
 * FD.gfr("name",r followed by each translated argument after a comma, so max over constants 1 and
 * 2 gives FD.gfr("max",r,FD.gcr("1"),FD.gcr("2")). Evaluation computes every argument in list
 * order and passes the name, the resource map and the results as an array to
 * FormulaDefiner.getFunctionResult.
 */
package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;
import com.obmerex.shuffle.upgrade.runner.CalcResult;
import com.obmerex.shuffle.upgrade.runner.FormulaDefiner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FunctionStatment extends Statment {

	private String funcName;

	private List<Statment> paramList;

	public StringBuffer translate() throws ComplieException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("FD.gfr(\"").append(funcName).append("\",r");
		// A null or empty list both produce FD.gfr("name",r) with no extra arguments.
		if (paramList != null && !paramList.isEmpty()) {
			Iterator<Statment> it = paramList.iterator();
			StringBuffer paramBuffer = new StringBuffer();
			while (it.hasNext()) {
				paramBuffer.append(",").append(it.next().translate());
			}
			buffer.append(paramBuffer);
			buffer.append(")");
		} else {
			buffer.append(")");
		}
		return buffer;
	}

	@Override
	public CalcResult getValue(Map<String, Object> valueMap, Map<String, RulesParameter> paramMap,
			Map<Object, Object> resourceMap) throws ShuffleException {
		List<CalcResult> list = new ArrayList<CalcResult>();
		// A list that was never created yields an empty array rather than an error.
		if(paramList != null){
			Iterator<Statment> it = paramList.iterator();
			while (it.hasNext()) {
				CalcResult result = it.next().getValue(valueMap, paramMap, resourceMap);
				list.add(result);
			}
		}
		return FormulaDefiner.getFunctionResult(funcName, resourceMap,
				list.toArray(new CalcResult[list.size()]));
	}

	public void addParam(Statment statment) {
		// The list is created on the first addParam, so a function with no arguments keeps a null
		// list.
		if (paramList == null)
			paramList = new ArrayList<Statment>();
		paramList.add(statment);
	}

	public List<Statment> getParamList() {
		return paramList;
	}

	public void setFuncName(String func) {
		funcName = func;
	}

	public String getFuncName() {
		return funcName;
	}

	public String toString() {
		try {
			return translate().toString();
		} catch (ShuffleException e) {
			return "";
		}
	}
}
