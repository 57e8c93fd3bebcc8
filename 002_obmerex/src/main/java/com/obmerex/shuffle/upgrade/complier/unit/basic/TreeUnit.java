/*
 * Turns an expression string into a flat list of child units and then into a statement tree. parse
 * scans the text once and hands quotes, brackets, @ calls and $ variables to their own unit types.
 * It reads operators through OperatorUnit and keeps other text between blanks and operators as
 * constants, appending every unit to childUnits through addUnit. analyze must run after parse: it
 * keeps splitting the list at the loosest operator to build unary and binary operator statements,
 * and analyzes single leaf units. Any malformed arrangement raises a SyntaxException with a code
 * and message.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.BinaryOperatorStatment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.UnaryOperatorStatment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 节点unit
 */
public class TreeUnit extends Unit {
    // 节点集合;
    private List<Unit> childUnits;

    @Override
    public Statment analyze() throws ComplieException {
        return ayalyze(this.childUnits);
    }

    /**
     * Recursive core of analyze; it only reads the list it is given and builds new lists for each
     * side. For 2 * 3 + 4 the + splits first into [2, *, 3] and [4], and the left part then splits
     * at *.
     */
    private Statment ayalyze(List<Unit> list) throws ComplieException {
        SyntaxException e;
        // An empty list means nothing stands where an expression is required, as when analyze runs
        // before parse.
        if (list == null || list.isEmpty()) {
            e = new SyntaxException("SF00003");
            throw e;
        }
        int pos = getTopLevelOperator(list);
        // No operator is left. A single unit is a leaf analyzed by itself, while two or more
        // units, as in 1 2, are adjacent expressions with nothing joining them.
        if (pos == -1) {
            // 不存在操作符的情况
            if (list.size() > 1) {
                e = new SyntaxException("SF00001");
                e.setContent("表达式【" + list.get(0) + "】与【"
                        + list.get(1) + "】之间缺少运算符或关键字");
                throw e;
            } else {
                return list.get(0).analyze();
            }
        }
        // 存在操作符的情况
        OperatorUnit unit = (OperatorUnit) list.get(pos);
        // Unary is tested first because isBinaryOperator is also true for minus- and positive+;
        // only ! is kept out of the binary branch.
        if (unit.isUnaryOperator()) {
            // 单目的运算符;
            if (pos != 0) {
                e = new SyntaxException("SF00004");
                e.setContent("单目运算符【" + unit.getOperator()
                        + "】左边不能直接存在表达式");
                throw e;
            }
            UnaryOperatorStatment statment = new UnaryOperatorStatment();
            statment.setOpStr(unit.getOperator());
            // 生成右边表达式;
            Statment nextStatment = null;
            List<Unit> rList = null;
            // Everything after the operator becomes its single operand; rList stays null when the
            // operator comes last.
            for (int i = pos + 1; i < list.size(); i++) {
                if (rList == null) {
                    rList = new ArrayList<Unit>();
                }
                rList.add(list.get(i));
            }
            if (rList == null) {
                e = new SyntaxException("SF00005");
                e.setContent("单目运算符【" + unit.getOperator()
                        + "】右边表达式不能为空");
                throw e;
            } else {
                nextStatment = ayalyze(rList);
                if (nextStatment == null) {
                    e = new SyntaxException("SF00005");
                    e.setContent("单目运算符【" + unit.getOperator()
                            + "】右边表达式不能为空");
                    throw e;
                }
                statment.setCalcStatment(nextStatment);
                return statment;
            }
        }
        if (unit.isBinaryOperator()) {
            // 双目的运算符;
            BinaryOperatorStatment statment = new BinaryOperatorStatment();
            statment.setOpStr(unit.getOperator());
            List<Unit> rList = null;
            List<Unit> lList = null;
            // Splits around pos and drops the operator itself, so 5 - 2 gives [5] and [2].
            for (int i = 0; i < list.size(); i++) {
                if (i < pos) {
                    if (lList == null) {
                        lList = new ArrayList<Unit>();
                    }
                    lList.add(list.get(i));
                } else if (i > pos) {
                    if (rList == null) {
                        rList = new ArrayList<Unit>();
                    }
                    rList.add(list.get(i));
                }
            }
            // The right side is checked first, so a lone * with neither side reports SF00006.
            if (rList == null) {
                e = new SyntaxException("SF00006");
                e.setContent("双目运算符【" + unit.getOperator()
                        + "】右边表达式不能为空");
                throw e;
            } else if (lList == null) {
                e = new SyntaxException("SF00007");
                e.setContent("双目运算符【" + unit.getOperator()
                        + "】左边表达式不能为空");
                throw e;
            }
            Statment lStatment = ayalyze(lList);
            Statment rStatment = ayalyze(rList);
            if (rStatment == null) {
                e = new SyntaxException("SF00006");
                e.setContent("双目运算符【" + unit.getOperator()
                        + "】右边表达式不能为空");
                throw e;
            } else if (lStatment == null) {
                e = new SyntaxException("SF00007");
                e.setContent("双目运算符【" + unit.getOperator()
                        + "】左边表达式不能为空");
                throw e;
            }
            statment.setLeftStatment(lStatment);
            statment.setRightStatment(rStatment);
            return statment;
        }
        e = new SyntaxException("SF00008");
        e.setContent("目前暂不支持运算符【" + unit.getOperator() + "】");
        throw e;
    }

