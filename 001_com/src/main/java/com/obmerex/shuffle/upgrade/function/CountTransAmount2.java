/*
 * Two-key variant of the transaction count. A call validates types, makes sure the table
 * SF_STAT_CACHE2_<statId> exists once per statId, parses the transaction time and asks
 * ShuffleStat2 for a count, returned as an int (type code 0). Five arguments take the single-key
 * path in getValueBy1, which uses the same table but passes only the first match value. Six or
 * seven arguments take the two-key path, where the seventh is an optional amount. Both paths share
 * hmCache, so a statId seen by either path is not checked again, and both release the connection
 * with freeConnection in a finally block.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.upgrade.ext.ShuffleStat2;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 传参状态：
 * 1、 CountTransAmount2('statId',matchvalue1, matchvalue2,period,span,transTime,amt)
 * 2、 CountTransAmount2('statId',matchvalue1, matchvalue2,period,span,transTime)
 * 3、CountTransAmount2('statId',matchvalue1,period,span,transTime)
 * 
 * 
 */
public class CountTransAmount2 extends ExtendedFunction {
	private static final Log log = LogFactory.getLog(CountTransAmount2.class);
	/**
	 * Kept apart from CountTransAmount's map because keys here stand for SF_STAT_CACHE2_ tables;
	 * guarded by synchronizing on the map.
	 */
	private static Map hmCache = new HashMap();

