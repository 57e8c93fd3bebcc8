/*
 * Fans one record event out to a fixed list of consumers, in the order given to the constructor. A
 * failure in one consumer is logged at info level with the event's context id and data, and the
 * remaining consumers still receive the event.
 */
package com.obmerex.shuffle.trace.recd;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeRecdEventConsumer implements RecdEventConsumer {
   private static final Logger logger = LoggerFactory.getLogger(CompositeRecdEventConsumer.class);

   private List<RecdEventConsumer> recdEventConsumers;

   public CompositeRecdEventConsumer(RecdEventConsumer... consumers) {
      recdEventConsumers = Arrays.asList(consumers);
   }

   @Override
   public void onEvent(RecdEvent event) throws Exception {
      for (RecdEventConsumer consumer : recdEventConsumers) {
         try {
            consumer.onEvent(event);
         } catch (Exception e) {
            logger.info("error consume run recd event {}-{} with consumer {}", event.getContextId(), event.getData(), consumer, e);
         }
      }
   }

}
