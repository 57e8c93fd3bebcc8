/*
 * Recursive-descent parser that turns rule source of the form IF condition THEN { statements }
 * [ELSE { statements }] into a LogicJudgementUnit tree. It pulls symbols from a single
 * SymbolToken. Because the tokenizer reports only delimiters, the parser recovers each condition,
 * statement or note by slicing sourceCode between a remembered start index and the start of the
 * next symbol. analyseIFSyntax and analyseTHENSyntax call each other for nested IFs and share the
 * token cursor. Each malformed construct raises a SyntaxException carrying the offending text and
 * an SF1000x code.
 */
package com.obmerex.shuffle.upgrade.complier;

import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.unit.ConditionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.ExpressionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.LogicJudgementUnit;
import com.obmerex.shuffle.upgrade.complier.unit.NoteUnit;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;

import java.util.HashSet;
import java.util.Set;

/**
 * 用于进行语法分析
 *
 */
public class SyntaxAnalyser {
	
	/**
	 * Held in a field so the recursive helpers can slice it. parseSrcCode must set it first, which
	 * ties an instance to one parse at a time.
	 */
	private String sourceCode=null;
	
	public SyntaxUnit parseSrcCode(String srcCode) throws SyntaxException{
		sourceCode=srcCode;
		SymbolToken token=new SymbolToken(srcCode);
		//存储规则参数
		Set inputParames=new HashSet();
		// outputParames collects the names assigned with $name:=. Nothing in this class adds to
		// inputParames.
		Set outputParames=new HashSet();
		int symbolType=token.nextSymbol();
		// The first symbol must be IF; otherwise SF10001 reports the text read up to the current
		// index.
		if(symbolType!=token.IF){
			int curIdx=token.getCurIdx();
			String formula=srcCode.substring(0, curIdx);
			SyntaxException e=new SyntaxException();
			e.setFormula(formula);
			e.setErrorCode("SF10001");
			throw e;
		}
		LogicJudgementUnit rootUnit=new LogicJudgementUnit();
		analyseIFSyntax(rootUnit,token,inputParames,outputParames);
		return rootUnit;
	}
	
	/**
	 * Begin SymbolType：IF
	 * End   SymbolType：RT
	 * @param logicUnit
	 * @param token
	 * @param inputParames
	 * @param outputParames
	 * @throws SyntaxException
	 */
	private void analyseIFSyntax(LogicJudgementUnit logicUnit,SymbolToken token,Set inputParames,Set outputParames)throws SyntaxException{
		int beginIdx=token.getCurIdx();
		int endIdx=-1;
		StringBuffer buffer=new StringBuffer();
		// 第1次取符号
		int symbolType=token.nextSymbol();
		// An optional #...# note may sit between the condition and THEN. Text before the first '#'
		// is kept as condition, text inside the note becomes the description, and text after the
		// second '#' is appended to the condition. For example, "如果 a>1 #big# 那么" gives the
		// condition a>1 and the description big.
		if(symbolType==token.NOTE){
			// 括注信息
			endIdx=token.getIdxBeforeSymbol();
			buffer.append(sourceCode.substring(beginIdx,endIdx).trim());
			beginIdx=token.getCurIdx();
			// 读取描述信息
			do{
				symbolType=token.nextSymbol();
			}while(symbolType!=token.NOTE);
			endIdx=token.getIdxBeforeSymbol();
			// 取出描述信息
			String desc = sourceCode.substring(beginIdx,endIdx).trim();
			logicUnit.setDesc(desc);
			beginIdx=token.getCurIdx();
			symbolType=token.nextSymbol();
		}
		
		if(symbolType!=token.THEN){
			int curIdx=token.getIdxBeforeSymbol();
			String contextStr=sourceCode.substring(beginIdx, curIdx).trim();
			SyntaxException e=new SyntaxException();
			e.setFormula(contextStr);
			e.setErrorCode("SF10002");
			throw e;
		}
		endIdx=token.getIdxBeforeSymbol();
		buffer.append(sourceCode.substring(beginIdx,endIdx).trim());
		// 取出判断条件
		String condition=buffer.toString();
		ConditionUnit conditionUnit=new ConditionUnit(condition);
		logicUnit.setCondition(conditionUnit);
		
		
		//当前处理是IF-THEN分支，记下当前处理的分支类型
		analyseTHENSyntax(logicUnit,token,symbolType,inputParames,outputParames);
		
		// Peeks one symbol to look for ELSE. If it is any other symbol, the cursor is rewound to
		// lastIdx so the enclosing block sees that symbol again, typically its closing '}'.
		int lastIdx=token.getCurIdx();
		symbolType=token.nextSymbol();
		if(symbolType==token.ELSE){
			analyseTHENSyntax(logicUnit,token,symbolType,inputParames,outputParames);
		}else{
			//重置起点位置
			token.resetByIdx(lastIdx);
		}
		
	}
	

