/*
 * Extension hook that receives a RuleSetWrapper and returns an arbitrary result, or throws any
 * exception.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;

/**
 * 规则集发布时触发的扩展接口，实现类名记录在规则集的publishExtClass中
 */
public interface PublishExtIF {

	public Object doExecute(RuleSetWrapper rsWra) throws Exception;
}
