/*
 * Checks applicant ages against an inclusive range. The first argument is a comma-separated list
 * of ages, the second and third are the bounds, and the fourth selects the error text. The result
 * string is "true" when the list is blank or any one age lies in range, and otherwise holds the
 * selected error message.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 申请人年龄校验
 *
 */

public class CheckAppAge extends ExtendedFunction {
	/**
	 * 申请人年龄校验
	 */
	@SuppressWarnings("unchecked")
	public FormulaValue getValue(List argList) throws FormulaException {
		if(argList.size()<4){
			throw new FormulaException("Invalid paramaters for the Function @校验申请人年龄('申请人年龄',$$申请人年龄最小值,$$申请人年龄最大值)!"); 
		}
		// A fourth argument of "1" selects the co-applicant message. Any other value selects the
		// guarantor message.
		FormulaValue type = (FormulaValue) (argList.get(3));
		String error = null;
		if("1".equals(type.sStringValue())){
			error = "共同申请人年龄超出准入标准";
		}else{
			error = "保证人年龄超出准入标准";
		}
		FormulaValue ageValue = (FormulaValue) (argList.get(0));
		if(ageValue.nDataType!=2){
			throw new FormulaException("Invalid paramaters for the Function @校验申请人年龄('申请人年龄',$$申请人年龄最小值,$$共同申请人年龄最大值)!"); 
		}
		String ageString = ageValue.sStringValue();
		FormulaValue result = new FormulaValue();
		result.sStringValue(error);
		// A blank age list counts as passing.
		if(!StringUtils.isBlank(ageString)){
			FormulaValue minValue = (FormulaValue) (argList.get(1));
			FormulaValue maxValue = (FormulaValue) (argList.get(2));
			// The bounds may arrive as any numeric type. Their text is parsed as double and
			// truncated, so 18.0 becomes 18 and 60.9 becomes 60.
			int minAge = (int) Double.parseDouble(String.valueOf(minValue.getValue()));
			int maxAge = (int) Double.parseDouble(String.valueOf(maxValue.getValue()));
			// Example: "17,25" with bounds 18 and 60 returns "true" at 25. An entry that is not a
			// plain integer, such as " 25", throws NumberFormatException.
			String [] ages = ageString.split(",");
			for (String age : ages) {
				int intAge = Integer.parseInt(age);
				if (intAge>=minAge&&intAge<=maxAge) {
					result.sStringValue("true");
					return result;
				}
			}
		}else{
			result.sStringValue("true");
		}
		
		return result;
	}
}
