/*
 * Splits a call written as @name(arg,arg,...) into its name and its argument units, each argument
 * parsed as a TreeUnit. parse walks the text once, and for each '@', quote, bracket and comma it
 * asks handleStack whether the symbol belongs to the outermost call. Only those symbols cut the
 * name and the argument text, so nested calls and quoted text stay inside one argument. analyze
 * then turns the name and the parsed arguments, in order, into a FunctionStatment.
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

/**
 * 函数单元<br><br>
 *
 * = 函数名'('参数[,参数]?[,参数]+')'
 */
public class FunctionUnit extends Unit{
	
	/**
	 * 单引号符号
	 */
	private static final int SYMBOL_QUOTA= 0;

	/**
	 * 逗号符号
	 */
	private static final int SYBOL_DOT  = 1;

	/**
	 * @号
	 */
	private static final int SYBOL_FUNCTION  = 2;

	/**
	 * 左括号符号
	 */
	private static final int SYBOL_LBRACK  = 3;

	/**
	 * 右括号符号
	 */
	private static final int SYBOL_RBRACK  = 4;

	private String funcStr;
	/**
	 * Created on the first argument, so it stays null for a call with no arguments.
	 */
	private List<Unit> paramList = null;
	
	@Override
	public Statment analyze() throws ComplieException {
		FunctionStatment statment = new FunctionStatment();
		statment.setFuncName(funcStr);
		if(paramList!=null){
			for(int i=0;i<paramList.size();i++){
				Unit unit = paramList.get(i);
				statment.addParam(unit.analyze());
			}
		}
		return statment;
	}

