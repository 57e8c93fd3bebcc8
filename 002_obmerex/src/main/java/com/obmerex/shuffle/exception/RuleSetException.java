/*
 * Rule-set failure on top of ShuffleException that carries a rule-set ID and a class name, both
 * set after construction through setters. toString prints the code, the rule-set ID when present,
 * the explanation, and the constructor cause last.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * 规则集异常
 */
public class RuleSetException extends ShuffleException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only stored and returned; toString never prints it.
	 */
	private String className;

	public RuleSetException() {
		super();
	}

	public RuleSetException(String errorCode) {
		super(errorCode);
	}

	/**
	 * The message becomes the content shown under 错误说明, replacing the description looked up from
	 * the error code.
	 */
	public RuleSetException(String errorCode, String message) {
		super(errorCode, message);
	}

	public RuleSetException(Throwable cause) {
		super(cause);
	}

	public RuleSetException(String errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	public RuleSetException(String errorCode, String src, Throwable cause) {
		super(errorCode, src, cause);
	}
	
	/**
	 * Protected so subclasses can read it directly; when it is null, toString leaves out the 规则集ID
	 * line.
	 */
	protected String ruleSetId;

	/**
	 * @param ruleSetId the ruleSetId to set
	 */
	public void setRuleSetId(String ruleSetId) {
		this.ruleSetId = ruleSetId;
	}

	/**
	 * @return the ruleSetId
	 */
	public String getRuleSetId() {
		return ruleSetId;
	}
	
	/**
	 * 设置类名
	 * @param className
	 */
	public void setClassName(String className) {
		this.className = className;
	}
	
	public String getClassName() {
		return this.className;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("错误码:").append(this.getErrorCode()).append("\n");
		if(this.getRuleSetId()!=null) {
			sb.append("规则集ID:").append(this.getRuleSetId()).append("\n");
		}
			
		String content = this.getContent();
		if(content!=null) {
			sb.append("错误说明:").append(content);
		}else {
			sb.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(this.getErrorCode()));
		}
		// getCause returns ShuffleException's own field, which only the Throwable-taking
		// constructors fill, so a cause attached later through initCause is not printed here.
		if(this.getCause()!=null) {
			sb.append("\n错误来源:").append(this.getCause().toString());
		}
		return sb.toString();
	}
	
}
