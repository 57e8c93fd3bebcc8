/*
 * Contract for a pluggable function that maps a Vector of arguments to a FormulaValue.
 */
package com.obmerex.shuffle.formula;

import java.util.Vector;

public interface ExtendedFunction {
	public FormulaValue getValue(Vector values);
}
