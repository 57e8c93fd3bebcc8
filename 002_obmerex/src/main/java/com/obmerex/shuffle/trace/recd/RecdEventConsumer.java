/*
 * Marks a handler of RecdEvent values that a Disruptor worker pool can run.
 */
package com.obmerex.shuffle.trace.recd;

import com.lmax.disruptor.WorkHandler;

public interface RecdEventConsumer extends WorkHandler<RecdEvent> {

}
