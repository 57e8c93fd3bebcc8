// Stand-in for the host loan system's implementation of the collection module service: only the
// members this project calls. The sequence is read over JDBC on the caller's connection.
package com.yucheng.cmis.retailloan.csColn.msi;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.yucheng.cmis.pub.exception.ComponentException;

/**
 * 催收模块对外服务实现
 */
public class CsColnServiceImpl implements CsColnServiceInterface {

	private static final Log log = LogFactory.getLog(CsColnServiceImpl.class);

	// 序列编号 -> 取序列值的SQL
	private static final Map<String, String> sequenceSqlMap = new HashMap<String, String>();

	static {
		// 规则引擎结果流水号
		sequenceSqlMap.put("getRuleEngineSeq", "select NEXT VALUE FOR RULE_ENGINE_SEQ");
	}

	public BigDecimal getOracleSeq(String sequenceId, Connection conn) throws ComponentException {
		String sql = sequenceSqlMap.get(sequenceId);
		if (sql == null) {
			throw new ComponentException("序列【" + sequenceId + "】未配置！");
		}
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = conn.prepareStatement(sql);
			resultSet = statement.executeQuery();
			resultSet.next();
			return resultSet.getBigDecimal(1);
		} catch (SQLException e) {
			log.error("取序列【" + sequenceId + "】的值失败！", e);
			throw new ComponentException("取序列【" + sequenceId + "】的值失败！", e);
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				log.error("关闭序列查询失败！", e);
			}
		}
	}
}
