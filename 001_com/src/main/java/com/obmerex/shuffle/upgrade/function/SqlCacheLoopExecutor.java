/*
 * Runs a named SQL query and fires one rule of the current rule set once per result row. The rows
 * can come from the rows kept in the shared value map under the query's name. Arguments are
 * positional: 0 is the rule id (bare or wrapped as @规则调用('...')), 1 the column:field mapping, 2
 * the run-once flag, 3 the cache flag and 4 the SQL id resolved through SqlManager; any later ones
 * are bound to the query's placeholders. Rows are read from the cache or the database, stored back
 * when caching is on, then copied row by row into the value map, and the call returns how many
 * rows were fired.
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
 * 带缓存的SQL语句查询，并将结果集逐行注入到RuleSet中循环执行规则
 */
public class SqlCacheLoopExecutor extends ExtendedFunction {
    private static final org.apache.commons.logging.Log log = LogFactory
            .getLog(SqlCacheLoopExecutor.class);

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        // Four arguments is the minimum, but without a fifth there is no SQL id, so no query runs
        // and the call returns 0 at the null check further down.
        if (argList.size() < 4) {
            throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        }
        // 是否需要缓存 SQL 语句执行的结果
        FormulaValue cached = (FormulaValue) argList.get(3);
        // 标记,cacheFlag 为SQL 语句标记，也用于下次取同上 SQL 语句的标记
        boolean fQuery = false;
        String cacheFlag = null;
        if (argList.size() > 4) {// 第5个参数为SQL语句标识
            FormulaValue sqlId = (FormulaValue) argList.get(4);
            cacheFlag = sqlId.sStringValue();
            fQuery = true;
        }

