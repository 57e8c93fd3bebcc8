/*
 * Built-in @IsNull: evaluates its single argument of any type and returns a boolean telling
 * whether that argument's value object is null.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class IsNull extends Function {

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6; // null
    // Exactly one argument is required; errors from evaluating the argument propagate to the
    // caller.
    if (argList.size() != 1) {
      throw new FormulaException("Invalid Paramater function isNull(object)!");
    }

    FormulaValue stValue = ((CFormula) argList.get(0)).getValue();

    Object obj = stValue.getValue();
    stResult.nDataType = 3; // boolean

    if (obj == null) {
      stResult.bBooleanValue(true);
    }
    else {
      stResult.bBooleanValue(false);
    }
    return stResult;

  }

}
