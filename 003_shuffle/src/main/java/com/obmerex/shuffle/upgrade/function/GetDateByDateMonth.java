/*
 * Derives a date string from a base date string and a month count through
 * TimeUtil.getDateStrByDate. The result is returned as a string FormulaValue.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.pub.util.TimeUtil;

import java.util.List;

/**
 * 计算日期
 *
 */

public class GetDateByDateMonth extends ExtendedFunction {
	public FormulaValue getValue(List argList) throws FormulaException {
		// Fewer than two arguments is rejected. Any extra arguments are ignored.
		if(argList.size()<2){
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		String reDateStr = "";
		FormulaValue fv1 =(FormulaValue) (argList.get(0));
		FormulaValue fv2 =(FormulaValue) (argList.get(1));
		
		// The month count must be an integer value (type 0). A float such as 3.0 is rejected with
		// FormulaException.
		if(fv1.nDataType==2&&fv2.nDataType==0){
			String dateStr = fv1.sStringValue();
			int monthNum = fv2.nIntValue();
			reDateStr = TimeUtil.getDateStrByDate(dateStr, monthNum);
		}else{
			throw new FormulaException("Invalid paramaters for the Function @CountTransAmount('dateStr','monthNum')!");
		}
		
		FormulaValue stResult=new FormulaValue();
		stResult.nDataType= 2;
		stResult.sStringValue(reDateStr);
            
		
		return stResult;
	}
}
