/*
 * Computes the year count that TimeUtil.getBetweenYears gives for two date strings and returns it
 * as an integer. Both arguments must be strings. If either is empty after StringUtil.checkNull,
 * the result is 0 and TimeUtil is not called.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.pub.util.StringUtil;
import com.yucheng.cmis.pub.util.TimeUtil;

import java.util.List;

public class GetYearsByDate extends ExtendedFunction {

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		// 需要两个String类型的日期参数
		if (argList.size() < 2) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		/** 期限 */
		int reDateStr = 0;
		/** 期限1 */
		FormulaValue fv1 = (FormulaValue) argList.get(0);
		/** 期限2 */
		FormulaValue fv2 = (FormulaValue) argList.get(1);
		
		if (fv1.nDataType != 2 || fv2.nDataType != 2) {
			// Arguments beyond the first two are accepted and ignored.
			throw new FormulaException("Invalid paramaters for the Function @CountTransAmount('dateStr','monthNum')!");
		}
		String dateStr1 = fv1.sStringValue();
		String dateStr2 = fv2.sStringValue();
		if (StringUtil.checkNull(dateStr1).length()>0 && StringUtil.checkNull(dateStr2).length()>0) {
			reDateStr = TimeUtil.getBetweenYears(dateStr1 , dateStr2);
		}
		
		FormulaValue stResult = new FormulaValue();
		// Type code 0 is paired with nIntValue and marks an integer result.
		stResult.nDataType = 0;
		stResult.nIntValue(reDateStr);
		return stResult;
	}

}
