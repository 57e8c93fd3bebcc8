/*
 * Takes a string, a 1-based start position and a length, and returns that slice with the length
 * clipped at the end of the string. A wrong argument count, wrong types or bad positions yield a
 * result with type code 6 instead of an exception.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class SubString extends ExtendedFunction{

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();

        // 必须三个参数，一个字符串,第一个位置从1开始,一个表示长度
        if (argList.size() != 3) {
            stResult.nDataType = 6;
            return stResult;
        }

        FormulaValue stValue1 = (FormulaValue) argList.get(0);
        FormulaValue stValue2 = (FormulaValue) argList.get(1);
        FormulaValue stValue3 = (FormulaValue) argList.get(2);


        if ((stValue1.nDataType != 2)
            || (stValue2.nDataType != 0)
            || (stValue3.nDataType != 0)) {
            stResult.nDataType = 6;
        } else {
            int len = stValue1.sStringValue().length();
        
            // The start must lie within 1..len and the length must be non-negative; a length of 0
            // returns an empty string.
            if ((stValue2.nIntValue() < 1) || (stValue2.nIntValue() > len)
                    || (stValue3.nIntValue() < 0)) {
                stResult.nDataType = 6;
            } else {
                stResult.nDataType = 2;
    
                // Example: "abcdef" with start 3 and length 10 gives min(10, 6 - 3 + 1) = 4, so
                // substring(2, 6) returns "cdef".
                stResult.sStringValue(stValue1.sStringValue().substring(
                        stValue2.nIntValue() - 1,
                        (stValue2.nIntValue() - 1) + Math.min(stValue3.nIntValue(), len - stValue2.nIntValue() + 1)));
            }
        }
        return stResult;
    }
}
