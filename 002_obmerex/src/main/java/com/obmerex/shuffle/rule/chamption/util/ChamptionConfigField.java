/*
 * Holds the description of one configuration field: its id, description, default value, required
 * flag, data type and an optional list of allowed option strings. Instances are Serializable
 * beans, and copy produces a separate field whose option list can change without touching the
 * source.
 */
package com.obmerex.shuffle.rule.chamption.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChamptionConfigField
        implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String desc;
    private String defaultValue;
    private boolean required = false;
    private String dataType;

    /**
     * Stays null until addOption or setOptions is called; getOptions and copy pass that null
     * through.
     */
    private List<String> options;

    public ChamptionConfigField copy() {
        ChamptionConfigField field = new ChamptionConfigField();
        field.setId(this.id);
        field.setDesc(this.desc);
        field.setDataType(this.dataType);
        field.setRequired(this.required);
        field.setDefault(this.defaultValue);

        // A fresh list is built so that adding or removing options on the copy leaves this field's
        // list unchanged; a null list stays null in the copy.
        if (this.options != null) {
            List<String> options = new ArrayList<String>();
            options.addAll(this.options);
            field.setOptions(options);
        }

        return field;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDefault(String value) {
        this.defaultValue = value;
    }

    public String getDefault() {
        return this.defaultValue;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setRequired(Boolean bool) {
        this.required = bool.booleanValue();
    }

    public Boolean getRequired() {
        return Boolean.valueOf(this.required);
    }

    public void addOption(String op) {
        if (this.options == null) {
            this.options = new ArrayList<String>();
        }
        this.options.add(op);
    }

    public void setOptions(List<String> ops) {
        this.options = ops;
    }

    public List<String> getOptions() {
        return this.options;
    }

    public void setDataType(String type) {
        this.dataType = type;
    }

    public String getDataType() {
        return this.dataType;
    }
}
