/*
 * Parses a parenthesised group. It scans from the given index for the first top-level '(' and its
 * matching ')', ignoring brackets inside single quotes and skipping the character after a
 * backslash. It then parses the text between the two brackets as a TreeUnit. The return value is
 * the index just past the closing bracket, and toString puts the brackets back around the inner
 * tree.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

import java.util.Stack;

public class BrackUnit extends TreeUnit{
	private static final int SYMBOL_QUOTA = 0;
	private static final int SYBOL_LBRACK = 1;
	private static final int SYBOL_RBRACK = 2;
	
	@Override
	public Statment analyze() throws ComplieException {
		return super.analyze();
	}
	
	@Override
	public int parse(String expression, int curIdx) throws ComplieException{
		String subString = expression.substring(curIdx);
		
		int beginIdx = 0;
		int tempIdx = 0;
		
		Stack<Integer> stack = new Stack<Integer>();
		
		while(tempIdx < subString.length())
		{	
			char curChar = subString.charAt(tempIdx);
			if(curChar == '\'')
			{
				handleStack(stack,SYMBOL_QUOTA);
				tempIdx++;
			}else if(curChar == '\\')
			{
				tempIdx++;
				tempIdx++;
			}else if(curChar == '(')
			{
				if(stack.isEmpty())
				{
					beginIdx = tempIdx;
				}
				handleStack(stack,SYBOL_LBRACK);
				tempIdx++;
			}else if(curChar == ')')
			{
				handleStack(stack,SYBOL_RBRACK);
				if(stack.isEmpty())
				{
					break;
				}
				tempIdx++;
			}else
			{
				tempIdx++;
			}	
			
		}
		
		if(stack.isEmpty())
		{
			// Example: for "(b*(c))+d" at index 0, the loop stops at the second ')' with tempIdx
			// 6. The inner text is "b*(c)" and the method returns 7.
			String tempString = subString.substring(beginIdx+1, tempIdx);
			super.parse(tempString, 0);
			return curIdx + tempIdx + 1;
		}
		// Reaching the end with a bracket or quote still open raises SF10009.
		SyntaxException e = new SyntaxException("SF10009");
		e.setFormula("表达式【"+subString+"】括号不匹配");
		throw e;
	}

	/**
	 * Inside a quote, only another quote changes the stack, by popping it. Outside a quote, a
	 * quote is pushed, a ')' over a '(' pops it, and any other symbol is pushed.
	 */
	private void handleStack(Stack<Integer> stack,int symbol) {
		if(stack.isEmpty())
		{
			stack.add(symbol);
		}else if(stack.peek() == SYMBOL_QUOTA) //如果栈顶是引号
		{
			//那么如果当前字符也是引号，就去掉该引号
			if(symbol == SYMBOL_QUOTA)
			{
				//去除引号
				stack.pop();
			}
		}else if(symbol == SYMBOL_QUOTA)
		{
			//非引号模式下，入引号模式
			stack.add(SYMBOL_QUOTA);
		}else if(stack.peek() == SYBOL_LBRACK)
		{
			if(symbol == SYBOL_RBRACK)
			{
				stack.pop();
			}else
			{
				stack.add(symbol);
			}
		}else
		{
			stack.add(symbol);
		}
	}

	@Override
	public Unit copy() {
		BrackUnit unit = new BrackUnit();
		TreeUnit nUnit = (TreeUnit) super.copy();
		unit.setChildUnits(nUnit.getChildUnits());
		return unit;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("(").append(super.toString()).append(")");
		return buffer.toString();
	}

	

	
}
