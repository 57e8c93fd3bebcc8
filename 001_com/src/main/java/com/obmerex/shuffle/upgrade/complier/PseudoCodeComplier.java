/*
 * Compiles rule pseudo-code into Java source text in two stages: SyntaxAnalyser parses the text
 * into a tree of syntax units rooted at an IF unit, then TargetCodeBuilder wraps that tree's
 * translation in a generated class, in a method, or in nothing. The overloads differ only in the
 * wrapper they ask for and in how they treat empty input and syntax errors. Each call creates its
 * own analyser, so no parsing state is shared between calls.
 */
package com.obmerex.shuffle.upgrade.complier;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PseudoCodeComplier {
	private static final Log log=LogFactory.getLog(PseudoCodeComplier.class);
	/**
	 * Builds a complete class named ruleSetId. An empty consequence and any SyntaxException both
	 * surface to the caller as ComplieException.
	 */
	public StringBuffer parsePseudoCode(String ruleSetId,Rule rule)throws ComplieException{
		if(rule.consequence==null || rule.consequence.length()==0){
			throw new ComplieException("【Complie Error】:no source code!");
		}
		//创建语法树构建器，生成语法树结构
		SyntaxUnit rootUnit=null;
		try{
			SyntaxAnalyser analyser=new SyntaxAnalyser();
			rootUnit=analyser.parseSrcCode(rule.consequence);
		}catch(SyntaxException e){
			throw new ComplieException(e);
		}
		//将规则源码翻译为java源码
		TargetCodeBuilder builder=new TargetCodeBuilder();
		StringBuffer javaBuffer=builder.translateSyntaxUnit(ruleSetId,rule,rootUnit);
		return javaBuffer;
	}
	
	public StringBuffer parsePseudoCode(Rule rule)throws ComplieException{
		// Unlike the other overloads, an empty consequence is not an error here: it yields a stub
		// method with the rule's modifier and name that simply returns true.
		if(rule.consequence==null || rule.consequence.length()==0){
			//没有源码时生成直接返回true的方法
			StringBuffer buffer=new StringBuffer();
			buffer.append(rule.modifier).append(new StringBuilder(" static boolean ").append(rule.id).append("(Map paramMap, Map resourceMap, Map valueMap) throws Exception{").toString());
			buffer.append("return true;");
			buffer.append("}");
			return buffer;
		}
		//创建语法树构建器，生成语法树结构
		SyntaxUnit rootUnit=null;
		SyntaxAnalyser analyser=new SyntaxAnalyser();
		rootUnit=analyser.parseSrcCode(rule.consequence);
		//将规则源码翻译为java源码
		TargetCodeBuilder builder=new TargetCodeBuilder();
		StringBuffer javaBuffer=builder.translateSyntaxUnit(rule,rootUnit);
		return javaBuffer;
	}
	
	public StringBuffer parsePseudoCode(String ruleId,String srcCode)throws ComplieException{
		if(srcCode==null || srcCode.length()==0){
			throw new ComplieException("【Complie Error】:no source code!");
		}
		//创建语法树构建器，生成语法树结构
		SyntaxUnit rootUnit=null;
		try{
			SyntaxAnalyser analyser=new SyntaxAnalyser();
			rootUnit=analyser.parseSrcCode(srcCode);
		}catch(SyntaxException e){
			throw new ComplieException(e);
		}
		//将规则源码翻译为java源码
		TargetCodeBuilder builder=new TargetCodeBuilder();
		StringBuffer javaBuffer=builder.translateSyntaxUnit(ruleId,rootUnit);
		return javaBuffer;
	}

	public StringBuffer parsePseudoCode(String srcCode)throws ComplieException{
		if(srcCode==null || srcCode.length()==0){
			log.error("【Complie Error】:no source code!");
		}
		// Wraps the statements as the THEN block of an always-true IF, so bare statements such as
		// $x:=1; can be parsed. The root unit is then translated with no method wrapper, and
		// TargetCodeBuilder inlines this output for a rule's extScript.
		srcCode=new StringBuilder("如果\n1=1\n那么{\n").append(srcCode).append("\n}").toString();
		SyntaxUnit rootUnit=null;
		try{
			SyntaxAnalyser analyser=new SyntaxAnalyser();
			rootUnit=analyser.parseSrcCode(srcCode);
			return rootUnit.translate();
		}catch(SyntaxException e){
			// A syntax error is logged together with the wrapped source and yields an empty
			// buffer, so a caller that appends the result adds nothing.
			log.error(new StringBuilder("【Complie Error】:").append(srcCode).toString());
			return new StringBuffer();
		}
	}
	
}
