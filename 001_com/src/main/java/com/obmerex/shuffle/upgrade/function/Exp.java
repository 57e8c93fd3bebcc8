/*
 * Returns e raised to the power of its single argument, which is read as a float and stored as a
 * BigDecimal through setValue; any other argument count throws.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class Exp extends ExtendedFunction {
	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 6;
		
		if(argList.size() != 1) {
			throw new FormulaException("Invalid Paramater function Power('d1Str', 'd2Str')!");
		}
		FormulaValue d1Str = (FormulaValue)argList.get(0);
		
		double tmp = Math.exp(d1Str.dFloatValue());
		BigDecimal value = BigDecimal.valueOf(tmp);
		stResult.setValue(value);
		
		return stResult;
	}
}
