/*
 * Models a named function call whose arguments are other expression nodes. translate builds a
 * source call to FD.gfr, and getValue evaluates each argument in list order and passes the results
 * to FormulaDefiner.getFunctionResult with the resource map.
 */
package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;
import com.obmerex.shuffle.upgrade.runner.FormulaDefiner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 函数表达式.
 */
public class FunctionStatment extends Statment {
	/************************************************************
	 * Field define
	 */
	private String funcName;
	/**
	 * Stays null until the first addParam call, and getParamList returns that null as is.
	 */
	private List<Statment> paramList;

	/************************************************************
	 * Method define
	 */
	@Override
	public StringBuffer translate() throws ComplieException {
		StringBuffer buffer = new StringBuffer();
		// For a function "max" with arguments a and b this yields
		// FD.gfr("max",r,ReuseList.create().addOne(<a>).addOne(<b>)); with no arguments it closes
		// right after ReuseList.create().
		buffer.append("FD.gfr(\"")
			.append(funcName)
			.append("\"").append(",r,").append("ReuseList.create()");
		if(paramList == null || paramList.isEmpty()){
			buffer.append(")");
		}else{
			Iterator<Statment> it = paramList.iterator();
			StringBuffer paramBuffer = new StringBuffer();
			while (it.hasNext()) {
				Statment statment = it.next();
				paramBuffer.append(".addOne(").append(statment.translate()).append(")");
			}
			buffer.append(paramBuffer);
			buffer.append(")");
		}
		
		return buffer;
	}

	@Override
	public CalcResult getValue(Map valueMap, Map paramMap, Map resourceMap) throws ShuffleException {
		// With no arguments, an empty list is passed rather than null.
		List<CalcResult> list = new ArrayList<CalcResult>();
		if(paramList != null){
			Iterator<Statment> it = paramList.iterator();
			while (it.hasNext()) {
				Statment statment = it.next();
				CalcResult result = statment.getValue(valueMap, paramMap, resourceMap);
				list.add(result);
			}
		}
		return FormulaDefiner.getFunctionResult(funcName, resourceMap, list);
	}

	/**
	 * 添加一个参数至队列中
	 * @param statment
	 */
	public void addParam(Statment statment){
		// The list is created lazily, and arguments keep the order in which they are added.
		if(paramList == null){
			paramList = new ArrayList<Statment>();
		}
		paramList.add(statment);
	}

	public List<Statment> getParamList(){
		return this.paramList;
	}

	public void setFuncName(String func){
		this.funcName = func;
	}

	public String getFuncName(){
		return this.funcName;
	}

	@Override
	public String toString(){
		try {
			return translate().toString();
		} catch (ShuffleException e) {
			return "";
		}
	}
}
