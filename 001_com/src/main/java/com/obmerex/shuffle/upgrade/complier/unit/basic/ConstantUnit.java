/*
 * Reads a single-quoted string literal. parse scans from the given index to the first single
 * quote, skips the character after any backslash, and stops just past the closing quote. The
 * literal, with both quotes, is kept as constantValue. analyze passes that text unchanged to a
 * ConstantStatment.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.ConstantStatment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

/**
 * 常量单元，该单元构成节点
 *
 */
public class ConstantUnit extends Unit{
	public String constantValue;
	public ConstantUnit()
	{
		
	}
	
	public ConstantUnit(String constantValue)
	{
		this.constantValue = constantValue;
	}
	
	@Override
	public Statment analyze() throws ComplieException {
		ConstantStatment statment = new ConstantStatment();
		statment.setValue(constantValue);
		return statment;
	}

	@Override
	public int parse(String expression, int curIdx) throws ComplieException{
		boolean fBegin = false;
		
		int beginIdx = curIdx;
		while(curIdx < expression.length())
		{
			char curChar = expression.charAt(curIdx);
			if(curChar == '\'')
			{
				if(fBegin)
				{
					curIdx++;
					fBegin = false;
					break;
				}
				beginIdx = curIdx;
				fBegin = true;
				curIdx++;
			}else if(curChar == '\\')
			{
				curIdx++;
				curIdx++;
			}else
			{
				curIdx++;
			}
		}
		// An opening quote with no closing quote before the end raises SF00010, naming the
		// unmatched remainder.
		if(fBegin)
		{
			SyntaxException e = new SyntaxException("SF00010");
			e.setContent("表达式【"+expression.substring(beginIdx)+"】引号不匹配");
			throw e;
		}
		// Example: for ab'cd'e at index 0, the quotes sit at 2 and 5, so the value is 'cd' and 6
		// is returned. With no quote at all, the whole remainder from the start index is kept.
		this.constantValue = expression.substring(beginIdx,curIdx);
		return curIdx;
	}

	public void setConstantValue(String constantValue) {
		this.constantValue = constantValue;
	}

	@Override
	public Unit copy() {
		ConstantUnit unit = new ConstantUnit();
		unit.setConstantValue(this.constantValue);
		return unit;
	}

	public String toString() {
		if(this.constantValue == null)
		{
			return "";
		}
		return constantValue;
	}

}
