/*
 * Built-in @Length: returns the character count of one string argument as an int value and rejects
 * any other arity or type.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class Length extends Function {

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    if (argList.size() != 1) {
      throw new FormulaException("Invalid paramater for Function Length('src')!");
    }

    FormulaValue stValue1 = ((CFormula) argList.get(0)).getValue();

    // string argument gives an int result
    if (stValue1.nDataType == 2) {
      stResult.nDataType = 0;
      // String.length counts UTF-16 code units, so a character outside the Basic Multilingual
      // Plane counts as 2, and an empty string gives 0.
      stResult.nIntValue(stValue1.sStringValue().length());
      return stResult;
    }
    else {
      throw new FormulaException("Invalid paramater for Function Length('src')!");
    }
  }

}
