/*
 * Built-in @StringToBigInteger: parses one string argument into an arbitrary-size integer value.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigInteger;
import java.util.List;

public class StringToBigInteger extends Function {

  public FormulaValue getValue(List argList) throws FormulaException {
    FormulaValue stResult = new FormulaValue();
    stResult.nDataType = 6; // null
    if (argList.size() != 1) {
      throw new FormulaException("Invalid paramater for Function StringToBigInteger('src')!");
    }

    FormulaValue stValue1 = ((CFormula) argList.get(0)).getValue();
    if (stValue1.nDataType == 2) {
      try {
        // BigInteger accepts only an optional sign and decimal digits, so "-123" parses while
        // "12.5" or " 12" fails. The failure is rethrown as a FormulaException that names the
        // input and keeps the cause.
        BigInteger intValue = new BigInteger(stValue1.sStringValue());
        stResult.nDataType = 8; // big integer
        stResult.dBigIntegerValue(intValue);
        return stResult;
      }
      catch (Exception e) {
        throw new FormulaException(
            "Invalid paramater for Function StringToBigInteger('src')! ["
                + stValue1.sStringValue()
                + "]!",
            e);
      }
    }
    else {
      // Non-string arguments are rejected without attempting a parse.
      throw new FormulaException("Invalid paramater for Function StringToBigInteger('src')!");
    }

  }

}
