/*
 * Deprecated catch-all expression failure under ExpressionException that keeps an unexpected
 * throwable as its target. Its formatted text adds that target, tab-indented, after the parent's
 * message.
 */
package com.obmerex.shuffle.exception;

@Deprecated
public class UnKnownExpressionException extends ExpressionException {
	

	private static final long serialVersionUID = 1L;
	/**
	 * Filled from the cause only by the Throwable-taking constructors; otherwise it stays null
	 * until setTarget is called, and a null target adds nothing to toString.
	 */
	protected Throwable target;

	public UnKnownExpressionException() {
		super();
	}

	public UnKnownExpressionException(String errorCode) {
		super(errorCode);
	}

	public UnKnownExpressionException(String errorCode, String message) {
		super(errorCode, message);
	}

	public UnKnownExpressionException(Throwable cause) {
		super(cause);
		this.target = cause;
	}

	public UnKnownExpressionException(String errorCode, Throwable cause) {
		super(errorCode, cause);
		this.target = cause;
	}

	public UnKnownExpressionException(String errorCode, String src, Throwable cause) {
		super(errorCode, src, cause);
		this.target = cause;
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
		// Reuses the parent's complete text unchanged, then appends 错误源 with every line of the
		// target's own toString shifted one tab right.
		sb.append(super.toString());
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
