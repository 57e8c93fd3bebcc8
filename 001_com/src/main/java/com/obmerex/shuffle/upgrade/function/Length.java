/*
 * Returns the character count of its single string argument as an integer formula value. Any other
 * argument count or type raises a FormulaException.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class Length extends ExtendedFunction 
{

	public FormulaValue getValue(List argList) throws FormulaException 
	{
		FormulaValue stResult = new FormulaValue();
		
		//如果参数个数不是1个则报错
		if(argList.size()!=1) {
				throw new FormulaException("Invalid paramater for Function Length('src')!");		
		}	
			
	    FormulaValue stValue1 = (FormulaValue)argList.get(0);
		
		if(stValue1.nDataType == 2) {//字符串
				stResult.nDataType = 0;//整数
				// String.length counts UTF-16 units, so "abc" gives 3, and a character outside the
				// basic plane counts as 2.
				stResult.nIntValue( stValue1.sStringValue().length());		
				return stResult;
		}
		else {
				throw new FormulaException("Invalid paramater for Function Length('src')!");		
		}
			
	}

}
