/*
 * Applies a series of "old:new" replacement rules to a string and returns the rewritten string
 * with type code 2.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Replace extends ExtendedFunction {
    @SuppressWarnings("unchecked")
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        //得到原字符串
        FormulaValue oldValue = (FormulaValue)argList.get(0);
        String str = oldValue.toString();
        //其余参数均为替换规则，形如 旧字符:新字符
        int size = argList.size();
        for(int i = 1; i < size; i++) {
            FormulaValue tempValue = (FormulaValue) argList.get(i);
            String temp = tempValue.toString();
            // The split is at the first colon, so in "a:b:c" the old part is "a" and the new part
            // is "b:c".
            int idx = temp.indexOf(":");
            String oldChar = temp.substring(0,idx);
            String replacrChar = temp.substring(idx+1);
            // A lone asterisk is escaped by hand, which matches the same literal asterisk that
            // Pattern.quote would.
            if("*".equals(oldChar))
                oldChar = "\\*";
            else
                oldChar = Pattern.quote(oldChar);
            // The old and new parts are both taken literally. Rules run in
            // order, so each rule sees the output of the earlier ones.
            str = str.replaceAll(oldChar,Matcher.quoteReplacement(replacrChar));
        }
        // Every '#' is dropped after all the rules have run, including any a rule inserted, so a
        // rule "x:#" deletes each x.
        str=str.replaceAll("#","");
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 2;
        stResult.setValue(str);
        return stResult;
    }
}
