/*
 * Command-line check that runs one formula through LexicalAnalyser and then CFormula, and prints
 * its value and the elapsed milliseconds.
 */
package com.obmerex.shuffle.formula;

public class TestFormula {
  LexicalAnalyser lexical = new LexicalAnalyser();
  CFormula formula = new CFormula();

  public static void main(String[] args) {
    long beg = System.currentTimeMillis();


    String formulaStr = "";


    TestFormula test = new TestFormula();

    // Sample formula: an @-prefixed function call with a quoted SQL text and two $-prefixed
    // variables as arguments.
    formulaStr = "@查询SQL('SELECT ENABLE_AMT FROM LMT_AGR_DETAILS A WHERE A.LMT_STATUS='10' AND A.LIMIT_CODE=? AND TO_CHAR(ADD_MONTHS(TO_DATE(A.END_DATE,'yyyy-mm-dd'),6),'yyyy-mm-dd')>?',$T_授信台帐编号,$T_日期)";
    
    test.doFormulaTest(formulaStr);



    long end = System.currentTimeMillis();
    System.out.println("Time used:" + (end - beg));
  }

  /**
   * Lexing must come before setContent, which reads the analysed tokens. Any exception is printed
   * rather than rethrown.
   */
  private void doFormulaTest(String formulaStr) {
    try {
      lexical.parseTheFormula(formulaStr);
      formula.setContent(lexical);
      System.out.println("\nFormula:" + formulaStr);
      System.out.println("Formula Value:" + formula.getValue());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
