/*
 * Rule-lookup failure under RuleException whose only addition is a multi-line toString: the error
 * code, then the inherited rule-set ID and rule ID when each is non-null, then the explanation.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * 资源不存在异常
 */
public class RuleNotFoundException extends RuleException {
	

	private static final long serialVersionUID = 1L;

	public RuleNotFoundException() {
		super();
	}

	public RuleNotFoundException(String errorCode) {
		super(errorCode);
	}

	public RuleNotFoundException(String errorCode, String message) {
		super(errorCode, message);
	}

	public RuleNotFoundException(Throwable cause) {
		super(cause);
	}

	public RuleNotFoundException(String errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	public RuleNotFoundException(String errorCode, String src, Throwable cause) {
		super(errorCode, src, cause);
	}
	
	
	@Override
	public String toString()
	{
		// Every label line but the last ends with \n, so the text has no trailing newline; for
		// example, code X with no IDs and no content gives two lines, the second being
		// ErrorCodeManager's description for X.
		StringBuffer sb = new StringBuffer();
		sb.append("错误码:").append(this.getErrorCode()).append("\n");
		if(this.getRuleSetId()!=null) {
			sb.append("规则集ID:").append(this.getRuleSetId()).append("\n");
		}
		
		if(this.getRuleId()!=null) {
			sb.append("规则ID:").append(this.getRuleId()).append("\n");
		}
			
		// Explicit content takes priority, and the error-code lookup runs only when content is
		// null.
		String content = this.getContent();
		if(content!=null) {
			sb.append("错误说明:").append(content);
		}else {
			sb.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(this.getErrorCode()));
		}
		return sb.toString();
	}

}
