/*
 * Raises the first argument's float value to the power of the second with Math.pow, and returns
 * the result as text with no fraction digits, tagged with the float type code. Exactly two
 * arguments are required.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.text.DecimalFormat;
import java.util.List;

/**
 计算d1的d2次方，结果格式化为整数字符串后返回
 * */
public class Pow extends ExtendedFunction 
{
	
	public FormulaValue getValue(List argList) throws FormulaException 
	{
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 6;
		//the number of Paraments isn't 2 will throw a exception
		if(argList.size()!=2) {
			throw new FormulaException("Invalid Paramater function Power('d1Str', 'd2Str')!");	
		}
	    FormulaValue d1Str = (FormulaValue)argList.get(0);
	    FormulaValue d2Str = (FormulaValue)argList.get(1);
	    
	    // The pattern drops fractions with half-even rounding. So 2^0.5 = 1.414... becomes "1",
	    // 2.5^2 = 6.25 becomes "6", and 4^-1 = 0.25 becomes "0".
	    double tmp = Math.pow(d1Str.dFloatValue(),d2Str.dFloatValue());
	    DecimalFormat bd = new DecimalFormat("########");

		stResult.nDataType = 1;//浮点
	    
		stResult.setValue(String.valueOf(bd.format(tmp)));
		return stResult;
	}

}
