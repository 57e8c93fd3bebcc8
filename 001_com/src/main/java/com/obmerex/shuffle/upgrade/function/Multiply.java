/*
 * Multiplies the first two arguments exactly, as BigDecimals parsed from their string forms. It
 * returns the product as a decimal or a float, depending on the first argument's type code.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class Multiply extends ExtendedFunction 
{

	public FormulaValue getValue(List argList) throws FormulaException 
	{
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 6;
		
		//获取界面参数组前两个参数
	    FormulaValue stValue1 = (FormulaValue)argList.get(0);			
	    // No argument count is checked. Fewer than two arguments fail inside List.get, and any
	    // arguments after the second are ignored.
	    FormulaValue stValue2 = (FormulaValue)argList.get(1);
	    
	    BigDecimal d1d2 = new BigDecimal(0);
	    BigDecimal d1, d2 = null;
		 
	    //将两个参数转为BigDecimal后相乘
		d1 = new BigDecimal(stValue1.sStringValue());
		// Text that is not a number, such as "abc", throws NumberFormatException here, before any
		// type check.
		d2 = new BigDecimal(stValue2.sStringValue());
	    d1d2 = d1.multiply(d2);
	    // The first argument's value is replaced with d1 before its type code is read below.
	    stValue1.setValue(d1);
	    
		if(stValue1.nDataType==7) {//decimal
			try {				
				stResult.nDataType = 7;
				stResult.dDecimalValue(d1d2);	
			}
			catch(Exception e) {
				throw new FormulaException("Invalid decimal String for Function Multiply('src'，'src2') !",e);	
			}
		}
		else if(stValue1.nDataType==1) {//浮点
			try {				
				stResult.nDataType = 1;
				// The exact product is narrowed to the nearest float. For example, 0.1 times 3 is
				// exactly 0.3 as a BigDecimal but becomes the float closest to 0.3.
				stResult.dFloatValue((float)d1d2.floatValue());	
			}
			catch(Exception e) {
				throw new FormulaException("Invalid float String for Function Multiply('src'，'src2') !",e);	
			}
		}
		else {
				// Any other first-argument type, int included, is rejected here even though the
				// product has already been computed.
				throw new FormulaException("Invalid paramater for Function Multiply('src'，'src2')!");
		}
			
		return stResult;
	}
}
