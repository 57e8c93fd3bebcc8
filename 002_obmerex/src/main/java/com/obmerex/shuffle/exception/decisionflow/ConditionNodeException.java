/*
 * Flow exception for a failing condition node. It carries the inherited error code, flow ID and
 * source exception, plus a free-text node description that is set through setNodeDesc after
 * construction. Each constructor only forwards to FlowException. toString lays the fields out as
 * labelled lines for logs and for the handler's error report.
 */
package com.obmerex.shuffle.exception.decisionflow;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * 条件节点异常
 */
public class ConditionNodeException extends FlowException {

    private static final long serialVersionUID = 1L;

    /**
     * 条件节点描述
     */
    private String nodeDesc;

    public ConditionNodeException() {
        super();
    }

    public ConditionNodeException(String errorCode) {
        super(errorCode);
    }

    public ConditionNodeException(String errorCode, String message) {
        super(errorCode, message);
    }

    public ConditionNodeException(Throwable e) {
        super(e);
    }

    public ConditionNodeException(String errorCode, Throwable e) {
        super(errorCode, e);
    }

    public ConditionNodeException(String errorCode, String src, Throwable e) {
        super(errorCode, src, e);
    }

    /**
     * 设置条件节点描述
     */
    public void setNodeDesc(String desc) {
        this.nodeDesc = desc;
    }

    /**
     * 取得条件节点描述
     */
    public String getNodeDesc() {
        return this.nodeDesc;
    }

    /**
     * Rebuilds the whole report instead of calling the parent's, adding the 条件节点 line after the
     * flow ID. A node description that was never set prints as null. When getContent() is null,
     * the description comes from ErrorCodeManager, which itself yields null for an unknown code.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("错误码:").append(getErrorCode()).append("\n");
        buffer.append("决策流ID:").append(getFlowId()).append("\n");
        buffer.append("条件节点:").append(nodeDesc).append("\n");
        String content = getContent();
        if (content != null) {
            buffer.append("错误说明:").append(content);
        } else {
            buffer
                    .append("错误说明:")
                    .append(
                            ErrorCodeManager.getInstance().getErrorCodeDesc(
                                    getErrorCode()));
        }
        if (getTarget() != null) {
            buffer.append("\n");
            buffer.append("错误源:\n\t");
            String targetStr = getTarget().toString();
            targetStr = targetStr.replace("\n", "\n\t");
            buffer.append(targetStr);
        }
        return buffer.toString();
    }
}
