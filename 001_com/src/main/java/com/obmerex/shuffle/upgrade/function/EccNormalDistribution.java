/*
 * Evaluates the cumulative normal distribution and returns P(X ≤ x) as a decimal (type code 7).
 * The first two arguments are the mean and standard deviation, parsed as integers, and the third
 * is the point x, parsed as a double.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;

public class EccNormalDistribution extends ExtendedFunction {

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        FormulaValue stValue1 = (FormulaValue) argList.get(0);
        FormulaValue stValue2 = (FormulaValue) argList.get(1);
        FormulaValue stValue3 = (FormulaValue) argList.get(2);

        Integer decimal1 = new Integer(stValue1.sStringValue());
        Integer decimal2 = new Integer(stValue2.sStringValue());
        Double decimal3 = new Double(stValue3.sStringValue());
        stValue1.setValue(decimal1);

        // The distribution is built outside the try, so a standard deviation of zero or less
        // throws from Commons Math without being wrapped.
        NormalDistribution normal = new NormalDistribution(decimal1.intValue(),
                decimal2.intValue());
        try {
            stResult.nDataType = 7;
            // new BigDecimal(double) keeps the full binary expansion: mean 0, deviation 1 and x 0
            // give exactly 0.5, while most results carry many digits.
            stResult.dDecimalValue(new BigDecimal(normal
                    .cumulativeProbability(decimal3.doubleValue())));
            return stResult;
        } catch (Exception e) {
            throw new FormulaException(
                    "Invalid decimal String for Function EccNormalDistribution() ["
                            + stValue1.sStringValue() + "]!", e);
        }

    }
}
