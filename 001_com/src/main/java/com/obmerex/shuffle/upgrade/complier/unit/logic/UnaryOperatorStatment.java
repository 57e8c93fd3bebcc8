/*
 * Models a one-operand expression that negates, reverses or passes through the result of its inner
 * expression. translate and getValue choose the same branch, from the exact operator strings "!",
 * "minus-" and "positive+"; any other value throws SyntaxException in both.
 */
package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.util.Map;

/**
 * 单目运算符.
 */
public class UnaryOperatorStatment extends Statment {
	/************************************************************
	 * Field define
	 */
	private String opStr;
	private Statment calcStatment;

	/************************************************************
	 * Method define
	 */
	@Override
	public StringBuffer translate() throws ComplieException {
		StringBuffer buffer = new StringBuffer();
		// "!" maps to reverse() and "minus-" to minus(), both called on the operand's CalcResult,
		// so the generated source and direct evaluation call the same method.
		if("!".equals(opStr)){
			buffer.append(calcStatment.translate()).append(".").append("reverse()");
		}else if("minus-".equals(opStr)){
			buffer.append(calcStatment.translate()).append(".").append("minus()");
		}else if("positive+".equals(opStr)){
			// "positive+" adds no call and returns the operand's own source unchanged.
			buffer.append(calcStatment.translate());
		}else{
			SyntaxException e = new SyntaxException("SF00012");
			e.setContent("单目运算符【" + opStr + "不被支持");
			throw e;
		}
		
		return buffer;
	}

	@Override
	public CalcResult getValue(Map valueMap, Map paramMap, Map resourceMap) throws ShuffleException {
		if("!".equals(opStr)){
			return calcStatment.getValue(valueMap, paramMap, resourceMap).reverse();
		}else if("minus-".equals(opStr)){
			return calcStatment.getValue(valueMap, paramMap, resourceMap).minus();
		}else if("positive+".equals(opStr)){
			// Returns the operand's result as is, with no copy made here.
			return calcStatment.getValue(valueMap, paramMap, resourceMap);
		}else{
			SyntaxException e = new SyntaxException("SF00012");
			e.setContent("单目运算符【" + opStr + "不被支持");
			throw e;
		}
	}

	public void setOpStr(String op){
		// Unlike the binary operator setter, the value is stored without trimming, so " !" would
		// not match any branch.
		this.opStr = op;
	}

	public String getOpStr(){
		return this.opStr;
	}

	public void setCalcStatment(Statment statment){
		this.calcStatment = statment;
	}

	public Statment getCalcStatment(){
		return this.calcStatment;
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
