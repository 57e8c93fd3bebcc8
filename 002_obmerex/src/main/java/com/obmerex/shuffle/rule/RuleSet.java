/*
 * Serializable container for everything parsed from one rule set: header strings, imports, an
 * ordered list of rules, database columns, parameter maps, function code, and the generated class
 * name and file path. The constructor creates every collection, so the add methods can be called
 * right away. addParameter keeps three maps in step, addRule ignores a rule whose id is already
 * present, and sortOrder puts the rules in ascending salience.
 */
package com.obmerex.shuffle.rule;

import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 代表一规则集 此对象存放了一规则集中 解析后的所有规则信息
 */
public class RuleSet implements Serializable {

    private static final long serialVersionUID = -1407578907300859997L;

    // 规则集id
    public String id;

    // 规则集对应的规则id集合
    public String ids;

    // 规则集名称
    public String name;

    // 规则集描述
    public String desc;

    // 规则集评分值
    public String levels;

    // 规则集类型
    public String type;

    // 规则集服务对象
    public String appsign;

    // 规则集版本号
    public String version;

    // 规则集失效时间
    public String expiryDate;

    // 规则集的import内容
    public Set<String> imports;

    // 规则列表
    public List<Rule> rules;

    // 数据库字段列表
    public List<String> dbcolumns;

    // 该规则集中引用的变量
    public Map<String, RulesParameter> paramMap;

    // 规则集变量别名map
    public Map<String, String> paramAliasMap;

    // 规则集输入变量别名map
    public Map<String, String> inputParamMap;

    // 该规则集中使用的自定义函数块
    public String functions = "";

    // 该规则集对应的java类名
    public String classname;

    // 该规则集对应的文件路径名
    public String filepath;

    /**
     * 构造方法 将规则集对应的解析过程中的容器对象初始化
     */
    public RuleSet(String id) {
        this.id = id;
        imports = new HashSet<String>();
        rules = new ArrayList<Rule>();
        dbcolumns = new ArrayList<String>();
        paramMap = new HashMap<String, RulesParameter>();
        paramAliasMap = new HashMap<String, String>();
        inputParamMap = new HashMap<String, String>();
    }

    /**
     * 添加规则集中的import段
     */
    public void addImport(String strImport) {
        if (!imports.contains(strImport)) {
            imports.add(strImport);
        }
    }

    /**
     * 解析规则中的dbcolumn段，以 ';' 分隔
     */
    public void addDBColumns(String str) {
        // Null or empty input adds nothing. StringTokenizer drops empty tokens and does not trim,
        // so "a;;b ;" adds "a" and "b ".
        if (str == null || str.length() == 0) {
            return;
        }
        StringTokenizer st = new StringTokenizer(str, ";");
        while (st.hasMoreElements()) {
            dbcolumns.add((String) st.nextElement());
        }
    }

    /**
     * 为规则集 添加参数
     */
    public void addParameter(String name, RulesParameter aParam) {
        // An empty name or a null parameter is ignored, and no map changes.
        if (name == null || name.length() == 0) {
            return;
        }

        if (aParam == null) {
            return;
        }

        paramMap.put(name, aParam);
        // The trimmed alias is the key, so a later parameter with the same alias takes the mapping
        // over.
        if (aParam.alias != null) {
            paramAliasMap.put(aParam.alias.trim(), name);
        }
        // Parameters of type 1 also go into inputParamMap, mapped to the trimmed alias or to an
        // empty string; name amt with alias " amount " gives amt -> amount.
        if (aParam.paramType == 1) {
            inputParamMap.put(name, aParam.alias == null ? "" : aParam.alias
                    .trim());
        }
    }

    /**
     * 解析到一条rule,存放到内存中
     */
    public void addRule(Rule rule) {
        // Keeps the first rule with a given id and silently drops later ones. The check walks the
        // whole list, so adding n rules costs about n squared comparisons.
        if (!containsRule(rule.id)) {
            rules.add(rule);
        }
    }

    /**
     * 是否包含id号为指定的rule
     */
    public boolean containsRule(String id) {
        Rule[] rules = getRules();
        for (int i = 0; i < rules.length; i++)
            if (rules[i].id.equals(id))
                return true;
        return false;
    }

    /**
     * 获取规则列表
     */
    public Rule[] getRules() {
        // Returns a fresh array, so changing it leaves the list alone, though the Rule objects
        // themselves are shared.
        return rules.toArray(new Rule[rules.size()]);
    }

    /**
     * 获取指定id的rule
     */
    public Rule getRule(String ruleid) {
        Rule[] rules = getRules();
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].id.equals(ruleid)) {
                return rules[i];
            }
        }
        return null;
    }

    /**
     * 按规则优先级排序
     */
    public void sortOrder() {
        // Collections.sort is stable, so rules with equal salience keep the order they were added
        // in. Saliences 5, -1, 3 become -1, 3, 5, which puts rules left at the default -1 first.
        if (rules.size() > 1) {
            Collections.sort(rules, new Mycomparator());
        }

    }
}
