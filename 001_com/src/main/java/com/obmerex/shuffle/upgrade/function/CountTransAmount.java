/*
 * Counts transactions for a match value within a time window by delegating to ShuffleStat1, backed
 * by a per-statId table in the database. A call checks the argument types and makes sure the table
 * SF_STAT_CACHE_<statId> exists, creating it at most once per statId. It then parses the
 * transaction time and calls ShuffleStat1.getCount with or without an amount, returning the count
 * as an int (type code 0). freeConnection runs in a finally block on every path through the try
 * that obtains the connection.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.upgrade.ext.ShuffleStat1;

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
 * 1、 CountTransAmount('statId',matchvalue,period,span,transTime,amt)
 * 2、 CountTransAmount('statId',matchvalue,period,span,transTime)
 * 
 * 
 */
public class CountTransAmount extends ExtendedFunction {
	private static final Log log = LogFactory.getLog(CountTransAmount.class);
	/**
	 * Records each statId whose table has already been checked or created, so the metadata lookup
	 * runs once per statId for the life of the class; shared by all instances and guarded by
	 * synchronizing on the map itself.
	 */
	private static Map hmCache = new HashMap();

	@Override
	@SuppressWarnings("unchecked")
	public FormulaValue getValue(List argList) throws FormulaException {
		if (log.isDebugEnabled()) {
			log.debug("invoke Function @CountTransAmount");
		}

		if (argList.size() < 5) {
			throw new FormulaException(
					"Invalid paramaters for the Function @CountTransAmount('statId','matchvalue','period',span,'transTime',transAmt)!");
		}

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

				// For example, statId "card" gives table SF_STAT_CACHE_CARD; the same upper-cased
				// name is used for the metadata lookup and for the CREATE.
				String tableName = "sf_stat_cache_" + statId;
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
							String sqlstr = "CREATE TABLE " + tableName + "("
									+ "MATCHVALUE VARCHAR2(200) not null,"
									+ "TRANSTIME INTEGER not null,"
									+ "AMT NUMBER(18,2)," + "primary key "
									+ "(MATCHVALUE, TRANSTIME)" + ")";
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

				String matchValue = fv2.sStringValue();
				String period = fv3.sStringValue();
				int span = fv4.nIntValue();

				SimpleDateFormat formattxt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// The time string must match yyyy-MM-dd HH:mm:ss and is converted to epoch
				// milliseconds; a parse failure becomes a FormulaException through the catch
				// below.
				long transTime = formattxt.parse(fv5.sStringValue()).getTime();

				// With more than six arguments neither branch runs and the result stays 0.
				if (argList.size() == 6) {
					FormulaValue fv6 = (FormulaValue) argList.get(5);
					// An amount whose type code is not 8, 7, 1 or 0 skips the lookup, so the count
					// stays 0.
					if (fv6.nDataType == 8
							|| fv6.nDataType == 7
							|| fv6.nDataType == 1
							|| fv6.nDataType == 0) {
						float amt = fv6.dFloatValue();
						if (log.isDebugEnabled()) {
							log.debug("statId=" + statId
									+ ";matchValue=" + matchValue + ";period="
									+ period + ";span=" + span + ";transTime="
									+ transTime + ";transAmt=" + amt);
						}
						retValue = new ShuffleStat1(tableName).getCount(conn,
								matchValue, transTime,
								period, span, amt);
					}
					
				} else if (argList.size() == 5) {
					if (log.isDebugEnabled()) {
						log.debug("statId=" + statId
								+ ";matchValue=" + matchValue + ";period="
								+ period + ";span=" + span + ";transTime="
								+ transTime);
					}
					retValue = new ShuffleStat1(tableName).getCount(conn,
							matchValue, transTime,
							period, span);
				}

			} catch (Exception e) {
				// Every failure, including SQL and date parsing errors, is rethrown with the
				// original message and cause.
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
					"Invalid paramaters for the Function @CountTransAmount('statId','matchvalue','period',span,'transTime',transAmt)!");
		}
	}

}
