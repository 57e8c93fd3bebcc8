/*
 * Holds a literal value, checks it when translating to source, and turns it into a result through
 * FormulaDefiner.getConstantResult.
 */
package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;
import com.obmerex.shuffle.upgrade.runner.FormulaDefiner;

import java.util.Map;

/**
 * 常量表达式.
 */
public class ConstantStatment extends Statment {
	/************************************************************
	 * Field define
	 */
	private String value;//常量值

	/************************************************************
	 * Method define
	 */
	@Override
	public StringBuffer translate() throws ComplieException {
		//尝试将常量进行转换
		try{
			// The result is discarded; the call only checks that the value converts, turning a
			// FormulaException into a ComplieException with the same code and content.
			FormulaDefiner.getConstantResult(value);
		}catch(FormulaException e){
			ComplieException ne = new ComplieException(e.getErrorCode());
			ne.setContent(e.getContent());
			throw ne;
		}
		
		StringBuffer buffer = new StringBuffer();
		// For the value 12 this emits FD.gcr("12").
		buffer.append("FD.gcr(\"").append(value).append("\")");
		return buffer;
	}

	@Override
	public CalcResult getValue(Map valueMap, Map paramMap, Map resourceMap) throws ShuffleException {
		// The value is converted again on every evaluation; no result is cached.
		return FormulaDefiner.getConstantResult(value);
	}

	public void setValue(String value){
		this.value = value;
	}

	public String getValue(){
		return this.value;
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
