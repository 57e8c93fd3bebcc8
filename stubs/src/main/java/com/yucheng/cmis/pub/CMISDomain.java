// Stand-in for the host loan system's domain object (a table row sent to the rule server): only the
// members this project calls.
package com.yucheng.cmis.pub;

import java.io.Serializable;
import java.util.Map;

/**
 * 业务域对象：别名、数据库表名，以及字段名 -> 字段值的数据
 */
public class CMISDomain implements Serializable {

	private static final long serialVersionUID = 1L;

	// 别名，规则中作为参数名前缀
	private String alias;
	// 数据库表名
	private String tableName;
	// 字段名 -> 字段值
	private Map<String, Object> dataMap;

	public CMISDomain(String alias, String tableName, Map<String, Object> dataMap) {
		this.alias = alias;
		this.tableName = tableName;
		this.dataMap = dataMap;
	}

	public String getAlias() {
		return alias;
	}

	public String getTableName() {
		return tableName;
	}

	public Map<String, Object> getDataMap() {
		return dataMap;
	}
}
