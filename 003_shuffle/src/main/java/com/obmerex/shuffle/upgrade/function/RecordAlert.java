/*
 * Ignores its arguments, writes a fixed banner line to the debug log and always returns a boolean
 * true.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.log.EMPLog;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class RecordAlert extends ExtendedFunction {

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue stResult = new FormulaValue();
		 // A logging failure is only printed, so it never stops the function from returning true.
		 try {
				EMPLog.log("shuffle upgrade.function", 
						EMPLog.DEBUG, 0, "=========风险预警==========");
		 } catch (Exception e) {
				e.printStackTrace();
		}
		
		stResult.nDataType = 3;
		boolean b=true;
		stResult.bBooleanValue(b);
		return stResult;
	}

}
