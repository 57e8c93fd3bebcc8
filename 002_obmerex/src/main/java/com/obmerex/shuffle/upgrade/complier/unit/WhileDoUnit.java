/*
 * Parses a loop statement: keyword 7, a condition ended by keyword 8, and a body between keywords
 * 4 and 5. It then emits the statement as a Java while loop. parse scans the condition text with
 * quotes taken into account and hands that text to SingleConditionUnit once keyword 8 is found. It
 * then calls parseLoop, which gives the body to LogicTreeUnit. translate and toString read
 * condiUnit, so they need a successful parse first.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;

/**
 * When-do-语句单元<br><br>
 *
 *  = 当满足每条件语句（即表达式）后{<br>
 *  		循环体<br>
 *  }<br>
 */
public class WhileDoUnit extends SyntaxUnit{

	/**
	 * 条件语句
	 */
	private SyntaxUnit condiUnit;
	
	/**
	 * 循环体
	 */
    private SyntaxUnit loopUnit;
    
    public int parse(String expression,int curIdx)
    		throws ComplieException {
    	String subString = expression.substring(curIdx);
		// Skip the leading keyword 7 without checking it; the condition text starts right after
		// it, at beginIdx.
		int tempIdx = KeyWord.KEY_WORDS[7].length();
    	int beginIdx = tempIdx;
		// isLastStrBlank starts true so a keyword at the very start counts as separated; blanks,
		// quotes and backslash escapes also set it.
		boolean isLastStrBlank = true;
		boolean isStrContent = false;
		boolean isFindLoop = false;
		while(tempIdx < subString.length()){
			char curChar = subString.charAt(tempIdx);
			if(KeyWord.isCharBlank(curChar)){
				isLastStrBlank = true;
				tempIdx++;
			}else if(curChar=='\''){
				isLastStrBlank = true;
				isStrContent = !isStrContent;
				tempIdx++;
			} else if(curChar=='\\'){
				isLastStrBlank = true;
				tempIdx++;
				if(tempIdx < subString.length()){
					tempIdx++;
				}
			}else{
				if(isStrContent){
					isLastStrBlank = true;
					tempIdx++;
				}else{
					int keyWord = KeyWord.getNextKeyWord(subString, tempIdx);
					if(keyWord==8){
						// Keyword 8 ends the condition only when a blank, quote or escape comes
						// before it; otherwise only its first character is consumed as ordinary
						// text.
						if(isLastStrBlank){
							SingleConditionUnit unit = new SingleConditionUnit();
							// Text between keyword 7 and keyword 8 becomes the condition;
							// parseLoop starts at keyword 8 and returns the index in subString
							// after the body.
							unit.parse(subString.substring(beginIdx,tempIdx), 0);
							condiUnit = unit;
							tempIdx = parseLoop(subString, tempIdx);
							isFindLoop = true;
							break;
						}
						tempIdx++;
					}else if(keyWord==6){
						// A separated keyword 6 is parsed by LineNodeUnit only to find where it
						// ends; the unit itself is not kept.
						if(isLastStrBlank){
							LineNodeUnit unit = new LineNodeUnit();
							tempIdx = unit.parse(subString, tempIdx);
						}else{
							tempIdx++;
						}
					}else if(keyWord==-1){//非关键字
						tempIdx++;
					}else{
						throw new ComplieException("SF40001","当满足条件语句中不能嵌入其他逻辑语句:"
								+subString.substring(0, tempIdx));
					}
					// Set after each character handled outside quotes, so a keyword that follows
					// directly counts as joined to this text.
					isLastStrBlank = false;
				}
			}
		}
		
		// SF40011 covers input that ends without a separated keyword 8.
		if(condiUnit==null){
			throw new ComplieException("SF40011", 
					"条件逻辑语句["+subString.substring(0, tempIdx)+"表达式不能为空");
		}else{
			if(!isFindLoop){
				throw new ComplieException("SF40012", 
						"条件逻辑语句["+subString.substring(0, tempIdx)+"表达式后面缺少循环");
			}
		}
        // The index counts from the start of the full expression and points past keyword 5, which
        // closes the body.
        return curIdx+tempIdx;
    }
    
    private int parseLoop(String expression,int curIdx)
    		throws ComplieException {
    	String subString = expression.substring(curIdx);
    	// Skip KEY_WORDS[1].length() characters from the position parse passed in; blanks after
    	// that are skipped one at a time.
    	int tempIdx = KeyWord.KEY_WORDS[1].length();
    	boolean isFirstKey = true;
    	boolean isFull = false;
    	while(tempIdx < subString.length()){
    		char curChar = subString.charAt(tempIdx);
    		if(KeyWord.isCharBlank(curChar)){
    			tempIdx++;
    			continue;
    		}
    		int keyWord = KeyWord.getNextKeyWord(subString, tempIdx);
    		// The first non-blank token must be keyword 4; LogicTreeUnit parses the body from just
    		// past it and returns where the body ends.
    		if(isFirstKey){
    			switch(keyWord){
    			case 4:
    				tempIdx += KeyWord.KEY_WORDS[4].length();
    				LogicTreeUnit unit = new LogicTreeUnit();
    				tempIdx = unit.parse(subString, tempIdx);
    				loopUnit = unit;
    				isFirstKey = false;
    				break;
    			default:
    				throw new ComplieException("SF40013");
    			}
    		}else{
    			if(isFull){
    				break;
    			}else{
    				// After the body the next non-blank token must be keyword 5; it is consumed
    				// and the scan stops, while anything else gives SF40014.
    				if(keyWord==5){
    					tempIdx += KeyWord.KEY_WORDS[5].length();
    					isFull = true;
    					break;
    				}
    				throw new ComplieException("SF40014");
    			}
    		}
    	}
    	
    	// Running out of text before keyword 4 gives SF40013, and before keyword 5 gives SF40014.
    	if(isFirstKey){
    		throw new ComplieException("SF40013");
    	}
    	
    	if(!isFull){
    		throw new ComplieException("SF40014");
    	}
    	
        return curIdx+tempIdx;
    }

	@Override
	public StringBuilder translate() throws ComplieException {
		StringBuilder buffer = new StringBuilder();
		// The condition's code is placed before the while test and again at the end of the body,
		// so it runs before every test of bn.
		buffer.append(condiUnit.translate());
		buffer.append("while(bn){").append(TargetCodeBuilder.newline);
		if(loopUnit!=null){
			buffer.append(loopUnit.translate());
		}
		buffer.append(TargetCodeBuilder.newline);
		buffer.append(condiUnit.translate());
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("}");
		return buffer;
	}
    
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("当满足").append("\n");
		buffer.append(condiUnit.toString()).append("\n");
		buffer.append("循环{").append("\n");
		if(loopUnit!=null){
			buffer.append(loopUnit);
		}
		buffer.append("}");
		return buffer.toString();
	}

}
