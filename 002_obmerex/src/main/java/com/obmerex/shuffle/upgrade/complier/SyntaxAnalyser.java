/*
 * Parses pseudo code into a tree of syntax units by recursive descent over SymbolToken. A block is
 * a brace pair of statements. A statement is a #note#, a nested 如果 condition 那么 block with an
 * optional 否则 block, a $variable:=expression; assignment, or an @call; statement.
 * analyseTHENSyntax reads a block, and analyseIFSyntax reads a condition and calls back into
 * analyseTHENSyntax for each branch. Both cut statement text out of the shared sourceCode using
 * indexes the tokenizer reports. Any other layout throws a SyntaxException carrying an error code
 * and the offending text.
 */
package com.obmerex.shuffle.upgrade.complier;

import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.unit.ConditionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.ExpressionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.LogicJudgementUnit;
import com.obmerex.shuffle.upgrade.complier.unit.NoteUnit;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;

/**
 * <p>
 * SyntaxAnalyser决定源伪代码预处理,并对整体语法进行分析
 * </p>
 */
public class SyntaxAnalyser {

    /**
     * Holds the braced source that every index from the tokenizer refers to; each parseSrcCode
     * call replaces it.
     */
    private String sourceCode = null;

    /***
     * 把源代码当成整个大逻辑行，初始化根LogicJudgementUnit
     */
    public SyntaxUnit parseSrcCode(String srcCode) throws SyntaxException {
        // The added braces give analyseTHENSyntax the opening symbol it demands and the closing
        // one that ends its loop, so top-level statements land in the root unit's THEN list.
        this.sourceCode = "{" + srcCode + "}";
        SymbolToken token = new SymbolToken(this.sourceCode);
        LogicJudgementUnit rootUnit = new LogicJudgementUnit();
        this.analyseTHENSyntax(rootUnit, token, SymbolToken.THEN);

        return rootUnit;
    }

    /**
     * <p>
     * analyseIFSyntax用来分析源串的IF逻辑块是否符合语法规则.
     * </p>
     *
     * @param logicUnit ：代表LogicUnit
     * @param token     ： 代表分词类实例
     * @throws com.obmerex.shuffle.exception.SyntaxException
     */
    private void analyseIFSyntax(LogicJudgementUnit logicUnit, SymbolToken token)
            throws SyntaxException {
        // Text between 如果 and 那么 forms the condition. An optional #...# pair inside it becomes the
        // unit's description, and the text before that pair is joined in front of the rest.
        int beginIdx = token.getCurIdx();
        int endIdx = -1;

        StringBuffer buffer = new StringBuffer();
        int symbolType = token.nextSymbol();

        if (symbolType == SymbolToken.NOTE) {
            endIdx = token.getIdxBeforeSymbol();
            String desc = this.sourceCode.substring(beginIdx, endIdx).trim();
            buffer.append(desc);
            beginIdx = token.getCurIdx();
            // Reads up to the closing # or the end of the source.
            do {
                symbolType = token.nextSymbol();
            } while (symbolType != SymbolToken.NOTE
                    && symbolType != SymbolToken.ERROR);

            endIdx = token.getIdxBeforeSymbol();
            desc = this.sourceCode.substring(beginIdx, endIdx).trim();
            logicUnit.setDesc(desc);
            beginIdx = token.getCurIdx();
            symbolType = token.nextSymbol();
        }
        // SF10002: the condition did not end with 那么; the text up to the unexpected symbol is
        // reported.
        if (symbolType != SymbolToken.THEN) {
            int curIdx = token.getIdxBeforeSymbol();
            String contextStr = this.sourceCode.substring(beginIdx, curIdx)
                    .trim();
            SyntaxException e = new SyntaxException();
            e.setFormula(contextStr);
            e.setErrorCode("SF10002");
            throw e;
        }
        // Example: "如果 #check# x>1 那么{...}" gives description "check" and condition "x>1".
        endIdx = token.getIdxBeforeSymbol();
        buffer.append(this.sourceCode.substring(beginIdx, endIdx).trim());

        String condition = buffer.toString();
        // 独立解释由ConditionUnit来完成
        ConditionUnit conditionUnit = new ConditionUnit(condition);
        logicUnit.setCondition(conditionUnit);
        // 处理THEN语句
        this.analyseTHENSyntax(logicUnit, token, symbolType);
        // One-symbol lookahead for 否则; anything else rewinds the cursor so the caller's loop reads
        // that symbol itself.
        int lastIdx = token.getCurIdx();
        symbolType = token.nextSymbol();
        if (symbolType == SymbolToken.ELSE) {
            // 处理ELSE语句
            this.analyseTHENSyntax(logicUnit, token, symbolType);
        } else {
            token.resetByIdx(lastIdx);
        }
    }

