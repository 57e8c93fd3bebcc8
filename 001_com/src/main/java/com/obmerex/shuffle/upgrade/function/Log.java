/*
 * Computes the natural logarithm of its single argument's float value. It returns the result as
 * text with no fraction digits, tagged with the float type code.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.text.DecimalFormat;
import java.util.List;

/**
 计算参数的自然对数，结果格式化为整数字符串后返回
 * */
public class Log extends ExtendedFunction 
{
	
	public FormulaValue getValue(List argList) throws FormulaException 
	{
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 6;
		//the number of Paraments isn't 1 will throw a exception
		if(argList.size()!=1) {
			throw new FormulaException("Invalid Paramater function Power('d1Str', 'd2Str')!");	
		}
	    FormulaValue d1Str = (FormulaValue)argList.get(0);
	    
	    // Math.log gives negative infinity for zero. The pattern ######## drops the fraction with
	    // half-even rounding, so ln 10 = 2.302... becomes "2".
	    double tmp = Math.log(d1Str.dFloatValue());
	    DecimalFormat bd = new DecimalFormat("########");

		stResult.nDataType = 1;//浮点
	    
		stResult.setValue(String.valueOf(bd.format(tmp)));
		return stResult;
	}

}
