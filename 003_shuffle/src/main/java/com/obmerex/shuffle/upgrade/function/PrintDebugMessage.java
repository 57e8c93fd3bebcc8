/*
 * Logs its first argument at debug level with a fixed prefix, but only when the argument has the
 * type code read through sStringValue. It returns that same argument unchanged, so it can sit
 * inside a larger expression.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.log.EMPLog;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class PrintDebugMessage extends ExtendedFunction{

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		if ( argList.size() < 1 ){
			throw new FormulaException("Invalid paramater for Function @PrintDebugMessage('msg')!");
		}
		FormulaValue msg = (FormulaValue)argList.get(0);	
		if( msg.nDataType == 2 ){
    	String msgStr = msg.sStringValue();
    	EMPLog.log("shuffle upgrade.function", 
		    EMPLog.DEBUG, 0, "【Debug Message】:" + msgStr);
    	}
		return msg;
	}

}
