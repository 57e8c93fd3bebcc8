/*
 * Syntax failure under ComplieException that also records the offending formula text. Its toString
 * builds lines in a fixed order: error code, inherited rule-set ID, inherited rule ID, formula,
 * and explanation, skipping each optional line whose value is null.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

public class SyntaxException extends ComplieException {
	

	private static final long serialVersionUID = 1L;

	public SyntaxException() {
		super();
	}

	public SyntaxException(String errorCode) {
		super(errorCode);
	}

	public SyntaxException(String errorCode, String message) {
		super(errorCode);
	}

	public SyntaxException(Throwable cause) {
		super(cause);
	}

	public SyntaxException(String errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	public SyntaxException(String errorCode, String src, Throwable cause) {
		super(errorCode, cause);
	}
	
	/**
	 * No constructor takes this value; a caller must call setFormula before the text is built, or
	 * the 表达式 line is omitted.
	 */
	protected String formula;

	/**
	 * @return the formula
	 */
	public String getFormula() {
		return formula;
	}

	/**
	 * @param formula the formula to set
	 */
	public void setFormula(String formula) {
		this.formula = formula;
	}
	
	@Override
	public String toString()
	{
		// For example, formula "a+" with no IDs and no content gives three lines: the code,
		// 表达式:a+, and the code's looked-up description.
		StringBuffer sb = new StringBuffer();
		sb.append("错误码:").append(this.getErrorCode()).append("\n");
		if(this.getRuleSetId()!=null) {
			sb.append("规则集ID:").append(this.getRuleSetId()).append("\n");
		}
		
		if(this.getRuleId()!=null) {
			sb.append("规则ID:").append(this.getRuleId()).append("\n");
		}
		
		if(this.formula!=null) {
			sb.append("表达式:").append(this.formula).append("\n");
		}
		// A null content falls back to ErrorCodeManager's description for the current error code.
		String content = this.getContent();
		if(content!=null) {
			sb.append("错误说明:").append(content);
		}else {
			sb.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(this.getErrorCode()));
		}
		return sb.toString();
	}

}
