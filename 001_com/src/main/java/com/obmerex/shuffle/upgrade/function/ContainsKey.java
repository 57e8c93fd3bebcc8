/*
 * Tests whether a keyword appears as a whole token in a delimited string and returns a boolean
 * (type code 3). The total string is split with StringTokenizer on the third argument, and each
 * token is compared by exact equality with the trimmed keyword.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;
import java.util.StringTokenizer;

/**
 * @描述：判断字符串中是否含有某个关键字
 * 注意：不能通过类似contains或indexOf的方法处理，可能存在a包含ab的情况
 * 该函数作为额外补充函数，函数名为 ContainsKey
 */
public class ContainsKey extends ExtendedFunction {

    /**
     * 函数实现类
     *
     * @param argList 函数参数列表
     * @return 返回处理结果
     * @throws FormulaException 异常处理
     */
    @Override
    @SuppressWarnings("unchecked")
    public FormulaValue getValue(List argList) throws FormulaException {
        // Exactly three arguments, each of type code 2. The first two are trimmed before use.
        if (argList.size() != 3) {
            throw new FormulaException(
                    "Invalid paramaters for the Function @ContainsKey('strTotal','strPart','splitSign')!");
        }
        FormulaValue sValue = (FormulaValue) argList.get(0);
        if (sValue.nDataType != 2) {
            throw new FormulaException(
                    "Invalid paramaters for the Function @ContainsKey('strTotal','strPart','splitSign')!");
        }
        String strTotal = sValue.sStringValue().trim();

        sValue = (FormulaValue) argList.get(1);
        if (sValue.nDataType != 2) {
            throw new FormulaException(
                    "Invalid paramaters for the Function @ContainsKey('strTotal','strPart','splitSign')!");
        }
        String strPart = sValue.sStringValue().trim();

        sValue = (FormulaValue) argList.get(2);
        if (sValue.nDataType != 2) {
            throw new FormulaException(
                    "Invalid paramaters for the Function @ContainsKey('strTotal','strPart','splitSign')!");
        }
        // The separator is not trimmed, and StringTokenizer treats each of its characters as a
        // separate delimiter, so ",;" splits on either a comma or a semicolon.
        String splitSign = sValue.sStringValue();

        boolean bmatch = false;
        // Tokens themselves are not trimmed: with total "a, ab" and separator ",", the second
        // token is " ab", so keyword "ab" does not match. Empty tokens are never produced, because
        // consecutive delimiters are skipped.
        StringTokenizer st = new StringTokenizer(strTotal, splitSign);
        while (st.hasMoreElements()) {
            String tmp = (String) st.nextElement();
            if (tmp.equals(strPart)) {
                bmatch = true;
                break;
            }
        }

        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 3;
        stResult.bBooleanValue(bmatch);

        return stResult;
    }

}
