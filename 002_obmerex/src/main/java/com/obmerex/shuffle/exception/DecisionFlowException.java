/*
 * An exception tied to a decision flow, built from an error code plus an optional message and
 * cause, with the flow id attached afterwards through setFlowId.
 */
package com.obmerex.shuffle.exception;

public class DecisionFlowException extends ShuffleException
{
	private static final long serialVersionUID = 1L;
	private String flowId;
	public DecisionFlowException(String errorCode)
	{
		super(errorCode);
	}

	public DecisionFlowException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public DecisionFlowException(String errorCode, String errorMsg, Throwable e)
	{
		super(errorCode, errorMsg, e);
	}

	public String getFlowId()
	{
		return flowId;
	}

	public void setFlowId(String flowId)
	{
		this.flowId = flowId;
	}
}
