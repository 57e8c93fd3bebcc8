/*
 * Turns the first argument into a string result: a type-4 value with a second argument is read
 * through stDateValue and formatted with that argument as a SimpleDateFormat pattern, and any
 * other value is returned as its sStringValue.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Converts the first argument to a string; a date value is formatted with the
 * optional second argument as pattern.
 */
public class ToString extends ExtendedFunction{

    public ToString() {
    }

    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        if (argList.size() < 1) {
            throw new FormulaException("Invalid paramater for Function @ToString(src, 'fmt')!");
        }

        FormulaValue stValue1 = null;
        stValue1 = (FormulaValue) argList.get(0);

        FormulaValue fmtValue = null;
        // Extra arguments are ignored unless the first value has code 4; with only one argument,
        // even code 4 takes the plain path.
        if (argList.size() > 1 && stValue1.nDataType==4) {
          fmtValue = (FormulaValue) argList.get(1);
          try{
            SimpleDateFormat fmt = new SimpleDateFormat(fmtValue.sStringValue());
            String vlaue = fmt.format(stValue1.stDateValue());
            stResult.sStringValue(vlaue);
            return stResult;
          }catch(Exception e){
            // A bad pattern or a failed format is rethrown with both inputs in the message.
            throw new FormulaException("Invalid paramater for Function ToString('src', 'fmt')! [" + stValue1.sStringValue() + "," + fmtValue.sStringValue() +"]!",e);
          }
        }else{
          stResult.sStringValue(stValue1.sStringValue());
          return stResult;
        }
    }

}
