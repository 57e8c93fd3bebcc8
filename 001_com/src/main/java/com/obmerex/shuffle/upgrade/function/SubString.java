package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

/**
* @function: 截取子字符串 
*/
public class SubString extends ExtendedFunction {

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();

        // Bad arguments do not throw. They return a result with code 6.
        if (argList.size() != 3) {
            stResult.nDataType = 6;
            return stResult;
        }

        FormulaValue stValue1 = (FormulaValue) argList.get(0);
        FormulaValue stValue2 = (FormulaValue) argList.get(1);
        FormulaValue stValue3 = (FormulaValue) argList.get(2);
        if (stValue1.nDataType != 2
                || stValue2.nDataType != 0
                || stValue3.nDataType != 0) {
            stResult.nDataType = 6;
            return stResult;
        }

        int i = stValue1.sStringValue().length();
        // The start is 1-based and must lie within the string, and the length must not be
        // negative. For "abcdef" with start 2 and length 3, the result is "bcd". Start plus length
        // minus one must not exceed the string length; otherwise the result is type 6.
        if (stValue2.nIntValue() < 1 || stValue2.nIntValue() > i
                || stValue3.nIntValue() < 0
                || stValue3.nIntValue() > i - stValue2.nIntValue() + 1) {
            stResult.nDataType = 6;
            return stResult;
        }

        stResult.nDataType = 2;
        stResult.sStringValue(stValue1.sStringValue().substring(
                stValue2.nIntValue() - 1,
                stValue2.nIntValue() - 1 + stValue3.nIntValue()));

        return stResult;
    }

}