    /**
     * analyseTHENSyntax用来处理源串的THEN内容
     * <p>
     *
     * @param logicUnit ：代表逻辑块
     * @param token     ： 代表分词类实例
     * @throws com.obmerex.shuffle.exception.SyntaxException
     */
    private void analyseTHENSyntax(LogicJudgementUnit logicUnit,
                                   SymbolToken token, int type) throws SyntaxException {
        // 首先找到下个字符{，如果不是的话，报错
        int symbolType = token.nextSymbol();
        // SF10003 reports the unit's condition text as the formula.
        if (symbolType != SymbolToken.LF) {
            String formula = logicUnit.getConditionStr();
            SyntaxException e = new SyntaxException();
            e.setFormula(formula);
            e.setErrorCode("SF10003");
            throw e;
        }

        // lastIdx marks where the current statement's text starts; each branch cuts from it to the
        // position before the symbol that ended the statement.
        int lastIdx = token.getCurIdx();
        symbolType = token.nextSymbol();
        while (symbolType != SymbolToken.RT) {
            // A #...# note becomes a NoteUnit in the branch chosen by type.
            if (symbolType == SymbolToken.NOTE) {
                lastIdx = token.getCurIdx();
                do {
                    symbolType = token.nextSymbol();
                } while (symbolType != SymbolToken.NOTE
                        && symbolType != SymbolToken.ERROR);
                int endIdx = token.getIdxBeforeSymbol();
                String desc = this.sourceCode.substring(lastIdx, endIdx).trim();
                NoteUnit noteUnit = new NoteUnit(desc);
                logicUnit.addUnit(noteUnit, type);
            } else if (symbolType == SymbolToken.IF) {
                // 1.处理二级如果
                LogicJudgementUnit subLogicUnit = new LogicJudgementUnit();
                // The nested IF reads its own condition and branches, leaving the cursor after its
                // last closing brace.
                this.analyseIFSyntax(subLogicUnit, token);
                logicUnit.addUnit(subLogicUnit, type);
            } else if (symbolType == SymbolToken.ASSIGN) {
                // 2.处理变量替换
                // 必须是$
                int endIdx = token.getIdxBeforeSymbol();
                String out_var = this.sourceCode.substring(lastIdx, endIdx)
                        .trim();
                // SF10004: the assignment target lacks the $ prefix. One more symbol is read so
                // the reported text reaches past the :=.
                if (!out_var.startsWith("$")) {
                    token.nextSymbol();
                    endIdx = token.getIdxBeforeSymbol();
                    String formula = this.sourceCode
                            .substring(lastIdx, endIdx).trim();
                    SyntaxException e = new SyntaxException();
                    e.setFormula(formula);
                    e.setErrorCode("SF10004");
                    throw e;
                }
                out_var = out_var.substring(1);
                lastIdx = token.getCurIdx();
                symbolType = token.nextSymbol();
                // SF10005: the expression after := must end with a semicolon.
                if (symbolType != SymbolToken.END) {
                    endIdx = token.getIdxBeforeSymbol();
                    String formula = this.sourceCode
                            .substring(lastIdx, endIdx).trim();
                    SyntaxException e = new SyntaxException();
                    e.setFormula(formula);
                    e.setErrorCode("SF10005");
                    throw e;
                }
                endIdx = token.getIdxBeforeSymbol();
                String expression = this.sourceCode.substring(lastIdx, endIdx)
                        .trim();
                // The unit text is rebuilt without spaces around :=, so "$x := a+1;" becomes
                // "$x:=a+1".
                ExpressionUnit expUnit = new ExpressionUnit("$" + out_var
                        + ":=" + expression);
                logicUnit.addUnit(expUnit, type);
            } else if (symbolType == SymbolToken.END) {
                // 3.可能是附加的函数调用块
                int endIdx = token.getIdxBeforeSymbol();
                String function = this.sourceCode.substring(lastIdx, endIdx)
                        .trim();
                // SF10006: a bare statement ended by a semicolon is accepted only as an @ call,
                // kept whole with its prefix.
                if (!function.startsWith("@")) {
                    SyntaxException e = new SyntaxException();
                    e.setFormula(function);
                    e.setErrorCode("SF10006");
                    throw e;
                }
                ExpressionUnit funcUnit = new ExpressionUnit(function);
                logicUnit.addUnit(funcUnit, type);
            } else {
                // 其他情况不支持
                int endIdx = token.getIdxBeforeSymbol();
                // SF10007 covers every other symbol here, including ERROR when the source ends
                // before the closing brace.
                String formula = this.sourceCode.substring(lastIdx, endIdx)
                        .trim();
                SyntaxException e = new SyntaxException();
                e.setFormula(formula);
                e.setErrorCode("SF10007");
                throw e;
            }
            lastIdx = token.getCurIdx();
            symbolType = token.nextSymbol();
        }
    }
}
