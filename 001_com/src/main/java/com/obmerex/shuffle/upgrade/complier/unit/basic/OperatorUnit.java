/*
 * Recognises and holds one operator token. opEnum lists the accepted spellings, including minus-
 * and positive+ for unary signs, and levelMap gives each one a level from 0 for ! up to 9 for :=.
 * parse skips leading spaces, reads up to MAX_OP_LENGTH characters, and keeps the longest prefix
 * that is an operator. toString prints the unary forms back as plain signs.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

import java.util.HashMap;
import java.util.Map;

public class OperatorUnit extends Unit{
	private static String[] opEnum = { "+", "-", "*", "/", "=", "!", ":=",
    "<", ">", "!=", "<=", ">=", "and", "AND", "OR", "or", "&", "|"
    , "minus-", "positive+" };
	private static Map<String,Integer> levelMap = new HashMap<String, Integer>();
	static 
	{
		levelMap.put("!", 0);
		
		levelMap.put("minus-", 1);
		levelMap.put("positive+", 2);
		
		levelMap.put("*", 2);
		levelMap.put("/", 2);
		levelMap.put("+", 3);
		levelMap.put("-", 3);
		levelMap.put("<", 4);
		levelMap.put("<=", 4);
		levelMap.put(">", 5);
		levelMap.put(">=", 5);
		levelMap.put("=", 6);
		levelMap.put("!=", 6);
		levelMap.put("and", 7);
		levelMap.put("&", 7);
		levelMap.put("AND", 7);
		
		levelMap.put("or", 8);
		levelMap.put("|", 8);
		levelMap.put("OR", 8);
		
		levelMap.put(":=", 9);

	}
	
	
	private String operator;
	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator.trim();
	}

	public static boolean isStartofOperator(String expression)
	{
		if(expression != null && expression.length() > 0)
		{
			// Only the text before the first digit, space, bracket, quote, '$' or '@' is checked,
			// and any operator prefix of it gives true. For example, ">=5" gives ">=", whose
			// prefix ">" matches. Text starting with a digit gives an empty piece and false.
			String[] tokens = expression.split("[0-9\\s()\\'$@]");
			if(tokens.length > 0)
			{
				String token = tokens[0];
				if(token.length() > 0)
				{
					for(int j = 1; j <= token.length() ; j++)
					{
						String op = token.substring(0,j);
						if(isOperator(op))
						{
							return true;
						}
					}
				}else
				{
					return false;
				}
				
			}
		}
		return false;
	}
	
	public static boolean isOperator(String opStr)
	{
		
		for(int i = 0; i < opEnum.length;i++)
		{
			if((opEnum[i]).equals(opStr))
			{
				return true;
			}
		}
		
		return false;
	}

	public static final int MAX_OP_LENGTH = 3;
	
	public int getOperatorLevel()
	{
		// Every opEnum entry has a level. Any other operator text throws NullPointerException on
		// unboxing.
		return levelMap.get(this.operator.trim());
	}
	
	@Override
	public Statment analyze() throws ComplieException {
		return null;
	}

	@Override
	public int parse(String expression, int curIdx) throws ComplieException{
		String subString = expression.substring(curIdx);
		int tempIdx = 0;
		String opStr = null;
		int beginIdx = -1;
		StringBuffer tempOp = new StringBuffer();
		char curChar;
		int nloop =0;
		// Example: for "  <= 3", the spaces are skipped, then "<" and "<=" both match. The next
		// space ends the scan, so the operator is <= and curIdx + 4 is returned.
		while(tempIdx < subString.length() && nloop < MAX_OP_LENGTH)
		{
			curChar = subString.charAt(tempIdx);
			if(curChar != ' ')
			{
				tempOp.append(curChar);
				if(OperatorUnit.isOperator(tempOp.toString()))
				{
					if(beginIdx<0) beginIdx = tempIdx;
					tempIdx++;
					nloop++;
					opStr = tempOp.toString();
				}else
				{
					// Non-matching characters still count toward the limit, but opStr keeps the
					// last match, so "-x" yields "-".
					if(beginIdx<0) beginIdx = tempIdx;
					tempIdx++;
					nloop++;
				}					
			}else
			{
				if(beginIdx >= 0)
				{
					break;
				}
				tempIdx++;
			}
		}
		if(opStr != null)
		{
			operator = opStr.trim();
		}	
		
		// The result is the operator's length plus its offset in the remaining text plus the start
		// index, which points just past the operator.
		curIdx = opStr.length() + beginIdx + curIdx;
		return curIdx;
	}

	public boolean isUnaryOperator()
	{
		if("!".equals(this.operator)
				|| "minus-".equals(this.operator)
				|| "positive+".equals(this.operator))
		{
			return true;
		}else
		{
			return false;
		}
		
	}

	public boolean isBinaryOperator()
	{
		if(this.operator.trim().equals("!"))
		{
			return false;
		}
		return true;
	}

	@Override
	public Unit copy() {
		OperatorUnit unit = new OperatorUnit();
		unit.operator = this.operator;
		return unit;
	}


	public String toString() {
		if("positive+".equals(operator))
		{
			return "+";
		}else if("minus-".equals(operator))
		{
			return "-";
		}
		return operator;
	}
	
	
}
