/*
 * Builds timestamped serial strings and text for the current date or time. Each of the three
 * getNextSN methods keeps its own per-thread counter, so a call advances only the calling thread's
 * sequence for that method. Each result joins 'yyyyMMddHHmmss', the thread id and the counter with
 * underscores.
 */
package com.obmerex.shuffle.upgrade.ext;

public class UNID{
  private static ThreadLocal sna = new ThreadLocal();
  private static ThreadLocal snb = new ThreadLocal();
  private static ThreadLocal snc = new ThreadLocal();
  private static  java.text.SimpleDateFormat formattxt=new java.text.SimpleDateFormat("yyyyMMddHHmmss");
  
  // SimpleDateFormat is not thread-safe, so the shared instance is only used under a lock
  private static synchronized String formatNow(){
    return formattxt.format(new java.util.Date());
  }
  
  /**
   * The first call in a thread finds no value and starts at 1. After 9999 the counter wraps to 1,
   * so the 10000th call in a thread ends in '_1' again.
   */
  public static String getNextSNa(){
    Integer seq = (Integer)sna.get();
    if(seq==null){
    	seq=0;
    }
    seq++;
    if(seq>9999){
    	seq=1;
    }
    sna.set(seq);
    return formatNow()+"_"+Thread.currentThread().getId()+"_"+seq;
  }

  public static String getNextSNb(){
    Integer seq = (Integer)snb.get();
    if(seq==null){
    	seq=0;
    }
    seq++;
    if(seq>9999){
    	seq=1;
    }
    snb.set(seq);
    return formatNow()+"_"+Thread.currentThread().getId()+"_"+seq;
  }
  
  public static String getNextSNc(){
    Integer seq = (Integer)snc.get();
    if(seq==null){
    	seq=0;
    }
    seq++;
    if(seq>9999){
    	seq=1;
    }
    snc.set(seq);
    return formatNow()+"_"+Thread.currentThread().getId()+"_"+seq;
  }

	public final static String getNowDateTimeString(){
		// A new formatter is built on every call, so the non-thread-safe SimpleDateFormat is never
		// shared and these helpers need no lock.
		java.text.SimpleDateFormat formattxt=new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formattxt.format(new java.util.Date());
  }

	public final static String getNowDateString(){
		java.text.SimpleDateFormat formattxt=new java.text.SimpleDateFormat("yyyy-MM-dd");
		return formattxt.format(new java.util.Date());
  }

	public final static String getNowTimeString(){
		java.text.SimpleDateFormat formattxt=new java.text.SimpleDateFormat("HH:mm:ss");
		return formattxt.format(new java.util.Date());
  }


}
