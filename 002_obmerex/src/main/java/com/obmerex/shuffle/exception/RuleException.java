/*
 * A rule-execution exception that adds a rule id to what RuleSetException provides. It is the base
 * class of the formula, function, parameter, node and Java-compile exceptions here. toString lists
 * the error code, then the rule set id and rule id when set. Then comes the content or
 * ErrorCodeManager's description of the code, then the cause.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * 为规则集执行过程中抛出的异常统一进行异常包装。
 *
 */
public class RuleException extends RuleSetException
{
	private static final long serialVersionUID = 1L;

	/** 规则ID */
	private String ruleId;

	public RuleException()
	{
		super();
	}

	public RuleException(String errorCode)
	{
		super(errorCode);
	}

	public RuleException(String errorCode, String content)
	{
		super(errorCode, content);
	}

	public RuleException(Throwable e)
	{
		super(e);
	}

	public RuleException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public RuleException(String errorCode, String content, Throwable e)
	{
		super(errorCode, content,e);
	}

	public void setRuleId(String id)
	{
		this.ruleId = id;
	}

	public String getRuleId()
	{
		return ruleId;
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("错误码:").append(getErrorCode()).append("\n");
		if (getRuleSetId() != null)
		{
			buffer.append("规则集ID:").append(getRuleSetId()).append("\n");
		}
		// Goes through getRuleId, so a subclass that overrides the getter changes this line.
		if (getRuleId() != null)
		{
			buffer.append("规则ID:").append(getRuleId()).append("\n");
		}
		// Content takes precedence. ErrorCodeManager is consulted only when content is null, so an
		// exception built with content never triggers the lookup.
		String content = getContent();
		if (content != null)
		{
			buffer.append("错误说明:").append(content);
		} else
		{
			buffer.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(getErrorCode()));
		}
		if(getCause() !=null)
		{
			buffer.append("\n错误来源:").append(getCause().toString());
		}
		return buffer.toString();
	}
}
