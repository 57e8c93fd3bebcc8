/*
 * Computes the standard deviation of all its arguments as a decimal formula value. Each argument's
 * string form is parsed to a double, and the array goes to Commons Math StandardDeviation. The
 * result is stored through a BigDecimal built from its decimal string, with type code 7.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

public class EccStandardDeviation extends ExtendedFunction {
    @Override
	public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        FormulaValue stValue1 = null;

        int size = argList.size();
        double[] values = new double[size];
        // The no-argument constructor gives the bias-corrected sample form, dividing by n-1. For
        // 1, 2, 3 the mean is 2 and the squared deviations sum to 2, so the result is 2/2, giving
        // 1.
        StandardDeviation standardDeviation = new StandardDeviation();
        for(int i=0; i<size; i++) {
        	stValue1 = (FormulaValue) argList.get(i);
        	// A non-numeric argument throws NumberFormatException here, outside the try and before
        	// the empty-list check.
        	values[i] = Double.valueOf(stValue1.sStringValue());
        }

        if(values.length > 0) {
            try {
                stResult.nDataType = 7;
                stResult.dDecimalValue(new BigDecimal(String.valueOf(standardDeviation.evaluate(values))));
            } catch(Exception e) {
                throw new FormulaException("Invalid decimal String for Function EccMean() ["
                		+ stValue1.sStringValue() + "]!", e);
            }
        } else {
            throw new FormulaException("Invalid paramater for Function EccMean()!");
        }

        return stResult;
    }
}
