/*
 * Computes the arithmetic mean of one or more numeric arguments by adding them into a double and
 * storing the sum divided by the count as a float value. Type codes 0, 1, 7 and 8 are accepted;
 * any other code stops the whole calculation with a FormulaException.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Average extends ExtendedFunction {
    private static final Log log = LogFactory.getLog(Average.class);

    @Override
    @SuppressWarnings("unchecked")
    public FormulaValue getValue(List argList) throws FormulaException {
        int size = argList.size();

        // An empty list is rejected here, which also keeps the later division by size from
        // dividing by zero.
        if (size < 1) {
            throw new FormulaException("Invalid paramaters for this Function!");
        }

        int iValue;
        float fValue;
        BigDecimal decimalValue;
        BigInteger biIntValue;

        // A double accumulator means decimal and big-integer inputs are rounded to about 16
        // significant digits before averaging.
        double sum = 0;
        for (int i = 0; i < size; i++) {
            FormulaValue dtValue = (FormulaValue) argList.get(i);

            if (dtValue.nDataType == 0) {
                iValue = dtValue.nIntValue();
                sum += iValue;
            } else if (dtValue.nDataType == 1) {
                fValue = dtValue.dFloatValue();
                sum += fValue;
            } else if (dtValue.nDataType == 8) {
                biIntValue = dtValue.bigIntegerValue();
                // BigInteger values are converted to double before being added.
                sum += biIntValue.doubleValue();
            } else if (dtValue.nDataType == 7) {
                decimalValue = dtValue.decimalValue();
                sum += decimalValue.doubleValue();
            } else {
                log.info("参数类型不符，无法进行平均值计算");
                throw new FormulaException("some parameters can not be averaged");
            }

        }

        FormulaValue averageResult = new FormulaValue();
        // For example, ints 1 and 2 with float 1.5 give a sum of 4.5 and a mean of 4.5 / 3 = 1.5.
        averageResult.dFloatValue(sum / size);
        return averageResult;
    }

}
