/*
 * Built-in @IsException: tests whether an object value matches a given class name and returns a
 * boolean FormulaValue. It throws FormulaException unless it gets exactly an object value and a
 * string.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class IsExceptionFunc extends Function {
  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6; // null
    if (argList.size() != 2) {
      throw new FormulaException("Invalid Paramater function isException(exception, 'exceptionName')!");
    }

    FormulaValue stValue1 = ((CFormula) argList.get(0)).getValue();
    FormulaValue stValue2 = ((CFormula) argList.get(1)).getValue();

    // first argument an object value, second a string
    if (stValue1.nDataType == 9 && stValue2.nDataType == 2) {
      Object obj = stValue1.getValue();
      stResult.nDataType = 3; // boolean
      stResult.bBooleanValue(false);

      // A null object never matches, so the false result set above is returned.
      if (obj == null) {
        return stResult;
      }

      String exceptName = stValue2.sStringValue();

      // The name "exception", in any letter case, matches every non-null object.
      if ("exception".equalsIgnoreCase(exceptName)) {
        stResult.bBooleanValue(true);
        return stResult;
      }

      // Otherwise only the exact runtime class name, or a name among the public member classes
      // that Class.getClasses returns, matches. For example, an IOException object matches
      // "java.io.IOException" but not "java.lang.Exception".
      if (obj.getClass().getName().equals(exceptName)) {
        stResult.bBooleanValue(true);
        return stResult;
      }
      Class[] cls = obj.getClass().getClasses();

      for (int i = 0; i < cls.length; i++) {
        if (cls[i].getName().equals(exceptName)) {
          stResult.bBooleanValue(true);
          return stResult;
        }
      }

      return stResult;
    }
    else {
      throw new FormulaException("Invalid Paramater function isException(exception, 'exceptionName')!");
    }

  }

}