	@Override
	@SuppressWarnings("unchecked")
	public FormulaValue getValue(List argList) throws FormulaException {
		if (log.isDebugEnabled()) {
			log.debug("invoke Function @CountTransAmount2");
		}

		if (argList.size() < 5) {
			throw new FormulaException(
					"Invalid paramaters for the Function @CountTransAmount2('statId','matchvalue1','matchvalue2','period',span,'transTime',transAmt)!");
		}
		
		// Five arguments mean the single-key form: statId, match value, period, span and time.
		if (argList.size() == 5) {
			return this.getValueBy1(argList);
			
		} else if (argList.size() < 6) {
			throw new FormulaException(
					"Invalid paramaters for the Function @CountTransAmount2('statId','matchvalue1','matchvalue2','period',span,'transTime',transAmt)!");
		}
		
		int retValue = 0;

		FormulaValue fv1 = (FormulaValue) argList.get(0);
		FormulaValue fv2 = (FormulaValue) argList.get(1);
		FormulaValue fv3 = (FormulaValue) argList.get(2);
		FormulaValue fv4 = (FormulaValue) argList.get(3);
		FormulaValue fv5 = (FormulaValue) argList.get(4);
		FormulaValue fv6 = (FormulaValue) argList.get(5);

		// Expected type codes in order: strings for statId, both match values and period, an int
		// (0) for span, and a string for the time.
		if (fv1.nDataType == 2
				&& fv2.nDataType == 2
				&& fv3.nDataType == 2
				&& fv4.nDataType == 2
				&& fv5.nDataType == 0
				&& fv6.nDataType == 2) {
			try {
				Connection conn = getConnection();
				String statId = fv1.sStringValue();

				String tableName = "sf_stat_cache2_" + statId;
				tableName = tableName.toUpperCase();
				// Holding the lock across the metadata query and the CREATE keeps two threads from
				// both creating the table for a new statId.
				synchronized (hmCache) {
				if (!hmCache.containsKey(statId)) {
					DatabaseMetaData meta = conn.getMetaData();
					ResultSet set = meta.getTables(null, null, tableName, null);
					boolean exists;
					try {
						exists = set.next();
					} finally {
						set.close();
					}
					if (!exists) {
						// getValueBy1 creates the same table, so either path may meet a statId
						// first.
						String sqlstr = "CREATE TABLE " + tableName + "("
								+ "MATCHVALUE1 VARCHAR2(200) not null,"
								+ "MATCHVALUE2 VARCHAR2(200) not null,"
								+ "TRANSTIME INTEGER not null,"
								+ "AMT NUMBER(18,2)," + "primary key "
								+ "(MATCHVALUE1, MATCHVALUE2, TRANSTIME)"
								+ ")";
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
				String matchValue2 = fv3.sStringValue();
				String period = fv4.sStringValue();
				int span = fv5.nIntValue();

				SimpleDateFormat formattxt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Uses the same yyyy-MM-dd HH:mm:ss pattern as the one-key function and gives
				// epoch milliseconds; a mismatch surfaces as FormulaException.
				long transTime = formattxt.parse(fv6.sStringValue()).getTime();
				
				// An amount with a type code outside the listed ones skips the lookup and yields
				// 0; with more than seven arguments neither branch runs and the result is also 0.
				if (argList.size() == 7) {
					FormulaValue fv7 = (FormulaValue) argList.get(6);
					if (fv7.nDataType == 8
							|| fv7.nDataType == 7
							|| fv7.nDataType == 1
							|| fv7.nDataType == 0) {
						float amt = fv7.dFloatValue();
						if (log.isDebugEnabled()) {
							log.debug("statId=" + statId
									+ ";matchValue1=" + matchValue1
									+ ";matchValue2=" + matchValue2
									+ ";period=" + period + ";span=" + span
									+ ";transTime=" + transTime + ";transAmt="
									+ amt);
						}
						retValue = new ShuffleStat2(tableName).getCount(conn,
								matchValue1, matchValue2, transTime,
								period, span, amt);
					}
					
				} else if (argList.size() == 6) {
					if (log.isDebugEnabled()) {
						log.debug("statId=" + statId
								+ ";matchValue1=" + matchValue1
								+ ";matchValue2=" + matchValue2
								+ ";period=" + period + ";span=" + span
								+ ";transTime=" + transTime);
					}
					retValue = new ShuffleStat2(tableName).getCount(conn,
							matchValue1, matchValue2, transTime,
							period, span);
				}

				
			} catch (Exception e) {
				// Rethrowing with the cause keeps SQL and parse errors visible to callers.
				throw new FormulaException(e.getMessage(), e);

			} finally {
				this.freeConnection();
			}

			FormulaValue stResult = new FormulaValue();
			stResult.nDataType = 0;
			stResult.nIntValue(retValue);

			return stResult;

		} else {
			throw new FormulaException(
					"Invalid paramaters for the Function @CountTransAmount2('statId','matchvalue1','matchvalue2','period',span,'transTime',transAmt)!");
		}
	}
	
	/**
	 * Handles the five-argument form: checks the types (string, string, string, int, string),
	 * makes sure the shared table exists, then calls the ShuffleStat2.getCount overload that takes
	 * a single match value. Its error message names the five-argument signature.
	 */
	private FormulaValue getValueBy1(List argList) throws FormulaException {
		int retValue = 0;

		FormulaValue fv1 = (FormulaValue) argList.get(0);
		FormulaValue fv2 = (FormulaValue) argList.get(1);
		FormulaValue fv3 = (FormulaValue) argList.get(2);
		FormulaValue fv4 = (FormulaValue) argList.get(3);
		FormulaValue fv5 = (FormulaValue) argList.get(4);

		if (fv1.nDataType == 2
				&& fv2.nDataType == 2
				&& fv3.nDataType == 2
				&& fv4.nDataType == 0
				&& fv5.nDataType == 2) {

			try {
				Connection conn = getConnection();
				String statId = fv1.sStringValue();

				// For example, statId "acct" maps to SF_STAT_CACHE2_ACCT, the same table the
				// two-key path uses.
				String tableName = "sf_stat_cache2_" + statId;
				tableName = tableName.toUpperCase();
				synchronized (hmCache) {
				if (!hmCache.containsKey(statId)) {
					DatabaseMetaData meta = conn.getMetaData();
					ResultSet set = meta.getTables(null, null, tableName, null);
					boolean exists;
					try {
						exists = set.next();
					} finally {
						set.close();
					}
					if (!exists) {
						// The same table as the other path, which records MATCHVALUE2.
						String sqlstr = "CREATE TABLE " + tableName + "("
								+ "MATCHVALUE1 VARCHAR2(200) not null,"
								+ "MATCHVALUE2 VARCHAR2(200) not null,"
								+ "TRANSTIME INTEGER not null,"
								+ "AMT NUMBER(18,2)," + "primary key "
								+ "(MATCHVALUE1, MATCHVALUE2, TRANSTIME)"
								+ ")";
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

				SimpleDateFormat formattxt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// A time string not in yyyy-MM-dd HH:mm:ss form is reported through the catch
				// below as FormulaException.
				long transTime = formattxt.parse(fv5.sStringValue()).getTime();
				
				retValue = new ShuffleStat2(tableName).getCount(conn,
						matchValue1, transTime,
						period, span);
				
			} catch (Exception e) {
				throw new FormulaException(e.getMessage(), e);

			} finally {
				this.freeConnection();
			}

			FormulaValue stResult = new FormulaValue();
			stResult.nDataType = 0;
			stResult.nIntValue(retValue);

			return stResult;

		} else {
			throw new FormulaException(
					"Invalid paramaters for the Function @CountTransAmount2('statId','matchvalue1','period',span,'transTime')!");
		}
	}

}
