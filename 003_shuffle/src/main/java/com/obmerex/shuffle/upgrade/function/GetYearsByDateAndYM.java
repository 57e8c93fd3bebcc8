/*
 * Passes a date string plus an integer year and month to TimeUtil.getBetweenYearsByYM and returns
 * its year count as an integer. The types are fixed by position (string, int, int), and any other
 * combination throws before TimeUtil is called.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.pub.util.TimeUtil;

import java.util.List;

public class GetYearsByDateAndYM extends ExtendedFunction {

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		// 需要三个参数：日期（String）、年（int）、月（int）
		if (argList.size() < 3) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		/** 期限 */
		int reDateStr = 0;
		/** 期限1 */
		FormulaValue fv1 = (FormulaValue) argList.get(0);
		/** 期限2 */
		FormulaValue fv2 = (FormulaValue) argList.get(1);
		/** 期限3 */
		FormulaValue fv3 = (FormulaValue) argList.get(2);
		
		if (fv1.nDataType != 2 || fv2.nDataType != 0 || fv3.nDataType != 0) {
			throw new FormulaException("Invalid paramaters for the Function @CountTransAmount('dateStr','monthNum')!");
		}
		String dateStr1 = fv1.sStringValue();//日期
		int year = fv2.nIntValue();//年
		int month = fv3.nIntValue();//月
		// Unlike GetYearsByDate, an empty date string is not screened out here; it goes straight
		// to TimeUtil.
		reDateStr = TimeUtil.getBetweenYearsByYM(dateStr1, year, month);
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 0;
		stResult.nIntValue(reDateStr);
		return stResult;
	}

}
