/*
 * Callback that evaluates a named function over a Vector of arguments, and may throw.
 */
package com.obmerex.shuffle.formula;

import java.util.Vector;

public interface FunctionController {
	public FormulaValue getFunctionValue(String functionName, Vector values)
			throws Exception;
}
