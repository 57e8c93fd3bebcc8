/*
 * Looks up a SQL statement by id, runs it or reuses a result cached in the value map, and fires
 * one rule of the current rule set once per row. The arguments are the rule id, a
 * column-to-variable mapping, a run-only-first-row flag, a use-cache flag, the SQL id, and then
 * the bind values. Each row's mapped columns are written into the shared value map before the rule
 * fires, and the result holds the number of rows processed. The query's connection is released
 * before any rule runs, and rules run on the "_connection" resource.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.db.sql.SqlManager;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.upgrade.RuleSetInstance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.LogFactory;

/**
 * 此函数是结合了ExecuteSQL和CacheLoopExecutor函数功能；
 */
public class SqlCacheLoopExecutor extends ExtendedFunction {

	private static final org.apache.commons.logging.Log log = LogFactory
			.getLog(SqlCacheLoopExecutor.class);

    @SuppressWarnings("unchecked")
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        // With exactly four arguments there is no SQL id, so nothing is read, queried or cached,
        // and the result is 0.
        if (argList.size() < 4)
            throw new FormulaException(
                    "Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        FormulaValue cached = (FormulaValue)argList.get(3);
        boolean fQuery = false;
        String cacheFlag = null;
        if (argList.size() > 4) {
            FormulaValue sqlId = (FormulaValue)argList.get(4);
            cacheFlag = sqlId.sStringValue();
            fQuery = true;
        }
        boolean isCached = cached.bBooleanValue();
        // 查询是否已有缓存
        Collection<Map<String,Object>> value = null;
        // The cache lives in the value map under the SQL id itself, so a later call with the same
        // id and the cache flag set skips the database.
        if (isCached && cacheFlag != null) {
            try {
                Map valueMap = this.getValueMap();
                value = (Collection<Map<String,Object>>)valueMap.get(cacheFlag);
            } catch (Exception e) {
                throw new FormulaException("执行函数失败：" + e.getMessage());
            }
        }
        // 如果缓存中任然没有则进行数据库查询
        Connection conn = null;
        // A query runs only when a SQL id was given and no cached collection was found.
        if (value == null && fQuery && cacheFlag != null) {
            String sqlStr = SqlManager.getInstance().getSql(cacheFlag);
            if (sqlStr == null) {
                throw new FormulaException("SQL语句" + cacheFlag + "不存在");
            }
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                conn = this.getConnection();
                ps = conn.prepareStatement(sqlStr);
                if (argList.size() > 1) {
                    // 第6个参数起依次绑定到SQL的占位符
                    for (int i = 5,preNum=1; i < argList.size(); i++,preNum++) {
                        FormulaValue dtValue = (FormulaValue) argList.get(i);
                        if (dtValue.nDataType == 2) {
                            ps.setString(preNum, dtValue.sStringValue());
                        } else if (dtValue.nDataType == 0) {
                            ps.setInt(preNum, dtValue.nIntValue());
                        } else if (dtValue.nDataType == 1) {
                            ps.setFloat(preNum, dtValue.dFloatValue());
                        } else if (dtValue.nDataType == 8) {
                            ps.setLong(preNum, dtValue.bigIntegerValue().longValue());
                        } else if (dtValue.nDataType == 7) {
                            ps.setBigDecimal(preNum, dtValue.decimalValue());
                        } else {
                            log.error("参数类型不符，无法进行where条件计算");
                            throw new FormulaException("some parameters can not be fited");
                        }
                    }
                }
                rs = ps.executeQuery();
                value = this.handleQueryResult(rs);
                if (log.isDebugEnabled()) {
                    log.debug("查询" + sqlStr + "....完成");
                }
            } catch (Exception e) {
                throw new FormulaException("查询SQL语句" + cacheFlag + "失败:" + e.getMessage());
            } finally {
                // close statement
                try {
                    if (rs != null)
                        rs.close();
                    if (ps != null)
                        ps.close();
                    // The connection is freed here, before any rule fires below.
                    this.freeConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        FormulaValue result = new FormulaValue();
        // A missing collection gives 0, while an empty query result is an empty list, which is
        // still cached and also ends with a count of 0.
        if (value == null) {
            result.nIntValue(0);
        } else {
            // The collection is stored even when it came from the cache, and an empty id is never
            // used as a key.
            if (isCached && cacheFlag != null && !cacheFlag.equals("")) {
                // 将查询得到的结果放入缓存
                try {
                    Map valueMap = this.getValueMap();
                    valueMap.put(cacheFlag, value);
                } catch (Exception e) {
                    throw new FormulaException("执行函数失败：" + e.getMessage());
                }
            }
            String ruleId = "";
            String _ruleId = ((FormulaValue) argList.get(0)).sStringValue().trim();
            // 判断是否有@规则调用('
            int idx = _ruleId.indexOf("@规则调用('");
            if (idx != -1) {
                // The seven-character prefix and the trailing two characters are cut, so
                // "@规则调用('R01')" yields "R01"; any other text is used as the rule id as it stands.
                ruleId = _ruleId.substring(7, _ruleId.length() - 2);
            } else {
                ruleId = _ruleId;
            }
            if (ruleId.equals("")) {
                throw new FormulaException("SqlCacheLoopExecutor函数中ruleId不能为空");
            }
            String ruleSetId = this.getRuleSetId();
            // 取得映射参数列表
            String mapStr = ((FormulaValue) argList.get(1)).sStringValue();
            boolean bExecFirst = ((FormulaValue) argList.get(2)).bBooleanValue();
            Map<String,String> map = new HashMap<String,String>();
            // Mappings are '|'-separated "column:variable" pairs, with blank pairs skipped and a
            // leading '$' removed from the variable, so "cust_no:$客户号" copies each row's cust_no
            // into 客户号. Column names must be lower case to match the row keys.
            String[] mapArry = mapStr.split("\\|");
            for (int i = 0; i < mapArry.length; i++) {
                String tempStr = mapArry[i].trim();
                if (!tempStr.equals("")) {
                    idx = tempStr.indexOf(":");
                    String keyStr = tempStr.substring(0, idx);
                    String valueStr = tempStr.substring(idx + 1);
                    if (valueStr.startsWith("$")) {
                        valueStr = valueStr.substring(1);
                    }
                    map.put(keyStr, valueStr);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("映射条件为" + map);
            }
            // 逐行按映射条件设置参数并执行规则
            Iterator<Map<String,Object>> it = value.iterator();
            RuleSetInstance instance = new RuleSetInstance(ruleSetId);
            int num = 0;
            try {
                Map valueMap = this.getValueMap();
                while (it.hasNext()) {
                    Map<String,Object> temp = it.next();
                    Iterator<String> itr = map.keySet().iterator();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        // Variables are overwritten row by row in the same map, so after the loop
                        // they hold the last processed row's values, and a column missing from the
                        // row writes null.
                        valueMap.put(map.get(key), temp.get(key));
                    }
                    // Each row is counted before its rule fires, so rows whose rule fails still
                    // add to the result.
                    num++;
                    try {
                    	instance.fireTargetRulesWithConnection(ruleId,
                    			valueMap, (Connection)getResourceObj("_connection"));
                    } catch (Exception e) {
                    	// A rule failure is logged, and the loop goes on to the next row.
                    	log.error("执行规则" + ruleSetId + ":" + ruleId + "失败，但继续执行");
                    }
                    // 如果只执行一次就将结束循环
                    if (bExecFirst) {
                        // When the flag is set, only the first row is processed and the count is
                        // at most 1.
                        break;
                    }
                }
            } catch (Exception e) {
                throw new FormulaException("执行函数失败：" + e.getMessage());
            }
            result.nIntValue(num);
        }
        return result;
    }

	private Collection<Map<String, Object>> handleQueryResult(ResultSet rs)
			throws SQLException {
		Collection<Map<String, Object>> colResult = null;
		String[] colNameList = null;
		if (rs == null) {
			return null;
		}
		/* 计算字段名列表 */
		ResultSetMetaData rmeta = rs.getMetaData();
		int colCount = rmeta.getColumnCount();
		colNameList = new String[colCount];
		for (int c = 1; c <= colCount; c++) {
			// Row keys are the lower-cased column labels, so an aliased column appears under its
			// alias in lower case.
			colNameList[c - 1] = rmeta.getColumnLabel(c).toLowerCase();
		}
		colResult = new ArrayList<Map<String, Object>>();
		while (rs.next()) {
			HashMap<String, Object> _TmpData = new HashMap<String, Object>(
					colCount, 1);
			for (int c = 1; c <= colCount; c++) {
				_TmpData.put(colNameList[c - 1], rs.getObject(c));
			}
			colResult.add(_TmpData);
		}
		return colResult;
	}
}
