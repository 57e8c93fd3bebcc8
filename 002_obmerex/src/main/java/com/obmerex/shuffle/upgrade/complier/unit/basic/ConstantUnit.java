/*
 * Reads one single-quoted literal and keeps it, quotes included, as the value handed to
 * ConstantStatment. A backslash makes the next character literal, so an escaped quote does not end
 * the constant.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.ConstantStatment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

/**
 * 常量<br><br>
 * 
 * = '字符串'
 * 解析字符串为常量
 * 
 */
public class ConstantUnit extends Unit{

	/**
	 * 常量的值
	 */
	public String constantValue;

	@Override
	public Statment analyze() throws ComplieException {
		ConstantStatment statment = new ConstantStatment();
		statment.setValue(constantValue);
		return statment;
	}

	/**
	 * 默认无参构造函数
	 */
	public ConstantUnit(){
	}

	/**
	 * 带常量参数的构造函数
	 */
	public ConstantUnit(String value){
		this.constantValue = value;
	}

	@Override
	public int parse(String expression,int curIdx) throws ComplieException {
		boolean fBegin = false;
		// beginIdx moves to the opening quote, so any text before it is skipped and left out of
		// the value.
		int beginIdx = curIdx;
		while(curIdx<expression.length()){
			char curChar = expression.charAt(curIdx);
			if(curChar=='\''){
				if(fBegin){
					curIdx++;
					fBegin = false;
					break;
				}else{
					beginIdx = curIdx;
					fBegin = true;
					curIdx++;
				}
			}else if(curChar=='\\'){
				// Consume the backslash and the escaped character, stopping at the end of the
				// text.
				curIdx++;
				curIdx = Math.min(curIdx+1, expression.length());
			}else{
				curIdx++;
			}
		}
		
		// An opening quote with no closing one fails with SF00010, showing the text from that
		// quote on.
		if(fBegin){
			SyntaxException e =new SyntaxException("SF00010");
			e.setContent("表达式【"+expression.substring(beginIdx)+"】引号不匹配");
			throw e;
		}
		
		// For "'ab'" from 0, beginIdx is 0 and curIdx 4, so the value is "'ab'" and 4 is returned;
		// with no quote at all, the value is the rest of the text.
		constantValue = expression.substring(beginIdx, curIdx);
		return curIdx;
	}


	/**
	 * 设置常量值
	 *
	 * @param value 常量值
	 */
	public void setConstantValue(String value){
		constantValue = value;
	}

	/**
	 * 得到常量值
	 * @return 常量值
	 */
	public String getConstantValue(){
		return constantValue;
	}

	@Override
	public Unit copy() {
		ConstantUnit unit = new ConstantUnit();
		unit.setConstantValue(constantValue);
		return unit;
	}

	@Override
	public String toString() {

		if(constantValue==null){
			return "";
		}
		
		return constantValue;
	}
	
}
