/*
 * Returns the customer's isSpecial flag from the custInfoMap resource as a string FormulaValue. A
 * first argument of string type is required but not otherwise used.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;
import java.util.Map;

/**
 * 获取客户的特殊关注标识
 *
 */

public class CheckIsGuanzhu extends ExtendedFunction {
	@SuppressWarnings("unchecked")
	public FormulaValue getValue(List argList) throws FormulaException {
		if(argList.size()<1){
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		
		// The argument is only type-checked. Its value does not affect the result.
		FormulaValue sValue=(FormulaValue) (argList.get(0));
		
		if (sValue.nDataType!=2){
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		
		Map<String, Object> resultMap = (Map<String, Object>) this.getResourceObj("custInfoMap");
		// A missing or null entry becomes the text "null".
		String field_value=resultMap.get("isSpecial")+"";
		FormulaValue stResult=new FormulaValue();
		stResult.nDataType= 2;
		stResult.sStringValue(field_value);
            
        return stResult;
		
	}
}
