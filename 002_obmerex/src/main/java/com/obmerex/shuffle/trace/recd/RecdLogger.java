/*
 * Passes run records from any thread to consumer threads through an LMAX Disruptor ring buffer,
 * tagging each record with the calling thread's context id. The single shared instance stays
 * inactive until start gets at least one consumer while the record-listener setting is on. Before
 * that, and after stop, recd drops records. start and stop are synchronized, so only one disruptor
 * exists at a time, and calling stop and then start builds a new one.
 */
package com.obmerex.shuffle.trace.recd;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecdLogger {
   private static final Logger logger = LoggerFactory.getLogger(RecdLogger.class);

   public static RecdLogger getInstance() {
      return instance;
   }

   private static final RecdLogger instance = new RecdLogger();

   /**
    * Written last in start and first in stop; because it is volatile, a thread that reads true
    * here also sees the ringBuffer assigned before it.
    */
   private volatile boolean recdable = false;
   private ThreadLocal<String> contextIds = new ThreadLocal<>();
   private Disruptor<RecdEvent> disruptor;
   private RingBuffer<RecdEvent> ringBuffer;

   public void recd(RunRecd event) {
      if (recdable) {
         // Claims the next slot, waiting while the buffer is full until consumers free one; the
         // slot's event object is reused from earlier records.
         long position = ringBuffer.next();
         try {
            RecdEvent de = ringBuffer.get(position);
            // Reads the producing thread's ThreadLocal, so callers call setThreadContextId before
            // recording and removeThreadContextId afterward; otherwise the id is null or left over
            // from an earlier task on that thread.
            de.setContextId(getInstance().getThreadContextId());
            de.setData(event);
            ringBuffer.publish(position);
         } catch (Exception ex) {
            logger.error("push data error:", ex);
         }
      }
   }


   public synchronized void start(RecdEventConsumer... consumers) {
      if (consumers.length == 0) {
         return;
      }
      PropertiesLoader propertiesLoader = PropertiesLoader.getInstance();
      boolean recdable = propertiesLoader.isSetupRecordListener();
      if (recdable && this.disruptor == null) {
         // The configured buffer size must be a power of two, which Disruptor requires.
         Disruptor<RecdEvent> dsr = new Disruptor(new RecdEventFactory(), propertiesLoader.getRecdBufferSize(), RecdThreadFactory.create(
            "disruptor_consumer_shuffle", false), ProducerType.MULTI, new BlockingWaitStrategy());
         int recdPoolSize = propertiesLoader.getRecdPoolSize();
         // With a pool size of one or less, a single handler thread passes every event to all
         // consumers. With a larger pool, each event goes to exactly one worker, and all workers
         // share the same consumer instances, so those consumers can be called from several
         // threads at once.
         if (recdPoolSize <= 1) {
            CompositeRecdEventConsumer compositeRecdEventConsumer = new CompositeRecdEventConsumer(consumers);
            dsr.handleEventsWith(new EventHandler[]{(event, sequence, endOfBatch) -> compositeRecdEventConsumer.onEvent((RecdEvent) event)});
         } else {
            CompositeRecdEventConsumer[] recdEventConsumers = new CompositeRecdEventConsumer[recdPoolSize];
            for (int i = 0; i < recdPoolSize; i++) {
               recdEventConsumers[i] = new CompositeRecdEventConsumer(consumers);
            }
            dsr.handleEventsWithWorkerPool(recdEventConsumers);
         }
         dsr.setDefaultExceptionHandler(new IgnoreExceptionHandler());
         dsr.start();
         this.disruptor = dsr;
         this.ringBuffer = this.disruptor.getRingBuffer();
         this.recdable = true;
      }
   }

   public synchronized void stop() {
      if (disruptor != null) {
         this.recdable = false;
         // Waits until events already published have been handled, then halts the consumer
         // threads.
         disruptor.shutdown();
         this.disruptor = null;
      }
   }

   public void setThreadContextId(String contextId) {
      this.contextIds.set(contextId);
   }

   public void removeThreadContextId() {
      this.contextIds.remove();
   }

   String getThreadContextId() {
      return this.contextIds.get();
   }

   /**
    * Standalone demo with a two-slot buffer that prints ten records to standard error, so the
    * producer waits whenever two records are still unconsumed.
    */
   public static void main(String[] args) throws InterruptedException {
      Disruptor<RecdEvent> disruptor = new Disruptor(new RecdEventFactory(), 2, RecdThreadFactory.create("disruptor_consumer_shuffle", false),
         ProducerType.MULTI, new BlockingWaitStrategy());
      disruptor.handleEventsWith(new EventHandler[]{(event, sequence, endOfBatch) -> System.err.println(((RecdEvent) event).getData().format())});
      disruptor.setDefaultExceptionHandler(new IgnoreExceptionHandler());
      disruptor.start();
      RingBuffer<RecdEvent> ringBuffer = disruptor.getRingBuffer();
      for (int i = 0; i < 10; i++) {
         long position = ringBuffer.next();
         try {
            RecdEvent de = ringBuffer.get(position);
            int d = i;
            de.setData(new RunRecd() {
               @Override
               public String format() {
                  return d + "";
               }
            });
            ringBuffer.publish(position);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      disruptor.shutdown();
   }
}
