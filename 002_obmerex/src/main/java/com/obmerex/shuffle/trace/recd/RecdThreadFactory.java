/*
 * Creates ThreadFactory instances that give threads a prefix plus a running number and a chosen
 * daemon flag.
 */
package com.obmerex.shuffle.trace.recd;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 运行记录消费线程工厂, 线程按名称前缀加序号命名
 */
public class RecdThreadFactory {

   private RecdThreadFactory() {
   }

   /**
    * @param namePrefix 线程名前缀
    * @param daemon 是否守护线程
    * @return 线程工厂
    */
   public static ThreadFactory create(final String namePrefix, final boolean daemon) {
      // Each create call gets its own counter, so two factories with the same prefix both start at
      // 1.
      final AtomicInteger counter = new AtomicInteger(0);
      return new ThreadFactory() {
         @Override
         public Thread newThread(Runnable r) {
            // incrementAndGet is atomic, so concurrent calls still get distinct names: prefix
            // "recd" yields "recd-1", "recd-2" and so on.
            Thread thread = new Thread(r, namePrefix + "-" + counter.incrementAndGet());
            thread.setDaemon(daemon);
            return thread;
         }
      };
   }
}
