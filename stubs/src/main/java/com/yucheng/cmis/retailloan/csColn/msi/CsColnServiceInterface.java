// Stand-in for the host loan system's collection module service interface: only the members this
// project calls.
package com.yucheng.cmis.retailloan.csColn.msi;

import java.math.BigDecimal;
import java.sql.Connection;

import com.yucheng.cmis.pub.exception.ComponentException;

/**
 * 催收模块对外服务接口
 */
public interface CsColnServiceInterface {

	/**
	 * 取序列的下一个值
	 * 
	 * @param sequenceId 序列编号
	 * @param conn 数据库连接，由调用方关闭
	 * @return 序列值
	 * @throws ComponentException 序列编号未配置或取值失败
	 */
	public BigDecimal getOracleSeq(String sequenceId, Connection conn) throws ComponentException;
}
