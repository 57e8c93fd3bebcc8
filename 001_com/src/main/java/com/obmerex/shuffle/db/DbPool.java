/*
 * Lazily builds one Apache DBCP BasicDataSource and hands out connections from it. Creation is
 * guarded by the class lock, and a JVM shutdown hook closes the pool and clears it.
 */
package com.obmerex.shuffle.db;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 采用dbcp方式实现数据库连接池的使用
 *
 */

public class DbPool {
	private static DbPool _instance = new DbPool();

	/**
	 * Shared pool; null until the first getConnection and again after the shutdown hook runs.
	 */
	private static BasicDataSource ds;
    static {
	    Runtime.getRuntime().addShutdownHook(
	            new Thread() {
	            	@Override
	            	public void run() {
	            	    System.out.println("=======ShutdownHook=======");
	                    try {
                		    if (ds != null) {
                		        ds.close();
                		    }
                		    ds = null;
	            	    } catch (Exception e) {
	            	        e.printStackTrace();
	            	    }
	            	}
	            }
	    );
	}
    private DbPool() {
        super();
	}
    public static synchronized DbPool getInstance() {
        return _instance;
    }
    
    public Connection getConnection() throws SQLException {
        // Checking and creating under the class lock means concurrent first callers build only one
        // pool; borrowing happens outside the lock.
        synchronized (DbPool.class) {
            if (ds == null) {
                createDataSource();
            }
        }
        return ds.getConnection();
    }
    protected void createDataSource() {
        ds = new BasicDataSource();
        // Borrowed connections left unreturned for 150 seconds are reclaimed; at most 30 are
        // active and 10 idle, and maxWait -1 means callers wait without limit.
        ds.setLogAbandoned(true);
        ds.setRemoveAbandoned(true);
        ds.setRemoveAbandonedTimeout(150);
        ds.setMaxActive(30);
        ds.setMaxIdle(10);
        ds.setMaxWait(-1);
        ds.setDriverClassName( "oracle.jdbc.driver.OracleDriver" );
        ds.setUrl( "jdbc:oracle:thin:@127.0.0.1:1521:ebank" );
        ds.setUsername( "dbuser" );
        ds.setPassword( "<db-password>" );
    }
}
