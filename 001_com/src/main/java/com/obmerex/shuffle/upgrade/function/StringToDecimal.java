/*
 * Converts a single string argument into an exact BigDecimal and returns it as a type 7 value. A
 * wrong argument count or type, or text BigDecimal cannot read, raises FormulaException.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

/**
 * @function: 将String类型转换为Decimal类型
 */
public class StringToDecimal extends ExtendedFunction {

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        if ((argList.size() != 1)) {
            throw new FormulaException(
                    "Invalid paramater for Function StringToDecimal('src')!");
        }

        FormulaValue stValue1 = (FormulaValue) argList.get(0);
        if (stValue1.nDataType != 2) {
            throw new FormulaException(
                    "Invalid paramater for Function StringToDecimal('src')!");
        }

        try {
            stResult.nDataType = 7;
            // BigDecimal accepts forms such as "-12.50" or "1E+3" but not surrounding spaces; its
            // NumberFormatException becomes the cause of the FormulaException.
            BigDecimal decimal = new BigDecimal(stValue1.sStringValue());
            stResult.dDecimalValue(decimal);

        }
        catch (Exception e) {
            throw new FormulaException(
                    "Invalid decimal String for Function StringToDecimal('src') ["
                            + stValue1.sStringValue() + "]!", e);
        }

        return stResult;
    }

}
