/*
 * Keeps per-key rolling counts and amounts in a database table for one match value. Each stat call
 * can first store the transaction through an update-then-insert upsert. It then runs a count or
 * sum over a time window that ends at the transaction time and reaches back span periods. The
 * static helpers upsert, statistic and windowStart are shared with the two-key version,
 * ShuffleStat2. They bind the match values in the order given, and all times are converted from
 * milliseconds to whole seconds before binding.
 */
package com.obmerex.shuffle.upgrade.ext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 滚动统计(一个匹配值), 统计中间表 SF_STAT_CACHE_{statId}(MATCHVALUE, TRANSTIME, AMT) 由调用函数建立.
 * 带金额时先记录本笔交易, 再统计相同匹配值在交易时间之前span个周期内(不含窗口起点, 含交易时间)的笔数或金额;
 * 不带金额时只统计.
 * 交易时间按秒存入TRANSTIME; 同一匹配值同一秒的交易视为同一笔, 再次记录时只更新其金额.
 * 统计周期(不区分大小写): Y 年, M 月, W 周, D 日, H 小时, MI 分钟, S 秒.
 */
public class ShuffleStat1 {
	private static final Log log = LogFactory.getLog(ShuffleStat1.class);

	private String tableName;

	public ShuffleStat1(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Records first, so the returned count includes the transaction just stored.
	 */
	public int getCount(Connection conn, String matchValue, long transTime, String period, int span, float amt)
			throws SQLException {
		record(conn, matchValue, transTime, amt);
		return getCount(conn, matchValue, transTime, period, span);
	}

	public int getCount(Connection conn, String matchValue, long transTime, String period, int span)
			throws SQLException {
		return (int) statistic(conn, "select count(*) from " + tableName
				+ " where MATCHVALUE=? and TRANSTIME>? and TRANSTIME<=?", transTime, period, span, matchValue);
	}

	public float getSum(Connection conn, String matchValue, long transTime, String period, int span, float amt)
			throws SQLException {
		record(conn, matchValue, transTime, amt);
		return getSum(conn, matchValue, transTime, period, span);
	}

	public float getSum(Connection conn, String matchValue, long transTime, String period, int span)
			throws SQLException {
		return statistic(conn, "select sum(AMT) from " + tableName
				+ " where MATCHVALUE=? and TRANSTIME>? and TRANSTIME<=?", transTime, period, span, matchValue);
	}

	/**
	 * The insert lists AMT first and TRANSTIME last so both statements bind parameters in the same
	 * order: amount, match value(s), time.
	 */
	private void record(Connection conn, String matchValue, long transTime, float amt) throws SQLException {
		upsert(conn, "update " + tableName + " set AMT=? where MATCHVALUE=? and TRANSTIME=?",
				"insert into " + tableName + "(AMT, MATCHVALUE, TRANSTIME) values(?,?,?)", amt, transTime,
				matchValue);
	}

	/**
	 * 记录一笔交易: 先按主键更新金额, 没有该记录时插入. 参数顺序为金额、匹配值、交易时间(秒)
	 */
	static void upsert(Connection conn, String updateSql, String insertSql, float amt, long transTime,
			String... matchValues) throws SQLException {
		// Zero updated rows means no row exists yet for this key and second, so only then is a row
		// inserted; a repeat in the same second overwrites AMT instead of adding a row.
		if (executeUpdate(conn, updateSql, amt, transTime, matchValues) == 0) {
			executeUpdate(conn, insertSql, amt, transTime, matchValues);
		}
	}

	private static int executeUpdate(Connection conn, String sql, float amt, long transTime, String... matchValues)
			throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setFloat(1, amt);
			for (int i = 0; i < matchValues.length; i++) {
				// Match values go in parameters 2 onward, after the amount in parameter 1, in the
				// order passed.
				ps.setString(i + 2, matchValues[i]);
			}
			// Integer division drops milliseconds, for example 1,500 ms is stored as second 1,
			// which is why transactions within one second collide.
			ps.setLong(matchValues.length + 2, transTime / 1000);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * 执行统计SQL: 参数依次为各匹配值、窗口起点(秒)、交易时间(秒), 返回首行首列(空时为0)
	 */
	static float statistic(Connection conn, String sql, long transTime, String period, int span,
			String... matchValues) throws SQLException {
		// Start is computed in milliseconds and only converted to seconds when bound, so both
		// bounds are truncated the same way.
		long start = windowStart(transTime, period, span);
		if (log.isDebugEnabled()) {
			log.debug("执行统计语句:" + sql + ";窗口起点=" + start / 1000 + ";交易时间=" + transTime / 1000);
		}
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < matchValues.length; i++) {
				ps.setString(i + 1, matchValues[i]);
			}
			// Window start binds to the exclusive lower bound and transaction time to the
			// inclusive upper bound of the SQL.
			ps.setLong(matchValues.length + 1, start / 1000);
			ps.setLong(matchValues.length + 2, transTime / 1000);
			ResultSet rs = ps.executeQuery();
			// Aggregate queries return exactly one row, so the result of next() is not needed; a
			// SUM over no rows reads as 0 through getFloat.
			rs.next();
			return rs.getFloat(1);
		} finally {
			ps.close();
		}
	}

	/**
	 * 交易时间(毫秒)之前span个统计周期的时间点(毫秒)
	 */
	static long windowStart(long transTime, String period, int span) {
		int field;
		// Trimming and upper-casing make " mi " and "MI" equivalent; null becomes "" and falls
		// through to the exception.
		String unit = period == null ? "" : period.trim().toUpperCase();
		if (unit.equals("Y")) {
			field = Calendar.YEAR;
		} else if (unit.equals("M")) {
			field = Calendar.MONTH;
		} else if (unit.equals("W")) {
			field = Calendar.WEEK_OF_YEAR;
		} else if (unit.equals("D")) {
			field = Calendar.DAY_OF_MONTH;
		} else if (unit.equals("H")) {
			field = Calendar.HOUR_OF_DAY;
		} else if (unit.equals("MI")) {
			field = Calendar.MINUTE;
		} else if (unit.equals("S")) {
			field = Calendar.SECOND;
		} else {
			// An unknown period fails before any SQL is run.
			throw new IllegalArgumentException("不支持的统计周期【" + period + "】, 应为Y、M、W、D、H、MI或S");
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(transTime);
		// Subtracts span whole units in the default calendar, for example period "H" with span 2
		// gives the instant two hours before the transaction.
		calendar.add(field, -span);
		return calendar.getTimeInMillis();
	}
}
