package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

/**
 * 基本单元引用类
 */
public abstract class Unit {
	/**
	 * 
	 * @param expression  需要解析的表达式.
	 * @param curIdx  检测开始的位置.
	 * @return int 下一次开始检测的位置.
	 * @throws ComplieException 编译异常.
	 */
	public abstract int parse(String expression, int curIdx) throws ComplieException;

	/**
	 * 解析表达式.
	 * @return Statment 表达式对象
	 * @throws ComplieException 编译异常.
	 */
	public abstract Statment analyze() throws ComplieException;

	/**
	 * copy方法。
	 */
	public abstract Unit copy();
}
