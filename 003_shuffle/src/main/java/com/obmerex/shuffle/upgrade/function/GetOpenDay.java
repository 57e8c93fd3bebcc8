/*
 * Returns the string resource "openday" as a formula string and never reads its arguments, so it
 * can be called with none.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class GetOpenDay extends ExtendedFunction{
	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		
		String openday = (String)getResourceObj("openday");
		
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(openday);
		return stResult;
	}
}
