package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

/**
 * 函数基类, 规则函数与公式函数均继承此类
 */
public abstract class Function {

	// 函数名
	private String name;

	/**
	 * 计算函数值
	 * 
	 * @param argList 参数列表
	 * @return 函数值
	 * @throws FormulaException
	 */
	public abstract FormulaValue getValue(List<FormulaValue> argList) throws FormulaException;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
