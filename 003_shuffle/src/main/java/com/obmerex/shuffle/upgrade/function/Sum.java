/*
 * Adds all arguments of a formula call into one double, reading each with the accessor that
 * matches its nDataType code, and returns the total in a new FormulaValue.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.log.EMPLog;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * Sums all numeric arguments and returns the total as a floating-point value.
 */
public class Sum extends ExtendedFunction{

    public Sum() {
    }

    public FormulaValue getValue(List argList) throws FormulaException {
        // Needs at least one argument, so an empty call fails rather than giving 0.
        if (argList.size() < 1) {
            throw new FormulaException("Invalid paramaters for this Function!");
        }

        double sum=0;
        for (int i = 0; i < argList.size(); i++){
          FormulaValue dtValue = (FormulaValue) argList.get(i);
          // Only codes 0, 1, 7 and 8 are accepted; each is read with its own accessor and widened
          // into the double total.
          if (dtValue.nDataType == 0){
             int value = dtValue.nIntValue();
             sum+= value;
          } else if(dtValue.nDataType == 1){
             float value = dtValue.dFloatValue();
             sum+= value;
          } else if(dtValue.nDataType == 8){
              BigInteger value = dtValue.bigIntegerValue();
              // Converted through double, so very large values round to double precision.
              sum += value.doubleValue();
          } else if(dtValue.nDataType == 7){
             BigDecimal value = dtValue.decimalValue();
             sum+= value.doubleValue();
          }else  {
              // 参数类型不对
            EMPLog.log("shuffle upgrade.function", EMPLog.DEBUG, 0, "参数类型不符，无法进行求和计算");
            // One unsupported argument aborts the whole call, and no partial sum is returned.
            throw new FormulaException("some parameters can not be sumed");
          }
     } 
      
     FormulaValue sumResult = new FormulaValue();
     // The result is always stored as a float value, so summing the ints 2 and 3 gives 5.0 rather
     // than an int.
     sumResult.dFloatValue(sum);
     return sumResult;
    }
}