	/**
	 * 读取THEN-ELSE内部的处理逻辑，包括逻辑表达式、变量赋值、注释、函数调用
	 * Begin SymbolType：THEN|ELSE
	 * End   SymbolType：RT
	 * @param logicUnit 逻辑判定单元
	 * @param token 符号提取器
	 * @param type 即将处理的分支，THEN|ELSE
	 * @param inputParames 输入变量
	 * @param outputParames 输出变量
	 * @throws SyntaxException
	 */
	private void analyseTHENSyntax(LogicJudgementUnit logicUnit,SymbolToken token,int type,Set inputParames,Set outputParames)throws SyntaxException{
		//THENSyntax紧跟ELSE 后或THEN后，只可能是LF，即'{'，其他符号不可能出现
		//进入THENSyntax后向前找到一个非空格字符应是'{'，用于检查下方所处是否是正确的{...}块内
		int symbolType=token.nextSymbol();
		// Each branch body must open with '{'; otherwise SF10003 reports the condition of the IF
		// being parsed.
		if(symbolType!=token.LF){
			String formula=logicUnit.getConditionStr();
			SyntaxException e=new SyntaxException();
			e.setFormula(formula);
			e.setErrorCode("SF10003");
			throw e;
		}
		
		//向后辨别后续符号
		int lastIdx=token.getCurIdx();
		symbolType=token.nextSymbol();
		
		int endIdx=-1;
		while(symbolType!=token.RT){
			if(symbolType==token.NOTE){
				//注释块
				lastIdx=token.getCurIdx();
				// 读取描述信息
				do{
					symbolType=token.nextSymbol();
				}while(symbolType!=token.NOTE);
				endIdx=token.getIdxBeforeSymbol();
				// 取出描述信息
				String desc = sourceCode.substring(lastIdx,endIdx).trim();
				// 注释单元
				NoteUnit noteUnit = new NoteUnit(desc);
				logicUnit.addUnit(noteUnit,type);
				// 读取下一段代码
				lastIdx=token.getCurIdx();
				symbolType=token.nextSymbol();
				continue;
			}else if(symbolType==token.IF){
				// 若发现嵌套分支，则进入递归调用中
				LogicJudgementUnit subLogicUnit=new LogicJudgementUnit();
				// The nested IF consumes its own blocks up to and including their closing '}', so
				// this loop resumes after them.
				analyseIFSyntax(subLogicUnit,token,inputParames,outputParames);
				logicUnit.addUnit(subLogicUnit,type);
			}else if(symbolType==token.ASSIGN){
				//符号":="已被读取
				endIdx=token.getIdxBeforeSymbol();
				// Example: for "{ $a:=b+1; }" this gives $a, then a is recorded as an output, the
				// expression b+1 is read up to ';', and the unit text becomes $a:=b+1.
				String out_var=sourceCode.substring(lastIdx, endIdx).trim();
				if(!out_var.startsWith("$")){
					//不应该出现的赋值符号表达式，报语法错误
					//读取到下一个符号，用于截取出错的表达式
					symbolType=token.nextSymbol();
					endIdx=token.getIdxBeforeSymbol();
					String formula=sourceCode.substring(lastIdx, endIdx).trim();
					SyntaxException e=new SyntaxException();
					e.setFormula(formula);
					e.setErrorCode("SF10004");
					throw e;
				}
				//赋值符左边是变量
				//去除代替符'$'，得到参数名称
				out_var=out_var.substring(1);
				//加入参数列表中
				outputParames.add(out_var);
				lastIdx=token.getCurIdx();
				symbolType=token.nextSymbol();
				if(symbolType!=token.END){
					endIdx=token.getIdxBeforeSymbol();
					String formula=sourceCode.substring(lastIdx, endIdx).trim();
					SyntaxException e=new SyntaxException();
					e.setFormula(formula);
					e.setErrorCode("SF10005");
					throw e;
				}
				//读取表达式完成，将表达式与输出变量名称共同构造为读取表达式
				endIdx=token.getIdxBeforeSymbol();
				String expression=sourceCode.substring(lastIdx,endIdx).trim();
				
				ExpressionUnit expUnit=new ExpressionUnit("$"+out_var+":="+expression);
				logicUnit.addUnit(expUnit,type);
			}else if(symbolType==token.END){
				//函数调用
				endIdx=token.getIdxBeforeSymbol();
				// A statement ended by ';' without ':=' is taken as a function call and must start
				// with '@', as in @f(x);.
				String function=sourceCode.substring(lastIdx, endIdx).trim();
				//必须以'@'符号开头
				if(!function.startsWith("@")){
					//不应该出现的函数调用表达式，报语法错误
					SyntaxException e=new SyntaxException();
					e.setFormula(function);
					e.setErrorCode("SF10006");
					throw e;
				}
				//函数定义是完成的，加入处理块
				ExpressionUnit funcUnit=new ExpressionUnit(function);
				logicUnit.addUnit(funcUnit,type);
			}else{
				//不是正确定义的表达式
				endIdx=token.getIdxBeforeSymbol();
				// Any other symbol inside a block, such as THEN, ELSE or a second '{', is rejected
				// with SF10007.
				String formula=sourceCode.substring(lastIdx, endIdx).trim();
				SyntaxException e=new SyntaxException();
				e.setFormula(formula);
				e.setErrorCode("SF10007");
				throw e;
			}
			// After each handled statement, lastIdx is moved past its terminating symbol before
			// the next symbol is read.
			lastIdx=token.getCurIdx();
			symbolType=token.nextSymbol();
		}//End while(symbolType!=token.RT)
		
	}

}
