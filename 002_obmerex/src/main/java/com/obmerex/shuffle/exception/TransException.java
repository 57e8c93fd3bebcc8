/*
 * Transaction failure on top of ShuffleException that adds a transaction ID and a replaceable
 * target throwable. The Throwable-taking constructors seed the target from the cause. toString
 * prints the code, the transaction ID, the explanation, and the target's own text indented beneath
 * 错误源.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

public class TransException extends ShuffleException {

	
	private static final long serialVersionUID = 1L;
	
	private String transId;
	/**
	 * Starts as the constructor's cause but can be replaced with setTarget without changing
	 * getCause; only this field drives the 错误源 block.
	 */
	private Throwable target;

	public TransException() {
		super();
	}

	public TransException(String errorCode) {
		super(errorCode);
	}

	public TransException(String errorCode, String message) {
		super(errorCode, message);
	}

	public TransException(Throwable cause) {
		super(cause);
		this.target = cause;
	}

	public TransException(String errorCode, Throwable cause) {
		super(errorCode, cause);
		this.target = cause;
	}

	public TransException(String errorCode, String src, Throwable cause) {
		super(errorCode, src, cause);
		this.target = cause;
	}
	
	/**
	 * @param transId the transId to set
	 */
	public void setTransId(String transId) {
		this.transId = transId;
	}

	/**
	 * @return the transId
	 */
	public String getTransId() {
		return transId;
	}
	
	/**
	 * @param target the target to set
	 */
	public void setTarget(Throwable target) {
		this.target = target;
	}

	/**
	 * @return the target
	 */
	public Throwable getTarget() {
		return target;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("错误码:").append(this.getErrorCode()).append("\n");
		// Printed unconditionally; a null transId appends the literal text "null", because
		// StringBuffer.append(String) does that.
		sb.append("交易ID:").append(this.transId).append("\n");
		
		String content = this.getContent();
		if(content!=null) {
			sb.append("错误说明:").append(content);
		}else {
			sb.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(this.getErrorCode()));
		}
		// The target's text may span several lines, so each \n becomes \n\t to keep every line one
		// tab under 错误源; for example, "A\nB" is appended as "\tA\n\tB".
		if(this.target!=null) {
			sb.append("\n");
			sb.append("错误源:\n\t");
			String tar = this.target.toString();
			tar = tar.replace("\n", "\n\t");
			sb.append(tar);
		}
		return sb.toString();
	}

}
