/*
 * Converts one string argument to a BigDecimal result; null or empty text becomes zero, and
 * unparsable text throws.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class StringToDecimal extends ExtendedFunction {
	
	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 6;
		if ( argList.size() != 1) {
			throw new FormulaException("Invalid paramater for Function StringToDecimal('src')!");
		}
		FormulaValue stValue1 = (FormulaValue)argList.get(0);
		if( stValue1.nDataType != 2 ) {
			throw new FormulaException("Invalid paramater for Function StringToDecimal('src')!");
		}
		String stValue = stValue1.sStringValue();
		// Example: "" becomes "0" and yields zero, while "1.50" keeps its scale of 2.
		if( stValue == null || "".equals(stValue)) {
			stValue = "0";
		}

		try{
		    // The type code is set before parsing, but a failure throws, so the half-built result
		    // is never returned.
		    stResult.nDataType = 7;			
			BigDecimal decimal=new BigDecimal(stValue); 
			stResult.dDecimalValue(decimal);
			return stResult;
		}catch( Exception e2 ) {
			throw new FormulaException("Invalid decimal String for Function StringToDecimal('src') [" + stValue1.sStringValue() + "]!",
					e2);
		}		
	}
}
