/*
 * Base for functions that take CalcResult arguments and return one CalcResult instead of formula
 * values.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

public abstract class CalcResultFunction extends ExtendedFunction {

	public abstract CalcResult calc(CalcResult... args) throws ShuffleException;

}
