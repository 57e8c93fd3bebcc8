/*
 * Lazily builds one shared Commons DBCP connection pool and hands out connections from it. A
 * shutdown hook registered when the class loads closes the pool at JVM exit. The pool is created
 * on the first getConnection call, under a lock on the class, so concurrent first callers create
 * it only once.
 */
package com.obmerex.shuffle.db;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbPool {
	  private static final Log log = LogFactory.getLog(DbPool.class);
	  private static DbPool _instance=new DbPool();
	  private static BasicDataSource ds;
	  static {
		    Runtime.getRuntime().addShutdownHook(new Thread(){
		      public void run(){
		        log.info("=======ShutdownHook=======");
		        try {			          
		          if(ds!=null)
		        	  ds.close();
		          ds=null;		        	
		        } catch (Exception e) {
		        	e.printStackTrace();		        	
		        }
		      }
		    });		  
	  }	  
	  private DbPool(){	  
	  }
	  public static synchronized DbPool getInstance(){
		  return _instance;
	  }  
	  public Connection getConnection() throws SQLException {
		  synchronized(DbPool.class){
			  if(ds==null){
				  createDataSource();
			  }
		  }
		return ds.getConnection();
	}
	protected void createDataSource() {
		ds = new BasicDataSource();
		//跟踪jdbc连接问题
		ds.setLogAbandoned(true);		
		ds.setRemoveAbandoned(true);
		// Connections held longer than 150 seconds may be reclaimed by the pool, and the stack
		// where they were borrowed is logged.
		ds.setRemoveAbandonedTimeout(150);		
		ds.setMaxActive(30);
		ds.setMaxIdle(10);
		// A wait of -1 makes callers block with no timeout once all 30 active connections are in
		// use.
		ds.setMaxWait(-1);
		ds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
		ds.setUrl("jdbc:oracle:thin:@127.0.0.1:1521:ebank");
		ds.setUsername("emptrain");
		ds.setPassword("<password>");
	}  
}
