/*
 * Buffers record events from the ring buffer and hands them to batch consumers in groups. A flush
 * happens when more than INIT_CAPACITY events arrive, or on a timer every 30 seconds. The count
 * tracks events accepted but not yet flushed, and the lock guards the shared list between handler
 * threads and the timer thread. start must be called for the timed flush to run, and stop cancels
 * the timer.
 */
package com.obmerex.shuffle.trace.recd.batch;

import com.obmerex.shuffle.trace.recd.RecdEvent;
import com.obmerex.shuffle.trace.recd.RecdEventConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchRecdEventsDispatcher implements RecdEventConsumer {
    private static final Logger logger = LoggerFactory.getLogger(BatchRecdEventsDispatcher.class);

    private final static int INIT_CAPACITY = 126;
    private final List<BatchRecdEventsConsumer> consumers;
    private final Object lock = new Object();
    private final Timer timeoutTimer = new Timer("timer-batch-recd-dispatcher");
    private final AtomicInteger count = new AtomicInteger(0);
    private List<RecdEvent> cachedEvents = new ArrayList<>(INIT_CAPACITY);

    public BatchRecdEventsDispatcher(BatchRecdEventsConsumer... consumers) {
        this.consumers = new ArrayList<>(Arrays.asList(consumers));
    }

    public void start() {
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The unlocked check avoids taking the lock when nothing is buffered; it is
                // repeated under the lock because a size-triggered flush may have emptied the list
                // in the meantime.
                if (count.get() > 0) {
                    synchronized (lock) {
                        if (count.get() > 0) {
                            // The view is backed by cachedEvents, which is cleared right after, so
                            // consumers must finish with the list inside onEvents.
                            callConsumers(Collections.unmodifiableList(cachedEvents));
                            count.addAndGet(-cachedEvents.size());
                            cachedEvents.clear();
                        }
                    }
                }
            }
        }, 0L, 30000L);
    }

    public void stop() {
        this.timeoutTimer.cancel();
    }

    @Override
    public void onEvent(RecdEvent event) throws Exception {
        // Counted before adding. For example, the 127th call flushes the 126 buffered events,
        // subtracts them from the count, then adds itself.
        if (this.count.incrementAndGet() > INIT_CAPACITY) {
            synchronized (this.lock) {
                if (this.count.get() > INIT_CAPACITY) {
                    callConsumers(Collections.unmodifiableList(this.cachedEvents));
                    this.count.addAndGet(-cachedEvents.size());
                    cachedEvents.clear();
                }
            }
        }
        // 环形缓冲区的事件槽会被复用, 缓存其副本
        RecdEvent copy = new RecdEvent();
        copy.setContextId(event.getContextId());
        copy.setData(event.getData());
        // the timer thread flushes the same list, so adding must hold the lock too
        synchronized (this.lock) {
            this.cachedEvents.add(copy);
        }

    }

    /**
     * Calls each consumer in turn on the calling thread; an exception is logged and the next
     * consumer still receives the same events.
     */
    private void callConsumers(List<RecdEvent> events) {
        for (BatchRecdEventsConsumer consumer : this.consumers) {
            try {
                consumer.onEvents(events);
            } catch (Exception e) {
                logger.error("error handle recd events with consumer {}", consumer, e);
            }
        }
    }


    public void addConsumer(BatchRecdEventsConsumer consumer) {
        consumers.add(consumer);
    }
}
