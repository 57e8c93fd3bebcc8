/*
 * Writes its first argument, which must be a string, to the debug log, then returns that same
 * formula value unchanged. This lets the call sit inside a larger expression, and any further
 * arguments are ignored.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

import org.apache.commons.logging.LogFactory;

public class PrintDebugMessage extends ExtendedFunction 
{
	private static final org.apache.commons.logging.Log log = LogFactory.getLog(PrintDebugMessage.class);
	
	public FormulaValue getValue(List argList) throws FormulaException 
	{
		//如果没有参数则报错
		if(argList.size()<1) {
				throw new FormulaException("Invalid paramater for Function @PrintDebugMessage('msg')!");		
		}
			
	    FormulaValue msg = (FormulaValue)argList.get(0);
		
		if(msg.nDataType == 2) {//字符串
			// The message string is built before the call, but log.debug emits it only when debug
			// is enabled for this class's logger.
			log.debug("打印信息："+msg.sStringValue());
		}
		else {
			throw new FormulaException("Invalid paramater for Function @PrintDebugMessage('msg')!");		
		}
			
		return msg;
	}

}
