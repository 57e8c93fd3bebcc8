/*
 * Short static forwarders pass their arguments unchanged to FormulaDefiner: gpr goes to
 * getParamResult, gcr to getConstantResult, gfr to getFunctionResult, acr to assignCalcResult and
 * rbv to retBoolValue.
 */
package com.obmerex.shuffle.upgrade.runner;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.Map;

public class FD {
	
	
	public static CalcResult gpr(String paramName,Map<String , Object> valueMap , Map<String , RulesParameter> paramMap , Map<Object , Object> resourceMap) throws FormulaException {
		return FormulaDefiner.getParamResult(paramName, valueMap, paramMap, resourceMap);
	}
	
	public static CalcResult gcr(String constantValue) throws FormulaException {
		return FormulaDefiner.getConstantResult(constantValue);
	}
	
	/**
	 * The varargs arguments reach getFunctionResult as one array, which is empty when no arguments
	 * are given.
	 */
	public static CalcResult gfr(String funcName,Map<Object , Object> resourceMap, CalcResult... params) throws FormulaException
	{
		return FormulaDefiner.getFunctionResult(funcName, resourceMap, params);
	}
	
	/**
	 * Argument order matches assignCalcResult, with the result to assign coming second.
	 */
	public static CalcResult acr(String paramName,CalcResult result,Map<String , Object> valueMap , Map<String , RulesParameter> paramMap , Map<Object , Object> resourceMap) throws FormulaException{
		return FormulaDefiner.assignCalcResult(paramName, result, valueMap, paramMap, resourceMap);
	}
	
	public static boolean rbv(CalcResult result) throws FormulaException{
		return FormulaDefiner.retBoolValue(result);
	}
}
