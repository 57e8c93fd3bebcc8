/*
 * Catch-all rule failure under RuleException that wraps an unexpected throwable as its target. Its
 * formatted text extends the parent's message with that target's text, indented under 错误源.
 */
package com.obmerex.shuffle.exception;

public class UnKnownRuleException extends RuleException {
	

	private static final long serialVersionUID = 1L;
	
	/**
	 * Seeded from the cause by the Throwable-taking constructors; a null value, as left by the
	 * other constructors, suppresses the 错误源 block.
	 */
	protected Throwable target;

	public UnKnownRuleException() {
		super();
	}

	public UnKnownRuleException(String errorCode) {
		super(errorCode);
	}

	public UnKnownRuleException(String errorCode, String message) {
		super(errorCode, message);
	}

	public UnKnownRuleException(Throwable cause) {
		super(cause);
		this.target = cause;
	}

	public UnKnownRuleException(String errorCode, Throwable cause) {
		super(errorCode, cause);
		this.target = cause;
	}

	public UnKnownRuleException(String errorCode, String src, Throwable cause) {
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
		// The parent's text is kept whole and the target block goes after it, with newlines in the
		// target's text followed by a tab so nested lines stay aligned.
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
