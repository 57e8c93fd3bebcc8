/*
 * Runs SQL text passed directly as the fourth argument, binds any later arguments to its
 * placeholders, and fires one rule of the current rule set per result row. Before each rule is
 * fired, columns of that row are copied into the shared value map. The first three arguments are
 * the rule id, the column:field mapping and the run-once flag. There is no cache, field names keep
 * any leading $, and a rule failure ends the loop and is rethrown. The result holds the number of
 * rows for which the rule was fired.
 */
package com.obmerex.shuffle.upgrade.function;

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
 * 根据SQL查询语句查询出数据，并将这些数据注入到其它的规则用于批量计算
 */
public class SqlLoopExecutor extends ExtendedFunction {

    private static final org.apache.commons.logging.Log log = LogFactory
            .getLog(ExecuteSQL.class);

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() < 4) {
            throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        }
        // 查询的SQL语句
        FormulaValue sValue = (FormulaValue) argList.get(3);
        // Argument 3 must have type code 2 and holds the SQL itself, which is prepared exactly as
        // given.
        if (sValue.nDataType != 2) {
            throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        }
        String sqlStr = sValue.sStringValue(); //查询的sql语句
        String emptyStr = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        Collection<Map<String, Object>> value = null;
        try {
            Connection conn = getConnection();
            ps = conn.prepareStatement(sqlStr);
            if (argList.size() > 1) {
                int preNum = 1;
                // Extra arguments start at index 4 and bind placeholders from 1, so with six
                // arguments index 4 binds ? 1 and index 5 binds ? 2.
                for (int i = 4; i < argList.size(); i++, preNum++) {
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
                        if (log.isInfoEnabled()) {
                            log.info("参数类型不符，无法进行where条件计算");
                        }
                        throw new FormulaException("some parameters can not be fited");
                    }
                }
            }
            rs = ps.executeQuery();
            value = handleQueryResult(rs);
            if (log.isInfoEnabled()) {
                log.info("查询" + sqlStr + "....完成");
            }
        } catch (Exception e) {
            // Any failure while binding or querying, including the unsupported-type exception
            // above, is rewrapped with its message only. The finally block still closes resources
            // and releases the connection.
            throw new FormulaException(e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                freeConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FormulaValue result = new FormulaValue();
        String ruleId = ((FormulaValue) argList.get(0)).sStringValue();// '要执行的ruleID';
        String ruleSetId = getRuleSetId();
        String mapStr = ((FormulaValue) argList.get(1)).sStringValue();// '字段映射字符串';
        boolean bExecFirst = ((FormulaValue) argList.get(2)).bBooleanValue();// '是否只执行一次';
        // 查询得出的列名与规则中字段的映射，格式为 列名:字段名，多个映射以|分隔
        Map<String, String> map = new HashMap<String, String>();
        // Example: id:uid|name:uname maps column id to field uid and column name to field uname;
        // field names are stored as written, including a leading $. Each non-blank entry needs a
        // colon, or substring throws outside the try. Keys must be lower case to match
        // handleQueryResult.
        String[] mapArry = mapStr.split("\\|");
        for (int i = 0; i < mapArry.length; i++) {
            String tempStr = mapArry[i].trim();
            if (!tempStr.equals("")) {
                int idx = tempStr.indexOf(":");
                tempStr.substring(0, idx);
                map.put(tempStr.substring(0, idx), tempStr.substring(idx + 1));
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("映射条件为" + map);
        }
        Iterator<Map<String, Object>> it = value.iterator();
        RuleSetInstance instance = new RuleSetInstance(ruleSetId);
        int num = 0;
        try {
            // Every row writes into the same value map, overwriting the previous row's fields; a
            // mapped column absent from the row stores null.
            Map valueMap = getValueMap();
            while (it.hasNext()) {
                Map<String, Object> temp = (Map<String, Object>) it.next();
                // 构造数据参数
                Iterator<String> itr = map.keySet().iterator();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    Object obj = temp.get(key);
                    valueMap.put(map.get(key), obj);
                }
                num++;
                if (log.isInfoEnabled()) {
                    log.info("开始执行第" + num + "轮循环，参数为" + valueMap);
                }
                // An exception from the rule ends the loop and is rethrown as FormulaException, so
                // the count reached so far is not returned.
                instance.fireTargetRules(ruleId, valueMap);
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
     * 处理查询结果集
     * 并将查询的数据集返回为一个集合对象,每一行作为一个元素，每
     * 一个列名作为MAP的key,列的值作为MAP的value
     * @param rs 结果集对象
     * @return Collection // 数据集合
     *         其中每一行就是一个数据，具体的为一个Map对象，Map的内容，key为小写的列名,
     *         值为列的值
     */
    private Collection<Map<String, Object>> handleQueryResult(ResultSet rs) throws SQLException {
        Collection<Map<String, Object>> colResult = null;
        String[] colNameList = null;
        if (rs == null) {
            return null;
        }
        // Labels are lower-cased, so a column aliased AS userName is found under username.
        // Duplicate labels leave one entry, holding the later column's value.
        ResultSetMetaData rmeta = rs.getMetaData();
        int colCount = rmeta.getColumnCount();
        colNameList = new String[colCount];
        for (int c = 1; c <= colCount; c++) {
            colNameList[c - 1] = rmeta.getColumnLabel(c).toLowerCase();
        }
        colResult = new ArrayList<Map<String, Object>>();
        // With no rows the list is empty, the rule loop does nothing and the call returns 0.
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
