/*
 * Mutable holder for one record and the context id of the thread that produced it; setters
 * overwrite earlier values, so one instance can be reused.
 */
package com.obmerex.shuffle.trace.recd;

public class RecdEvent {
   private String contextId;
   private RunRecd data;

   public void setContextId(String contextId) {
      this.contextId = contextId;
   }

   public String getContextId() {
      return contextId;
   }

   public RunRecd getData() {
      return data;
   }

   public void setData(RunRecd data) {
      this.data = data;
   }
}
