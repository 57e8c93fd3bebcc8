/*
 * Holds one variable reference: parse reads the name that starts at a $, and analyze wraps that
 * name, $ included, in a ParamStatment.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.ParamStatment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

/**
 * 变量Unit
 */
public class ParamUnit extends Unit {
    private String paramName;
    @Override
    public Statment analyze() throws ComplieException {
        // 构造一个ParamStatment，并返回;
        ParamStatment statment = new ParamStatment();
        statment.setParamName(this.paramName);
        return statment;
    }

    @Override
    public int parse(String expression, int curIdx) throws ComplieException {
        // The name runs from curIdx to the first blank, &, |, =, parenthesis, !, +, <, >, -, /, * or
        // ':' and keeps its leading '$'. For "$a+1" at 0 the name is "$a" and 2 is returned.
        String subString = expression.substring(curIdx);
        // 获得Param的名称;
        String[] tokens = subString.split("[\\s&|=()!+<>\\-/]|\\*|\\:");
        // split drops trailing empty pieces, so text made only of delimiters gives an empty array
        // and paramName keeps any earlier value.
        if (tokens.length > 0) {
            this.paramName = tokens[0];
        }
        if (this.paramName != null) {
            // indexOf is 0 when the text starts with the name, as it does when TreeUnit calls at a
            // $, so only the name length is added.
            int idx = subString.indexOf(this.paramName);
            curIdx += idx;
            curIdx += this.paramName.length();
        }
        return curIdx;
    }

    @Override
    public Unit copy() {
        // Copies only the name; the copy shares no mutable state with this unit.
        ParamUnit unit = new ParamUnit();
        unit.paramName = this.paramName;
        return unit;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamName() {
        return paramName;
    }

    @Override
    public String toString() {
        return this.paramName;
    }
}
