/*
 * Base for extended formula functions, giving them the running flow's context through a
 * resourceMap the caller sets. Context entries are read by fixed keys: "_paramMap", "_valueMap",
 * "_connection", "_ruleSetId" and "_ruleId". getConnection and freeConnection work as a pair: the
 * flag set by getConnection tells freeConnection whether the connection was opened here and must
 * be closed.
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
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扩展函数基类，此类中定义部分公用方法
 */
public class ExtendedFunction extends Function {

	private Map<Object, Object> resourceMap = new HashMap<Object, Object>();
	// 连接池连接
	Connection conn = null;
	private boolean isLocalConnection = false;
	private String dsName = null;

	@Override
	public FormulaValue getValue(List<FormulaValue> argList) throws FormulaException {
		// Returns null; subclasses supply the actual evaluation.
		return null;
	}
	/**
	 * 获取配置在resourceMap中的资源
	 * 
	 * @param key 资源key
	 * @return 资源
	 */
	protected Object getResourceObj(String key) {
		return resourceMap.get(key);
	}

	public void setResourceMap(Map<Object, Object> resourceMap) {
		this.resourceMap = resourceMap;
	}

	/**
	 * 返回当前正在执行决策流中定义的所有参数的Map<String, RulesParameter>表
	 * 在扩展函数中通过此方法可获取决策流或规则集中定义的所有参数集合
	 * 
	 * @return 当前流程中所有参数的Map集合
	 * @throws Exception
	 */
	public Map<String, RulesParameter> getParamMap() throws Exception {
		// Throws rather than returning null, so a function run without a flow context fails at
		// once.
		if (resourceMap != null && resourceMap.containsKey("_paramMap")) {
			return (Map<String, RulesParameter>) resourceMap.get("_paramMap");
		}
		throw new Exception("resourceMap does not contains _paramMap");
	}

	/**
	 * 返回当前正在执行决策流中定义的所有参数的Map<String, Object>表
	 * 在扩展函数中通过此方法可获取决策流或规则集中定义的所有自由变量值列表
	 * 
	 * @return 当前流程中所有自由变量的值列表的Map集合
	 * @throws Exception
	 */
	public Map<String, Object> getValueMap() throws Exception {
		if (resourceMap != null && resourceMap.containsKey("_valueMap")) {
			return (Map<String, Object>) resourceMap.get("_valueMap");
		}
		throw new Exception("resourceMap does not contains _valueMap");
	}

	// 获取连接池连接
	public Connection getConnection() throws Exception {
		// A data source name that differs from the configured JNDI name opens a separate
		// connection owned by this object.
		if (dsName != null && dsName.length() > 0
				&& !dsName.equals(PropertiesLoader.getInstance().getJNDIName())) {

			conn = DbControl.getInstance().getConnection(dsName);
			isLocalConnection = true;

			return conn;
		} else if (resourceMap != null
				&& resourceMap.containsKey("_connection")) {
			// The flow's shared connection is returned without being stored in conn, so
			// freeConnection never closes it.
			isLocalConnection = false;
			return (Connection) resourceMap.get("_connection");
		} else {
			// With no data source name and no shared connection, a new connection from the default
			// JNDI source is opened and owned here.
			conn = DbControl.getInstance().getConnection(
					PropertiesLoader.getInstance().getJNDIName());
			isLocalConnection = true;

			return conn;
		}

	}

	// 释放连接池连接
	public void freeConnection() {

		if (conn == null)
			return;

		try {

			// Auto-commit is restored before closing, and the finally block closes even if that
			// reset throws; any error is printed, not thrown.
			if (isLocalConnection) {
				try {
					conn.setAutoCommit(true);
				} finally {
					conn.close();
					conn = null;
				}
			} else {
				conn = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getRuleSetId(){
		return (String)resourceMap.get("_ruleSetId");
	}
	
	public String getRuleId(){
		return (String)resourceMap.get("_ruleId");
	}
	
	/**
	 * Both id getters return null when resourceMap lacks their keys; getRule then needs getRuleSet
	 * to find a rule set.
	 */
	public RuleSet getRuleSet(){
		return RuleBase.getInstance().getRuleSet(getRuleSetId());
	}
	
	public Rule getRule(){
		return getRuleSet().getRule(getRuleId());
	}
	
	public void setDsName(String dsn) {

		this.dsName = dsn;

	}
}
