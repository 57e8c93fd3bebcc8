/*
 * Supplies the empty RecdEvent objects that the Disruptor uses to prefill its ring buffer slots.
 */
package com.obmerex.shuffle.trace.recd;

import com.lmax.disruptor.EventFactory;

public class RecdEventFactory implements EventFactory<RecdEvent> {

   @Override
   public RecdEvent newInstance() {
      return new RecdEvent();
   }

}
