/*
 * Calls a rule given by id, then returns the value of a named parameter after that rule has run,
 * using the value and parameter maps held in resourceMap. args[0] is the rule id and args[1] the
 * parameter name; fewer than two arguments throws ArrayIndexOutOfBoundsException.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;
import com.obmerex.shuffle.upgrade.runner.FormulaDefiner;
import com.obmerex.shuffle.upgrade.runner.RuleCaller;

import java.util.Map;

public class CallRuleAndReturn extends CalcResultFunction {

	private Map<Object,Object> resourceMap;
	
	@Override
	public CalcResult calc(CalcResult... args) throws ShuffleException {
		
		String ruleId=args[0].toString();
		String paramName=args[1].toString();
		try {
			RuleCaller.call(ruleId, getValueMap(), getParamMap(), resourceMap);
			// Parameter names are looked up with a leading "$", so "score" becomes "$score" while
			// "$score" stays as it is.
			if(!paramName.startsWith("$")){
				paramName="$"+paramName;
			}
			return FormulaDefiner.getParamResult(paramName, getValueMap(), getParamMap(), resourceMap);
		} catch (Exception e) {
			throw new FormulaException("函数调用失败",e);
		}
	}

	/**
	 * Keeps its own reference for passing to RuleCaller and also updates the parent's map, which
	 * getValueMap and getParamMap read.
	 */
	@Override
	public void setResourceMap(Map<Object, Object> resourceMap) {
		this.resourceMap = resourceMap;
		super.setResourceMap(resourceMap);
	}
	
}
