/*
 * Receives buffered record events in batches rather than one at a time.
 */
package com.obmerex.shuffle.trace.recd.batch;

import com.obmerex.shuffle.trace.recd.RecdEvent;

import java.util.List;

public interface BatchRecdEventsConsumer {

    void onEvents(List<RecdEvent> events);
}
