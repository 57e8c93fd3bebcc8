/*
 * Scans rule source from left to right and reports only punctuation and keyword symbols, as the
 * int constants below. Plain text between symbols is skipped, so callers recover it by slicing the
 * source between getCurIdx and getIdxBeforeSymbol. curIdx and tempSymbolType are the shared cursor
 * state, and reset and resetByIdx let a parser rewind after peeking ahead.
 */
package com.obmerex.shuffle.upgrade.complier;

import java.util.HashMap;
import java.util.Map;

public class SymbolToken {
	private String srcStr=null;
	private int curIdx=0;
	private int srcLength=0;
	/**
	 * The array is indexed by the symbol constants (IF=0 ... FUNC=9), and getIdxBeforeSymbol
	 * relies on that order to know each symbol's length.
	 */
	private String[] symbolStrs={"如果","那么","否则","{","}",":=",";","#","$","@","%"};
	Map symbolMap=new HashMap();
	public static final int ERROR=-1;
	public static final int IF=0;
	public static final int THEN=1;
	public static final int ELSE=2;
	public static final int LF=3;
	public static final int RT=4;
	public static final int ASSIGN=5;
	public static final int END=6;
	public static final int NOTE=7;
	public static final int VAR=8;
	public static final int FUNC=9;
	private int tempSymbolType=ERROR;
	
	public SymbolToken(String srcStr){
		this.srcStr=srcStr;
		this.srcLength=srcStr.length();
		this.curIdx=0;
		for(int i=0;i<symbolStrs.length;i++){
			symbolMap.put(symbolStrs[i], i);
		}
	}
	
	/**
	 * Single-character symbols are checked before two-character ones, and any other character
	 * advances the cursor by one, so '$', '@' and '%' are never returned. Example: on "如果 x 那么{"
	 * the first call returns IF with curIdx 2; the next call skips " x " and returns THEN with
	 * curIdx 7.
	 */
	public int nextSymbol(){
		//跳过空格、回车换行符、\t
		while(curIdx<srcLength){
			char chr=srcStr.charAt(curIdx);
			while(chr==' ' || chr=='\r' || chr=='\n' || chr=='\t'){
				curIdx++;
				if(curIdx>=srcLength){
					break;
				}
				chr=srcStr.charAt(curIdx);
			}
			//到头了
			if(curIdx>=srcLength){
				break;
			}
			switch(chr){
				case ';':{
					tempSymbolType=END;
					curIdx++;
					return END;
				}
				case '#':{
					tempSymbolType=NOTE;
					curIdx++;
					return NOTE;
				}
				case '{':{
					tempSymbolType=LF;
					curIdx++;
					return LF;
				}
				case '}':{
					tempSymbolType=RT;
					curIdx++;
					return RT;
				}
			}// End switch(chr)
			//如果是两个字符长度的符号则返回，否则下个字符
			if(curIdx+2<=srcLength){
				String str=srcStr.substring(curIdx, curIdx+2);
				curIdx++;
				if("如果".equals(str)){
					tempSymbolType=IF;
					curIdx++;
					return IF;
				}else if("那么".equals(str)){
					tempSymbolType=THEN;
					curIdx++;
					return THEN;
				}else if("否则".equals(str)){
					tempSymbolType=ELSE;
					curIdx++;
					return ELSE;
				}else if(":=".equals(str)){
					tempSymbolType=ASSIGN;
					curIdx++;
					return ASSIGN;
				}
			}else{
				curIdx++;
			}
			
		}// End while
		//没有更多符号
		tempSymbolType=ERROR;
		return tempSymbolType;
	}
	
	public int getCurIdx(){
		return this.curIdx;
	}
	
	/**
	 * Gives the start index of the last returned symbol; for example, 5 after the THEN above (7
	 * minus its length of 2).
	 */
	public int getIdxBeforeSymbol(){
		return curIdx-symbolStrs[tempSymbolType].length();
	}
	
	/**
	 * 重置
	 *
	 */
	public void reset(){
		this.curIdx=0;
	}
	
	/**
	 * 设置下一次查询的起点位置，超出源码长度时保持不变
	 * @param idx 起点位置
	 */
	public void resetByIdx(int idx){
		if(idx<srcLength){
			this.curIdx=idx;
		}
	}
	

	
}
