/*
 * Reads a single string argument as an int of type 0. When the text is a whole number outside int
 * range it falls back to a BigInteger of type 8, and anything that is not a whole number raises
 * FormulaException.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigInteger;
import java.util.List;

/**
* @function: 将String类型转换为Int类型,或者BigInt
*/
public class StringToInt extends ExtendedFunction {

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        if ((argList.size() != 1)) {
            throw new FormulaException(
                    "Invalid paramater for Function StringToInt('src')!");
        }

        FormulaValue stValue1 = (FormulaValue) argList.get(0);
        if (stValue1.nDataType != 2) {
            throw new FormulaException(
                    "Invalid paramater for Function StringToInt('src')!");
        }

        try {
            // The type is set only after parseInt succeeds. "3000000000" overflows int, throws
            // NumberFormatException here and comes back as a type 8 BigInteger, while "1.5" fails
            // both parsers.
            int intValue = Integer.parseInt(stValue1.sStringValue());
            stResult.nDataType = 0;
            stResult.nIntValue(intValue);

        }
        catch (Exception e) {
            try {
                BigInteger value = new BigInteger(stValue1.sStringValue());
                stResult.nDataType = 8;
                stResult.dBigIntegerValue(value);

            }
            catch (Exception ee) {
                throw new FormulaException(
                        "Invalid paramater for Function StringToInt('src'), ["
                                + stValue1.sStringValue() + "]!", ee);
            }
        }

        return stResult;

    }
}
