/*
 * Returns one entry of the string map under "lmApplDnObj", keyed by the lower-cased string
 * argument. A missing entry becomes "".
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;
import java.util.Map;

public class GetLmApplDnInfo extends ExtendedFunction{
	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		// 至少需要一个参数：字段名（String类型）
		if (argList.size() < 1) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		FormulaValue sValue = (FormulaValue) argList.get(0);
		// The argument must carry type code 2, the code these functions pair with string values.
		if (sValue.nDataType != 2) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		
		// This resource key starts with a lower-case "lm", unlike the capitalized keys of the
		// sibling functions, and the lookup is by this exact text.
		Map<String,String> LmApplDnMap = (Map<String,String>) getResourceObj("lmApplDnObj");
		
		// 取出字段
		String field_name = sValue.sStringValue();
		field_name = field_name.toLowerCase();// 列名转小写
		String field_value = "";
		field_value = LmApplDnMap.get(field_name);
		if(field_value == null){
			field_value = "";
		}
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(field_value);
		return stResult;
	}
}
