/*
 * Two-key version of ShuffleStat1 that keys records on a pair of match values. It reuses
 * ShuffleStat1's static upsert, statistic and window helpers and supplies only its own SQL text.
 * The extra overloads that take only the first match value aggregate over every second value
 * recorded with it, and they never record.
 */
package com.obmerex.shuffle.upgrade.ext;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 滚动统计(两个匹配值), 统计中间表 SF_STAT_CACHE2_{statId}(MATCHVALUE1, MATCHVALUE2, TRANSTIME, AMT) 由调用函数建立.
 * 带金额时先记录本笔交易, 再统计相同匹配值在交易时间之前span个周期内的笔数或金额; 不带金额时只统计;
 * 只给匹配值1时统计该匹配值1下所有匹配值2的记录. 交易时间与统计周期同ShuffleStat1.
 */
public class ShuffleStat2 {

	private String tableName;

	public ShuffleStat2(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Stores this transaction under both keys before counting, so the result includes it.
	 */
	public int getCount(Connection conn, String matchValue1, String matchValue2, long transTime, String period,
			int span, float amt) throws SQLException {
		record(conn, matchValue1, matchValue2, transTime, amt);
		return getCount(conn, matchValue1, matchValue2, transTime, period, span);
	}

	public int getCount(Connection conn, String matchValue1, String matchValue2, long transTime, String period,
			int span) throws SQLException {
		// Parameters bind as first match value, second match value, window start, transaction
		// time, matching the placeholder order in the SQL.
		return (int) ShuffleStat1.statistic(conn, "select count(*) from " + tableName
				+ " where MATCHVALUE1=? and MATCHVALUE2=? and TRANSTIME>? and TRANSTIME<=?",
				transTime, period, span, matchValue1, matchValue2);
	}

	/**
	 * Filters on the first key only, so rows for every second key inside the window are counted
	 * together.
	 */
	public int getCount(Connection conn, String matchValue1, long transTime, String period, int span)
			throws SQLException {
		return (int) ShuffleStat1.statistic(conn, "select count(*) from " + tableName
				+ " where MATCHVALUE1=? and TRANSTIME>? and TRANSTIME<=?", transTime, period, span, matchValue1);
	}

	public float getSum(Connection conn, String matchValue1, String matchValue2, long transTime, String period,
			int span, float amt) throws SQLException {
		record(conn, matchValue1, matchValue2, transTime, amt);
		return getSum(conn, matchValue1, matchValue2, transTime, period, span);
	}

	public float getSum(Connection conn, String matchValue1, String matchValue2, long transTime, String period,
			int span) throws SQLException {
		return ShuffleStat1.statistic(conn, "select sum(AMT) from " + tableName
				+ " where MATCHVALUE1=? and MATCHVALUE2=? and TRANSTIME>? and TRANSTIME<=?",
				transTime, period, span, matchValue1, matchValue2);
	}

	/**
	 * Sums amounts across all second keys for the first key; with no matching rows the result is
	 * 0.
	 */
	public float getSum(Connection conn, String matchValue1, long transTime, String period, int span)
			throws SQLException {
		return ShuffleStat1.statistic(conn, "select sum(AMT) from " + tableName
				+ " where MATCHVALUE1=? and TRANSTIME>? and TRANSTIME<=?", transTime, period, span, matchValue1);
	}

	/**
	 * The upsert binds amount at 1, the two match values at 2 and 3, and the time in seconds at 4,
	 * which is why the insert column list starts with AMT.
	 */
	private void record(Connection conn, String matchValue1, String matchValue2, long transTime, float amt)
			throws SQLException {
		ShuffleStat1.upsert(conn,
				"update " + tableName + " set AMT=? where MATCHVALUE1=? and MATCHVALUE2=? and TRANSTIME=?",
				"insert into " + tableName + "(AMT, MATCHVALUE1, MATCHVALUE2, TRANSTIME) values(?,?,?,?)", amt,
				transTime, matchValue1, matchValue2);
	}
}
