/*
 * Lexer for the pseudo code. A cursor walks the source, skips whitespace and unknown characters,
 * and returns the type code of the next keyword or punctuation symbol. It remembers the last type
 * returned, so getIdxBeforeSymbol can step back over that symbol's text; SyntaxAnalyser uses this
 * to cut out the source between symbols. resetByIdx rewinds the cursor after a lookahead.
 */
package com.obmerex.shuffle.upgrade.complier;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * SymbolToken为分词类
 * </p>
 */
public class SymbolToken {

    /**
     * 源串
     */
    private String srcStr = null;
    /**
     * 当前源串指针
     */
    private int curIdx = 0;
    /**
     * 源串长度
     */
    private int srcLength = 0;
    /**
     * 词法分析用的中间常量
     */
    private String[] symbolStrs = new String[]{"如果", "那么", "否则", "{", "}",
            ":=", ";", "#", "$", "@", "%"};

    Map<String, Integer> symbolMap = new HashMap<String, Integer>();


    /**
     * Codes IF through NOTE equal the index of their text in symbolStrs, which getIdxBeforeSymbol
     * relies on to find a symbol's length; nextSymbol never returns VAR or FUNC.
     */
    public final static int ERROR = -1, IF = 0, THEN = 1, ELSE = 2, LF = 3,
            RT = 4, ASSIGN = 5, END = 6, NOTE = 7, VAR = 8, FUNC = 9;

    /**
     * 符号类型暂存
     */
    private int tempSymbolType = ERROR;

    public SymbolToken(String srcStr) {
        this.srcStr = srcStr;
        this.srcLength = srcStr.length();
        this.curIdx = 0;
        // 初始化字符表
        for (int i = 0; i < this.symbolStrs.length; i++) {
            symbolMap.put(this.symbolStrs[i], i);
        }
    }

    /**
     * Returns ERROR once the cursor reaches the end. The default branch reads two characters, so
     * the source must not end with a character outside the single-character cases; the closing
     * brace that SyntaxAnalyser adds ensures this.
     */
    public int nextSymbol() {
        while (this.curIdx < this.srcLength) {
            // 跳过无效空格
            char chr = this.srcStr.charAt(this.curIdx);
            while (chr == ' ' || chr == '\r' || chr == '\n' || chr == '\t') {
                this.curIdx++;
                if (this.curIdx >= this.srcLength)
                    break;
                chr = this.srcStr.charAt(this.curIdx);
            }
            if (this.curIdx >= this.srcLength)
                break;

            switch (chr) {
                case '{':
                    this.tempSymbolType = LF;
                    this.curIdx++;
                    return LF;
                case '}':
                    this.tempSymbolType = RT;
                    this.curIdx++;
                    return RT;
                case ';':
                    this.tempSymbolType = END;
                    this.curIdx++;
                    return END;
                case '#':
                    this.tempSymbolType = NOTE;
                    this.curIdx++;
                    return NOTE;
                default:
                    String str = this.srcStr.substring(this.curIdx,
                            this.curIdx + 2);
                    // Moving one step before matching skips any non-symbol character singly: in
                    // "a:=" the cursor passes 'a' and the next round matches ":=". A match adds a
                    // second step past the two-character symbol.
                    this.curIdx++;
                    if ("如果".equals(str)) {
                        this.tempSymbolType = IF;
                        this.curIdx++;
                        return IF;
                    } else if ("那么".equals(str)) {
                        this.tempSymbolType = THEN;
                        this.curIdx++;
                        return THEN;
                    } else if ("否则".equals(str)) {
                        this.tempSymbolType = ELSE;
                        this.curIdx++;
                        return ELSE;
                    } else if (":=".equals(str)) {
                        this.tempSymbolType = ASSIGN;
                        this.curIdx++;
                        return ASSIGN;
                    }
            }
        }
        this.tempSymbolType = ERROR;

        return this.tempSymbolType;
    }

    /**
     * 得到当前源串指针的位置
     */
    public int getCurIdx() {
        return this.curIdx;
    }

    /**
     * 得到当前符号前的源串位置
     */
    public int getIdxBeforeSymbol() {
        // Example: after "那么" at indexes 5 and 6 the cursor is 7, and subtracting its length 2
        // gives 5.
        if (this.tempSymbolType == ERROR)
            return this.curIdx;
        return this.curIdx - this.symbolStrs[this.tempSymbolType].length();
    }

    /**
     * 将源串指针恢复到0位置
     */
    public void reset() {
        this.curIdx = 0;
    }

    /**
     * 将源串指针恢复到idx位置
     *
     * @param idx
     */
    public void resetByIdx(int idx) {
        // An index at or beyond the length is ignored, leaving the cursor where it was.
        if (idx < this.srcLength)
            this.curIdx = idx;
    }
}
