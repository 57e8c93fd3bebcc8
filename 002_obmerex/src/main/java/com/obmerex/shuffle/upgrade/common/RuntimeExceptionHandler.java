/*
 * Turns any throwable raised while a rule expression runs into a FormulaException-style error and
 * passes it to the handler. The error carries the expression plus the rule set and rule ids read
 * from the resource map that RuleFirer.fire fills, and the handler is the one stored under
 * ERROR_HANDLER. Whatever the handler does, a run record naming the expression and the reported
 * exception is written afterwards.
 */
package com.obmerex.shuffle.upgrade.common;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.RuleSetException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.UnKnownFormulaException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.trace.recd.FormatRunRecd;
import com.obmerex.shuffle.trace.recd.RecdLogger;
import com.obmerex.shuffle.upgrade.RuleFirer;

import java.util.Map;

/**
 * 运行期异常处理器
 *
 */
public class RuntimeExceptionHandler {
	public static void handle(Throwable e, Map<Object, Object> resourceMap, String expression)
			throws ShuffleException {
		// ne starts as the original throwable, so the finally block still has something to record
		// if a cast or map lookup fails before it is replaced.
		Throwable ne = e;
		try {
			if (e instanceof FormulaException) {
				FormulaException formulaException = (FormulaException) e;
				// A formula set by earlier code is kept; the expression is used only to fill in a
				// missing one.
				if (formulaException.getFormula() == null)
					formulaException.setFormula(expression);
				formulaException.setRuleSetId((String) resourceMap.get(RuleFirer.KEY_RULESETID));
				formulaException.setRuleId((String) resourceMap.get(RuleFirer.KEY_RULEID));
				ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap.get(RuleFirer.ERROR_HANDLER);
				ne = formulaException;
				handler.handleException(formulaException);
			} else if (e instanceof RuleSetException) {
				FormulaException formulaException = new FormulaException("SF20012", e);
				formulaException.setFormula(expression);
				formulaException.setRuleSetId((String) resourceMap.get(RuleFirer.KEY_RULESETID));
				formulaException.setRuleId((String) resourceMap.get(RuleFirer.KEY_RULEID));
				ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap.get(RuleFirer.ERROR_HANDLER);
				ne = formulaException;
				handler.handleException(formulaException);
			} else {
				UnKnownFormulaException formulaException = new UnKnownFormulaException("SF30000", e);
				formulaException.setFormula(expression);
				formulaException.setRuleSetId((String) resourceMap.get(RuleFirer.KEY_RULESETID));
				formulaException.setRuleId((String) resourceMap.get(RuleFirer.KEY_RULEID));
				ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap.get(RuleFirer.ERROR_HANDLER);
				ne = formulaException;
				handler.handleException(formulaException);
			}
		} finally {
			// This runs even when handleException throws, so every failure gets a run record.
			RecdLogger.getInstance().recd(new FormatRunRecd("表达式{}运算异常:{}", expression, ne.toString()));
		}
	}

}
