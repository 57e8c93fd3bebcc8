/*
 * Adds any number of int, float, big integer and decimal arguments in a double accumulator and
 * returns the total through dFloatValue. An empty list, or any argument of another type, raises
 * FormulaException.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* @function: 数字求和计算
*/
public class Sum extends ExtendedFunction {
    private static final Log log = LogFactory.getLog(Sum.class);

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() < 1) {
            throw new FormulaException("Invalid paramaters for this Function!");
        }
        // A double holds every int and float exactly, so those terms add without conversion loss;
        // arguments 2 and 1.5 give 3.5.
        double sum = 0;
        for (int i = 0; i < argList.size(); i++) {
            FormulaValue dtValue = (FormulaValue) argList.get(i);
            if (dtValue.nDataType == 0) {
                int value = dtValue.nIntValue();
                sum += value;

            }
            else if (dtValue.nDataType == 1) {
                float value = dtValue.dFloatValue();
                sum += value;
            }
            else if (dtValue.nDataType == 8) {
                BigInteger value = dtValue.bigIntegerValue();
                // A big integer is added through doubleValue, which keeps 53 bits of mantissa.
                sum += value.doubleValue();
            }
            else if (dtValue.nDataType == 7) {
                // BigDecimal.doubleValue rounds to the nearest double, so a decimal's exact digits
                // are not kept in the sum.
                BigDecimal value = dtValue.decimalValue();
                sum += value.doubleValue();
            }
            else {
                if (log.isInfoEnabled()) {
                    log.info("参数类型不符，无法进行求和计算");
                }
                // A single unsupported argument aborts the whole sum, and no partial total is
                // returned.
                throw new FormulaException("some parameters can not be sumed");
            }
        }
        FormulaValue sumResult = new FormulaValue();
        // The double total is passed straight to dFloatValue, and nDataType is not assigned here.
        sumResult.dFloatValue(sum);
        return sumResult;
    }
}
