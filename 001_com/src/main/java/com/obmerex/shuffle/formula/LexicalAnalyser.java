/*
 * Turns a formula string into a list of typed Token objects and lets a parser walk that list with
 * a cursor. Two separate tokenizers fill the same list. string2TokenSequence scans character by
 * character against symbolTable and keywordTable. parseTheFormula splits on symbols and
 * whitespace, checks which symbols may follow one another, and brackets the operands between
 * and/or in generated parentheses. Both clear the list first, append an end token of type -1 and
 * reset currentPosition to 0, so nextToken, getCurrentToken and isSequenceEmpty read from the
 * start once either returns; operand text becomes a string, date, integer, real, field, curve or
 * boolean through the stringTo converters.
 */
package com.obmerex.shuffle.formula;

import com.obmerex.shuffle.exception.LexicalException;
import com.obmerex.shuffle.exception.SyntaxException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LexicalAnalyser {
    /**
     * Output of both tokenizers, normally ending with a type -1 token; currentPosition indexes
     * into it.
     */
    List tokenSequence = new ArrayList();
    /**
     * Matched by string2TokenSequence in list order, first match wins, so two-character operators
     * must stay ahead of their one-character prefixes.
     */
    List symbolTable = new ArrayList();
    /**
     * Looked up only after a whole identifier has been read in string2TokenSequence, so a name
     * such as "order" stays a field.
     */
    List keywordTable = new ArrayList();

    /**
     * Indexed by the value isSymbol returns: 0 to 10 are single characters, 11 to 13 the
     * two-character comparisons, 14 and 15 the words and 16 and 17 their one-character forms.
     */
    String[] symbolStrs = {"+", "-", "*", "/", "=", "(", ")", ",", "!", "<", ">", "!=", "<=", ">=", "and", "or", "&", "|"};
    /**
     * Token type for the entry of symbolStrs at the same index; "&" shares -14 with "and" and "|"
     * shares -15 with "or".
     */
    int[] symbolType = {'+', '-', '*', '/', '=', '(', ')', ',', '!', '<', '>', -12, -10, -11, -14, -15, -14, -15};
    /**
     * Read cursor into tokenSequence; addToken leaves it at the list size and both tokenizers set
     * it back to 0 when they finish.
     */
    int currentPosition = 0;
    /**
     * Scan index into the source during parseTheFormula, also used to compute the column in every
     * error message.
     */
    int curIdx = 0;
    /**
     * Formula text quoted in error messages; only parseTheFormula sets it, string2TokenSequence
     * leaves it unchanged.
     */
    String formulaStr = null;

    public LexicalAnalyser() {
        // single-character symbols use their character code as token type
        symbolTable.add(new Symbol("+", 43));
        symbolTable.add(new Symbol("-", 45));
        symbolTable.add(new Symbol("*", 42));
        symbolTable.add(new Symbol("/", 47));

        // These come before "!", "=", "<" and ">" so that "<=" is matched whole rather than as "<"
        // followed by "=".
        symbolTable.add(new Symbol("<=", -10));
        symbolTable.add(new Symbol(">=", -11));
        symbolTable.add(new Symbol("!=", -12));
        symbolTable.add(new Symbol("!", 33));

        symbolTable.add(new Symbol("=", 61));
        symbolTable.add(new Symbol("<", 60));
        symbolTable.add(new Symbol(">", 62));
        symbolTable.add(new Symbol("(", 40));
        symbolTable.add(new Symbol(")", 41));
        symbolTable.add(new Symbol(",", 44));

        keywordTable.add(new Symbol("and", -14));
        keywordTable.add(new Symbol("or", -15));
    }

    void clearAllTokens() {
        tokenSequence.clear();
    }

    int getCurrentPosition() {
        return this.currentPosition;
    }

    /**
     * Peeks without advancing; outside the list it returns a fresh type -19 token instead of
     * throwing, which is also what happens right after a tokenizer fails, since addToken left the
     * cursor at the list size.
     */
    Token getCurrentToken() {
        if (this.currentPosition > (this.tokenSequence.size() - 1) || this.currentPosition < 0) {
            Token nl = new Token();
            nl.setType(-19); // null token
            return nl;
        } else {
            return (Token) this.tokenSequence.get(currentPosition);
        }
    }

    /**
     * Returns false whenever the span reaches the end of s; otherwise true only if every character
     * in the span is a letter or digit.
     */
    boolean isAllLetterOrDigit(String s, int begin, int length) {
        if ((begin + length) >= s.length())
            return false;
        for (int i = begin; i < begin + length; i++) {
            if (!Character.isLetter(s.charAt(i)) && !Character.isDigit(s.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Tokenizing input that is only whitespace yields just the -1 end token, which counts as empty
     * here just like an empty list.
     */
    public boolean isSequenceEmpty() {
        if (this.tokenSequence.isEmpty())
            return true;
        else {
            // -1 marks the end of the sequence
            if (((Token) this.tokenSequence.get(0)).getType() == -1)
                return true;
            else return false;
        }
    }

    //return current token, then set the currentPosition = currentPosition+1
    public Token nextToken() {

        // Out of range the cursor is left unchanged, so repeated calls keep returning type -19
        // tokens.
        Token nil = new Token();
        nil.setType(-19);
        if (this.currentPosition > (this.tokenSequence.size() - 1) || this.currentPosition < 0) {
            return nil;
        }

        return (Token) this.tokenSequence.get(currentPosition++);

    }

    /**
     * Looks for the first character that is neither '0' nor '.'; "0.00" gives false, "0.5" gives
     * true, and an empty string gives false.
     */
    public boolean notZeroReal(String sReal) {
        int i;
        for (i = 0; i < sReal.length(); i++) {
            if (sReal.charAt(i) != '0' && sReal.charAt(i) != '.') {
                break;
            }
        }
        if (i != sReal.length()) {
            return true;
        } else {
            return false;
        }
    }

    //set current position to head
    void resetPosition() {
        this.currentPosition = 0;
    }

    //set current position
    void setCurrentPosition(int pos) {
        // No bounds check; an out-of-range position only makes reads return type -19 tokens.
        this.currentPosition = pos;
    }

    //compile the input sequence into token sequence
    public void string2TokenSequence(String sequence) throws SyntaxException {
        // Declared outside the try so the catch can report the column reached when an unexpected
        // exception escapes.
        int i = 0;
        try {
            this.tokenSequence.clear();
            this.currentPosition = 0;

            for (i = 0; i < sequence.length(); i++) {
                // Type -19 means not yet recognized; each branch below either gives the token a
                // real type or leaves it for the next branch to try.
                Token token = new Token(); //initial a null token;
                token.setType(-19);

                //ignore space,tab,linefeed;
                if (sequence.charAt(i) == ' ' || sequence.charAt(i) == '\t' || sequence.charAt(i) == '\n' || sequence.charAt(i) == '\r') {
                    continue;
                }

                //analysis the StringToken A StringToken is any sequence of characters which in pair of '\'';
                if (sequence.charAt(i) == '\'') {
                    // Skips the opening quote; a backslash copies the next character literally and
                    // drops itself, so 'it\'s' yields it's, while a backslash that is the last
                    // input character is kept as text.
                    i++;
                    token.setType(-5); // string
                    token.setTokenName("");
                    while (i < sequence.length() && sequence.charAt(i) != '\'') {
                        if (sequence.charAt(i) == '\\' && i < sequence.length() - 1) {
                            token.setTokenName(token.getTokenName() + sequence.charAt(i + 1));
                            i += 2;
                        } else {
                            token.setTokenName(token.getTokenName() + sequence.charAt(i));
                            i++;
                        }

                    }
                    // Reaching the end without a closing quote puts the token back to -19, so it
                    // falls through to the error at the bottom of the loop.
                    if (i == sequence.length()) { //don't have the another ';
                        token.setType(-19);
                    }
                    // Text starting with '$' is read as a date; stringToDate throws on a bad date,
                    // which ends tokenizing through the catch blocks at the end.
                    if (token.getType() != -19 && token.getTokenName().length() > 0 && token.getTokenName().charAt(0) == '$') {
                        token.setType(-6); // date
                        if (!stringToDate(token)) {  //something wrong happen;
                            token.setType(-19); //then back to null token, and process as symbol or something else
                        }
                    }
                    if (token.getType() != -19) {
                        addToken(token);
                    }
                } else if (Character.isDigit(sequence.charAt(i)) || sequence.charAt(i) == '.') {
                    // Digits and dots are gathered together and any dot makes the token a real, so
                    // "12" becomes an integer, "1.5" a real and "1.2.3" a real whose conversion
                    // then fails.
                    token.setType(-2); // integer
                    token.setTokenName("");
                    while (i < sequence.length() && (Character.isDigit(sequence.charAt(i)) || sequence.charAt(i) == '.')) {
                        if (sequence.charAt(i) == '.') {
                            token.setType(-3); // real
                        }

                        token.setTokenName(token.getTokenName() + sequence.charAt(i));
                        i++;
                    }
                    // Steps back onto the last character consumed, because the for loop increments
                    // i again.
                    i--;

                    if (token.getType() == -2) {
                        stringToInt(token);
                    } else if (token.getType() == -3) {
                        stringToFloat(token);
                    }

                    addToken(token);
                } else if (token.getType() == -19) {
                    for (int j = 0; j < symbolTable.size(); j++) {
                        int l = ((Symbol) symbolTable.get(j)).getString().length() + i;
                        if (l <= sequence.length()) {
                            String t1 = sequence.substring(i, ((Symbol) symbolTable.get(j)).getString().length() + i);
                            String t2 = ((Symbol) symbolTable.get(j)).getString();
                            if (t1.compareTo(t2) == 0 && !isAllLetterOrDigit(sequence, i, ((Symbol) symbolTable.get(j)).getString().length())) {
                                token.setType(((Symbol) symbolTable.get(j)).getType());
                                i += ((Symbol) symbolTable.get(j)).getString().length() - 1;
                                addToken(token);
                                break;
                            }
                        }
                    }
                }

                // Not a string, number or symbol: try a field name, then a '@' curve name.
                if (token.getType() == -19) {
                    token.setTokenName("");
                    // Field names start with a letter, '_' or '$' and continue with letters,
                    // digits, '_' or '$'; the '$' stays in the name.
                    if (i < sequence.length() && (Character.isLetter(sequence.charAt(i)) || sequence.charAt(i) == '_' || sequence.charAt(i) == '$')) {
                        while (i < sequence.length() && (Character.isLetter(sequence.charAt(i)) || Character.isDigit(sequence.charAt(i)) || sequence.charAt(i) == '_' || sequence.charAt(i) == '$')) {
                            token.setType(-7); // field
                            token.setTokenName(token.getTokenName() + sequence.charAt(i));
                            i++;
                        }
                        // i now points past the name; it steps back unless that character is a
                        // space, so the loop increment lands on the next character, while a space
                        // is simply skipped.
                        if (i < sequence.length() && sequence.charAt(i) != ' ') {
                            i--;
                        }
                        if (token.getType() != -19) {
                            // true and false become type -18 boolean tokens, "and" and "or" take
                            // their types from keywordTable, and any other name stays a field; "a
                            // and b" gives field, -14, field.
                            if (token.getTokenName().compareTo("true") == 0) {
                                token.setType(-18); // boolean
                                token.setTokenBool(true);
                            } else if (token.getTokenName().compareTo("false") == 0) {
                                token.setType(-18);

                                token.setTokenBool(false);
                            } else {
                                for (int j = 0; j < keywordTable.size(); j++) {
                                    String s1 = token.getTokenName();
                                    String s2 = ((Symbol) keywordTable.get(j)).getString();

                                    if (s1.compareTo(s2) == 0) {
                                        token.setType(((Symbol) keywordTable.get(j)).getType());
                                        break;
                                    }
                                }
                            }
                            addToken(token);
                        }
                    } else if (i < sequence.length() && sequence.charAt(i) == '@') {
                        // The name keeps its '@' and must start with a letter or '_'; a bare '@'
                        // leaves the token at -19 and ends in the error below.
                        i++;
                        token.setTokenName("@");
                        if (i < sequence.length() && (Character.isLetter(sequence.charAt(i)) || sequence.charAt(i) == '_')) {
                            while (i < sequence.length() && (Character.isLetter(sequence.charAt(i)) || Character.isDigit(sequence.charAt(i)) || sequence.charAt(i) == '_')) {
                                token.setType(-8); // curve
                                token.setTokenName(token.getTokenName() + sequence.charAt(i));
                                i++;
                            }
                        }
                        if (i < sequence.length() && sequence.charAt(i) != ' ') {
                            i--;
                        }
                        if (token.getType() != -19) {
                            addToken(token);
                        }
                    }
                }

                // Anything still unrecognized, such as '#', is appended as an error token of type
                // -9 before throwing, so the list then ends with that token instead of the -1 end
                // token.
                if (token.getType() == -19) {
                    token.setType(-9); // error
                    addToken(token);
                    throw new SyntaxException("Exception in formula [" + sequence + "] at column " + i);
                }

            }

            // Reached only when every character was consumed; the end token is what
            // isSequenceEmpty checks for, and the reset lets reading start at the first token.
            Token token = new Token();
            token.setType(-1);
            addToken(token);
            this.currentPosition = 0;
        } catch (SyntaxException se) {

            // A SyntaxException, including the one thrown above, passes through unchanged; any
            // other exception is wrapped in one that reports the column i had reached.
            throw se;

        } catch (Exception e) {

            throw new SyntaxException("Exception in formula [" + sequence + "] at column " + i, e);
        }
    }

    /**
     * Operands here must be quoted strings, '@' curves, '$' fields, numbers or true/false; bare
     * names are rejected by addToken(String). The method also checks adjacent symbols and brackets
     * operands between and/or, so "$a = 1 and $b = 2" becomes ( $a = 1 ) and ( $b = 2 ) followed
     * by the -1 end token.
     */
    public void parseTheFormula(String src) throws Exception {
        clearAllTokens();
        formulaStr = src;

        curIdx = 0;
        // Holds the operand being read; an operand longer than 1024 characters makes the call fail
        // with ArrayIndexOutOfBoundsException.
        char[] tmpBuf = new char[1024];
        int curTmpLen = 0;
        int length = src.length();

        // recentTokenType says whether the last thing emitted was a symbol or an operand, while
        // recentToken holds the last symbol only; operands never replace it.
        int recentTokenType = 0; //1 is symbol(); 2 is operands
        Token recentToken = null;
        char chr = ' ';
        int symIdx = 0;
        // False while a generated "(" is waiting for its ")".
        boolean matched = true;

        while (curIdx < length) {
            chr = src.charAt(curIdx);

            // Only spaces, carriage returns and line feeds are skipped; a tab is kept as operand
            // text.
            while (chr == ' ' || chr == '\r' || chr == '\n') {
                curIdx++;
                if (curIdx >= length) {
                    break;
                }
                chr = src.charAt(curIdx);
            }

            if (curIdx >= length) {
                break;
            }


            // Emptied on each pass; an operand still pending when the input runs out is flushed
            // after the loop.
            curTmpLen = 0;

            symIdx = isSymbol(src, curIdx);

            if (symIdx >= 0) { //it is a symbol
                String symb = symbolStrs[symIdx];
                if (!matched) {
                    // Only the words and/or (indexes 14 and 15) close the generated "(" here, so
                    // the comparison before them forms one group; "&" and "|" share their types
                    // but do not close it.
                    if (symIdx == 14 || symIdx == 15) {
                        Token token2 = new Token();
                        token2.setType(41);
                        token2.setTokenName(")");
                        if (recentTokenType == 1) {
                            checkSymbolTokenCompatable(recentToken, token2);
                        }
                        recentTokenType = 1;
                        recentToken = token2;
                        addToken(token2);
                        matched = true;
                    }
                }

                Token token = new Token();
                token.setType(symbolType[symIdx]);
                token.setTokenName(symb);

                // Two symbols in a row are checked against each other; after an operand any symbol
                // is accepted.
                if (recentTokenType == 1) {
                    checkSymbolTokenCompatable(recentToken, token);
                }
                recentTokenType = 1;
                recentToken = token;

                addToken(token);
                curIdx += symb.length();

                continue; //continue main while circle;
            }

            //now check for left parentheses
            if (matched && (recentToken == null || (recentToken.getType() == -15 || recentToken.getType() == -14 || recentToken.getType() == 40))) {
                Token token2 = new Token();
                token2.setType(40);
                token2.setTokenName("(");
                if (recentTokenType == 1) {
                    checkSymbolTokenCompatable(recentToken, token2);
                }
                recentTokenType = 1;
                recentToken = token2;
                addToken(token2);
                matched = false;
            }

            while (curIdx < length) {
                chr = src.charAt(curIdx);

                // Whitespace ends an unquoted operand. The two checks, repeated at every flush,
                // reject an operand right after another operand or right after ")", as in "1 2" or
                // "(1) 2".
                if (chr == ' ' || chr == '\r' || chr == '\n') { //then  put the thing in tmpBuf into tokenSequence
                    if (curTmpLen > 0 && tmpBuf[0] != '\'') {
                        String tokenName = new String(tmpBuf, 0, curTmpLen);
                        if (recentTokenType == 2) {
                            LexicalException e = new LexicalException("SF10100");
                            e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] uncompatable symbol!");
                            throw e;
                        }

                        if (recentToken != null && recentToken.tokenType == 41) {
                            LexicalException e = new LexicalException("SF10100");
                            e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] uncompatable symbol!");
                            throw e;
                        }

                        recentTokenType = 2;
                        addToken(tokenName);
                        curTmpLen = 0;
                        curIdx++;
                        break;
                    } else if (curTmpLen > 0) { //don't trim the spaces enclosed in the '
                        tmpBuf[curTmpLen++] = chr;
                    }
                    curIdx++;
                } else if (chr == '\\') {
                    if (curIdx + 1 < length) {
                        tmpBuf[curTmpLen++] = src.charAt(curIdx + 1);
                    }
                    curIdx += 2;
                } else if (chr == '\'') {
                    tmpBuf[curTmpLen++] = src.charAt(curIdx);
                    curIdx++;
                    while (curIdx < length) {
                        char ch = src.charAt(curIdx);
                        if (ch == '\'') {
                            tmpBuf[curTmpLen++] = ch;
                            curIdx++;
                            break;
                        } else if (ch == '\\') {
                            if (curIdx + 1 < length) {
                                tmpBuf[curTmpLen++] = src.charAt(curIdx + 1);
                            }
                            curIdx += 2;
                        } else {
                            tmpBuf[curTmpLen++] = ch;
                            curIdx++;
                        }
                    }

                    // Input ended inside or right after the string; the pending operand is handled
                    // after the outer loop.
                    if (curIdx >= length) {
                        break;
                    }

                    //to move to next pos to check if spaces are around the '
                    chr = src.charAt(curIdx);
                    while (chr == ' ' || chr == '\r' || chr == '\n') {
                        curIdx++;
                        if (curIdx >= length) {
                            break;
                        }
                        chr = src.charAt(curIdx);
                    }
                } else {
                    if (curIdx >= length) {
                        break;
                    }
                    // A symbol ends the operand: the operand is flushed with the same checks, a
                    // generated "(" is closed on and/or, and the symbol is emitted before
                    // returning to the outer loop.
                    symIdx = isSymbol(src, curIdx);
                    if (symIdx >= 0) {
                        if (curTmpLen > 0) {
                            String tokenName = new String(tmpBuf, 0, curTmpLen);
                            if (recentTokenType == 2) {
                                LexicalException e = new LexicalException("SF10100");
                                e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] uncompatable symbol!");
                                throw e;
                            }

                            if (recentToken != null && recentToken.tokenType == 41) {
                                LexicalException e = new LexicalException("SF10100");
                                e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] uncompatable symbol!");
                                throw e;
                            }

                            recentTokenType = 2;
                            addToken(tokenName);
                            curTmpLen = 0;
                        }
                        if (!matched) {
                            if (symIdx == 14 || symIdx == 15) {
                                Token token2 = new Token();
                                token2.setType(41);
                                token2.setTokenName(")");
                                if (recentTokenType == 1) {
                                    checkSymbolTokenCompatable(recentToken, token2);
                                }
                                recentTokenType = 1;
                                recentToken = token2;

                                addToken(token2);
                                matched = true;
                            }
                        }

                        String symb = symbolStrs[symIdx];
                        Token token = new Token();
                        token.setType(symbolType[symIdx]);
                        token.setTokenName(symb);

                        if (recentTokenType == 1) {
                            checkSymbolTokenCompatable(recentToken, token);
                        }
                        recentTokenType = 1;
                        recentToken = token;
                        addToken(token);
                        curIdx += symb.length();
                        break;
                    } else { //not a symbol, append to the operand
                        tmpBuf[curTmpLen++] = chr;
                    }
                    curIdx++;
                    if (curIdx >= length) {
                        break;
                    }
                }
            } // end while(index < length);
        }

        // The last operand is flushed with the same two checks as in the loop.
        if (curTmpLen != 0) {
            String tokenName = new String(tmpBuf, 0, curTmpLen);
            if (recentTokenType == 2) {
                LexicalException e = new LexicalException("SF10100");
                e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] uncompatable symbol!");
                throw e;
            }

            if (recentToken != null && recentToken.tokenType == 41) {
                LexicalException e = new LexicalException("SF10100");
                e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] uncompatable symbol!");
                throw e;
            }

            recentTokenType = 2;
            addToken(tokenName);
        }
        // A generated "(" still open is closed so the brackets balance, as with the final ) in (
        // $b = 2 ).
        if (!matched) {
            Token token2 = new Token();
            token2.setType(41);
            token2.setTokenName(")");
            if (recentTokenType == 1) {
                checkSymbolTokenCompatable(recentToken, token2);
            }
            recentTokenType = 1;
            recentToken = token2;

            addToken(token2);
        }

        Token token = new Token();
        token.setType(-1);
        addToken(token);
        this.currentPosition = 0;
    }

    /**
     * Called only when no operand lies between the two symbols. After "(" may come "(", ")", "!"
     * or "-"; after ")" may come ")", ",", and/or, arithmetic or comparison symbols; after any
     * other operator or "," only "(" or "-", so "1 * -2" passes and "1 + * 2" throws.
     */
    private void checkSymbolTokenCompatable(Token recentToken, Token token) throws LexicalException {
        String tokenName = token.tokenName;
        if (recentToken.tokenType == 40) {
            if (token.tokenType == 40 || token.tokenType == 41 || token.tokenType == 33 || token.tokenType == 45) {
                return;
            }
            LexicalException e = new LexicalException("SF10100");
            e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] uncompatable symbol!");
            throw e;
        } else if (recentToken.tokenType == 41) {
            if (token.tokenType == 41 || token.tokenType == 43 || token.tokenType == 45 || token.tokenType == 42 || token.tokenType == 47 || token.tokenType == -14 || token.tokenType == -15 || token.tokenType == -12 || token.tokenType == 61 || token.tokenType == 62 || token.tokenType == 60 || token.tokenType == -11 || token.tokenType == -10 || token.tokenType == 44) {
                return;
            }

            LexicalException e = new LexicalException("SF10100");
            e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] uncompatable symbol!");
            throw e;
        } else if (recentToken.tokenType == 33 || recentToken.tokenType == -12 || recentToken.tokenType == 61 || recentToken.tokenType == 62 || recentToken.tokenType == 60 || recentToken.tokenType == -11 || recentToken.tokenType == -10 || recentToken.tokenType == 43 || recentToken.tokenType == 45 || recentToken.tokenType == 42 || recentToken.tokenType == 47 || recentToken.tokenType == -14 || recentToken.tokenType == -15 || recentToken.tokenType == 44) {
            if (token.tokenType == 40 || token.tokenType == 45) {
                return;
            }

            LexicalException e = new LexicalException("SF10100");
            e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] uncompatable symbol!");
            throw e;
        }

        // Reached for a previous token type outside the lists above.
        LexicalException e = new LexicalException("SF10100");
        e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] uncompatable symbol!");
        throw e;
    }

    /**
     * Moving the cursor to the list size means nextToken returns type -19 tokens until a tokenizer
     * resets it at the end.
     */
    void addToken(Token token) {
        this.tokenSequence.add(token);
        this.currentPosition = this.tokenSequence.size();
    }

    /**
     * Expects a non-empty name and picks the kind from its first character. Quoted text loses its
     * quotes and is read as a date when it starts with '$', curves keep their '@', fields keep
     * their '$', and true/false get only their boolean value set here.
     */
    private void addToken(String tokenName) throws LexicalException {
        char chr0 = tokenName.charAt(0);
        Token token = null;
        if (chr0 == '\'') {
            if (tokenName.length() > 1 && tokenName.endsWith("'")) {
                String tkStr = tokenName.substring(1, tokenName.length() - 1);
                token = new Token();
                token.setType(-5);
                token.setTokenName(tkStr);
                if (tkStr.length() > 0 && tkStr.charAt(0) == '$') {
                    stringToDate(token);
                }
            } else {
                LexicalException e = new LexicalException("SF10100");
                e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] string token should end with [']!");
                throw e;
            }
        } else if (chr0 == '@') {
            token = new Token();
            token.setType(-8);
            token.setTokenName(tokenName);
        } else if (chr0 == '$') {
            token = new Token();
            token.setType(-7);
            token.setTokenName(tokenName);
        } else if (tokenName.indexOf('.') != -1) {
            if (!isAllNumber(tokenName)) {
                LexicalException e = new LexicalException("SF10100");
                e.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "']!");
                throw e;
            }
            token = new Token();
            token.setTokenName(tokenName);
            stringToFloat(token);
        } else if (isAllNumber(tokenName)) {
            token = new Token();
            token.setTokenName(tokenName);
            stringToInt(token);
        } else if ("true".equals(tokenName)) {
            token = new Token();
            token.setTokenBool(true);
        } else if ("false".equals(tokenName)) {
            token = new Token();
            token.setTokenBool(false);
        } else {
            LexicalException e = new LexicalException("SF10100");
            e.setContent("Formula [" + formulaStr + "] Syntax error at column [" + (curIdx - tokenName.length()) + "] token ['" + tokenName + "'] invalid token!");
            throw e;
        }

        if (token != null) {
            this.addToken(token);
        }
    }

    /**
     * Accepts only ASCII digits and dots, in any count and order; an empty string passes.
     */
    private boolean isAllNumber(String src) {
        for (int i = 0; i < src.length(); i++) {
            char chr = src.charAt(i);
            if (chr < '0' || chr > '9') {
                if (chr != '.') {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Returns an index into symbolStrs or -1. + - * / = ( ) , map to 0 to 7; "!", "<" and ">" map
     * to 8 to 10, or 11 to 13 when followed by '=' ("<=" gives 9 + 3 = 12); '&' and '|' give 16
     * and 17. The words need a following space and must not continue a name, so "and(" is no
     * symbol and the "and " in "$band x" is ignored.
     */
    private int isSymbol(String src, int idx) {
        char[] symboles = {'+', '-', '*', '/', '=', '(', ')', ',', '!', '<', '>'};
        char chr = src.charAt(idx);
        char chr2 = 0;
        if (idx + 1 < src.length()) {
            chr2 = src.charAt(idx + 1);
        }

        int i = 0;
        for (i = 0; i < symboles.length; i++) {
            if (chr == symboles[i]) {
                break;
            }
        }
        // i is 11 when the character is not in the array.
        if (i < 8) {
            return i;
        } else if (i >= 8 && i <= 10) {
            if (chr2 == '=') {
                return i + 3;
            } else {
                return i;
            }
        } else if (chr == '&') {
            return 16;
        } else if (chr == '|') {
            return 17;
        } else if (src.indexOf("and ", idx) == idx && !followsNamePart(src, idx)) {
            return 14;
        } else if (src.indexOf("or ", idx) == idx && !followsNamePart(src, idx)) {
            return 15;
        } else {
            return -1;
        }
    }

    /**
     * True when the character before idx could belong to a name, meaning the word found there is
     * only the tail of a longer name; index 0 has no predecessor.
     */
    private boolean followsNamePart(String src, int idx) {
        if (idx == 0) {
            return false;
        }
        char prev = src.charAt(idx - 1);
        return Character.isLetterOrDigit(prev) || prev == '_' || prev == '$';
    }

    /**
     * Drops the leading '$' and parses the rest as yyyy/MM/dd with a ParsePosition, which returns
     * null instead of throwing and ignores text after a matching date; the default lenient
     * formatter rolls out-of-range months or days over. Every failure, including that null,
     * becomes a LexicalException, so the method either sets type -6 and returns true or throws.
     */
    public boolean stringToDate(Token token) throws LexicalException {
        String s = token.getTokenName();
        try {
            Date value = null;
            String dateStr = s.substring(1);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

            ParsePosition pos = new ParsePosition(0);
            value = formatter.parse(dateStr, pos);
            if (value == null) {
                SyntaxException ne = new SyntaxException("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - s.length()) + "] token ['" + s + "'] invalid Date String!");
                throw ne;
            }
            token.setTokenDate(value);
            token.setType(-6);
            return true;
        } catch (Exception e) {

            LexicalException ne = new LexicalException("SF10100");
            ne.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - s.length()) + "] token ['" + s + "'] invalid Date String!");

            throw ne;

        }
    }

    /**
     * Stores a Float, so digits beyond float precision are rounded and values beyond float range
     * become infinity; "." alone counts as 0. Only when Float rejects the text is BigDecimal
     * tried, giving type -23, and if that fails too a LexicalException is thrown.
     */
    void stringToFloat(Token token) throws LexicalException {
        String s = token.getTokenName();
        try {
            token.setType(-3);
            if (s.compareTo(".") == 0) {
                s = "0";
            }
            Float f = new Float(s);
            token.setTokenReal(f);
        } catch (NumberFormatException e) { //BigDecimal
            try {
                BigDecimal decimal = new BigDecimal(s);
                token.setTokenDecimal(decimal);
                token.setType(-23);
            } catch (Exception e1) {
                LexicalException ne = new LexicalException("SF10100");
                ne.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - s.length()) + "] token ['" + s + "'] invalid Real data!");
                throw ne;
            }
        }
    }

    /**
     * Values that fit an int keep type -2; a larger one such as "2147483648" makes parseInt throw
     * and is stored as a BigInteger with type -22, and text that BigInteger also rejects ends in a
     * LexicalException.
     */
    void stringToInt(Token token) throws LexicalException {
        String s = token.getTokenName();
        try {
            token.setType(-2);
            int i = Integer.parseInt(s);
            token.setTokenInt(i);
        } catch (NumberFormatException e) { //BigInteger
            try {
                BigInteger value = new BigInteger(s);
                token.setTokenBigInteger(value);
                token.setType(-22);
            } catch (Exception e1) {
                LexicalException ne = new LexicalException("SF10100");
                ne.setContent("Formula [" + formulaStr + "]Syntax error at column [" + (curIdx - s.length()) + "] token ['" + s + "'] invalid Integer data!");
                throw ne;
            }
        }
    }
}
