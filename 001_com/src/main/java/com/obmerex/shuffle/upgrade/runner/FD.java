/*
 * Gives short static aliases that pass their arguments unchanged to FormulaDefiner, for getting
 * parameter, constant and function results, assigning a result and reading a boolean result.
 */
package com.obmerex.shuffle.upgrade.runner;

import com.obmerex.shuffle.exception.FormulaException;

import java.util.List;
import java.util.Map;

/**
 * FormulaDefiner 常用方法的简写入口
 */
@SuppressWarnings("unchecked")
public class FD {
	
	public static CalcResult gpr(String paramName,Map<Object, Object> valueMap,Map<Object, Object> paramMap,Map<Object, Object> resourceMap) throws FormulaException{
		return FormulaDefiner.getParamResult(paramName, valueMap, paramMap, resourceMap);
	}
	
	public static CalcResult gcr(String constantValue) throws FormulaException{
		return FormulaDefiner.getConstantResult(constantValue);
	}
	
	/**
	 * The two gfr overloads differ only in taking the function arguments as varargs or as a list;
	 * both take a raw Map for resources.
	 */
	public static CalcResult gfr(String funcName,Map resourceMap,CalcResult... params) throws FormulaException{
		return FormulaDefiner.getFunctionResult(funcName, resourceMap, params);
	}
	
	public static CalcResult gfr(String funcName,Map resourceMap,List<CalcResult> params) throws FormulaException{
		return FormulaDefiner.getFunctionResult(funcName, resourceMap, params);
	}

	
	/**
	 * Unlike gpr, valueMap here is typed Map<String, Object>.
	 */
	public static CalcResult acr(String paramName,CalcResult result,Map<String, Object> valueMap,Map<Object, Object> paramMap,Map<Object, Object> resourceMap) throws FormulaException{
		return FormulaDefiner.assignCalcResult(paramName, result, valueMap, paramMap, resourceMap);
	}
	
	public static boolean rbv(CalcResult result) throws FormulaException{
		return FormulaDefiner.retBoolValue(result);
	}
	
}
