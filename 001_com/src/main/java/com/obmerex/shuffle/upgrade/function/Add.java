/*
 * Adds the first two arguments as exact decimals and returns the sum, either as a decimal (type
 * code 7) or as a float (type code 1). Both arguments are read through their string form, so any
 * value whose text parses as a number is accepted.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class Add extends ExtendedFunction {
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        FormulaValue stValue1 = (FormulaValue) argList.get(0);
        FormulaValue stValue2 = (FormulaValue) argList.get(1);

        // Parsing happens before any try block, so text that is not a number raises
        // NumberFormatException rather than FormulaException; a list with fewer than two entries
        // fails earlier at get.
        BigDecimal decimal1 = new BigDecimal(stValue1.sStringValue());
        BigDecimal decimal2 = new BigDecimal(stValue2.sStringValue());

        stValue1.setValue(decimal1);

        // Type code 7 keeps the exact sum, so "0.1" plus "0.2" gives 0.3; every other code narrows
        // the sum with floatValue.
        if (stValue1.nDataType == 7) {
            try {
                stResult.nDataType = 7;
                stResult.dDecimalValue(decimal1.add(decimal2));
            } catch (Exception e) {
                throw new FormulaException("Invalid decimal String for Function Add('src'，'len') ["
                        + stValue1.sStringValue() + "]!", e);
            }
        } else if (stValue1.nDataType == 1) {
            try {
                stResult.nDataType = 1;
                stResult.dFloatValue(decimal1.add(decimal2).floatValue());

            } catch (Exception e) {
                throw new FormulaException("Invalid decimal String for Function Add('src'，'len') ["
                        + stValue1.sStringValue() + "]!", e);
            }

        } else {
            try {
                stResult.nDataType = 1;
                stResult.dFloatValue(decimal1.add(decimal2).floatValue());

            } catch (Exception e) {
                throw new FormulaException("Invalid decimal String for Function Add('src'，'len') ["
                        + stValue1.sStringValue() + "]!", e);
            }
        }
        return stResult;
    }
}
