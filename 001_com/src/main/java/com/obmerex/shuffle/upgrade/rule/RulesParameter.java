/*
 * Describes one rule parameter: its name, an optional alias, and two integer codes parsed from
 * text, one for its role (temp, input, output or derived) and one for its value type. The
 * constructor sets the alias only when it is non-blank and then parses both codes. Both parsers
 * trim and upper-case their input, so a null type string throws NullPointerException.
 */
package com.obmerex.shuffle.upgrade.rule;

import java.io.Serializable;

public class RulesParameter implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int TEMP_PARAM = 0;
    public static final int INPUT_PARAM = 1;
    public static final int OUTPUT_PARAM = 2;
    public static final int DERIVED_PARAM = 3;// 派生参数
    public String name = null;
    public String alias = null;
    /**
     * Set by setValueType, which assigns a code for every input, so after construction this is
     * never -1.
     */
    public int valueType = -1;
    public int paramType = -1;

    public RulesParameter(String name, String alias, String valueType,
            String paramType) {
        this.name = name;
        // A blank alias leaves the field null rather than empty.
        if (alias != null && alias.trim().length() > 0) {
            this.alias = alias;
        }
        this.setValueType(valueType);
        this.setParamType(paramType);
    }

    /**
     * Matching is case-insensitive after trimming, and the derived type is the loader's element
     * name "derived". Any other text leaves paramType unchanged, which is -1 for a new object.
     */
    public void setParamType(String paramType) {
        paramType = paramType.trim().toUpperCase();
        if ("TEMP".equals(paramType)) {
            this.paramType = TEMP_PARAM;
        } else if ("INPUT".equals(paramType)) {
            this.paramType = INPUT_PARAM;
        } else if ("OUTPUT".equals(paramType)) {
            this.paramType = OUTPUT_PARAM;
        } else if ("DERIVED".equals(paramType)) {
            this.paramType = DERIVED_PARAM;
        }
    }

    /**
     * Maps type names to codes: INTEGER 0, FLOAT 1, STRING 2, BOOLEAN 3, DATE 4, DECIMAL 7,
     * BIGINTEGER 8 and OBJECT 9. Any other name, including an empty one, gets 5, so unlike
     * setParamType this always overwrites the field.
     */
    public void setValueType(String valueType) {
        valueType = valueType.trim().toUpperCase();
        if ("INTEGER".equals(valueType)) {
            this.valueType = 0;
        } else if ("FLOAT".equals(valueType)) {
            this.valueType = 1;
        } else if ("STRING".equals(valueType)) {
            this.valueType = 2;
        } else if ("BOOLEAN".equals(valueType)) {
            this.valueType = 3;
        } else if ("BIGINTEGER".equals(valueType)) {
            this.valueType = 8;
        } else if ("DECIMAL".equals(valueType)) {
            this.valueType = 7;
        } else if ("DATE".equals(valueType)) {
            this.valueType = 4;
        } else if ("OBJECT".equals(valueType)) {
            this.valueType = 9;
        } else {
            this.valueType = 5;
        }
    }
}
