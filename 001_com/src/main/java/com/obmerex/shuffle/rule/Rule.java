/*
 * Holds one rule's settings as public fields, plus the lists a parser fills while reading the
 * rule. addDBColumns splits a semicolon-separated string into dbcolumns. The two
 * addParameterDeclaration overloads first call getParameterDeclaration, reject an identifier that
 * is already present, then append a Declaration whose index is its position in
 * parameterDeclarations. Nothing is synchronized, so one thread should build a rule before others
 * read it.
 */
package com.obmerex.shuffle.rule;

import com.obmerex.shuffle.common.ObjectType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 描述{@link Rule}连接<tt>if</tt>的条件部分和<tt>then</tt>的决策部分。{@link Rule}有唯一的名字。
 * 
 */

public class Rule implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 指向{@link Rule}的所属{@link RuleSet}的引用
	 */
	public RuleSet ruleSet;

	/**
	 * 规则编号
	 */
	public String id;

	/**
	 * 规则名称
	 */
	public String name;

	/**
	 * 规则描述
	 */
	public String desc;

	/**
	 * 风险级别{0,1,2,3}
	 */
	public String levels;

	/**
	 * 规则类型[风控:C;营销:M;]
	 */
	public String type;

	/**
	 * 规则运用的应用标志{B:表示交易;T:表示授权;}
	 */
	public String appsign;

	/**
	 * 规则类型{GROOVY:Groovy;MANMADE:硬编码规则}
	 */
	public String ruletype;
	
	/**
	 * 数据库字段集合
	 */
	public List dbcolumns = new ArrayList();

	/**
	 * 参数的描述类
	 */
	public List parameterDeclarations = new ArrayList();	
	//--------------规则解析时用于暂存使用的-----------------
	public List<String> conditions = new ArrayList<String>();
	
	public List pretreatments=new ArrayList();//规则预处理数据，作为标识评估是否通过的条件
	
	public String consequence;
	/**
	 * 规则实现类的编号
	 */
	public int salience = -1;
	
	/**
	 * 规则处理标志，在进行规则处理的时候，置为'1'，否则为初始值'0'
	 */
	public char isolation = '0';
	

	/**
	 * 默认为“null”，阀值计算规则符值为'Function'。
	 */
	public String extClassName=null;

	/**
	 * 默认为“null”，阀值计算规则符值为“function(数据)；
	 */
	public String extScript = null;

	/**
	 * 规则执行状态[0=待运行;1=测试;2=运行;3=修改中;]，
	 * 规则为测试时规则计算结果仅用于监测；规则为运行数据时规则计算的分值进入标识集合；
	 * 默认为0待运行状态。
	 */
	public int runStatus = 0;

	/**
	 * 规则版本号
	 */
	public String version = null;

	/**
	 * 目标
	 */
	public String alertTarget = null;

	/**
	 * 告警类型
	 */
	public String alertType = null;

	/**
	 * 风险值
	 */
	public String riskvalue = null;
	
	/**
	 * 引用的常量
	 */
	public List<RuleConstant> ruleConstants = new ArrayList<RuleConstant>();

	public String modifier = "public";

	//规则中制定的规则
	public List<Rule> rules = new ArrayList<Rule>();

	/**
	 * Platform line separator, read once when the class loads.
	 */
	public static final String newline = System.getProperty("line.separator");
	
	/**
	 * ruleSet may be null, and the one-argument constructor passes null for it.
	 */
	public Rule(String id, RuleSet ruleSet) {
		this.id = id;
		this.ruleSet = ruleSet;
	}

	public Rule(String id) {
		this(id, null);
	}

	/**
	 * 添加规则所用库表
	 * @param cols
	 */
	public void addDBColumns(String cols) {
		// Null or empty input leaves dbcolumns unchanged.
		if (cols == null || cols.length() == 0) {
			return;
		}
		// StringTokenizer skips empty tokens, so "A;;B;" adds only "A" and "B", and the names are
		// not trimmed.
		StringTokenizer st = new StringTokenizer(cols, ";");
		while (st.hasMoreElements()) {
			dbcolumns.add((String) st.nextElement());
		}
	}

	/**
	 * 添加参数描述类（区别于规则参数引用）
	 * @param identifier
	 * @param objectType
	 * @return
	 * @throws Exception
	 */
	public Declaration addParameterDeclaration(String identifier,ObjectType objectType) throws Exception {
		// The duplicate check runs before the Declaration is built, so a rejected identifier
		// leaves the list unchanged.
		if (getParameterDeclaration(identifier) != null)
			throw new Exception("重复的参数异常");
		// The index is the list size before adding, so the first declaration gets 0 and the second
		// gets 1.
		Declaration declaration = new Declaration(identifier, objectType,parameterDeclarations.size());
		parameterDeclarations.add(declaration);
		return declaration;
	}

	public Declaration addParameterDeclaration(String identifier,String strObjectType) throws Exception {
		if (getParameterDeclaration(identifier) != null)
			throw new Exception("重复的参数异常");		
		Declaration declaration = new Declaration(identifier, new ObjectType(strObjectType),parameterDeclarations.size());
		parameterDeclarations.add(declaration);
		return declaration;
	}

	public Declaration getParameterDeclaration(String identifier) {
		for (Iterator declIter = parameterDeclarations.iterator(); declIter.hasNext();) {
			Declaration eachDecl = (Declaration) declIter.next();
			// This is a linear scan that returns the first match; a null identifier in a stored
			// Declaration would throw here.
			if (eachDecl.identifier.equals(identifier)) {
				return eachDecl;

			}
		}
		return null;
	}

}
