/*
 * Built-in @StringToDecimal: parses one string argument into a BigDecimal value, keeping its exact
 * digits and scale.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class StringToDecimal extends Function {

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6; // null
    if (argList.size() != 1) {
      throw new FormulaException("Invalid paramater for Function StringToDecimal('src')!");
    }

    FormulaValue stValue1 = ((CFormula) argList.get(0)).getValue();
    if (stValue1.nDataType == 2) {
      try {
        stResult.nDataType = 7; // decimal
        // BigDecimal accepts forms such as "1.50", "-3" and "1E+3" but not surrounding spaces. A
        // failure becomes a FormulaException carrying the input and the cause, so the decimal type
        // set just above is never returned.
        BigDecimal decimal = new BigDecimal(stValue1.sStringValue());
        stResult.dDecimalValue(decimal);
        return stResult;
      }
      catch (Exception e) {
        throw new FormulaException(
            "Invalid decimal String for Function StringToDecimal('src') ["
                + stValue1.sStringValue()
                + "]!",
            e);
      }
    }
    else {
      throw new FormulaException("Invalid paramater for Function StringToDecimal('src')!");
    }

  }

}
