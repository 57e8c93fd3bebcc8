/*
 * Returns the arithmetic mean of all arguments as a decimal (type code 7), parsing each argument's
 * string form as a double and averaging with Commons Math's Mean.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.Mean;

public class EccMean extends ExtendedFunction {
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        FormulaValue stValue1 = null;
        int size = argList.size();
        double[] values = new double[size];
        Mean mean = new Mean();
        for (int i = 0; i < size; i++) {
            stValue1 = (FormulaValue) argList.get(i);
            // Parsing is outside the try, so a non-numeric argument throws NumberFormatException
            // directly.
            values[i] = Double.valueOf(stValue1.sStringValue());
        }
        if (values.length > 0) {
            try {
                stResult.nDataType = 7;
                // The decimal is built from the double's string form, so a mean of 1 and 2 yields
                // exactly 1.5; an empty list skips this block and reaches the exception below.
                stResult.dDecimalValue(new BigDecimal(String.valueOf(mean
                        .evaluate(values))));
                return stResult;
            } catch (Exception e) {
                throw new FormulaException(
                        "Invalid decimal String for Function EccMean() ["
                                + stValue1.sStringValue() + "]!", e);
            }
        }
        throw new FormulaException("Invalid paramater for Function EccMean()!");
    }
}
