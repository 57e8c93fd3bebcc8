/*
 * Parses the first string argument into a date, using the second argument as a SimpleDateFormat
 * pattern, and returns it as a type 4 value. It throws FormulaException when either argument is
 * not a string or when the text does not parse.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @function: 将String类型转换为Date类型
 */
public class StringToDate extends ExtendedFunction {

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        if ((argList.size() != 2)) {
            throw new FormulaException(
                    "Invalid Paramater function StringToDate('dateStr', 'fmtStr')!");
        }
        FormulaValue stValue1 = (FormulaValue) argList.get(0);
        FormulaValue fmtValue = (FormulaValue) argList.get(1);
        if (stValue1.nDataType != 2
                || fmtValue.nDataType != 2) {
            throw new FormulaException(
                    "Invalid Paramater function StringToDate('dateStr', 'fmtStr')!");
        }

        Date date = null;

        // An invalid pattern makes this constructor throw IllegalArgumentException, and that
        // exception is not caught here.
        SimpleDateFormat formatter = new SimpleDateFormat(fmtValue
                .sStringValue());
        ParsePosition pos = new ParsePosition(0);

        // Given a ParsePosition, parse returns null on failure instead of throwing, and it ignores
        // any text after the matched part. The formatter is lenient by default, so out-of-range
        // fields roll over rather than fail.
        date = formatter.parse(stValue1.sStringValue(), pos);
        if (date == null) {
            throw new FormulaException(
                    "Invalid date type string for function StringToDate, ["
                            + stValue1.sStringValue() + "] fmt ["
                            + fmtValue.sStringValue() + "]!");
        }

        stResult.nDataType = 4;
        stResult.stDateValue(date);

        return stResult;
    }

}
