/*
 * Divides the first argument by the second as exact decimals, with an optional third argument
 * giving the number of decimal places. Arguments are read through their string form. The result
 * type code is 7 when the first argument's type is 7 after setValue, and 1 otherwise.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class Division extends ExtendedFunction {
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        FormulaValue stValue1 = (FormulaValue) argList.get(0);
        FormulaValue stValue2 = (FormulaValue) argList.get(1);
        FormulaValue stValue3 = null;
        int decimal3 = 0;

        // The scale is parsed as an int; zero or a negative value selects exact division below.
        if (argList.size() > 2) {
            stValue3 = (FormulaValue) argList.get(2);
            decimal3 = new Integer(stValue3.sStringValue());
        }

        BigDecimal decimal1 = new BigDecimal(stValue1.sStringValue());
        BigDecimal decimal2 = new BigDecimal(stValue2.sStringValue());

        stValue1.setValue(decimal1);

        if (stValue1.nDataType == 7) {
            try {
                stResult.nDataType = 7;
                // With a scale, ties round half-even, so 1 / 8 at scale 2 gives 0.12, because
                // 0.125 sits halfway and 2 is even. Without a scale, divide is exact and throws
                // ArithmeticException for non-terminating results such as 1 / 3; division by zero
                // also throws.
                if (decimal3 > 0) {
                    stResult.dDecimalValue(decimal1.divide(decimal2, decimal3,
                            BigDecimal.ROUND_HALF_EVEN));
                } else {
                    stResult.dDecimalValue(decimal1.divide(decimal2));
                }
            } catch (Exception e) {
                throw new FormulaException(
                        "Invalid decimal String for Function Division('decimal1'，'decimal2' ,'decimal3')!",
                        e);
            }
        } else if (stValue1.nDataType == 1) {
            try {
                stResult.nDataType = 1;
                if (decimal3 > 0) {
                    stResult.dDecimalValue(decimal1.divide(decimal2, decimal3,
                            BigDecimal.ROUND_HALF_EVEN));
                } else {
                    stResult.dDecimalValue(decimal1.divide(decimal2));
                }

            } catch (Exception e) {
                throw new FormulaException(
                        "Invalid float String for Function Division('float1'，'float2','float3')!",
                        e);
            }

        } else {
            // This branch has no try, so an ArithmeticException here propagates as is rather than
            // as FormulaException.
            stResult.nDataType = 1;
            if (decimal3 > 0) {
                stResult.dDecimalValue(decimal1.divide(decimal2, decimal3,
                        BigDecimal.ROUND_HALF_EVEN));
            } else {
                stResult.dDecimalValue(decimal1.divide(decimal2));
            }
        }

        return stResult;
    }
}
