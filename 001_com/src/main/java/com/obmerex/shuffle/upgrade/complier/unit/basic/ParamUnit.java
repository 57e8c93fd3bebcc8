/*
 * Turns a parameter reference such as "$x" into a named token while the expression is scanned, and
 * later into a ParamStatment that carries the same name. parse fills paramName, and analyze and
 * copy reuse it.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.ParamStatment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

public class ParamUnit extends Unit {
	private String paramName;
	@Override
	public Statment analyze() throws ComplieException {
		ParamStatment statment=new ParamStatment();
		statment.setParamName(paramName);
		return statment;
	}

	@Override
	public int parse(String expression, int curIdx) throws ComplieException {
		String subString=expression.substring(curIdx);
		String[] tokens=subString.split("[\\s+-/=()!<>&\\|]|\\*|:");
		if(tokens.length>0){
			paramName=tokens[0];
		}
		if(paramName!=null){
			int idx=subString.indexOf(paramName);
			curIdx=curIdx+idx;
			curIdx+=this.paramName.length();
		}
		
		return curIdx;
	}

	public Unit copy() {
		ParamUnit unit =new ParamUnit();
		unit.paramName=this.paramName;
		return unit;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamName() {
		return paramName;
	}
	
	public String toString(){
		return this.paramName;
	}

}
