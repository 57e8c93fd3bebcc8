/*
 * Subtracts the second argument from the first with exact BigDecimal arithmetic on their string
 * forms. The difference is returned either as a decimal of type 7 or as a float of type 1,
 * depending on the first argument's type.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

/**
* @function: 两数相减,结果为float类型或者decimal
*/
public class Subtract extends ExtendedFunction {
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        // No argument count is checked, so fewer than two arguments fail at list access. Text
        // BigDecimal cannot read throws NumberFormatException before any try block, so neither
        // case becomes a FormulaException.
        FormulaValue stValue1 = (FormulaValue) argList.get(0);

        FormulaValue stValue2 = (FormulaValue) argList.get(1);

        BigDecimal decimal1 = new BigDecimal(stValue1.sStringValue());
        BigDecimal decimal2 = new BigDecimal(stValue2.sStringValue());
        // The branch below reads stValue1.nDataType after setValue(decimal1) has been applied to
        // the first argument, so the chosen type depends on what setValue leaves there.
        stValue1.setValue(decimal1);
        if (stValue1.nDataType == 7) {
            try {
                stResult.nDataType = 7;
                decimal1 = decimal1.subtract(decimal2);
                stResult.dDecimalValue(decimal1);
            }
            catch (Exception e) {
                throw new FormulaException(
                        "Invalid decimal String for Function Subtract('stValue1'，'stValue2') ["
                                + stValue1.sStringValue() + "]!", e);
            }
        }
        else if (stValue1.nDataType == 1) {
            try {
                stResult.nDataType = 1;
                decimal1 = decimal1.subtract(decimal2);
                // The difference is exact before it is narrowed: "5.25" minus "1.1" gives 4.15 as
                // a BigDecimal, which is only then rounded to the nearest float.
                stResult.dFloatValue(decimal1.floatValue());
            }
            catch (Exception e) {
                throw new FormulaException(
                        "Invalid float String for Function Subtract('stValue1'，'stValue2') ["
                                + stValue1.sStringValue() + "]!", e);
            }
        }
        else {
            // Any type other than 7 or 1 after setValue is rejected.
            throw new FormulaException(
                    "Invalid paramater for Function Subtract('stValue1'，'stValue2')!");
        }
        return stResult;
    }
}
