/*
 * An expression error about a named variable. It adds a parameter name to the FormulaException
 * fields. toString prints the error code, rule set id, rule id and parameter name, each when set.
 * Then comes the content or ErrorCodeManager's description, then the cause when present. The
 * inherited formula is not printed.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * <p>
 * 变量的错误
 * </p>
 *
 */
public class ParamException extends FormulaException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Filled only by setParamName; when it is null, the parameter line is left out.
	 */
	private String paramName = null;

	public ParamException()
	{
		super();
	}

	public ParamException(String errorCode)
	{
		super(errorCode);
	}

	public ParamException(String errorCode, String content)
	{
		super(errorCode, content);
	}

	public ParamException(Throwable e)
	{
		super(e);
	}

	public ParamException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public ParamException(String errorCode, String content, Throwable e)
	{
		super(errorCode, content, e);
	}

	public void setParamName(String paramName)
	{
		this.paramName = paramName;
	}

	public String getParamName()
	{
		return paramName;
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
		if (getRuleId() != null)
		{
			buffer.append("规则ID:").append(getRuleId()).append("\n");
		}
		// Checks the field directly, not getParamName.
		if (paramName != null)
		{
			buffer.append("参数名:").append(paramName).append("\n");
		}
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
