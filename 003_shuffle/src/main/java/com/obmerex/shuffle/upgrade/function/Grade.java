/*
 * Scores a number against a "|"-separated rule string: 0 beyond one bound, a full mark beyond the
 * other, and a linear step in between.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class Grade extends ExtendedFunction {
	/**
	 * These fields hold the rule string, the numeric input and the score of the latest call, and
	 * each getValue run overwrites them.
	 */
	private String zhibiao;

	private float value;

	private float result;

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue stResult = new FormulaValue();
		result = 0;
		// 只能有两个参数
		if (argList.size() != 2) {
			throw new FormulaException("Invalid numbers of paramaters!");
		}
		// 一个参数为指标字符串，另一个为数值
		FormulaValue stValue1 = (FormulaValue) argList.get(0);
		FormulaValue stValue2 = (FormulaValue) argList.get(1);

		// The argument whose text starts with "VAL" in any case is the rule. If the first argument
		// does not start with it, the second is taken as the rule without a check.
		if (stValue1.sStringValue().toUpperCase().startsWith("VAL")) {
			zhibiao = stValue1.sStringValue();
			if (stValue2.nDataType == 1) {
				value = stValue2.dFloatValue();
			} else if (stValue2.nDataType == 0) {
				value = stValue2.nIntValue();
			} else {
				throw new FormulaException("参数类型有误");
			}
		} else {
			zhibiao = stValue2.sStringValue();
			if (stValue1.nDataType == 1) {
				value = stValue1.dFloatValue();
			} else if (stValue1.nDataType == 0) {
				value = stValue1.nIntValue();
			} else {
				throw new FormulaException("参数类型有误");
			}
		}
		// 解析参数操作

		int first = zhibiao.indexOf("|");
		int second = zhibiao.indexOf("|", first + 1);
		int third = zhibiao.indexOf("|", second + 1);
		int fourth = zhibiao.indexOf("|", third + 1);
		int firth = zhibiao.indexOf("|", fourth + 1);
		// For "VAL|10|20|x|-2|100|", left is 10, right is 20, slope is -2 and the full mark is
		// 100. The fourth segment is never parsed, and the final character is dropped.
		float leftValue = Float.parseFloat(zhibiao.substring(first + 1, second));
		float rightValue = Float.parseFloat(zhibiao.substring(second + 1, third));
		float slope = Float.parseFloat(zhibiao.substring(fourth + 1, firth));
		float fullMark = Float.parseFloat(zhibiao.substring(firth + 1, zhibiao.length() - 1));

		// 得分计算
		if (leftValue < rightValue) {
			if (value <= leftValue) {
				result = 0;
			} else if (value >= rightValue) {
				result = fullMark;
			} else {
				// With that rule, 15 scores 100 + (20 - 15) * -2 = 90, while 10 or less scores 0.
				// When left equals right, neither branch runs and the score stays 0.
				result = fullMark + (rightValue - value) * slope;
			}
		}
		if (leftValue > rightValue) {
			if (value >= leftValue) {
				result = 0;
			} else if (value <= rightValue) {
				result = fullMark;
			} else {
				result = fullMark + (rightValue - value) * slope;
			}
		}
		stResult.dFloatValue(result);
		return stResult;
	}
}