    /**
     * Returns the index of the root operator, or -1 when the list has none. The largest level
     * wins. Among equal levels a later binary replaces an earlier one, so 8 - 2 - 1 splits at the
     * second - into (8 - 2) - 1. A unary never replaces an equal earlier operator, so in ! ! $a
     * the first ! stays the root. In +$a * 2, positive+ and * share level 2 and * wins, giving
     * (+$a) * 2.
     */
    private int getTopLevelOperator(List<Unit> units) {
        if (units == null) {
            return -1;
        }
        int top = -1;
        int maxLevel = -1;
        for (int i = 0; i < units.size(); i++) {
            Unit unit = units.get(i);
            if (unit instanceof OperatorUnit) {
                int level = ((OperatorUnit) unit).getOperatorLevel();
                if (level > maxLevel || (level == maxLevel
                        && !((OperatorUnit) unit).isUnaryOperator())) {
                    top = i;
                    maxLevel = level;
                }
            }
        }
        return top;
    }

    /**
     * Sample run: parses a formula, prints the flat unit list to standard error, then prints the
     * built statement.
     */
    public static void main(String[] args) {
        try {
            TreeUnit unit = new TreeUnit();
            unit.parse("2* ($IN_基准利率 * $T_实际利率下限倍数" +
                    " - $IN_基准利率" +
                            " * $T_实际利率上限倍数) / 26"
                    , 0);
            System.err.println(unit);
            Statment statment = unit.analyze();
            System.out.print(statment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int parse(String expression) throws ComplieException {
        return parse(expression, 0);
    }

    /**
     * Scans subString with tempIdx, while beginIdx marks the start of plain text not yet stored as
     * a unit. Child units are handed subString, so the indexes they return are relative to it, and
     * curIdx is added back only at the end. For 12+3, the 1 and 2 are passed over, + flushes 12 as
     * a constant, and the trailing 3 is stored after the loop, giving [12, +, 3].
     */
    @Override
    public int parse(String expression, int curIdx) throws ComplieException {
        String subString = expression.substring(curIdx);
        int tempIdx = 0;
        int beginIdx = 0;
        while (tempIdx < subString.length()) {
            char curChar = subString.charAt(tempIdx);
            if (curChar == '\'') {
                // 字符串常量的起始位置;
                ConstantUnit unit = new ConstantUnit();
                int retIdx = unit.parse(subString, tempIdx);
                // Non-blank text right before the quote, as in 2'x', means two expressions touch
                // with no operator between them; the quoted unit is already parsed so the message
                // can show it.
                if (beginIdx != tempIdx) {
                    String tempStr = subString.substring(beginIdx, tempIdx);
                    if (!tempStr.trim().equals("")) {
                        SyntaxException e = new SyntaxException("SF00001");
                        e.setContent("表达式【" + tempStr + "】与【" + unit.toString()
                                + "】之间缺少运算符或关键字");
                        throw e;
                    }
                }
                addUnit(unit);
                tempIdx = retIdx;
                beginIdx = tempIdx;
            } else if (curChar == '(') {
                // 括号的起始位置;
                BrackUnit unit = new BrackUnit();
                int retIdx = unit.parse(subString, tempIdx);
                // Non-blank text before a bracket, such as abs in abs(1), is rejected with a hint
                // that function calls must start with @.
                if (beginIdx != tempIdx) {
                    String tempStr = subString.substring(beginIdx, tempIdx);
                    if (!tempStr.trim().equals("")) {
                        SyntaxException e = new SyntaxException("SF00002");
                        e.setContent("表达式【" + tempStr + "】与【" + unit.toString()
                                + "】之间缺少运算符或关键字，如果想要使用函数，请以@开头");
                        throw e;
                    }
                }
                addUnit(unit);
                tempIdx = retIdx;
                beginIdx = tempIdx;
            } else if (curChar == '@') {
                // 函数的起始位置;
                FunctionUnit unit = new FunctionUnit();
                int retIdx = unit.parse(subString, tempIdx);
                if (beginIdx != tempIdx) {
                    String tempStr = subString.substring(beginIdx, tempIdx);
                    if (!tempStr.trim().equals("")) {
                        SyntaxException e = new SyntaxException("SF00001");
                        e.setContent("表达式【" + tempStr + "】与【" + unit.toString()
                                + "】之间缺少运算符或关键字");
                        throw e;
                    }
                }
                addUnit(unit);
                tempIdx = retIdx;
                beginIdx = tempIdx;
            } else if (curChar == '$') {
                // 变量的起始位置;
                ParamUnit unit = new ParamUnit();
                int retIdx = unit.parse(subString, tempIdx);
                if (beginIdx != tempIdx) {
                    String tempStr = subString.substring(beginIdx, tempIdx);
                    if (!tempStr.trim().equals("")) {
                        SyntaxException e = new SyntaxException("SF00001");
                        e.setContent("表达式【" + tempStr + "】与【" + unit.toString()
                                + "】之间缺少运算符或关键字");
                        throw e;
                    }
                }
                addUnit(unit);
                tempIdx = retIdx;
                beginIdx = tempIdx;
            } else if (curChar == ' ') {
                // 找到空格;
                if (beginIdx != tempIdx) {
                    String tempStr = subString.substring(beginIdx, tempIdx);
                    if (!tempStr.trim().equals("")) {
                        ConstantUnit unit = new ConstantUnit();
                        unit.setConstantValue(tempStr.trim());
                        addUnit(unit);
                    }
                }
                tempIdx++;
                beginIdx = tempIdx;
            } else {
                // 检查接下去的字符串是否可以组成算术符;
                String tempStr = subString.substring(tempIdx);
                if (OperatorUnit.isStartofOperator(tempStr)) {
                    // 有可能是算术符号;
                    OperatorUnit unit = new OperatorUnit();
                    int retIdx = unit.parse(subString, tempIdx);
                    String nextToken = unit.getOperator();
                    if (OperatorUnit.isOperator(nextToken)) {
                        // 是算术符号;
                        /**
                         * 对于单目的 + 与 - 需要特殊处理;
                         * 比如 2 -1, 这种情况下，返回的-是作为双目运算符; 但是 1 + -2 的情况下，返回的-就应该是单目运算符;
                         * 考虑已经解析到+或者-, 如果前面的片段为空且没有子unit， 则确定为单目运算符;
                         * 如果前面的片段为空，且前一个unit为运算符，也确定为单目运算符;
                         */
                        if (nextToken.equals("+")
                                || nextToken.equals("-")) {
                            // 判断前面的片段;
                            String beforeStr = subString.substring(beginIdx,
                                    tempIdx);
                            // First sign case: nothing stored yet and no pending text, as at the
                            // start of -3.
                            if ((this.childUnits == null || this.childUnits
                                    .size() == 0) && "".equals(beforeStr.trim())) {
                                if ("+".equals(nextToken)) {
                                    unit.setOperator("positive+");
                                } else {
                                    unit.setOperator("minus-");
                                }
                                addUnit(unit);
                                // Same as retIdx here, because the sign is a single character
                                // sitting at tempIdx.
                                tempIdx++;
                                beginIdx = tempIdx;
                                continue;
                            } else if (this.childUnits != null
                                    && this.childUnits.size() > 0) {
                                Unit top = this.childUnits
                                        .get(this.childUnits.size() - 1);
                                if (top instanceof OperatorUnit) {
                                    String lastStr = subString.substring(
                                            beginIdx, tempIdx);
                                    if (lastStr.trim().equals("")) {
                                        if ("+".equals(nextToken)) {
                                            unit.setOperator("positive+");
                                        } else {
                                            unit.setOperator("minus-");
                                        }
                                        addUnit(unit);
                                        tempIdx++;
                                        beginIdx = tempIdx;
                                        continue;
                                    }
                                }
                            }
                        }
                        // Pending text in front of a binary operator is flushed first, so the
                        // constant comes before the operator in childUnits.
                        if (beginIdx != tempIdx) {
                            String lastStr = subString.substring(beginIdx,
                                    tempIdx);
                            if (!lastStr.trim().equals("")) {
                                ConstantUnit u = new ConstantUnit();
                                u.setConstantValue(subString.substring(
                                        beginIdx, tempIdx));
                                addUnit(u);
                            }
                        }
                        addUnit(unit);
                        tempIdx = retIdx;
                        beginIdx = retIdx;
                        continue;
                    }
                }
                // Not an operator start, so the character stays in pending text; a digit always
                // lands here because isStartofOperator cuts at digits.
                tempIdx++;
            }
        }
        // 剩下了一段字符串;
        if(this.childUnits == null || this.childUnits.size() == 0 || beginIdx!= tempIdx){
            String tempStr = subString.substring(beginIdx, tempIdx);
            if (!tempStr.trim().equals("")) {
                ConstantUnit unit = new ConstantUnit();
                unit.setConstantValue(tempStr);
                addUnit(unit);
            }
        }
        // tempIdx is now at least the length of subString, so this points past the parsed text in
        // expression.
        return curIdx + tempIdx;
    }

    @Override
    public Unit copy() {
        // Deep copy through each child's copy. Both a null and an empty child list give a copy
        // whose list is null.
        TreeUnit unit = new TreeUnit();
        if(this.childUnits != null){
            for (Iterator<Unit> it = childUnits.iterator(); it.hasNext();) {
                Unit subUnit = it.next();
                unit.addUnit(subUnit.copy());
            }
        }
        return unit;
    }

    @Override
    public String toString() {
        // Joins each child's text with no separator, so the original spacing is not kept.
        if (this.childUnits == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (Iterator<Unit> it = this.childUnits.iterator(); it.hasNext();) {
            Unit unit = it.next();
            buffer.append(unit.toString());
        }
        return buffer.toString();
    }

    /**
     * Creates the list on first use, which is why other methods treat a null childUnits as holding
     * no units.
     */
    protected void addUnit(Unit unit) {
        if (this.childUnits == null) {
            this.childUnits = new ArrayList<Unit>();
        }
        this.childUnits.add(unit);
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    protected void setChildUnits(List<Unit> childUnits) {
        this.childUnits = childUnits;
    }

    /**
     * Returns the live list, or null before any unit has been added.
     */
    public List<Unit> getChildUnits() {
        return childUnits;
    }

}
