/*
 * Takes the d2-th root of d1 by computing StrictMath.pow(d1, 1/d2) from the two arguments' float
 * values. It returns the result as text with no fraction digits, tagged with the float type code.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.text.DecimalFormat;
import java.util.List;

/**
 Power(d1,d2)：计算d1的d2次方根，即 d1^(1/d2)，结果格式化为整数字符串后返回
 * */
public class Power extends ExtendedFunction 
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
	    
	    // StrictMath gives the same result on every platform. For 27 and 3, the exponent is
	    // 0.333..., so the root is 3 within rounding and formats as "3". A d2 of 0 makes the
	    // exponent infinite.
	    double tmp = StrictMath.pow(d1Str.dFloatValue(),1.0/d2Str.dFloatValue());
	    DecimalFormat bd = new DecimalFormat("########");

		stResult.nDataType = 1;//浮点
	    
		stResult.setValue(String.valueOf(bd.format(tmp)));
		return stResult;
	}

}
