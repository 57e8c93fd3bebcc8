/*
 * An expression error raised when a function call fails, recording the function name and the
 * implementing class name beside the fields from FormulaException. toString builds the whole
 * report itself instead of extending the parent's. It lists the error code, rule set id, rule id,
 * function name and implementing class, each when non-null. Then comes the content or
 * ErrorCodeManager's description, then the cause. The inherited formula is not printed.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * <p>
 * 调用函数的错误
 * </p>
 *
 */
public class FunctionException extends FormulaException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both names are filled only through their setters after construction. Either may be null, and
	 * a null one is skipped in toString.
	 */
	private String funcName = null;

	private String className = null;

	public FunctionException()
	{
		super();
	}

	public FunctionException(String errorCode)
	{
		super(errorCode);
	}

	public FunctionException(String errorCode, String content)
	{
		super(errorCode, content);
	}

	public FunctionException(Throwable e)
	{
		super(e);
	}

	public FunctionException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public FunctionException(String errorCode, String content, Throwable e)
	{
		super(errorCode, content, e);
	}

	/**
	 *<p> 函数名称 </p>
	 * @param funcName
	 */
	public void setFuncName(String funcName)
	{
		this.funcName = funcName;
	}

	/**
	 * <p> 函数名称 </p>
	 * @return
	 */
	public String getFuncName()
	{
		return funcName;
	}

	/**
	 * <p> 函数实现类名 </p>
	 */
	public String getClassName()
	{
		return className;
	}

	/**
	 * <p> 函数实现类名 </p>
	 * @param className
	 */
	public void setClassName(String className)
	{
		this.className = className;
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
		if (funcName != null)
		{
			buffer.append("函数名:").append(funcName).append("\n");
		}
		if (className != null)
		{
			buffer.append("函数实现类:").append(className).append("\n");
		}
		String content = getContent();
		if (content != null)
		{
			buffer.append("错误说明:").append(content);
		} else
		{
			// The code's description is used only when content is null, so content set to an empty
			// string still wins and prints an empty description.
			buffer.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(getErrorCode()));
		}
		if(getCause() !=null)
		{
			buffer.append("\n错误来源:").append(getCause().toString());
		}
		return buffer.toString();
	}
}
