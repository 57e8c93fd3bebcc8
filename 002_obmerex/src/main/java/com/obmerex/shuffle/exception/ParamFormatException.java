/*
 * A variable error that carries a value and a type as strings, beside the inherited parameter
 * name. Its toString prints the name, type and value lines every time, even when they are null.
 * This differs from the conditional lines of its parent classes. The rest of the report follows
 * ParamException: ids when set, content or the code's description, then the cause.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

public class ParamFormatException extends ParamException
{
	private static final long serialVersionUID = 1L;
	/**
	 * Both are set only through setValue and setType and read only by their getters and toString.
	 */
	private String value = null;
	private String type = null;
	public ParamFormatException()
	{
		super();
	}

	public ParamFormatException(String errorCode)
	{
		super(errorCode);
	}

	public ParamFormatException(String errorCode, String content)
	{
		super(errorCode, content);
	}

	public ParamFormatException(Throwable e)
	{
		super(e);
	}

	public ParamFormatException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public ParamFormatException(String errorCode, String content, Throwable e)
	{
		super(errorCode, content, e);
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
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
		// These three lines are unconditional. A null name, type or value appears as the text
		// null; for example, an unset type prints 参数类型:null.
		buffer.append("参数名:").append(getParamName()).append("\n");
		buffer.append("参数类型:").append(type).append("\n");
		buffer.append("参数值:").append(value).append("\n");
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
