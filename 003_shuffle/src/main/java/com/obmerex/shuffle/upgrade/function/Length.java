/*
 * Returns the character count of its only argument, which must be a string, as an integer; "abc"
 * yields 3.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class Length extends ExtendedFunction {
	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue stResult = new FormulaValue();
		if (argList.size() != 1) {
			throw new FormulaException("Invalid paramater for Function Length('src')!");
		}
		FormulaValue stValue1 = (FormulaValue) argList.get(0);
		if (stValue1.nDataType != 2) {
			throw new FormulaException("Invalid paramater for Function Length('src')!");
		}
		stResult.nDataType = 0;
		// String.length counts UTF-16 code units, so a character outside the basic plane counts as
		// two.
		stResult.nIntValue(stValue1.sStringValue().length());
		return stResult;
	}
}
