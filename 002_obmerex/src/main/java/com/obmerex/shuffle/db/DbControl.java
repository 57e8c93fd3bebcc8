/*
 * Hands out JDBC connections from one pool per data-source name, all held by a single shared
 * instance. The first getConnection for a name looks the DataSource up through JNDI, wraps it in a
 * GenericObjectPool fed by a PoolableConnectionFactory, and caches both under that name. Later
 * calls for the same name borrow from the cached pool. destroy closes every cached pool.
 */
package com.obmerex.shuffle.db;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.dbcp.DataSourceConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DbControl
{
	private static final Log log = LogFactory.getLog(DbControl.class);

	private static final DbControl dbInstance = new DbControl();

	/**
	 * Keyed by the same names as poolList and written together with it.
	 */
	private Map<String,PoolableConnectionFactory> factoryList=new HashMap<String,PoolableConnectionFactory>();

	private Map<String,ObjectPool<Connection>> poolList=new HashMap<String,ObjectPool<Connection>>();

	public static DbControl getInstance()
	{
		return dbInstance;
	}

	@SuppressWarnings("unchecked")
	public Connection getConnection(String dsName) throws Exception
	{

		ObjectPool<Connection> pool;
		// Lookup and creation run under the instance lock, so two callers asking for the same new
		// name build one pool. Borrowing happens outside the lock, so callers don't wait on each
		// other for it.
		synchronized(this)
		{
		pool = poolList.get(dsName);
		if(pool==null)
		{
			try
			{
				Context initCtx = new InitialContext();
				DataSource ds = (DataSource) initCtx.lookup(dsName);
				pool = new GenericObjectPool();
				// After the pool come: no statement-pool factory, no validation query, connections
				// not read-only by default, and auto-commit on by default.
				PoolableConnectionFactory factory = new PoolableConnectionFactory(new DataSourceConnectionFactory(ds) , pool, null, null, false, true);
				// Reached only when the lookup and construction succeed, so a failed lookup caches
				// nothing and the next call for that name tries again.
				poolList.put(dsName, pool);
				factoryList.put(dsName, factory);
			}catch(Exception e)
			{
				log.error("获取数据库连接失败", e);
				throw e;
			}
		}
		}

		Connection conn = null;
		try
		{
			conn = pool.borrowObject();
		}catch(Exception e)
		{
			log.error("获取数据库连接失败", e);
			throw e;
		}
		return conn;
	}

	public void destroy()
	{
		// If closing one pool throws, the trace is printed and the loop moves on to the next; the
		// maps keep their entries.
		Iterator<String> it = poolList.keySet().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			ObjectPool<Connection> pool = poolList.get(key);
			try
			{
				pool.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
