/*
 * Decides whether a string contains any entry from a comma-separated list, and returns a result of
 * type code 3 that holds true on the first match and false otherwise. Entries are matched as whole
 * substrings, not as single characters.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class IsContainSpecChars extends ExtendedFunction {

    @SuppressWarnings("unchecked")
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() != 2)
            throw new FormulaException("Invalid paramater for Function @是否包含特定字符('原字符串'，'字符1，字符2.....')");
        // 得到原字符串
        FormulaValue oldValue = (FormulaValue) argList.get(0);
        if (oldValue.nDataType != 2)
            throw new FormulaException(
                    "Invalid 原字符串 paramaters for the Function @是否包含特定字符('原字符串'，'字符1，字符2.....')!");
        String str = oldValue.toString();
        // 得到以逗号分隔的特定字符列表
        FormulaValue specValue = (FormulaValue) argList.get(1);
        if (specValue.nDataType != 2)
            throw new FormulaException(
                    "Invalid 特定字符串 paramaters for the Function @是否包含特定字符('原字符串'，'字符1，字符2.....')!");
        String specChars = specValue.toString();
        // Empty entries are skipped, so a spec of "" or ",a" never matches on an empty piece; for
        // example, "abc" with "x,bc" gives true because "bc" is found.
        String[] spec = specChars.split(",");
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 3;
        stResult.setValue(false);
        int size = spec.length;
        for (int i = 0; i < size; i++) {
            if (!spec[i].isEmpty() && str.contains(spec[i])) {
                stResult.setValue(true);
                break;
            }
        }
        return stResult;
    }
}
