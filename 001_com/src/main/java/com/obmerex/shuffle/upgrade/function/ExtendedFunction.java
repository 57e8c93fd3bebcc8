/*
 * Base class for formula functions that need per-run context. A resource map supplied through
 * setResourceMap carries the parameter and value maps, a shared connection, and the current rule
 * set and rule IDs under underscore-prefixed keys. getConnection picks a connection and records in
 * conn and isLocalConnection whether it opened one itself. freeConnection reads those fields, so
 * each getConnection must be followed by freeConnection on the same instance before the next call.
 * Subclasses override getValue, which returns null here.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.db.DbControl;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.formula.function.Function;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定义一资源在运行中保持和管理的自定义函数。
 * 
 * 此类定义在资源生命周期中可以保持和使用的自定义函数。包括数据库联接
 * 
 * 函数类继承此类时，要在xml中注册，格式如下：
 * <function name="GetTranCode" 
 * 		implClass="com.obmerex.shuffle.bizserv.function.GetTranCode" 
 * 		description="Add comment for this." />
 */
public class ExtendedFunction extends Function {
	
	/**
	 * 资源运行中保持数据的资源Map
	 */
    private Map resourceMap = new HashMap();
	/**
	 * This is set by getConnection only when it opens a connection itself. The shared _connection
	 * from the resource map is never stored here, so freeConnection does not close it.
	 */
	Connection conn = null;
	
	private boolean isLocalConnection = false;
	private String dsName = null;
	
    public FormulaValue getValue(List argList) throws FormulaException {
        return null;
    }

    protected Object getResourceObj(String key) {
        return resourceMap.get(key);
    }
    
    public void setResourceMap(Map resourceMap) {
        this.resourceMap = resourceMap;
    }
    
    /**
     * 取解析到自定义函数中的参数（如果有的话）
     * @return
     */
    public Map getParamMap() throws Exception {
    	// Unlike getResourceObj, this throws a plain Exception when the entry is absent instead of
    	// returning null.
    	if(resourceMap != null && resourceMap.containsKey("_paramMap")) {
    		return (Map) resourceMap.get("_paramMap");
    	} else {
    		throw new Exception("resourceMap does not contains _paramMap");
    	}
    }
    
    public Map getValueMap() throws Exception {
    	if(resourceMap != null && resourceMap.containsKey("_valueMap")) {
    		return (Map) resourceMap.get("_valueMap");
    	} else {
    		throw new Exception("resourceMap does not contains _valueMap");
    	}
    }
	
    /**
     * 取当前执行的数据库连接
     * 
     * @return Connection
     * @throws Exception
     */
	public Connection getConnection() throws Exception {
		// A dsName that differs from the default JNDI name always opens its own connection.
		// FunctionManager fills a missing dsName with that default, so those functions fall
		// through to the shared _connection entry when it is present, or else to a new default
		// connection.
		if (this.dsName != null && dsName.length() > 0
				&& !dsName.equals(PropertiesLoader.getInstance().getJNDIName())) {
			this.conn = DbControl.getInstance().getConnection(dsName);
			this.isLocalConnection =true;
			return this.conn;
		} else if (resourceMap != null && resourceMap.containsKey("_connection")) {
			this.isLocalConnection =false;
			return (Connection) resourceMap.get("_connection");
		} else {
			this.conn = DbControl.getInstance().getConnection(PropertiesLoader.getInstance().getJNDIName());
			isLocalConnection = true;
			return this.conn;
		}
	}
	
    /**
     * 释放数据库连接
     */
	public void freeConnection() {
        if(this.conn == null)
            return;
        try{
            // Only a connection that getConnection opened is closed. Autocommit is restored first,
            // and the finally block still closes the connection if that call fails.
            if (this.isLocalConnection) {
                //不是由资源运行过程上下文产生（使用框架上下文），则关闭连接
                try {
                    this.conn.setAutoCommit(true);
                } finally {
                    this.conn.close();
                    this.conn = null;
                }
            }else{
            	this.conn = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	
	/**
	 * 取执行的资源场景规则集ID
	 * 
	 * @return String
	 */
    public String  getRuleSetId(){
        return (String) resourceMap.get("_ruleSetId");
    }

	/**
	 * 取执行的资源场景规则ID
	 * 
	 * @return String
	 */
    public String  getRuleId(){
        return (String) resourceMap.get("_ruleId");
    }

	/**
	 * 取执行的资源场景规则集
	 * 
	 * @return RuleSet
	 */
    public RuleSet getRuleSet(){
        // The stored rule set ID is upper-cased before lookup, so a missing _ruleSetId raises
        // NullPointerException here.
        return RuleBase.getInstance().getRuleSet(this.getRuleSetId().toUpperCase());
    }

	/**
	 * 取执行的资源场景规则
	 * 
	 * @return Rule
	 */
    public Rule getRule(){
        return this.getRuleSet().getRule(this.getRuleId());
    }

    /**
     * 设置该函数对应的数据库dataSource
     * @param dsn
     */
    public void setDsName(String dsn) {
        this.dsName = dsn;
    }
}
