package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.util.Map;

/**
 * 表达式父类.
 */
public abstract class Statment {
	/************************************************************
	 * Method define
	 */
	/**
	 * 将表达式转化为Java代码
	 * @return
	 * @throws ComplieException
	 */
	public abstract StringBuffer translate() throws ComplieException;

	/**
	 * 计算表达式的结果
	 * @param valueMap
	 * @param paramMap
	 * @param resourceMap
	 * @return
	 * @throws ShuffleException
	 */
	public abstract CalcResult getValue(Map valueMap, Map paramMap, Map resourceMap) throws ShuffleException;
}
