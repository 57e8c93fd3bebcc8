/*
 * A record whose timestamp is taken when the object is created, while its message text is built
 * only when format is called.
 */
package com.obmerex.shuffle.trace.recd;

import com.obmerex.shuffle.util.DateUtils;

import org.slf4j.helpers.MessageFormatter;

public class FormatRunRecd implements RunRecd {
   private final String currentTime = DateUtils.getCurrentTime();
   private final String pattern;
   private final Object[] args;

   public FormatRunRecd(String pattern, Object... args) {
      this.pattern = pattern;
      this.args = args;
   }

   @Override
   public String format() {
      // SLF4J fills each {} with the next arg: the pattern "rule {} hit" with arg "R1" yields the
      // time, a space, then "rule R1 hit".
      return currentTime + " " + MessageFormatter.arrayFormat(pattern, args).getMessage();
   }
}
