/*
 * Parses a function call of the form @name(arg, ...) and returns the index just past its closing
 * bracket. The scan keeps a stack of symbols. The first '@' marks the function, the '(' after it
 * starts the argument list, and the text before that bracket, '@' included, becomes funcStr. Each
 * top-level comma cuts off one argument, and the ')' that closes the list ends the scan. Each
 * argument's text is parsed by its own TreeUnit, and analyze turns the name and the argument units
 * into a FunctionStatment in the same order.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.FunctionStatment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class FunctionUnit extends Unit{
	private static final int SYMBOL_QUOTA = 0;
	private static final int SYMBOL_DOT = 1;
	private static final int SYMBOL_FUNCTION = 2;
	private static final int SYMBOL_LBRACK = 3;
	private static final int SYMBOL_RBRACK = 4;
	private String funcStr;
	
	private List<Unit> paramList = null;		
	
	@Override
	public Statment analyze() throws ComplieException {
		FunctionStatment statment = new FunctionStatment();
		statment.setFuncName(funcStr);
		if(paramList != null)
		{
			for(int i = 0;i < paramList.size();i++)
			{
				Unit unit = paramList.get(i);
				statment.addParam(unit.analyze());
			}
		}
		return statment;
	}

	@Override
	public int parse(String expression, int curIdx) throws ComplieException{
		// beginIdx first marks the '@', then the start of the argument currently being read.
		int beginIdx = 0;
		Stack<Integer> stack = new Stack<Integer>();
		char curChar;
		while(curIdx < expression.length())
		{
			curChar = expression.charAt(curIdx);
			if(curChar == '@')
			{
				// A '@' inside quotes or inside the argument list returns false, so a nested call
				// stays part of the argument text.
				if(this.handleStack(stack, SYMBOL_FUNCTION))
				{
					beginIdx = curIdx;
				}
				curIdx++;
			}else if(curChar == '\\')
			{
				curIdx++;
				curIdx++;
			}else
			{
				if(curChar == '\'')
				{
					this.handleStack(stack, SYMBOL_QUOTA);
					curIdx++;
					
				}else if(curChar == '(')
				{
					if(this.handleStack(stack, SYMBOL_LBRACK))
					{
						this.funcStr = expression.substring(beginIdx, curIdx);
						curIdx++;
						beginIdx = curIdx;
					}else
					{
						curIdx++;
					}
				}else if(curChar == ')')
				{
					if(this.handleStack(stack, SYMBOL_RBRACK))
					{
						String paramStr = expression.substring(beginIdx, curIdx);
						// A blank argument list, as in @f( ), adds no parameter and leaves
						// paramList null.
						if("".equals(paramStr.trim()))
						{
							curIdx++;
						}else
						{
							TreeUnit unit = new TreeUnit();
							unit.parse(paramStr, 0);
							this.addParamUnit(unit);
							curIdx++;
						}
						
						// Example: for @f(@g(x),y), funcStr is @f. The comma at index 8 cuts off
						// @g(x), because only the function mark and its bracket are on the stack.
						// The ')' at 10 yields y, and 11 is returned.
						break;
					}else
					{
						curIdx++;
					}					
				}else if(curChar == ',')
				{
					// A comma outside quoted strings and nested brackets ends an argument.
					if(this.handleStack(stack, SYMBOL_DOT))
					{
						String paramStr = expression.substring(beginIdx, curIdx);
						TreeUnit unit = new TreeUnit();
						unit.parse(paramStr, 0);
						this.addParamUnit(unit);
						curIdx++;
						beginIdx = curIdx;
					}else
					{
						curIdx++;
					}
				}else
				{
					curIdx++;
				}
			}
			
		}
		
		// Running out of text with a bracket, quote or function mark still open raises SF00011.
		if(!stack.isEmpty())
		{
			SyntaxException e = new SyntaxException("SF00011");
			e.setContent("函数【"+this.funcStr+"】匹配不完整");
			throw e;
		}
		
		return curIdx;			
	}

	/**
	 * Returns true where a symbol acts at function level: the first '@', the '(' right after it,
	 * the ')' that pops back to the function mark, and a comma outside quotes and nested brackets. Inside a quote,
	 * everything except another quote is ignored.
	 */
	private boolean handleStack(Stack<Integer> stack, int symbol) {
		if(stack.isEmpty())
		{
			stack.add(symbol);
			return true;
		}else
		{
			Integer top = stack.peek();
			if(top == SYMBOL_QUOTA)
			{//当前字符串前面是引号的话
				if(symbol == SYMBOL_QUOTA)
				{
					stack.pop();
					return false;
				}
				return false;
			}else if(symbol == SYMBOL_QUOTA)
			{
				stack.add(SYMBOL_QUOTA);
				return true;
			}else 
			{
				if(symbol == SYMBOL_DOT)
				{
					// A comma counts only when the stack holds exactly the function mark and its
					// bracket. Any deeper nesting means the comma belongs to an inner call or
					// group.
					return stack.size() == 2;
				}else if(top == SYMBOL_FUNCTION)
				{
					if(symbol == SYMBOL_LBRACK)
					{
						stack.add(SYMBOL_LBRACK);
						return true;
					}else return false;
				}else if(top == SYMBOL_LBRACK)
				{
					if(symbol == SYMBOL_LBRACK)
					{
						stack.add(SYMBOL_LBRACK);
						return false;
					}else if(symbol == SYMBOL_RBRACK)
					{
						// Closing a bracket pops it. If the function mark is then on top, the
						// call's own list has closed, so the mark is popped as well and true is
						// returned.
						stack.pop();
						if(!stack.isEmpty())
						{
							Integer next = stack.peek();
							if(next == SYMBOL_FUNCTION)
							{
								stack.pop();
								return true;
							}
						}
						return false;
					}else return false;
				}else
				{
					if(symbol == SYMBOL_FUNCTION)
					{
						stack.add(SYMBOL_FUNCTION);
						return true;
					}else return false;
				}
			}
		}
	}

	@Override
	public Unit copy() {
		FunctionUnit unit = new FunctionUnit();
		unit.funcStr = this.funcStr;
		if(paramList != null)
		{
			// Each argument is copied through its own copy method, not shared with the original.
			Iterator<Unit> it = paramList.iterator();
			while(it.hasNext())
			{
				unit.addParamUnit(it.next().copy());
			}
		}
		return unit;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.funcStr).append("(");
		if(paramList != null && paramList.size() > 0)
		{
			Iterator<Unit> it = paramList.iterator();
			while(it.hasNext())
			{
				Unit unit = it.next();
				buffer.append(unit.toString()).append(",");
			}
			// Removes the comma left after the last argument.
			buffer.delete(buffer.length() - 1, buffer.length());
		}
		buffer.append(")");
		return buffer.toString();
	}

	private void addParamUnit(Unit unit) {
		if(this.paramList == null)
		{
			this.paramList = new ArrayList<Unit>();
		}
		paramList.add(unit);
		
	}
	
}
