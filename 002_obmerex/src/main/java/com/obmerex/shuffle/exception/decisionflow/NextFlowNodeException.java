/*
 * Flow exception raised around moving to a following decision flow, recording that next flow's ID
 * alongside the inherited error code, current flow ID and source. Its own flowId field is separate
 * from the one in FlowException. setNextFlowId and getNextFlowId use this one, while setFlowId and
 * getFlowId still reach the parent's.
 */
package com.obmerex.shuffle.exception.decisionflow;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

public class NextFlowNodeException extends FlowException {

    private static final long serialVersionUID = 1L;

    /**
     * 具体化异常并指出下一个流的ID
     */
    private String flowId;

    public NextFlowNodeException() {
        super();
    }

    public NextFlowNodeException(String errorCode) {
        super(errorCode);
    }

    public NextFlowNodeException(String errorCode, String message) {
        super(errorCode, message);
    }

    public NextFlowNodeException(Throwable e) {
        super(e);
    }

    public NextFlowNodeException(String errorCode, Throwable e) {
        super(errorCode, e);
    }

    public NextFlowNodeException(String errorCode, String src, Throwable e) {
        super(errorCode, src, e);
    }

    /**
     *设置下一个决策流
     * 
     * @param id
     */
    public void setNextFlowId(String id) {
        // Writes only the subclass field, so getFlowId() is unaffected and the report shows the
        // current and next flow IDs independently.
        this.flowId = id;
    }

    /**
     *读取下一个决策流
     */
    public String getNextFlowId() {
        return this.flowId;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("错误码:").append(getErrorCode()).append("\n");
        buffer.append("决策流ID:").append(getFlowId()).append("\n");
        // Here flowId resolves to this class's field, the next flow, whereas getFlowId() on the
        // line above returns the inherited current-flow ID. An unset next ID prints as null.
        buffer.append("下一决策流ID:").append(flowId).append("\n");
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
