/*
 * Catch-all formula failure under FormulaException that holds the unexpected throwable as a
 * replaceable target. toString appends the target's text, tab-indented, beneath the parent's
 * formatted message.
 */
package com.obmerex.shuffle.exception;

public class UnKnownFormulaException extends FormulaException {
	
	
	private static final long serialVersionUID = 1L;

	/**
	 * The Throwable-taking constructors copy the cause here, and setTarget can swap it later
	 * without affecting what getCause returns.
	 */
	protected Throwable target;

	public UnKnownFormulaException() {
		super();
	}

	public UnKnownFormulaException(String errorCode) {
		super(errorCode);
	}

	public UnKnownFormulaException(String errorCode, String message) {
		super(errorCode, message);
	}

	public UnKnownFormulaException(Throwable cause) {
		super(cause);
		this.target = cause;
	}

	public UnKnownFormulaException(String errorCode, Throwable cause) {
		super(errorCode, cause);
		this.target = cause;
	}

	public UnKnownFormulaException(String errorCode, String src, Throwable cause) {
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
		// The parent's message comes first; when the target is non-null, its text follows with
		// each \n turned into \n\t so every line sits nested one tab under 错误源.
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
