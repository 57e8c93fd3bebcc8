/*
 * Runs a named, preconfigured SQL query and copies columns of its first row into the formula
 * context's value map, with a boolean result telling whether any row came back. getValue looks up
 * the SQL text through SqlManager using the id in the second argument. It binds the remaining
 * arguments to the query's placeholders in order and hands the result set to handleQueryResult,
 * which turns each row into a map keyed by lower-case column label. The first argument then says
 * which columns go to which context keys. The connection comes from getConnection and is released
 * by freeConnection once the statement work is done, before the mapping step runs.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.db.sql.SqlManager;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* @function: 根据SQL语句返回映射后的结果 
* @formulaParam 1 映射条件
* @formulaParam 2 SQL语句ID
* @formulaParam 3+ 执行SQL时的参数
*/
public class SqlQueryReturn extends ExtendedFunction {
    private static final Log log = LogFactory.getLog(ExecuteSQL.class);

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() < 2) {
            throw new FormulaException(
                    "Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        }
        // The second argument must be type 2 and is read through sStringValue, because it is the
        // id looked up in SqlManager, not the SQL text itself.
        FormulaValue sValue = (FormulaValue) argList.get(1);
        if (sValue.nDataType != 2) {
            throw new FormulaException(
                    "Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        }
        String sqlId = sValue.sStringValue();
        // A null here means the id is unknown, and in that case no statement is ever prepared.
        String sqlStr = SqlManager.getInstance().getSql(sqlId);
        if (sqlStr == null) {
            throw new FormulaException("SQL语句【" + sqlId + "】不存在");
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        Collection<Map<String, Object>> value = null;
        try {
            Connection conn = getConnection();
            ps = conn.prepareStatement(sqlStr);
            if (argList.size() > 1) {
                // Placeholders are 1-based while bound arguments start at list index 2, so preNum
                // is always i - 1. For arguments ("amt:total", "q1", "abc", 5), "abc" is bound as
                // a string to the first placeholder and 5 as an int to the second.
                int preNum = 1;
                for (int i = 2; i < argList.size(); i++, preNum++) {
                    FormulaValue dtValue = (FormulaValue) argList.get(i);
                    if (dtValue.nDataType == 2) {
                        ps.setString(preNum, dtValue.sStringValue());
                    }
                    else if (dtValue.nDataType == 0) {
                        ps.setInt(preNum, dtValue.nIntValue());
                    }
                    else if (dtValue.nDataType == 1) {
                        ps.setFloat(preNum, dtValue.dFloatValue());
                    }
                    else if (dtValue.nDataType == 8) {
                        // BigInteger.longValue keeps only the low 64 bits, so a type 8 value is
                        // bound as a long.
                        ps.setLong(preNum, dtValue.bigIntegerValue()
                                .longValue());
                    }
                    else if (dtValue.nDataType == 7) {
                        ps.setBigDecimal(preNum, dtValue.decimalValue());
                    }
                    else {
                        if (log.isInfoEnabled()) {
                            log.info("参数类型不符，无法进行where条件计算");
                        }
                        // This is thrown inside the try, so the catch below rewraps it as a new
                        // FormulaException that carries only its message.
                        throw new FormulaException(
                                "some parameters can not be fited");
                    }
                }
            }
            rs = ps.executeQuery();
            value = handleQueryResult(rs);
            if (log.isInfoEnabled()) {
                log.info("查询" + sqlStr + "....完成");
            }
        }
        catch (Exception e) {
            // SQL errors, binding errors and the unsupported-type case above all surface as a
            // FormulaException with the original message and no cause attached.
            throw new FormulaException(e.getMessage());
        }
        finally {
            // Cleanup closes the result set, then the statement, then frees the connection; an
            // exception raised here is printed, not rethrown.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                freeConnection();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        FormulaValue result = new FormulaValue();
        // The result starts as false and is set to true only when the query returns at least one
        // row.
        result.bBooleanValue(false);
        /*根据映射条件将sql查询的结果设置到上下文的valueMap中*/
        String mapStr = ((FormulaValue) argList.get(0)).sStringValue();
        Map<String, String> map = new HashMap<String, String>();
        // The mapping string is a "|"-separated list of column:key pairs; blank entries are
        // skipped and every other entry must contain a colon. "cust_no:custId | amt:total" sends
        // column cust_no to context key custId and column amt to key total.
        String[] mapArry = mapStr.split("\\|");
        for (int i = 0; i < mapArry.length; i++) {
            String tempStr = mapArry[i].trim(); //去除前后的多余空格
            if (!tempStr.equals("")) {
                int idx = tempStr.indexOf(":");
                String egCol = tempStr.substring(0, idx);
                // Text before the first colon is the column label and everything after it is the
                // context key; if a column label appears twice, the last key given wins.
                map.put(tempStr.substring(0, idx), tempStr.substring(idx + 1));
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("映射条件为" + map);
        }
        // value is the list built by handleQueryResult, which is empty when no row matched.
        Iterator<Map<String, Object>> it = value.iterator();
        try {
            Map valueMap = this.getValueMap();
            if (it.hasNext()) { //查询有结果
                // Only the first row is used; any further rows are ignored.
                Map<String, Object> temp = it.next();
                Iterator<String> itr = map.keySet().iterator();
                while (itr.hasNext()) {
                    String key = itr.next();
                    // Lookups use the lower-cased labels from handleQueryResult, so a mapped
                    // column written in upper case finds no entry and null is put under its key.
                    valueMap.put(map.get(key), temp.get(key));
                }
                result.bBooleanValue(true); //查询成功
                return result;
            }
            else { //查询没有结果
                return result;
            }

        }
        catch (Exception e) {
            // A failure while writing into the value map is reported with the function-failure
            // prefix.
            throw new FormulaException("执行函数失败：" + e.getMessage());
        }

    }

    /**
    * 将结果集转换为以小写列名为键的行集合
    */
    private Collection<Map<String, Object>> handleQueryResult(ResultSet rs)
            throws SQLException {
        Collection<Map<String, Object>> colResult = null; // 设置返回值
        String[] colNameList = null; // 存储表字段名称列表
        if (rs == null) {
            return null;
        }
        // Labels come from getColumnLabel, so for "select cust_no as no" the column is keyed "no".
        ResultSetMetaData rmeta = rs.getMetaData();
        int colCount = rmeta.getColumnCount();
        // 保存列名称
        colNameList = new String[colCount];
        for (int c = 1; c <= colCount; c++) {
            // After lower-casing, labels that differ only in case collide, and in each row map the
            // later column's value wins.
            colNameList[c - 1] = rmeta.getColumnLabel(c).toLowerCase();
        }

        colResult = new ArrayList<Map<String, Object>>();
        while (rs.next()) {
            // With an initial capacity of colCount and a load factor of 1, each row map takes all
            // its columns without rehashing.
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
