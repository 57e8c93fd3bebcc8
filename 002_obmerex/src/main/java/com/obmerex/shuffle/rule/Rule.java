/*
 * Serializable result of parsing one rule: descriptive strings, the condition lines and
 * consequence taken from inside the braces, a salience that defaults to -1 and orders rules when a
 * RuleSet is sorted, an isolation flag defaulting to '0', constants, nested rules and a
 * back-reference to the owning RuleSet. All fields are public and mutable, and the constructors
 * set only id and ruleSet.
 */
package com.obmerex.shuffle.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 代表普通规则，这是对规则的解析结果。
 */
public class Rule implements Serializable {

    private static final long serialVersionUID = 1L;

	// 规则的编号
    public String id;

    // 规则的名字
    public String name;

    // 规则的描述
    public String desc;

    // 规则的评分值 _RULE_LEVELS
    public String levels;

    // 规则的类型
    public String type;

    // 规则服务对象  _RULE_APP_SIGN
    public String appsign;

    // 规则类型
    public String ruletype;

    //大括号中的条件部分
    public List<String> conditions = new ArrayList<String>();

    // 大括号中的结果部分
    public String consequence;

    //规则的运行优先级
    public int salience = -1;

    //是否隔离(0:否 1:是)
    public char isolation = '0';

    // 外部可扩展的规则主体类名
    public String extClassName = null;

    //外部可扩展的规则脚本
    public String extScript = null;

    //规则的状态 _RULE_RUN_STATUS
    public int runStatus = 0;

    //规则有效期版本号
    public String version = null;

    // 规则对应的预警指标类别
    public String alertTarget = null;

    // 规则对应的预警类别
    public String alertType = null;

    // 规则对应的风险值
    public String riskvalue = null;

    //常量
    public List<RuleConstant> ruleConstants = new ArrayList<RuleConstant>();

    public String modifier = "public";

    //规则中制定的规则
    public List<Rule> rules = new ArrayList<Rule>();

    public RuleSet ruleSet;

    /**
     * Platform line separator, read once from the system property when the class loads.
     */
    public static final String newline = System.getProperty("line.separator");

    public Rule(String id, RuleSet ruleSet) {
        this.id = id;
        this.ruleSet = ruleSet;
    }

    /**
     * 构造函数
     */
    public Rule(String id) {
        // Leaves ruleSet null; it is set only by the two-argument constructor or by direct
        // assignment.
        this(id, null);
    }
}
