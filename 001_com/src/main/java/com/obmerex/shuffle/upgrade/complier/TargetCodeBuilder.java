/*
 * Turns a parsed syntax-unit tree into Java source text in one of three shapes: a whole class, a
 * standalone method for a rule, or a bare method named by an id. Each shape opens a static boolean
 * method over three Map parameters p, r and v, declares the locals bn and _ruleId_, and appends
 * the root unit's own translation. It ends with return false, so the method returns false when the
 * translated body does not return first. The rule-based shapes also insert a guard call for each
 * extension class and inline the rule's extScript, compiled through PseudoCodeComplier, ahead of
 * the body.
 */
package com.obmerex.shuffle.upgrade.complier;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;

public class TargetCodeBuilder {
	
	/**
	 * The platform line separator, so the generated text uses the host's line endings.
	 */
	public static final String newline=System.getProperty("line.separator");
	
	/**
	 * Emits a whole compilation unit in package com.obmerex.shuffle, with the class named ruleSetId
	 * and the method named rule.id. Both must be valid Java identifiers.
	 */
	public StringBuffer translateSyntaxUnit(String ruleSetId,Rule rule,SyntaxUnit rootUnit)throws ComplieException{
		StringBuffer javaBuffer=new StringBuffer();
		//生成的java class名称等价于ruleSetId
		javaBuffer.append("package com.obmerex.shuffle;");
		javaBuffer.append(newline);
		javaBuffer.append("import java.io.Serializable;");
		javaBuffer.append(newline);
		javaBuffer.append(new StringBuilder("public class ").append(ruleSetId).append(" implements Serializable{").toString());
		javaBuffer.append(newline);
		javaBuffer.append(new StringBuilder("public static boolean ").append(rule.id).append("(java.util.Map p, java.util.Map r, java.util.Map v) throws Exception{").toString());
		javaBuffer.append(newline);
		javaBuffer.append("boolean bn=false;");
		javaBuffer.append(newline);
		javaBuffer.append("String _ruleId_;");
		//处理Ext
		if(rule.extClassName!=null && rule.extClassName.length()>0){
			// extClassName is a ';'-separated list. Each name becomes a guard that makes the
			// generated method return false when invokeExt returns null, so a value such as A;B
			// yields two guards checked in that order.
			String[] exts=rule.extClassName.split(";");
			for(int k=0;k<exts.length;k++){
				javaBuffer.append(new StringBuilder("if(com.obmerex.shuffle.upgrade.ext.ShuffleExtFactory.getInstance().invokeExt(\"")
				.append(exts[k]).append("\",p, r, v)==null)return false;").toString());
				javaBuffer.append(newline);
			}
		}
		if(rule.extScript!=null && rule.extScript.trim().length()>0){
			// extScript compiles to bare statements placed before the rule body. A syntax error
			// there yields an empty buffer rather than an exception.
			javaBuffer.append(new PseudoCodeComplier().parsePseudoCode(rule.extScript));
			javaBuffer.append(newline);
		}
		//翻译各语法单元的源码实现
		StringBuffer unitBuffer=rootUnit.translate();
		javaBuffer.append(unitBuffer);
		javaBuffer.append(newline);
		//到底了还能走到这里，直接false
		javaBuffer.append("return false;");
		javaBuffer.append(newline);
		javaBuffer.append("}");
		javaBuffer.append(newline);
		//完结工作
		javaBuffer.append("}");
		javaBuffer.append(newline);
		//返回源码
		return javaBuffer;
	}
	
	/**
	 * Emits only a method, prefixed with rule.modifier and using unqualified Map, RecordSupport
	 * and RuleBase, so the enclosing generated source must make those names resolvable.
	 */
	public StringBuffer translateSyntaxUnit(Rule rule,SyntaxUnit rootUnit)throws ComplieException{
		StringBuffer javaBuffer=new StringBuffer();
		javaBuffer.append(rule.modifier).append(new StringBuilder(" static boolean ").append(rule.id).append("(Map p, Map r, Map v) throws Exception{").toString());
		javaBuffer.append(newline);
		javaBuffer.append("boolean bn=false;");
		javaBuffer.append(newline);
		javaBuffer.append("RecordSupport recordSupport=RuleBase.getInstance().getSupport();");
		javaBuffer.append(newline);
		javaBuffer.append("String _ruleId_;");
		javaBuffer.append(newline);
		//停用状态的规则直接返回false
		if(rule.runStatus ==2){
			javaBuffer.append("if(true){");
			javaBuffer.append(newline);
			javaBuffer.append(new StringBuilder("System.out.println(\"").append("规则[").append(rule.id).append("]处于停用状态，无法调用!\");").toString());
			javaBuffer.append(newline);
			javaBuffer.append("return false;");
			javaBuffer.append(newline);
			javaBuffer.append("}");
			javaBuffer.append(newline);
		}
		//处理Ext
		if(rule.extClassName!=null && rule.extClassName.length()>0){
			String[] exts=rule.extClassName.split(";");
			for(int k=0;k<exts.length;k++){
				javaBuffer.append(new StringBuilder("if(com.obmerex.shuffle.upgrade.ext.ShuffleExtFactory.getInstance().invokeExt(\"")
				.append(exts[k]).append("\",p, r, v)==null)return false;").toString());
				javaBuffer.append(newline);
			}
		}
		if(rule.extScript!=null && rule.extScript.trim().length()>0){
			javaBuffer.append(new PseudoCodeComplier().parsePseudoCode(rule.extScript));
			javaBuffer.append(newline);
		}
		StringBuffer unitBuffer=null;
		try{
			unitBuffer=rootUnit.translate();
		}catch(ComplieException e){
			e.setRuleId(rule.id);
			throw e;
		}
		javaBuffer.append(unitBuffer);
		javaBuffer.append(newline);
		javaBuffer.append("return false;");
		javaBuffer.append(newline);
		javaBuffer.append("}");
		javaBuffer.append(newline);
		return javaBuffer;
	}
	
	/**
	 * Emits a bare method with fully qualified Map types and no extension or extScript handling.
	 */
	public StringBuffer translateSyntaxUnit(String ruleId,SyntaxUnit rootUnit)throws ComplieException{
		StringBuffer javaBuffer=new StringBuffer();
		javaBuffer.append(new StringBuilder("public static boolean ").append(ruleId).append("(java.util.Map p, java.util.Map r, java.util.Map v) throws Exception{").toString());
		javaBuffer.append(newline);
		javaBuffer.append("boolean bn=false;");
		javaBuffer.append(newline);
		javaBuffer.append("String _ruleId_;");
		//翻译各语法单元的源码实现
		StringBuffer unitBuffer=rootUnit.translate();
		javaBuffer.append(unitBuffer);
		javaBuffer.append(newline);
		//到底了还能走到这里，直接false
		javaBuffer.append("return false;");
		javaBuffer.append(newline);
		javaBuffer.append("}");
		javaBuffer.append(newline);
		
		//返回源码
		return javaBuffer;
	}
	
}
