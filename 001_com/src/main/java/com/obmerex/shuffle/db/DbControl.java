/*
 * Singleton that hands out JDBC connections from JNDI data sources and runs simple SQL. The
 * default data source is resolved from the JNDIName entry of shuffle.properties, looked up through
 * JNDI and cached. The constructor tries this eagerly, and later calls to getDataSource retry
 * while it is still null. Named data sources are cached in dsMap on first use. The query helpers
 * take a connection from the default source, run the statement and copy rows into maps keyed by
 * lower-cased column name. They then close the statement and return the connection.
 */
package com.obmerex.shuffle.db;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 数据库连接池应用
 *
 */
public class DbControl {
	
	/**
	 * Stays null until a lookup succeeds; getConnection returns null while it is null.
	 */
	DataSource dataSource=null;//定义连接源
	/**
	 * Synchronized map keyed by JNDI name, filled by getConnection(String).
	 */
	private Map dsMap=Collections.synchronizedMap(new HashMap());//按名称缓存的数据源
	/**
	* 实例化DbControl类
	*/
	private static DbControl dbInstance = new DbControl();
	/**
	 * 获取DbControl类的实例
	 */
	public static DbControl getInstance(){
		return dbInstance;
	}
	
	/**
	 * A failure here is only logged, so the instance still exists with a null dataSource.
	 */
	private DbControl(){
		dsMap.clear();
		if(dataSource!=null){
			return;
		}
		try {
			getDataSource();
		}catch (Exception e){
			System.err.println("初始化数据库处理类DbControl异常,错误信息如下：");
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取shuffle.properties中的JNDI配置信息，获取与数据库连接的数据源
	 * @throws NamingException 
	 */
	public DataSource getDataSource() throws NamingException {
		// Once resolved, the cached source is returned without reading the file again.
		if(dataSource!=null){
			return dataSource;
		}
		Context initCtx = new InitialContext();   
		String JNDIName = null;
        Properties props = new Properties();
        InputStream is = null;
        // The path is tried relative to the working directory first, then at the classpath root.
        try {
            is = new FileInputStream( "shuffle.properties" );
        } catch ( Exception e ) {
        	is = getClass().getResourceAsStream( "/shuffle.properties" );
        }
        if ( is == null )
            throw new NamingException("指定目录下无法读取shuffle.properties文件");
        
        // Any failure inside this block, including a missing JNDIName, is printed rather than
        // thrown, so the method then returns null.
        try{
        	props.load( is );
        	JNDIName = props.getProperty("JNDIName");
        	if(JNDIName==null || JNDIName.equals("")){
        		throw new NamingException("shuffle.properties文件中无法获取JNDIName配置信息");
        	}
        	dataSource = (DataSource) initCtx.lookup(JNDIName);
        	is.close();
        }catch(Exception e){
        	e.printStackTrace();
        }
		return dataSource;
	}
	
	/**
	 * 从连接池获取一个连接
	 */
	public Connection getConnection(){
		Connection conn=null;
        if(dataSource!=null){
        	try{
        		conn=dataSource.getConnection();
        	}catch(SQLException e){
        		System.out.println("未获得数据库连接");
                e.printStackTrace();
        	}
        }
		return conn;
		
	}
	
	/**
	 * 从指定JNDI名称的数据源获取一个连接
	 * @param dsName 数据源JNDI名称
	 */
	public Connection getConnection(String dsName) {
		// A cached source whose getConnection fails gives null and stays in the cache.
		if(this.dsMap.containsKey(dsName)){
			try{
				return ((DataSource)dsMap.get(dsName)).getConnection();
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		Connection conn=null;
		try{
			Context initCtx = new InitialContext( );  
			DataSource ds = (DataSource) initCtx.lookup( dsName );  
			// The source is cached before getConnection, so it stays cached even if that call
			// fails.
			dsMap.put(dsName, ds);
			conn = ds.getConnection( );
		}catch(Exception e){
			e.printStackTrace();
		}
		return conn;
	}
	
	/**
	 * 释放连接
	 */
	public void releaseConnection(Connection conn){
		// Close failures are only logged; a null connection is ignored.
		if(conn != null){
			try {
					conn.close();
			}catch (SQLException e) {
				System.out.println("数据库关闭失败");
			}
		}
	}
	
	/**
	 * sql单一执行方法，
	 * sql可以是insert、delete、update中任意一种
	 * @param sql
	 * @return 影响行数不为0时返回true
	 * @throws SQLException
	 */
	public boolean singleExecute(String sql) throws SQLException{
		// True when at least one row is affected, e.g. an update of 3 rows; a statement that
		// affects 0 rows gives false.
		boolean flag=false;
		Statement st = null;
		Connection conn =this.getConnection();
		if(conn!=null){
			st = conn.createStatement();
			int count = st.executeUpdate(sql);
			if(count != 0){
				flag=true;
			}else{
				System.out.println("操作失败！");
			}
			if(st!=null){
				st.close();
			}
			this.releaseConnection(conn);
		}else{
			System.out.println("未获得数据库连接");
		}
		return flag;
	}
	
	/**
	 * select查询单行数据完整信息，以key-value方式保存在map中
	 * @param sql  完整的select语句
	 * @return 以map的形式返回(字段名-->值),如果未查到数据或未获得连接，则返回空map
	 * @throws SQLException
	 */
	public Map querySingle(String sql) throws SQLException{
		Map resultMap = new HashMap();
		Statement stmt = null;
		Connection conn =this.getConnection();
		ResultSet rs = null;
		if(conn!=null){
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// Only the first row is read; with no rows the map stays empty.
			if(rs.next()){
				ResultSetMetaData meta = rs.getMetaData();
				for(int i=1; i<=meta.getColumnCount(); i++){
					// Keys are lower-cased column names, so two columns with the same name give a
					// single key.
					String name = meta.getColumnName(i).toLowerCase();
					Object value = null;
					value = rs.getObject(name);
					resultMap.put(name, value);
				}
			}
			rs.close();
			if(stmt!=null){
				stmt.close();
			}
			this.releaseConnection(conn);
		}else{
			System.out.println("未获得数据库连接");
		}
		return resultMap;
	}

	/**
	 * 返回select sql查出的多条记录，
	 * @param sql 完整的select语句
	 * @return 如果未查到数据，则返回空list,否则List中每个元素均为Map，class为java.util.HashMap<key(字段), value(值)>
	 * @throws SQLException
	 */
	public List queryAllInfos(String sql) throws SQLException {
		List resultList = new ArrayList();
		Connection conn =this.getConnection();
		// Unlike querySingle and singleExecute, a missing connection is thrown here instead of
		// returning an empty result.
		if(conn==null){
			throw new SQLException("未获得数据库连接");
		}
		PreparedStatement state = null;
		// No parameters are ever bound, so sql must be a complete statement.
		state = conn.prepareStatement(sql);
		ResultSet rs = state.executeQuery();
		while(rs.next()){//包含字段 
			Map resultMap = new HashMap();
			ResultSetMetaData meta = rs.getMetaData();
			for(int i=1; i<=meta.getColumnCount(); i++){
				String name = meta.getColumnName(i).toLowerCase();
				Object value = rs.getObject(name);
				resultMap.put(name, value);
			}
			resultList.add(resultMap);
		}
		rs.close();
		if(state!=null){
			state.close();
		}
		this.releaseConnection(conn);
		return resultList;
	}
}
