/*
 * Lets a formula resolve a variable name to its value; implementations may throw on failure.
 */
package com.obmerex.shuffle.formula;

public interface VariableController {
  public FormulaValue getVariableValue(String name) throws Exception;
}
