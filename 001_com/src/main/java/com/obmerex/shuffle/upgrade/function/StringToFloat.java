/*
 * Reads a single string argument as a float of type 1. If float parsing throws, it retries the
 * text as a BigDecimal of type 7, and text that neither accepts raises FormulaException with the
 * decimal error as cause.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

/**
* @function: 将String类型转换为Float类型,或者Decimal 
*/
public class StringToFloat extends ExtendedFunction {

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        if ((argList.size() != 1)) {
            throw new FormulaException(
                    "Invalid paramater for Function StringToFloat('src')!");
        }

        FormulaValue stValue1 = (FormulaValue) argList.get(0);
        if (stValue1.nDataType != 2) {
            throw new FormulaException(
                    "Invalid paramater for Function StringToFloat('src')!");
        }

        try {
            stResult.nDataType = 1;
            // Float.valueOf trims whitespace and accepts forms such as "3.5", "NaN" or "1e50"; a
            // value beyond float range becomes infinity rather than throwing, so it stays in this
            // branch.
            stResult.dFloatValue(Float.valueOf(stValue1.sStringValue())
                    .floatValue());

        }
        catch (Exception e) {
            try {
                // The type is switched to 7 before the decimal parse, but a failed parse throws,
                // so a partly set result is never returned.
                stResult.nDataType = 7;
                BigDecimal value = new BigDecimal(stValue1.sStringValue());
                stResult.dDecimalValue(value);

            }
            catch (Exception ee) {
                throw new FormulaException(
                        "Invalid paramater for Function StringToFloat('src')! ["
                                + stValue1.sStringValue() + "]!", ee);
            }

        }

        return stResult;
    }
}
