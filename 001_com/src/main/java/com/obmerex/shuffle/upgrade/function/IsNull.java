/*
 * Reports whether its single argument counts as empty, and returns the answer as a boolean formula
 * value.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class IsNull extends ExtendedFunction 
{
	
	public FormulaValue getValue(List argList) throws FormulaException 
	{
		FormulaValue stResult = new FormulaValue();
		stResult.bBooleanValue(false);
		
		if(argList.size() != 1) {
				throw new FormulaException("Invalid Paramater function isNull(object)!");				
		}
		
	    FormulaValue stValue = (FormulaValue)argList.get(0);
	    Object obj = stValue.getValue();
	    stResult.nDataType = 3;//布尔
	    // A null value or an empty-string value counts as empty. A string-typed value that is not
	    // empty is never empty, even if it is all blanks.
	    if ((obj == null)||("".equals(obj)))
	    {
	        stResult.bBooleanValue(true);
	    }
	    else{
	    	if (stValue.nDataType == 2)//字符串
	    	{
		    	stResult.bBooleanValue(false);

	    	} else {
		    	// For non-string types, the string form is trimmed, so text made only of
		    	// whitespace also counts as empty.
		    	if ("".equals(stValue.sStringValue().trim()))
			        stResult.bBooleanValue(true);
	    	}
	    }
	   
		
		return stResult;
	}
	
}
