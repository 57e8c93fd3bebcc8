/*
 * Returns the whole-number result of TimeUtil.getBetweenYears for a birth date and a reference
 * date, both given as strings. The result is an integer FormulaValue (type 0).
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.pub.util.TimeUtil;

import java.util.List;

/**
 * 计算年龄
 *
 */

public class GetAgeByBirthAndDate extends ExtendedFunction {
	public FormulaValue getValue(List argList) throws FormulaException {
		// Fewer than two arguments is rejected. Arguments beyond the second are ignored.
		if(argList.size()<2){
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		int reDateStr = 0;
		FormulaValue fv1 =(FormulaValue) (argList.get(0));
		FormulaValue fv2 =(FormulaValue) (argList.get(1));
		
		// Both dates must be string values. Their format is whatever TimeUtil.getBetweenYears
		// accepts.
		if(fv1.nDataType==2&&fv2.nDataType==2){
			String birthDay = fv1.sStringValue();
			String dateStr = fv2.sStringValue();
			reDateStr = TimeUtil.getBetweenYears(birthDay, dateStr);
		}else{
			throw new FormulaException("Invalid paramaters for the Function @CountTransAmount('birthDay','dateStr')!");
		}
		
		FormulaValue stResult=new FormulaValue();
		stResult.nDataType= 0;
		stResult.nIntValue(reDateStr);
		
		return stResult;
	}
}
