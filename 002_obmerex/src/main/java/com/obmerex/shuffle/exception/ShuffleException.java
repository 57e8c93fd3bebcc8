package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * 系统异常
 */
public class ShuffleException extends Exception{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used when a constructor gets no error code, so every instance always has a code to look up.
	 */
	private String errorCode="SF00000";
	private String content;
	/**
	 * Kept apart from Throwable's own cause. Only the constructors taking a Throwable set it, so
	 * getCause returns null after the other constructors.
	 */
	private Throwable cause;
	
	
	public ShuffleException() {
		super();
	}
	
	public ShuffleException(String errorCode) {
		super();
		this.errorCode = errorCode;
	}
	
	public ShuffleException(String errorCode,String message) {
		super(message);
		this.errorCode = errorCode;
		this.content = message;
	}
	
	public ShuffleException(Throwable cause) {
		super(cause);
		this.cause = cause;
	}
	
	public ShuffleException(String errorCode,Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
		this.cause = cause;
	}
	
	public ShuffleException(String errorCode,String src,Throwable cause) {
		super(src,cause);
		this.errorCode = errorCode;
		this.cause = cause;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	public Throwable getCause() {
		
		return this.cause;
	}
	
	/**
	 * Returns the full formatted text; a message given to a constructor appears as the content,
	 * while a src does not appear here. toString must not call getMessage, or the two would recurse.
	 */
	public String getMessage() {
		return toString();
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("错误码:").append(this.getErrorCode()).append("\n");
		
		String content = this.getContent();
		if(content!=null) {
			sb.append("错误说明:").append(content);
		}else {
			sb.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(this.getErrorCode()));
		}
		if(this.getCause()!=null) {
			sb.append("\n错误来源:").append(this.getCause().toString());
		}
		return sb.toString();
	}

}
