/*
 * Serializable strategy description with identifying strings and a list of configuration fields.
 * copy builds a new instance with the same strings and a new list holding a copy of each field.
 * The copy's list can then be changed without affecting the original.
 */
package com.obmerex.shuffle.rule.chamption.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 冠军挑战者策略, 对应strategy.xml中的一个strategy节点. copy()返回独立的副本
 */
public class ChamptionStrategy
        implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String className;
    private String desc;
    private String name;
    private String sysid;

    /**
     * May be null; copy keeps null as null instead of creating an empty list.
     */
    private List<ChamptionConfigField> fieldList;

    /**
     * 复制策略, 配置项逐个复制
     */
    public ChamptionStrategy copy() {
        ChamptionStrategy strategy = new ChamptionStrategy();
        strategy.setId(this.id);
        strategy.setClassName(this.className);
        strategy.setDesc(this.desc);
        strategy.setName(this.name);
        strategy.setSysid(this.sysid);

        // Strings are immutable and shared, but the list is rebuilt so adding or removing entries
        // in the copy leaves this strategy unchanged.
        if (this.fieldList != null) {
            List<ChamptionConfigField> list = new ArrayList<ChamptionConfigField>();
            for (ChamptionConfigField field : this.fieldList) {
                // Each element is copied through its own copy method; a null element would throw
                // NullPointerException here.
                list.add(field.copy());
            }
            strategy.setFieldList(list);
        }

        return strategy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSysid() {
        return sysid;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    public List<ChamptionConfigField> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<ChamptionConfigField> fieldList) {
        this.fieldList = fieldList;
    }
}
