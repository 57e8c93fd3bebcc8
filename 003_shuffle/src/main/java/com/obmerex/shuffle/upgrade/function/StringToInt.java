/*
 * Converts one string argument to an integer result: an int where it fits and a BigInteger
 * otherwise. Null or empty text becomes zero, and non-integer text throws.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigInteger;
import java.util.List;

public class StringToInt extends ExtendedFunction {

	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 6;
		if ( argList.size() != 1) {
			throw new FormulaException("Invalid paramater for Function StringToInt('src')!");
		}
		FormulaValue stValue1 = (FormulaValue)argList.get(0);
		if( stValue1.nDataType != 2 ) {
			throw new FormulaException("Invalid paramater for Function StringToInt('src')!");
		}
		String stValue = stValue1.sStringValue();
		if( stValue == null || "".equals(stValue)) {
			stValue = "0";
		}
		
       try {
		   // Example: "2147483647" fits in an int and gets code 0; "2147483648" overflows, so the
		   // BigInteger branch stores it with code 8; "12.5" fails both and throws.
		   int intValue = Integer.parseInt( stValue );
		   stResult.nDataType = 0;
		   stResult.nIntValue( intValue );
       } catch(  Exception e1 ) {
    	   // too large for int, fall back to BigInteger
    	   try {
		      BigInteger value = new BigInteger( stValue );		
		      stResult.nDataType = 8;
		      stResult.dBigIntegerValue( value );
    	   } catch( Exception e ) {
    		   throw new FormulaException("Invalid paramater for Function StringToInt('src'), [" + stValue1.sStringValue() + "]!" ,
    				   e );
    	   }
       }

      return stResult;
	}
	
}
