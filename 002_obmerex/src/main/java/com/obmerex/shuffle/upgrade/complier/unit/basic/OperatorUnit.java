/*
 * Represents one operator token. parse reads the longest operator among the next few non-blank
 * characters, and the static tables say which strings are operators and how loosely each binds.
 * TreeUnit calls isStartofOperator before it creates a unit and calls parse. It then reads
 * getOperator, getOperatorLevel and isUnaryOperator to decide where to split its token list. The
 * internal names minus- and positive+ mark signs given through setOperator, and toString prints
 * them back as - and +.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

import java.util.HashMap;
import java.util.Map;

/**
 * 运算符Unit
 */
public class OperatorUnit extends Unit {
    /**
     * Caps how many non-blank characters parse reads; three fits and, AND and every shorter
     * symbol.
     */
    public static final int MAX_OP_LENGTH = 3;
    /**
     * Exact, case-sensitive list checked by isOperator. minus- and positive+ are longer than three
     * characters, so parse can never read them from text and they only enter through setOperator.
     */
    private static String[] opEnum = {
            "+", "-", "*", "/",
            "=", "!",
            ":=", "<", ">", "!=",
            "<=", ">=", "and",
            "AND", "OR", "or",
            "&", "|",
            "minus-", "positive+" };

    /**
     * A higher level binds more loosely, because TreeUnit splits at the largest level. In 1 + 2 *
     * 3 the + (3) becomes the root over * (2), and := (9) is split before everything else. Every
     * string in opEnum has an entry here.
     */
    private static Map<String, Integer> levelMap = new HashMap<String, Integer>();
    static {
        levelMap.put("!", 0);
        levelMap.put("minus-", 1);
        levelMap.put("positive+", 2);
        levelMap.put("*", 2);
        levelMap.put("/", 2);
        levelMap.put("+", 3);
        levelMap.put("-", 3);
        levelMap.put("<", 4);
        levelMap.put("<=", 4);
        levelMap.put(">", 5);
        levelMap.put(">=", 5);
        levelMap.put("=", 6);
        levelMap.put("!=", 6);
        levelMap.put("and", 7);
        levelMap.put("AND", 7);
        levelMap.put("&", 7);
        levelMap.put("or", 8);
        levelMap.put("OR", 8);
        levelMap.put("|", 8);
        levelMap.put(":=", 9);
    }

    private String operator;

    /**
     * Returns null; TreeUnit builds operator statements itself and reads only the operator string
     * from this unit.
     */
    @Override
    public Statment analyze() throws ComplieException {
        return null;
    }

    /**
     * Skips leading blanks, then reads at most three non-blank characters up to the next blank,
     * keeping the longest prefix found in opEnum. For a <= 1 at curIdx 1, the blank is skipped, <
     * and then <= match, the next blank stops the loop, and 1 + 1 + 2 = 4 is returned, the index
     * just after <=.
     */
    @Override
    public int parse(String expression, int curIdx) throws ComplieException {
        String subString = expression.substring(curIdx);
        int tempIdx = 0;
        String opStr = null;
        int beginIdx = -1;
        // 找到接下去的非空字符;
        StringBuffer tempOp = new StringBuffer();
        // Counts only non-blank characters, so and is read in full, while for +12 only + ever
        // matches.
        int nloop = 0;// 最多找3个字符;
        while (tempIdx < subString.length() && nloop < MAX_OP_LENGTH) {
            char curChar = subString.charAt(tempIdx);
            if (curChar != ' ') {
                tempOp.append(curChar);
                if (isOperator(tempOp.toString())) {
                    if (beginIdx < 0) {
                        beginIdx = tempIdx;
                    }
                    tempIdx++;
                    nloop++;
                    opStr = tempOp.toString();
                } else {
                    if (beginIdx < 0) {
                        beginIdx = tempIdx;
                    }
                    tempIdx++;
                    nloop++;
                }
            } else {
                if (beginIdx >= 0) {
                    break;
                } else {
                    tempIdx++;
                }
            }
        }
        if (opStr != null) {
            this.operator = opStr.trim();
        }
        // beginIdx counts the skipped blanks, so adding the operator length lands just past the
        // operator in expression.
        curIdx += (opStr.length() + beginIdx);
        return curIdx;
    }

    public void setOperator(String op) {
        this.operator = op.trim();
    }

    public String getOperator() {
        return this.operator;
    }

    /**
     * Cuts the text at the first digit, blank, parenthesis, quote, $ or @ and tests every prefix
     * of the piece before it. <=3 is true through <, x+1 is false because neither x nor x+ is
     * listed, and 12+3 is false because the piece before the first digit is empty.
     */
    public static boolean isStartofOperator(String expression) {
        if (expression != null && expression.length() > 0) {
            String tokens[] = expression.split("[0-9\\s()\\'$@]");
            if (tokens.length > 0) {
                String token = tokens[0];
                if (token.length() > 0) {
                    for (int i = 1; i <= token.length(); i++) {
                        String op = token.substring(0, i);
                        if (isOperator(op)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static boolean isOperator(String opStr) {
        for (int i = 0; i < opEnum.length; i++) {
            if (opEnum[i].equals(opStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs operator to be set first, since it is trimmed before the lookup.
     */
    public int getOperatorLevel() {
        return levelMap.get(this.operator.trim());
    }

    public boolean isUnaryOperator() {
        if ("!".equals(this.operator)
                || "minus-".equals(this.operator)
                || "positive+".equals(this.operator)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for every operator except !, so the signs minus- and positive+ also count as binary;
     * TreeUnit therefore tests isUnaryOperator first.
     */
    public boolean isBinaryOperator() {
        if (!operator.trim().equals("!")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Unit copy() {
        OperatorUnit unit = new OperatorUnit();
        unit.operator = this.operator;
        return unit;
    }

    @Override
    public String toString() {
        if ("positive+".equals(operator)) {
            return "+";
        } else if ("minus-".equals(operator)) {
            return "-";
        }
        return operator;
    }

}
