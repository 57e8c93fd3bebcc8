/*
 * A compile-time error that carries the ids of the rule set and the rule being compiled. It keeps
 * its own ruleSetId and ruleId fields, which are set through the setters after construction.
 * toString reports the error code and those ids when non-null. It then gives the content or, when
 * content is null, ErrorCodeManager's description of the code.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * 规则集编译错误
 *
 */
public class ComplieException extends ShuffleException
{
	private static final long serialVersionUID = 1L;

	/**规则集ID*/
	private String ruleSetId;

	/**规则ID*/
	private String ruleId;

	public ComplieException()
	{
		super();
	}

	public ComplieException(String errorCode)
	{
		super(errorCode);
	}

	public ComplieException(String errorCode, String content)
	{
		super(errorCode, content);
	}

	public ComplieException(Throwable e)
	{
		super(e);
	}

	public ComplieException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public ComplieException(String errorCode, String content, Throwable e)
	{
		super(errorCode, content, e);
	}

	public void setRuleSetId(String ruleSetId)
	{
		this.ruleSetId = ruleSetId;
	}

	public String getRuleSetId()
	{
		return ruleSetId;
	}

	public void setRuleId(String ruleId)
	{
		this.ruleId = ruleId;
	}

	public String getRuleId()
	{
		return ruleId;
	}

	@Override
	public String toString()
	{
		// Reads the fields directly, so the report shows only what the setters stored. The cause
		// is not included.
		StringBuffer buffer = new StringBuffer();
		buffer.append("错误码:").append(getErrorCode()).append("\n");
		if (ruleSetId != null)
			buffer.append("规则集ID:").append(ruleSetId).append("\n");
		if (ruleId != null)
			buffer.append("规则ID:").append(ruleId).append("\n");
		String content = getContent();
		if (content != null)
		{
			buffer.append("错误说明:").append(content);
		} else
		{
			buffer.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(getErrorCode()));
		}
		return buffer.toString();
	}
}
