/*
 * Catch-all compile failure under ComplieException that keeps an unexpected throwable as its
 * target. toString appends that target's text, tab-indented, after the parent's full formatted
 * message.
 */
package com.obmerex.shuffle.exception;

public class UnKnownComplieExcetion extends ComplieException {
	

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set from the cause by the Throwable-taking constructors and reassignable afterwards; the
	 * other constructors leave it null until setTarget is called.
	 */
	protected Throwable target;

	public UnKnownComplieExcetion() {
		super();
	}

	public UnKnownComplieExcetion(String errorCode) {
		super(errorCode);
	}

	public UnKnownComplieExcetion(String errorCode, String message) {
		super(errorCode, message);
	}

	public UnKnownComplieExcetion(Throwable cause) {
		super(cause);
		this.target = cause;
	}

	public UnKnownComplieExcetion(String errorCode, Throwable cause) {
		super(errorCode, cause);
		this.target = cause;
	}

	public UnKnownComplieExcetion(String errorCode, String src, Throwable cause) {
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
		// The parent's text always comes first, and the 错误源 block follows only when target is
		// non-null, with tabs after each newline so a multi-line target stays nested.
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
