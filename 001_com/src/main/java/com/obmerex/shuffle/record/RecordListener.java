/*
 * Receives monitoring events. message is one queue shared by all implementations, bounded by
 * RuleBase's queue size when the interface initializes.
 */
package com.obmerex.shuffle.record;

import com.obmerex.shuffle.rule.RuleBase;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 记录事件监听
 * 
 */

public interface RecordListener {

	public static BlockingQueue<String> message = new LinkedBlockingQueue<String>(RuleBase.getInstance().getQueueMaxSize());
	
	public void recordEvent(RecordEvent event);
}