        // The cache is read only when caching is on and an id was given. The id doubles as the key
        // in the value map, so a second call with the same id and caching on skips the database.
        boolean isCached = cached.bBooleanValue(); //'是否需要缓存SQL语句执行的结果，如果需要则从缓存中取，否则进行SQL操作'
        Collection<Map<String, Object>> value = null;
        if (isCached && cacheFlag != null) {
            try {
                Map valueMap = getValueMap();
                value = (Collection) valueMap.get(cacheFlag);
            } catch (Exception e) {
                throw new FormulaException("执行函数失败：" + e.getMessage());
            }
        }
        Connection conn = null;
        // The query runs only on a cache miss; a cached empty list is not null, so it is reused
        // rather than queried again.
        if (value == null && fQuery && cacheFlag != null) {
            String sqlStr = SqlManager.getInstance().getSql(cacheFlag);
            if (sqlStr == null) {
                throw new FormulaException("SQL语句" + cacheFlag + "不存在");
            }
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                conn = getConnection();
                ps = conn.prepareStatement(sqlStr);
                if (argList.size() > 1) {
                    // Extra arguments start at index 5 and bind placeholders from 1: with seven
                    // arguments, index 5 binds ? 1 and index 6 binds ? 2. Each value's nDataType
                    // picks the setter, and any type code outside the five handled here aborts the
                    // call.
                    for (int i = 5, preNum = 1; i < argList.size(); i++, preNum++) {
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
                value = handleQueryResult(rs);
                if (log.isDebugEnabled()) {
                    log.debug("查询" + sqlStr + "....完成");
                }
            } catch (Exception e) {
                // Every failure in this block, including the unsupported-type exception above, is
                // rewrapped with the SQL id in its message.
                throw new FormulaException("查询SQL语句" + cacheFlag + "失败:" + e.getMessage());
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (ps != null) {
                        ps.close();
                    }
                    // The result set and statement are closed and the connection released even
                    // when the query throws; errors while closing are only printed.
                    freeConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        FormulaValue result = new FormulaValue();
        if (value == null) {
            result.nIntValue(0);
            return result;
        }

        // Rows are stored under the id even when the list is empty, so later calls with caching on
        // reuse them.
        if (isCached && cacheFlag != null && !cacheFlag.equals("")) {
            //保存到缓存中
            try {
                Map valueMap = getValueMap();
                valueMap.put(cacheFlag, value);
            } catch (Exception e) {
                throw new FormulaException("执行函数失败：" + e.getMessage());
            }
        }
        String ruleId = "";
        String _ruleId = ((FormulaValue) argList.get(0)).sStringValue().trim();// '要执行的ruleID';
        // The wrapped form is cut by position: the first 7 characters (the length of @规则调用(') and
        // the last 2 are dropped, so @规则调用('R01') becomes R01.
        int idx = _ruleId.indexOf("@规则调用('");
        if (idx != -1) {
            ruleId = _ruleId.substring(7, _ruleId.length() - 2);
        } else {
            ruleId = _ruleId;
        }
        if (ruleId.equals("")) {
            throw new FormulaException("SqlCacheLoopExecutor函数中ruleId不能为空");
        }
        String ruleSetId = getRuleSetId();
        String mapStr = ((FormulaValue) argList.get(1)).sStringValue();// '字段映射字符串';
        boolean bExecFirst = ((FormulaValue) argList.get(2)).bBooleanValue();// '是否只执行一次';
        Map<String, String> map = new HashMap<String, String>();
        // Entries are separated by | and written as column:field, with an optional $ before the
        // field, and each non-blank entry needs a colon or substring throws. For example,
        // user_id:$uid|amt:amount gives user_id→uid and amt→amount. Column keys must be lower case
        // to match the keys built by handleQueryResult.
        String[] mapArry = mapStr.split("\\|");
        for (int i = 0; i < mapArry.length; i++) {
            String tempStr = mapArry[i].trim();
            if (!tempStr.equals("")) {
                idx = tempStr.indexOf(":");
                String keyStr = tempStr.substring(0, idx);
                String valueStr = tempStr.substring(idx + 1);
                // 如果是value2或者$value2这种的，去掉$
                if (valueStr.startsWith("$")) {
                    valueStr = valueStr.substring(1);
                }
                map.put(keyStr, valueStr);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("映射条件为" + map);
        }
        Iterator<Map<String, Object>> it = value.iterator();
        RuleSetInstance instance = new RuleSetInstance(ruleSetId);
        int num = 0;
        try {
            // One value map receives every row, so each row overwrites the previous row's fields.
            // A mapped column missing from the row writes null, and the last row's values stay in
            // the map after the call.
            Map valueMap = getValueMap();
            while (it.hasNext()) {
                Map<String, Object> temp = (Map<String, Object>) it.next();
                // 构造数据参数
                Iterator<String> itr = map.keySet().iterator();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    Object obj = temp.get(key);
                    valueMap.put(map.get(key), obj);// 在当前的RuleSet实例中添加一个字段
                }
                num++;
                // A failing rule is logged and skipped. Because num was already incremented, the
                // returned count includes failed rows; with the run-once flag, at most one row is
                // processed.
                try {
                    instance.fireTargetRulesWithConnection(ruleId, valueMap,(Connection)(getResourceObj("_connection")));
                } catch (Exception e) {
                    log.error("执行规则" + ruleSetId + ":" + ruleId + "失败，但继续执行");
                }
                if (bExecFirst) {
                    break;
                }
            }
        } catch (Exception e) {
            throw new FormulaException("执行函数失败：" + e.getMessage());
        }
        result.nIntValue(num);
        return result;
    }

    /**
     * 处理查询结果，用于保存查询的数据信息， 保存的数据为一个列表，每行作为一个子元素，
     */
    private Collection<Map<String, Object>> handleQueryResult(ResultSet rs) throws SQLException {
        Collection<Map<String, Object>> colResult = null;
        String[] colNameList = null;
        if (rs == null) {
            return null;
        }
        // Labels are read once and lower-cased, so SELECT ID, Name AS userName gives keys id and
        // username. Two columns with the same label leave one key, holding the later column's
        // value.
        ResultSetMetaData rmeta = rs.getMetaData();
        int colCount = rmeta.getColumnCount();
        colNameList = new String[colCount];
        for (int c = 1; c <= colCount; c++) {
            colNameList[c - 1] = rmeta.getColumnLabel(c).toLowerCase();
        }
        colResult = new ArrayList<Map<String, Object>>();
        // No rows yields an empty list rather than null; the caller accepts it as a result, caches
        // it, and fires nothing.
        while (rs.next()) {
            HashMap<String, Object> _TmpData = new HashMap<String, Object>(colCount, 1);
            for (int c = 1; c <= colCount; c++) {
                _TmpData.put(colNameList[c - 1], rs.getObject(c));
            }
            colResult.add(_TmpData);
        }
        return colResult;
    }

}
