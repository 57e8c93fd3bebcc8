/*
 * Built-in @StringToDate: parses the first string argument with the SimpleDateFormat pattern given
 * as the second argument and returns a date value.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringToDate extends Function {

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6; // null
    if (argList.size() != 2) {
      throw new FormulaException("Invalid Paramater function StringToDate('dateStr', 'fmtStr')!");
    }

    FormulaValue stValue1 = ((CFormula) argList.get(0)).getValue();
    FormulaValue fmtValue = ((CFormula) argList.get(1)).getValue();

    // both arguments must be strings
    if (stValue1.nDataType == 2 && fmtValue.nDataType == 2) {
      Date date = null;
      // An invalid pattern makes this constructor throw IllegalArgumentException. That exception
      // is outside any catch, so it is not turned into a FormulaException.
      SimpleDateFormat formatter = new SimpleDateFormat(fmtValue.sStringValue());
      ParsePosition pos = new ParsePosition(0);
      // Parsing with a ParsePosition returns null on failure instead of throwing. It reads from
      // the start and does not require the whole text to be consumed, so trailing characters after
      // a matching date are accepted. The formatter is lenient by default, so an out-of-range
      // month or day rolls over.
      date = formatter.parse(stValue1.sStringValue(), pos);
      if (date == null) {
        throw new FormulaException(
            "Invalid date type string for function StringToDate, ["
                + stValue1.sStringValue()
                + "] fmt ["
                + fmtValue.sStringValue()
                + "]!");
      }

      stResult.nDataType = 4; // date
      stResult.stDateValue(date);
      return stResult;
    }
    else {
      throw new FormulaException("Invalid Paramater function StringToDate('dateStr', 'fmtStr')!");
    }

  }

}
