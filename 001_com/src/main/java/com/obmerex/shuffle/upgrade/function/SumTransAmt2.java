/*
 * Computes a summed amount for a formula function, backed by a per-statId table named
 * SF_STAT_CACHE2_<STATID>. getValue checks the argument count and type codes and sends
 * five-argument calls to getValueBy1. For six or seven arguments it handles the call itself: it
 * parses the transaction time to epoch milliseconds and passes it, with the match values, period
 * and span, to ShuffleStat2.getSum. Before summing, both paths create the table if it is missing,
 * recording checked statIds in the shared hmCache under its lock. Each call takes a connection
 * from getConnection and releases it with freeConnection, and the float sum comes back as a
 * FormulaValue with type code 1.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.upgrade.ext.ShuffleStat2;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 交易汇总函数 SumTransAmt2
 * 
 * 用法：@SumTransAmt2(statId,匹配值1,匹配值2,统计周期,统计周期间隔,交易时间[,交易金额])
 *        	1	statId     统计编号，对应中间表 SF_STAT_CACHE2_{statId}
 *        	2	匹配值1，字符串类型
 *        	3	匹配值2，字符串类型
 *        	4	统计周期，字符串类型
 *        	5	统计周期间隔，整数类型
 *        	6	交易时间，字符串类型，格式 yyyy-MM-dd HH:mm:ss
 *          7   交易金额，数值类型
 *
 * 五个参数时为：@SumTransAmt2(statId,匹配值1,统计周期,统计周期间隔,交易时间)
 */
public class SumTransAmt2 extends ExtendedFunction {
	private static final Log log = LogFactory.getLog(SumTransAmt2.class);

