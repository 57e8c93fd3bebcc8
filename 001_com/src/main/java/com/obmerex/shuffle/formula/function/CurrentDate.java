/*
 * Built-in @CurrentDate: ignores its arguments and returns the current moment as a date-typed
 * FormulaValue.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CurrentDate extends Function {

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6; // null


    // Calendar.getInstance uses the default time zone and locale, but getTime yields the same
    // instant either way.
    Date date = Calendar.getInstance().getTime();

    stResult.nDataType = 4; // date
    stResult.stDateValue(date);
    return stResult;

  }

}
