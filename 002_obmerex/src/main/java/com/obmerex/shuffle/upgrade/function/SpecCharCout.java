/*
 * For each comma-separated entry of the second argument, counts how often that entry's first
 * character occurs in the first argument. It returns the largest of these counts with type code 0.
 * Both arguments must carry type code 2.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class SpecCharCout extends ExtendedFunction {

    @SuppressWarnings("unchecked")
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() != 2)
            throw new FormulaException(
                    "Invalid paramater for Function @字符串中特定字符出现的次数($原字符串,$特定字符)");
        //得到原字符串
        FormulaValue oldValue = (FormulaValue)argList.get(0);
        if (oldValue.nDataType != 2)
            throw new FormulaException(
                    "Invalid $原字符串 paramaters for the Function @字符串中特定字符出现的次数($原字符串,$特定字符)!");
        String oldStr = oldValue.toString();
        //得到以逗号分隔的特定字符列表
        FormulaValue specValue = (FormulaValue)argList.get(1);
        if (specValue.nDataType != 2)
            throw new FormulaException(
                    "Invalid $特定字符  paramaters for the Function @字符串中特定字符出现的次数($原字符串,$特定字符)!");
        int count = 0; // 出现的次数
        int maxCount = 0; // 最大的次数
        String specStr = specValue.toString();
        String[] specArray = specStr.split(",");

        // A blank or whitespace-only spec leaves the result at 0.
        if (specValue == null || specValue.toString().trim().length() == 0) {
            //处理字符串中为空的情况，返回次数为0.
        } else // 处理不为空的情况
        {
            int size =specArray.length;
            for(int i = 0; i < size; i++) {
                count = 0;
                // Only the first character of an entry counts, so the entry "ab" is treated as
                // 'a'.
                char specChar = specArray[i].charAt(0); // 特定字符
                int size1 = oldStr.length();
                for(int j = 0; j < size1; j++) {
                    if(specChar == oldStr.charAt(j)) { // 判断当前字符串中每个字符是否为特定字符
                        count += 1;
                    }
                }
                // The highest count wins rather than the sum: "a,b,a,c" with the spec "a,b" gives
                // a=2 and b=1, and returns 2.
                if(count > maxCount)
                    maxCount = count;
            }
        }
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 0;
        stResult.setValue(maxCount);
        return stResult;
    }
}
