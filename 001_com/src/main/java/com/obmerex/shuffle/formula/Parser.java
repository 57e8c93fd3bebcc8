/*
 * Tokenizes formula text with the JDK StreamTokenizer and prints each token to standard output.
 * The constructor fills a symbol table with the single-character operators, the two-character
 * comparisons and the and/or keywords as Symbol entries. parse works from the tokenizer's own
 * token types rather than from that table, and it reads the given Reader until end of input.
 */
package com.obmerex.shuffle.formula;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

class Parser {
  Vector tokenSequence = new Vector();
  Vector symbol = new Vector(); /* symbol table */
  /**
   * Single-character operators are stored with their own char code as their type, so they equal
   * StreamTokenizer's ttype for ordinary characters. The two-character comparisons and and/or get
   * negative codes from Symbol.
   */
  public Parser() {
    super();
    symbol.addElement(new Symbol("+", '+'));
    symbol.addElement(new Symbol("-", '-'));
    symbol.addElement(new Symbol("*", '*'));
    symbol.addElement(new Symbol("/", '/'));
    symbol.addElement(new Symbol("!", '!'));
    symbol.addElement(new Symbol("=", '='));
    symbol.addElement(new Symbol("<", '<'));
    symbol.addElement(new Symbol(">", '>'));
    symbol.addElement(new Symbol("<=", Symbol.T_LESSEQUAL));
    symbol.addElement(new Symbol(">=", Symbol.T_GREATEQUAL));
    symbol.addElement(new Symbol("!=", Symbol.T_NOTEQUAL));
    symbol.addElement(new Symbol("(", '('));
    symbol.addElement(new Symbol(")", ')'));
    symbol.addElement(new Symbol(",", ','));
    symbol.addElement(new Symbol("and", Symbol.T_AND));
    symbol.addElement(new Symbol("or", Symbol.T_OR));
  }

  void init() {
  }
  void parse(Reader reader) throws IOException {
    StreamTokenizer st = new StreamTokenizer(reader);
    // Double-quoted text comes back as one token whose ttype is the quote character and whose sval
    // holds the content. Slash-star comments are skipped entirely.
    st.quoteChar('\"');
    st.slashStarComments(true);
    boolean tag = false;
    int i = 0;
    int temp = st.nextToken();
    // -1 is StreamTokenizer.TT_EOF, so the loop stops at end of input.
    while (temp != -1) {
      i++;
      System.out.println(temp);
      switch (temp) {
        case StreamTokenizer.TT_EOL :
          {
            System.out.println("this is the end");
            break;
          }
        case StreamTokenizer.TT_NUMBER :
          {
            System.out.println("number:");
            System.out.println(st.nval);
            break;
          }
        case StreamTokenizer.TT_WORD :
          {
            System.out.println("word:");
            System.out.println(st.sval);
            break;
          }
        // Ordinary characters such as operators and brackets, and quoted strings, land here with
        // ttype equal to their character code.
        default :
          {
            System.out.println(st.ttype);
            break;
          }
      }
      temp = st.nextToken();
    }
  }
}
