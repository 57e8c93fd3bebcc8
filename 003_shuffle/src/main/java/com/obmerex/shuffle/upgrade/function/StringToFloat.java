/*
 * Converts one string argument to a float result, and uses a BigDecimal result when float parsing
 * throws. Null or empty text becomes zero, and text that neither parser accepts throws.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class StringToFloat extends ExtendedFunction {

	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 6;
		if ( argList.size() != 1) {
			throw new FormulaException("Invalid paramater for Function StringToFloat('src')!");
		}
		FormulaValue stValue1 = (FormulaValue)argList.get(0);
		if( stValue1.nDataType != 2 ) {
			throw new FormulaException("Invalid paramater for Function StringToFloat('src')!");
		}
		String stValue = stValue1.sStringValue();
		if( stValue == null || "".equals(stValue)) {
			stValue = "0";
		}

		try {		
			stResult.nDataType = 1;			
			// Float parsing trims surrounding whitespace and overflows to infinity rather than
			// failing, so "1e50" yields a float Infinity with type code 1 and never reaches the
			// decimal branch.
			Float parsed = new Float( stValue );		
			stResult.dFloatValue( parsed.floatValue() );		
		} catch(  Exception e2 ) {
			// fall back to a decimal when the text is not a valid float
			try{
			    stResult.nDataType = 7;			
				BigDecimal value = new BigDecimal(stValue);
				stResult.dDecimalValue( value );
			}catch( Exception e ) {			
				throw new FormulaException("Invalid paramater for Function StringToFloat('src')! [" + stValue1.sStringValue() + "]!", e);
			}
		} 
		return stResult;	
	}
}
