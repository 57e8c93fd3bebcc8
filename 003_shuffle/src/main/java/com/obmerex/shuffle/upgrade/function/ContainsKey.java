/*
 * Tests whether a delimited string contains a given token exactly. The three string arguments are
 * the full text, the wanted part and the delimiter characters. The result is a boolean
 * FormulaValue.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;
import java.util.StringTokenizer;

/**
 * 判断字符串一中是否包含字符串二
 *
 */

public class ContainsKey extends ExtendedFunction {
	/* (non-Javadoc)
	 * 判断字符串一中是否包含字符串二
	 */
	public FormulaValue getValue(List argList) throws FormulaException {
		// Exactly three string arguments are required; the first two are trimmed before use.
		if(argList.size()!=3){
			throw new FormulaException("Invalid paramaters for the Function @ContainsKey('strTotal','strPart','splitSign')!");
		}
		
		FormulaValue sValue=(FormulaValue) (argList.get(0));
		if (sValue.nDataType!=2){
			throw new FormulaException("Invalid paramaters for the Function @ContainsKey('strTotal','strPart','splitSign')!");
		}
		String strTotal=sValue.sStringValue().trim();
		
		sValue=(FormulaValue) (argList.get(1));
		if (sValue.nDataType!=2){
			throw new FormulaException("Invalid paramaters for the Function @ContainsKey('strTotal','strPart','splitSign')!");
		}
		String strPart=sValue.sStringValue().trim();
		
		
		sValue=(FormulaValue) (argList.get(2));
		if (sValue.nDataType!=2){
			throw new FormulaException("Invalid paramaters for the Function @ContainsKey('strTotal','strPart','splitSign')!");
		}
		// The delimiter is not trimmed, so any spaces in it also act as separators.
		String splitSign=sValue.sStringValue();
		
	    boolean bmatch=false;
		// StringTokenizer treats each character of splitSign as a separate delimiter and skips
		// empty tokens.
		StringTokenizer st = new StringTokenizer(strTotal, splitSign);
	    while (st.hasMoreElements()) {
	        String tmp = (String) st.nextElement();
	        // Matching is on whole tokens. In "A01,B02,C03" with ",", "B02" matches but "B0" does
	        // not.
	        if (tmp.equals(strPart)) {
	            bmatch = true;
	            break;
	        }
	    }	
		
	    FormulaValue stResult=new FormulaValue();
	    // Type 3 marks the result as boolean.
	    stResult.nDataType= 3;
	    stResult.bBooleanValue(bmatch);
        return stResult;
		
	}
}
