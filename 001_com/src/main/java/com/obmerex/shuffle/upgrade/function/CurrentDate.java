/*
 * Returns the current date and time as a date value (type code 4), read from the default Calendar
 * at call time; arguments are ignored.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CurrentDate extends ExtendedFunction {
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        Date date = Calendar.getInstance().getTime();
        stResult.nDataType = 4;
        stResult.stDateValue(date);
        return stResult;
    }
}
