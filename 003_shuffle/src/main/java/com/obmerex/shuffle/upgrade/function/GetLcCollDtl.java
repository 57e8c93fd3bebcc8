/*
 * Looks up a column across a map of per-record string maps stored under "LcCollDtlObj" and returns
 * it as a string. Each inner map replaces the result in turn, so only the inner map the iterator
 * yields last decides the value. An empty outer map produces "".
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class GetLcCollDtl extends ExtendedFunction {
	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		// 至少需要一个参数：字段名（String类型）
		if (argList.size() < 1) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		FormulaValue sValue = (FormulaValue) argList.get(0);
		if (sValue.nDataType != 2) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		
		Map<String,Map<String,String>> lcCollDtlICollMap = (Map<String,Map<String,String>>) getResourceObj("LcCollDtlObj");
		
		// 取出字段
		String field_name = sValue.sStringValue();
		field_name = field_name.toLowerCase();// 列名转小写
		String field_value = "";
		Iterator iter = lcCollDtlICollMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, Map<String, String>> entry = (Entry<String, Map<String, String>>) iter.next();
			Map<String, String> LcCollDtlMap = (Map<String, String>) entry.getValue();
			// Earlier hits are discarded, and a missing key in the last inner map resets the
			// result to null and so to "".
			field_value = LcCollDtlMap.get(field_name);
		}
		if(field_value == null){
			field_value = "";
		}
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(field_value);
		return stResult;
	}
}
