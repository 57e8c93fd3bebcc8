/*
 * Flow exception for a rule node, locating the failure by the ID of the rule set and of the rule
 * within it, on top of the inherited error code, flow ID and source. Both IDs are optional and set
 * through setters after construction. toString prints each one only when it is non-null, unlike
 * the single extra field of the other node exceptions, which prints even when null.
 */
package com.obmerex.shuffle.exception.decisionflow;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * 规则节点异常
 */
public class RuleNodeException extends FlowException {

    private static final long serialVersionUID = 1L;

    /**
     * 规则节点异常所在规则集合的ID
     */
    private String ruleSetId;

    /**
     * 规则节点异常所在规则的ID
     */
    private String ruleId;

    public RuleNodeException() {
        super();
    }

    public RuleNodeException(String errorCode) {
        super(errorCode);
    }

    public RuleNodeException(String errorCode, String message) {
        super(errorCode, message);
    }

    public RuleNodeException(Throwable e) {
        super(e);
    }

    public RuleNodeException(String errorCode, Throwable e) {
        super(errorCode, e);
    }

    public RuleNodeException(String errorCode, String src, Throwable e) {
        super(errorCode, src, e);
    }

    /**
     * 设置规则集ID
     *
     * @param ruleSetId
     */
    public void setRuleSetId(String ruleSetId) {
        this.ruleSetId = ruleSetId;
    }

    /**
     * 获取规则集ID
     */
    public String getRuleSetId() {
        return ruleSetId;
    }

    /**
     * 设置规则ID
     *
     * @param ruleId
     */
    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * 获取规则ID
     */
    public String getRuleId() {
        return ruleId;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("错误码:").append(getErrorCode()).append("\n");
        buffer.append("决策流ID:").append(getFlowId()).append("\n");

        // Null IDs are skipped, so a failure known only at rule-set level gives a report with a
        // 规则集ID line and no 规则ID line.
        if (getRuleSetId() != null) {
            buffer.append("规则集ID:").append(getRuleSetId()).append("\n");
        }

        if (getRuleId() != null) {
            buffer.append("规则ID:").append(getRuleId()).append("\n");
        }

        String content = getContent();
        if (content != null) {
            buffer.append("错误说明:").append(content);
        } else {
            // Fallback for when no content was given: the description is looked up by error code,
            // and it appends as null if ErrorCodeManager has no entry for that code.
            buffer.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(getErrorCode()));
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
