/*
 * Serializable record for one rule in a rule-call trace, holding its rule set id, id, name,
 * description, levels, type, sign, run status, rule type and version. All fields are set through
 * setters and start as null, or 0 for runStatus. toString gives a short label made only from the
 * rule set id, rule id and name.
 */
package com.obmerex.shuffle.trace;

import java.io.Serializable;

/**
 * 规则调用轨迹中的一条规则信息
 */
public class RuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ruleSetId;
    private String id;
    private String name;
    private String desc;
    private String levels;
    private String type;
    private String appsign;
    /**
     * The only primitive field, so an unset status reads as 0 rather than null.
     */
    private int runStatus;
    private String ruletype;
    private String version;

    public String getRuleSetId() {
        return ruleSetId;
    }

    public void setRuleSetId(String ruleSetId) {
        this.ruleSetId = ruleSetId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLevels() {
        return levels;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppsign() {
        return appsign;
    }

    public void setAppsign(String appsign) {
        this.appsign = appsign;
    }

    public int getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(int runStatus) {
        this.runStatus = runStatus;
    }

    public String getRuletype() {
        return ruletype;
    }

    public void setRuletype(String ruletype) {
        this.ruletype = ruletype;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Builds "ruleSetId:id(name)", for example rule set rs1, rule r2, name limit gives
        // "rs1:r2(limit)"; unset fields print as "null".
        return ruleSetId + ":" + id + "(" + name + ")";
    }
}
