/*
 * Built-in @IndexOfSubString: evaluates two argument formulas and returns the zero-based position
 * of the second string within the first.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class IndexOfSubString extends Function {

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    if (argList.size() != 2) {
      throw new FormulaException("Invalid paramater for Function IndexOfSunString('src', 'dst')!");
    }

    // Both arguments are evaluated before their types are checked, so an error from either
    // evaluation surfaces first.
    FormulaValue stValue1 = ((CFormula) argList.get(0)).getValue();
    FormulaValue stValue2 = ((CFormula) argList.get(1)).getValue();

    // both arguments must be strings
    if (stValue1.nDataType == 2 && stValue2.nDataType == 2) {
      String src = stValue1.sStringValue();
      String subSrc = stValue2.sStringValue();

      // String.indexOf gives -1 when the substring is absent and 0 for an empty substring; e.g.
      // ("abcabc", "ca") gives 2.
      stResult.nIntValue(src.indexOf(subSrc));
      return stResult;
    }
    else {
      throw new FormulaException("Invalid paramater for Function IndexOfSunString('src', 'dst')!");
    }
  }

}
