/*
 * Adds no behaviour of its own; every operation is inherited unchanged from CalcResult.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.upgrade.runner.CalcResult;

public class TimeStampCalculator extends CalcResult {
}
