/*
 * Built-in @StringToInt: parses one string argument as an int, or as a big integer when the text
 * lies outside int range.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigInteger;
import java.util.List;

public class StringToInt extends Function {

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6; // null
    if (argList.size() != 1) {
      throw new FormulaException("Invalid paramater for Function StringToInt('src')!");
    }

    FormulaValue stValue1 = ((CFormula) argList.get(0)).getValue();
    if (stValue1.nDataType == 2) {
      try {
        // Integer.parseInt rejects text outside -2147483648 to 2147483647. For example,
        // "2147483648" fails here and is parsed again below.
        int intValue = Integer.parseInt(stValue1.sStringValue());
        stResult.nDataType = 0; // int
        stResult.nIntValue(intValue);
      }
      catch (Exception e) {
        // fall back to a big integer value
        try {
          // Text that is not an integer at all, such as "12.5", fails here too and is reported as
          // a FormulaException with the cause.
          BigInteger value = new BigInteger(stValue1.sStringValue());
          stResult.nDataType = 8;
          stResult.dBigIntegerValue(value);
        }
        catch (Exception ee) {
          throw new FormulaException(
              "Invalid paramater for Function StringToInt('src'), ["
                  + stValue1.sStringValue()
                  + "]!",
              ee);
        }

      }
      return stResult;
    }
    else {
      throw new FormulaException("Invalid paramater for Function StringToInt('src')!");
    }
  }

}
