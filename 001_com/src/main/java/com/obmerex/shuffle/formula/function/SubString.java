/*
 * Built-in @SubString: takes a string, a 1-based start and a length, and returns that slice. When
 * the call does not fit, it returns a null-typed value instead of an error.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class SubString extends Function {

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    // A wrong argument count yields a null-typed result rather than an exception.
    if (argList.size() != 3) {
      stResult.nDataType = 6; // null
      return stResult;
    }

    FormulaValue stValue1 = ((CFormula) argList.get(0)).getValue();
    FormulaValue stValue2 = ((CFormula) argList.get(1)).getValue();
    FormulaValue stValue3 = ((CFormula) argList.get(2)).getValue();

    // (string, int start from 1, int length)
    if (stValue1.nDataType == 2
    && stValue2.nDataType == 0
    && stValue3.nDataType == 0) {
      int i = stValue1.sStringValue().length();
      // The start must lie within 1 to the string length, and the slice end must fall within the
      // string. For example, ("abcdef", 2, 3) gives substring(1, 4) = "bcd", while ("abc", 3, 2)
      // needs end 4 > 3 and gives null. An empty source never passes, because the start cannot be
      // both at least 1 and at most 0.
      if (stValue2.nIntValue() >= 1
          && stValue2.nIntValue() <= i
          && stValue3.nIntValue() >= 0
          && stValue2.nIntValue() - 1 + stValue3.nIntValue() <= i) {
        stResult.nDataType = 2;
        stResult.sStringValue(
            stValue1.sStringValue().substring(stValue2.nIntValue() - 1,
            stValue2.nIntValue() - 1 + stValue3.nIntValue()));
      }
      else {
        stResult.nDataType = 6;
      }
    }
    else {
      stResult.nDataType = 6;

    }
    return stResult;
  }

}
