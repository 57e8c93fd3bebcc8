/*
 * Parses a function call from a token stream into a name and argument formulas, then evaluates it.
 * setContent reads the name token and an opening bracket, skipping -21 tokens after each. A name
 * starting "@ST_" must then have one -7 token before the closing bracket; any other name takes
 * comma-separated CFormula arguments. getValue first tries a native function with the unevaluated
 * arguments. Otherwise it evaluates each argument and passes the values to the function
 * controller. Controllers must be set before setContent, since each argument formula receives them
 * when built; getId and getVar merge what every argument reports.
 */
package com.obmerex.shuffle.formula;

import com.obmerex.shuffle.formula.function.Function;
import com.obmerex.shuffle.formula.function.NativeFunctionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class CFunction {
    private String name; // function name
    List argList = new ArrayList(); // argument list;

    boolean isSubTableFunction = false;
    Token subTableField = null;
    private VariableController variableCtrl = null;
    private FunctionController functionCtrl = null;

    public CFunction() {
        name = "";
    }

    /**
     * This constructor parses before any controller can be set, so argument formulas built here
     * get null controllers.
     */
    public CFunction(LexicalAnalyser tokens) {
        name = "";
        if (!setContent(tokens)) {
            System.out.println("General error in function!");
        }
    }

    private void clearContent() {
        // Clearing is skipped while name is still the empty literal assigned by the constructors.
        if (name != "") {
            argList.clear();
        }
    }

    public IdArray getId() {
        IdArray ids = new IdArray();
        for (int i = 0; i < argList.size(); i++) {
            IdArray next = ((CFormula) argList.get(i)).getId();
            ids.addArray(next);
        }
        return ids;
    }

    /**
     * Counts only whole calendar months and ignores days, e.g. month index 2 of one year to month
     * index 0 of the next gives 1*12+0-2 = 10.
     */
    public int getInterMonth(Calendar startDate, Calendar endDate) {
        int year = endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
        int month = year * 12 + endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH);
        return month;
    }

    public FormulaValue getValue() throws Exception {
        FormulaValue result = new FormulaValue();
        result.nDataType = 5;

        Function function = NativeFunctionManager.getFunction(name);
        if (function != null) {
            // Native functions receive the raw formulas, so they decide when and whether each
            // argument is evaluated.
            return function.getValue(argList);
        }

        if (functionCtrl == null) {
            throw new Exception("Function [" + name + "] not defined!");
        }

        // Drops the first character of the name, so "@SUM" is looked up as "SUM".
        String functionName = name.substring(1);

        // 计算各参数
        Vector args = new Vector(10);
        // Arguments are evaluated left to right; an exception from any one stops the loop and
        // propagates.
        for (int j = 0; j < argList.size(); j++) {
            FormulaValue value = ((CFormula) argList.get(j)).getValue();
            args.addElement(value);
        }

        return functionCtrl.getFunctionValue(functionName, args);
    }

    public Var getVar() {
        Var vars = new Var();
        for (int i = 0; i < argList.size(); i++) {
            Var next = ((CFormula) argList.get(i)).getVar();
            vars.addArray(next);
        }
        return vars;
    }

    /**
     * Trims first, then accepts only the digits 0 to 9, so signs or a decimal point give false
     * while an empty or blank string gives true.
     */
    public boolean isAllNumber(String numberString) {
        char curChar = '0';
        numberString = numberString.trim();
        for (int i = 0; i < numberString.length(); i++) {
            curChar = numberString.charAt(i);
            if (curChar < '0' || curChar > '9') return false;
        }
        return true;
    }

    public boolean setContent(LexicalAnalyser tokens) {
        clearContent();
        isSubTableFunction = false;
        // step 1: read function name
        if (tokens.getCurrentToken().getType() != -8) return false;
        name = tokens.getCurrentToken().getTokenName();
        // The length check keeps substring from throwing on names shorter than four characters.
        if (name.length() >= 4 && name.substring(0, 4).compareTo("@ST_") == 0) {
            isSubTableFunction = true;
        }

        // step 2: read "(" (-21 tokens are skipped)
        tokens.nextToken();
        while (tokens.getCurrentToken().getType() == -21) {
            tokens.nextToken();
        }
        Token currentToken = tokens.getCurrentToken();
        int tokenType = currentToken.getType();
        // A -9 or -19 token right after the name rejects the call.
        if (tokenType == -9 || tokenType == -19) {
            clearContent();
            return false;
        }
        if (tokens.getCurrentToken().getType() != 40) {
            // it's not a left bracket, return error
            return false;
        }

        // step 3: get and match parameter
        tokens.nextToken();
        while (tokens.getCurrentToken().getType() == -21) {
            tokens.nextToken();
        }

        // The sub-table form takes exactly one -7 token and then ')', adding nothing to argList.
        if (isSubTableFunction) {
            subTableField = tokens.getCurrentToken();
            if (subTableField.getType() != -7) {
                clearContent();
                return false;
            }
            tokens.nextToken();
            while (tokens.getCurrentToken().getType() == -21) {
                tokens.nextToken();
            }
            tokenType = tokens.getCurrentToken().getType();
            if (tokenType == 41) {
                // Consuming ')' leaves the caller on the token after the call.
                tokens.nextToken();
				return true;
            } else {
                clearContent();
                return false;
            }
        } else {
            currentToken = tokens.getCurrentToken();
            tokenType = currentToken.getType();
            if (tokenType == -9 || tokenType == -19) {
                clearContent();
                return false;
            }

            // ")" right away: no arguments
            if (tokens.getCurrentToken().getType() == 41) {
                tokens.nextToken();
                return true;
            }
            // Each formula is added before it parses, so a failed argument is discarded by
            // clearContent; e.g. "f(a, b)" yields two formulas.
            while (true) {
                CFormula argFormula = new CFormula();
                argFormula.setVariableController(variableCtrl);
				argFormula.setFunctionController(functionCtrl);
                argList.add(argFormula);
                if (!argFormula.setContent(tokens)) {
                    // error in reading parameter, return false;
                    clearContent();
                    return false;
                }
                // The argument parser stops on its delimiter; ',' continues the loop, anything
                // else must be ')'.
                tokenType = tokens.getCurrentToken().getType();
                // ',' separates arguments
                if (tokenType == 44) {
                    tokens.nextToken();
                } else {
                    break;
                }
            }
            if (tokenType == 41) {
                tokens.nextToken();
                return true;
            } else {
                clearContent();
                return false;
            }
        }
    }

    public void setFunctionController(FunctionController functionCtrl) {
        this.functionCtrl = functionCtrl;
    }

    public void setVariableController(VariableController variableCtrl) {
        this.variableCtrl = variableCtrl;
    }

    /*********************************************************************
     * stringAddInt
     * string + int = string
     **********************************************************************/
    //字符加上一个数，长度不变，结果也是字符
    private String stringAddInt(String yymm, int monthNum) {
        String nextYYMM = null;
        int monthNumLen = 0;
        int nextYYMMLen = 0;
        int lop;
        int yymmBeforInt;

        try {
            // An unparseable string counts as 0.
            yymmBeforInt = Integer.parseInt(yymm);
        } catch (Exception e) {
            yymmBeforInt = 0;
        }
        yymmBeforInt = yymmBeforInt + monthNum;
        nextYYMM = String.valueOf(yymmBeforInt);
        monthNumLen = yymm.length();
        nextYYMMLen = nextYYMM.length();
        // Left-pads with zeros and then keeps the last yymm.length() characters, so the length
        // never changes: "0912" plus 1 gives "0913", and "9999" plus 1 gives "10000", cut to
        // "0000".
        for (lop = 0; lop < monthNumLen - nextYYMMLen; lop++) {
            nextYYMM = "0" + nextYYMM;
        }
        nextYYMM = nextYYMM.substring(nextYYMM.length() - monthNumLen);

        return nextYYMM;
    }

    private String stringAddBigInt(String yymm, String monthNumStr) {
        // Unlike stringAddInt, the sum is returned as produced, with no padding or trimming.
        return EChannelsMath.addBigDecimal(yymm, monthNumStr);
    }
}
