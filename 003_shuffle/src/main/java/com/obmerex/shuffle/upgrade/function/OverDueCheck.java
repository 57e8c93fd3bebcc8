/*
 * Returns the "overdueResult" entry of the map resource "overdueMap" as a string and ignores any
 * arguments.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;
import java.util.Map;

public class OverDueCheck extends ExtendedFunction {
	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		Map resultMap = (Map)getResourceObj("overdueMap");//模板初始化取出
		
		String field_value = "";
		// Appending "" turns an absent entry into the text "null".
		field_value = resultMap.get("overdueResult")+"";
		
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(field_value);   
		return stResult;
	}
}
