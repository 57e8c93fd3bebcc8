/*
 * Flow exception for a formula node, adding the formula text that was being evaluated when the
 * failure happened to the inherited error code, flow ID and source. The formula is set through
 * setFormula after construction. toString prints it as the 表达式 line between the flow ID and the
 * error description.
 */
package com.obmerex.shuffle.exception.decisionflow;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

public class FormulaNodeException extends FlowException {

	private static final long serialVersionUID = 1L;

	/**
	 * 具体化公式节点异常则添加节点公式
	 */
	private String formula;

	public FormulaNodeException() {
		super();
	}

	public FormulaNodeException(String errorCode) {
		super(errorCode);
	}

	public FormulaNodeException(String errorCode, String message) {
		super(errorCode, message);
	}

	public FormulaNodeException(Throwable e) {
		super(e);
	}

	public FormulaNodeException(String errorCode, Throwable e) {
		super(errorCode, e);
	}

	public FormulaNodeException(String errorCode, String src, Throwable e) {
		super(errorCode, src, e);
	}

	/**
	 * 设置公式
	 * 
	 * @param formula
	 */
	public void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * 取得公式
	 */
	public String getFormula() {
		return this.formula;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("错误码:").append(getErrorCode()).append("\n");
		buffer.append("决策流ID:").append(getFlowId()).append("\n");
		// Printed even when unset, so a missing formula shows as null. The rest of the report
		// follows FlowException.toString line for line, including the ErrorCodeManager fallback
		// and the tab-indented source.
		buffer.append("表达式:").append(formula).append("\n");
		String content = getContent();
		if (content != null) {
			buffer.append("错误说明:").append(content);
		} else {
			buffer.append("错误说明:").append(ErrorCodeManager.getInstance()
					.getErrorCodeDesc(getErrorCode()));
		}
		if (getTarget() != null) {
			buffer.append("\n");
			buffer.append("错误源:\n\t");
			String targetStr = getTarget().toString();
			targetStr = targetStr.replace("\n", "\n\t");
			buffer.append(targetStr);
		}
		return buffer.toString();
	}
}