	/**
	 * Static marker map of statIds whose table was already found or created; the value "1" means
	 * nothing beyond presence. It is touched only inside synchronized (hmCache), and an entry is
	 * added only after the lookup and any CREATE TABLE succeed, so a failed check is retried on
	 * the next call.
	 */
	private static Map hmCache = new HashMap();

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		if (log.isDebugEnabled()) {
			log.debug("invoke Function @SumTransAmt2");
		}
		// Fewer than five arguments is rejected; exactly five selects the form without
		// matchValue2, and six or more the full form.
		if (argList.size() < 5) {
			throw new FormulaException("Invalid paramaters for the Function @SumTransAmt2('statId','matchv" +
					"alue1','matchvalue2','period',span,'transTime',transAmt)!");
		}
		if (argList.size() == 5) {
			return getValueBy1(argList);
		} else if (argList.size() >= 6) {
			// Stays 0 when no getSum call runs: a seventh argument whose type code is not 8, 7, 1
			// or 0, or more than seven arguments.
			float sumamt = 0.00f;
			FormulaValue fv1 = (FormulaValue) argList.get(0);
			FormulaValue fv2 = (FormulaValue) argList.get(1);
			FormulaValue fv3 = (FormulaValue) argList.get(2);
			FormulaValue fv4 = (FormulaValue) argList.get(3);
			FormulaValue fv5 = (FormulaValue) argList.get(4);
			FormulaValue fv6 = (FormulaValue) argList.get(5);
			// Arguments 1–4 and 6 need type code 2 and span needs type code 0; a mismatch fails
			// before any connection is taken.
			if (fv1.nDataType != 2 ||
				    fv2.nDataType != 2 ||
				    fv3.nDataType != 2 ||
				    fv4.nDataType != 2 ||
				    fv5.nDataType != 0 ||
					fv6.nDataType != 2) {
				throw new FormulaException("Invalid paramaters for the Function @SumTransAmt('statId','matchva" +
						"lue1','matchvalue2','period',span,'transTime',transAmt)!");
			}
			try {
				Connection conn = getConnection();
				String statId = fv1.sStringValue();
				String tableName = "sf_stat_cache2_" + statId;
				// Upper-casing gives the metadata lookup and CREATE TABLE the same form; statId
				// "ab1" becomes SF_STAT_CACHE2_AB1.
				tableName = tableName.toUpperCase();
				synchronized (hmCache) {
				if (!hmCache.containsKey(statId)) {
					//判断表是否存在
					DatabaseMetaData meta = conn.getMetaData();
					// The name is spliced into CREATE TABLE as is, so it is checked first; statId
					// "a b" fails on the space unless the driver lists space as an extra name
					// character.
					checkTableName(meta, tableName);
					ResultSet set = meta.getTables(null, null, tableName, null);
					boolean found;
					try {
						found = set.next();
					} finally {
						set.close();
					}
					if (!found) {
						// The five-argument path creates the same table, so either path may see a
						// statId first. The primary key allows one row per (MATCHVALUE1,
						// MATCHVALUE2, TRANSTIME).
						String sqlstr = "CREATE TABLE " + tableName + "(" + "MATCHVALUE1 VARCHAR2(200) not null," + "MATCHVALUE2 VARCHAR2(200) not null," + "TRANSTIME INTEGER not null," + "AMT NUMBER(18,2),"
								+ "primary key (MATCHVALUE1, MATCHVALUE2, TRANSTIME)" + ")";
						log.debug("执行统计中间表建表语句");
						log.debug(sqlstr);
						Statement smt = conn.createStatement();
						try {
							smt.execute(sqlstr);
						} finally {
							smt.close();
						}
					}
					hmCache.put(statId, "1");
				}
				}
				
				String matchValue1 = fv2.sStringValue();
				String matchValue2 = fv3.sStringValue();
				String period = fv4.sStringValue();
				int span = fv5.nIntValue();	
			
				// A fresh formatter per call, since SimpleDateFormat is not thread-safe; the text
				// is read in the JVM default time zone, and a ParseException is wrapped below.
				SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long transTime = formattxt.parse(fv6.sStringValue()).getTime();
				
				if (argList.size() == 7) {
					FormulaValue fv7 = (FormulaValue) argList.get(6);
					// Only these type codes are read as the amount; any other code skips getSum.
					if (fv7.nDataType == 8 || fv7.nDataType == 7 || fv7.nDataType == 1 || fv7.nDataType == 0) {
						float amt = fv7.dFloatValue();
						if (log.isDebugEnabled()) {
							log.debug("statId=" + statId + ";matchValue1=" + matchValue1 + ";matchValue2=" + matchValue2 + ";period=" + period + ";span=" + span + ";transTime=" + transTime + ";transAmt=" + amt);
						}
						sumamt = new ShuffleStat2(tableName).getSum(conn, matchValue1, matchValue2, transTime, period, span, amt);
					}
				} else if (argList.size() == 6) {
					if (log.isDebugEnabled()) {
						log.debug("statId=" + statId + ";matchValue1=" + matchValue1 + ";matchValue2=" + matchValue2 + ";period=" + period + ";span=" + span + ";transTime=" + transTime);
					}
					sumamt = new ShuffleStat2(tableName).getSum(conn, matchValue1, matchValue2, transTime, period, span);
				}
			} catch (Exception e) {
				// SQL, metadata and parse failures all surface as FormulaException carrying the
				// cause's message; freeConnection still runs in the finally.
				throw new FormulaException(e.getMessage(), e);
			} finally {
				freeConnection();
			}
			FormulaValue stResult = new FormulaValue();
			stResult.nDataType = 1;
			stResult.dFloatValue(sumamt);
			return stResult;
		} else {
			throw new FormulaException("Invalid paramaters for the Function @SumTransAmt2('statId','matchv" +
					"alue1','matchvalue2','period',span,'transTime',transAmt)!");
		}
	}

	/**
	 * 五个参数的形式：statId,匹配值1,统计周期,统计周期间隔,交易时间
	 * 
	 * @param argList
	 * @return 汇总金额
	 * @throws FormulaException 
	 */
	private FormulaValue getValueBy1(List argList) throws FormulaException {
		float sumamt = 0.00f;
		FormulaValue fv1 = (FormulaValue) argList.get(0);
		FormulaValue fv2 = (FormulaValue) argList.get(1);
		FormulaValue fv3 = (FormulaValue) argList.get(2);
		FormulaValue fv4 = (FormulaValue) argList.get(3);
		FormulaValue fv5 = (FormulaValue) argList.get(4);
		// Positions shift in this form: period is at index 2, span (type code 0) at index 3 and
		// the transaction time at index 4.
		if (fv1.nDataType != 2 || fv2.nDataType != 2 || fv3.nDataType != 2 || fv4.nDataType != 0 || fv5.nDataType != 2) {
			throw new FormulaException("Invalid paramaters for the Function @SumTransAmt('statId','matchvalue1','period',span,'transTime')!");
		}
		try {
			Connection conn = getConnection();
			String statId = fv1.sStringValue();
			String tableName = "sf_stat_cache2_" + statId;
			tableName = tableName.toUpperCase();
			synchronized (hmCache) {
			// Same check, lock and cache entry as the longer form, so a statId first seen here is
			// not checked again there.
			if (!hmCache.containsKey(statId)) {
				
				DatabaseMetaData meta = conn.getMetaData();
				checkTableName(meta, tableName);
				ResultSet set = meta.getTables(null, null, tableName, null);
				boolean found;
				try {
					found = set.next();
				} finally {
					set.close();
				}
				if (!found) {
					String sqlstr = "CREATE TABLE " + tableName + "(" + "MATCHVALUE1 VARCHAR2(200) not null," + "MATCHVALUE2 VARCHAR2(200) not null," 
								+ "TRANSTIME INTEGER not null," + "AMT NUMBER(18,2)," + "primary key (MATCHVALUE1, MATCHVALUE2, TRANSTIME)" + ")";
					if (log.isDebugEnabled()) {
						log.debug("执行统计中间表建表语句");
						log.debug(sqlstr);
					}
					Statement smt = conn.createStatement();
					try {
						smt.execute(sqlstr);
					} finally {
						smt.close();
					}
				}
				hmCache.put(statId, "1");
			}
			}
			String matchValue1 = fv2.sStringValue();
			String period = fv3.sStringValue();
			int span = fv4.nIntValue();
			SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long transTime = formattxt.parse(fv5.sStringValue()).getTime();
			sumamt = new ShuffleStat2(tableName).getSum(conn, matchValue1, transTime, period, span);
		} catch (Exception e) {
			throw new FormulaException(e.getMessage(), e);
		} finally {
			freeConnection();
		}
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 1;
		stResult.dFloatValue(sumamt);
		return stResult;
	}

	/**
	 * Throws on the first character that is not a letter, digit, '_' or in getExtraNameCharacters;
	 * when that string is null, only the first three are allowed. isLetterOrDigit also accepts
	 * non-ASCII letters and digits.
	 */
	private static void checkTableName(DatabaseMetaData meta, String tableName) throws SQLException, FormulaException {
		String extra = meta.getExtraNameCharacters();
		for (int i = 0; i < tableName.length(); i++) {
			char c = tableName.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || (extra != null && extra.indexOf(c) >= 0))) {
				throw new FormulaException("Invalid statId for the Function @SumTransAmt2: " + tableName);
			}
		}
	}
}
