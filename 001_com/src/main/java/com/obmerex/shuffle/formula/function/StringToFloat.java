/*
 * Built-in @StringToFloat: parses one string argument as a float and falls back to a decimal value
 * when float parsing fails.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class StringToFloat extends Function {

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6; // null
    if (argList.size() != 1) {
      throw new FormulaException("Invalid paramater for Function StringToFloat('src')!");
    }

    FormulaValue stValue1 = ((CFormula) argList.get(0)).getValue();
    if (stValue1.nDataType == 2) {
      try {
        stResult.nDataType = 1; // float
        // Float parsing trims surrounding whitespace and accepts forms like "1e3", "NaN" and
        // "Infinity". A value beyond float range becomes infinity rather than an exception, so it
        // never reaches the fallback.
        Float f = new Float(stValue1.sStringValue());
        stResult.dFloatValue(f.floatValue());
      }
      catch (Exception e) {
        // fall back to a decimal value
        try {
          // The type is switched to decimal before parsing. If BigDecimal also rejects the text,
          // the thrown FormulaException takes the place of a result.
          stResult.nDataType = 7;
          BigDecimal value = new BigDecimal(stValue1.sStringValue());
          stResult.dDecimalValue(value);
        }
        catch (Exception ee) {
          throw new FormulaException(
              "Invalid paramater for Function StringToFloat('src')! ["
                  + stValue1.sStringValue()
                  + "]!",
              ee);
        }
      }
      return stResult;
    }
    else {
      throw new FormulaException("Invalid paramater for Function StringToFloat('src')!");
    }

  }

}