    public static void main(String[] args) {
        try {
            FunctionUnit functionUnit = new FunctionUnit();
            functionUnit.parse("@加('@加(1,@加(3,4))+1',3)", 0);
            System.err.println();
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }
	@Override
	public int parse(String expression,int curIdx) throws ComplieException {
		Stack<Integer> stack = new Stack<>();
		// beginIdx first marks the outer '@', then the start of the current argument.
		int beginIdx = 0;
		while(curIdx<expression.length()){
			char curChar = expression.charAt(curIdx);
			if(curChar=='@'){
                // An '@' on an empty stack starts the outer call and sets beginIdx to it.
                if(handleStack(stack, SYBOL_FUNCTION)){
                    beginIdx = curIdx;
                }
				curIdx++;
			}else if(curChar=='\\'){
				// A backslash skips itself and the next character, so an escaped quote or bracket
				// never reaches handleStack.
				curIdx+=2;
			}else if(curChar=='\''){
				handleStack(stack, SYMBOL_QUOTA);
				curIdx++;
			}else if(curChar=='('){
				if(handleStack(stack, SYBOL_LBRACK)){
					funcStr = expression.substring(beginIdx, curIdx);
                    curIdx++;
					beginIdx = curIdx;
				}else{
                    curIdx++;
                }

			}else if(curChar==')'){
				if(handleStack(stack, SYBOL_RBRACK)){
					// The ')' that closes the outer call ends the last argument and the scan;
					// blank text here adds no argument, so "@f()" leaves paramList null.
					String paramStr = expression.substring(beginIdx, curIdx);
					if(!"".equals(paramStr.trim())){
						TreeUnit unit = new TreeUnit();
						unit.parse(paramStr, 0);
						addParamUnit(unit);
					}
                    curIdx++;
					break;
				}
                curIdx++;
			}else if(curChar==','){
				// A comma splits arguments only outside quotes and with exactly one call marker on
				// the stack, that is, at the outer call's level.
				if(handleStack(stack, SYBOL_DOT)){
					String paramStr = expression.substring(beginIdx, curIdx);
					TreeUnit unit = new TreeUnit();
					unit.parse(paramStr, 0);
					addParamUnit(unit);
                    curIdx++;
					beginIdx = curIdx;
				}else{
                    curIdx++;
                }
			}else{
				curIdx++;
			}
		}

		// Input that ends before the outer ')' fails with SF00011.
		if(!stack.isEmpty()){
			SyntaxException e = new SyntaxException("SF00011");
			e.setContent("函数【"+funcStr+"】匹配不完整");
			throw e;
		}

		return curIdx;
	}

	/**
	 * 处理符号栈，返回true表示该符号属于最外层函数
	 */
	private boolean handleStack(Stack<Integer> stack,int level){
		// Trace for "@f(a,@g(b))": the first '@' pushes a call marker. '(' pushes a bracket with
		// one call marker and returns true, and ',' also sees one marker and returns true. The
		// inner '@' and '(' push with two markers and return false. The first ')' pops the inner
		// bracket and call. The last ')' pops the outer pair, empties the stack and returns true.
		if(stack.isEmpty()){
			stack.add(level);
			return true;
		}else{
			Integer top = stack.peek();
			// Inside quotes every symbol is ignored and only a quote closes them.
			if(top==SYMBOL_QUOTA){
				if(level==SYMBOL_QUOTA){
					stack.pop();
					return false;
				}else{
					return false;
				}
			}else {
				// A quote outside quotes is pushed; parse does not use this true result.
				if(level==SYMBOL_QUOTA){
					stack.add(SYMBOL_QUOTA);
					return true;
				}else	if(level==SYBOL_DOT){
                    if(getStackCharaterSize(stack,SYBOL_FUNCTION)==1) {
                        return true;
                    }
                    return false;
				}else	if(top==SYBOL_FUNCTION){
					if(level==SYBOL_LBRACK){
						stack.add(SYBOL_LBRACK);
						if(getStackCharaterSize(stack,SYBOL_FUNCTION)==1) {
                                return true;
                            }
                            return false;
					}else{
						return false;
					}
				}else if(top==SYBOL_LBRACK){
					if(level == SYBOL_LBRACK){
						stack.add(SYBOL_LBRACK);
						return false;
					}else if(level==SYBOL_RBRACK){
                        stack.pop();
                        if(!stack.isEmpty()){
                            Integer next = stack.peek();
                            if(next==SYBOL_FUNCTION){
                                stack.pop();
                                if(stack.isEmpty()){
                                    return true;
                                }
                                return false;
                            }
                            return false;
                        }
                        return false;
					}else if(level==SYBOL_FUNCTION){
						stack.add(SYBOL_FUNCTION);
						return false;
					}
				}else{
					if(level==SYBOL_FUNCTION){
                        stack.add(SYBOL_FUNCTION);
                        return true;
					}
					return false;
				}
			}

		}
		return false;
	}

	/**
	 * Counts markers of one kind anywhere in the stack; for call markers this is how many calls
	 * are open.
	 */
	private int getStackCharaterSize(Stack<Integer> stack,int level){
        int total = 0;
	    Iterator<Integer> it = stack.iterator();
	    while(it.hasNext()){
	        if(it.next()==level){
                total++;
            }
        }
        return total;
    }
	@Override
	public Unit copy() {
		FunctionUnit unit = new FunctionUnit();
		unit.funcStr = funcStr;
		// Arguments are copied one by one, so the new unit shares no argument units with this one.
		if(paramList!=null){
			Iterator<Unit> it = paramList.iterator();
			while(it.hasNext()){
				unit.addParamUnit(it.next().copy());
			}
		}
		return unit;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(funcStr).append("(");
		if(paramList!=null){
			if(paramList.size()>0){
				Iterator<Unit> it = paramList.iterator();
				while(it.hasNext()){
					Unit unit = it.next();
					buffer.append(unit.toString()).append(",");
				}
				// Drop the comma after the last argument.
				buffer.delete(buffer.length()-1, buffer.length());
			}
		}
		buffer.append(")");
		return buffer.toString();
	}

	private void addParamUnit(Unit unit){
		if(paramList==null){
			paramList = new ArrayList<Unit>();
		}
		paramList.add(unit);
	}

	/**
	 * Returns the list itself, or null when no argument was parsed.
	 */
	public List<Unit> getParamList(){
		return this.paramList;
	}

}
