/*
 * Finds the outermost pair of round brackets, ignoring brackets inside single quotes, and parses
 * the text between them as a TreeUnit. A stack of quote and bracket markers tracks nesting, and
 * the returned index points just past the closing bracket. copy and toString keep the bracketed
 * form.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

import java.util.Stack;

/**
 * 括号单元<br><br>
 *
 * = '('与')'所包裹的语句片段
 */
public class BrackUnit extends TreeUnit{

	/**
	 * 单引号符号
	 */
	private static final int SYMBOL_QUOTA= 0;
	
	/**
	 * 左括号符号
	 */
	private static final int SYBOL_LBRACK  = 1;
	

	/**
	 * 右括号符号
	 */
	private static final int SYBOL_RBRACK  = 2;
	
	@Override
	public Statment analyze() throws ComplieException {
		return super.analyze();
	}

	@Override
	public int parse(String expression,int curIdx) throws ComplieException {
		String subString = expression.substring(curIdx);
		int beginIdx = 0;
		int tempIdx = 0;
		// The stack holds quote and bracket markers; it empties only when every opened quote and
		// bracket has been closed.
		Stack<Integer> stack = new Stack<Integer>();
		while(tempIdx<subString.length()){
			char curChar = subString.charAt(tempIdx);
			if(curChar=='\''){
				handleStack(stack, SYMBOL_QUOTA);
				tempIdx++;
			}else if(curChar=='\\'){
				tempIdx++;
				tempIdx++;
			}else if(curChar=='('){
				// Only a '(' on an empty stack marks the start, so nested brackets stay inside the
				// captured text.
				if(stack.isEmpty()){
					beginIdx = tempIdx;
				}
				handleStack(stack, SYBOL_LBRACK);
				tempIdx++;
			}else if(curChar==')'){
				handleStack(stack, SYBOL_RBRACK);
				// Stop on the ')' that empties the stack, leaving tempIdx on it. For "(a'(')" the
				// quoted '(' is ignored, the loop stops at index 5, and "a'('" is parsed.
				if(stack.isEmpty()){
					break;
				}
				tempIdx++;
			}else{
				tempIdx++;
			}
		}
		
		if(stack.isEmpty()){
			String tempString = subString.substring(beginIdx+1,tempIdx);
			super.parse(tempString, 0);
			return curIdx+tempIdx+1;
		}else{
			SyntaxException e = new SyntaxException("SF10009");
			e.setFormula("表达式【"+subString+"】括号不匹配");
			throw e;
		}
		
	}

	/**
	 * Inside quotes, only another quote changes the stack, by closing them. Outside, a quote
	 * opens, a ')' pops a matching '(', and anything else is pushed. A ')' with no '(' before it
	 * stays on the stack, which leads to SF10009.
	 */
	private void handleStack(Stack<Integer> stack,int level){
		if(stack.isEmpty()){
			stack.add(level);
		}else{
			Integer top = stack.peek();
			if(top==SYMBOL_QUOTA){
				if(level==SYMBOL_QUOTA){
					stack.pop();
				}
			}else {
				if(level==SYMBOL_QUOTA){
					stack.add(level);
				}else	if(top==SYBOL_LBRACK){
						if(level == SYBOL_RBRACK){
							stack.pop();
						}else{
							stack.add(level);
						}
				}else{
					stack.add(level);
				}
			}
		}
	}
	
	@Override
	public Unit copy() {
		BrackUnit unit = new BrackUnit();
		// Children of the TreeUnit copy are moved into a new BrackUnit, so the copy still prints
		// with brackets.
		TreeUnit nUnit = (TreeUnit)super.copy();
		unit.setChildUnits(nUnit.getChildUnits());
		return unit;
	}

	@Override
	public String toString() {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("(").append(super.toString()).append(")");
    	return buffer.toString();
	}

}
