/*
 * Runs the query given as the first argument and binds each later argument to the placeholder at
 * the same position. It returns every row as a map from lower-cased column label to value. The
 * statement, result set and connection are released in a finally block whether or not the query
 * succeeds. Any failure while preparing, binding or querying surfaces as a FormulaException
 * carrying the original message.
 */
package com.obmerex.shuffle.upgrade.function;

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
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.LogFactory;

/**
 * 执行查询SQL，并将结果集以 List&lt;Map&gt; 对象形式返回。
 */
public class ObjectRetSqlExecutor extends ExtendedFunction{

    @SuppressWarnings("unchecked")
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        // The SQL text is required and the bind values are optional.
        if (argList.size() < 1)
            throw new FormulaException(
                    "Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        FormulaValue sValue = (FormulaValue) argList.get(0);
        if (sValue.nDataType != 2)
            throw new FormulaException(
                    "Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        String sqlStr = sValue.sStringValue();
        String s = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        Object value = null;
        try {
            Connection conn = this.getConnection();
            ps = conn.prepareStatement(sqlStr);
            if (argList.size() > 1) {
                // Argument i binds placeholder i, so ('select ... where a=? and b=?', 'x', 3) puts
                // 'x' at position 1 and 3 at position 2. Only type codes 2, 0, 1, 8 and 7 can be
                // bound, and any other code stops the call.
                for (int i = 1; i < argList.size(); i++) {
                    FormulaValue dtValue = (FormulaValue) argList.get(i);
                    if (dtValue.nDataType == 2) {
                        ps.setString(i, dtValue.sStringValue());
                    } else if (dtValue.nDataType == 0) {
                        ps.setInt(i, dtValue.nIntValue());
                    } else if (dtValue.nDataType == 1) {
                        ps.setFloat(i, dtValue.dFloatValue());
                    } else if (dtValue.nDataType == 8) {
                        ps.setLong(i, dtValue.bigIntegerValue().longValue());
                    } else if (dtValue.nDataType == 7) {
                        ps.setBigDecimal(i, dtValue.decimalValue());
                    } else {
                        log.info("参数类型不符，无法进行where条件计算");
                        throw new FormulaException("some parameters can not be fited");
                    }
                }
            }
            rs = ps.executeQuery();
            value = this.handleQueryResult(rs);
        } catch (Exception e) {
            // The FormulaException thrown for an unbindable argument is also caught here and
            // rewrapped with the same message.
            throw new FormulaException(e.getMessage());
        } finally {
            // close statement
            try {
                if (rs != null)
                    rs.close();
                if (ps != null)
                    ps.close();
                // The connection is released on every path, after the result set and statement are
                // closed.
                freeConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FormulaValue stResult = new FormulaValue();
        // Type code 9 carries the row collection; a query with no rows gives an empty list, not
        // null.
        stResult.nDataType = 9;
        stResult.setValue(value);
        return stResult;
    }

    private Collection<Map<String,Object>> handleQueryResult(ResultSet rs) throws SQLException {
        Collection<Map<String,Object>> colResult = null ;
        String[] colNameList = null;
        if(rs == null){
            return null ;
        }
            /* 计算字段名列表 */
        ResultSetMetaData rmeta = rs.getMetaData();
        int colCount = rmeta.getColumnCount();
        colNameList = new String[colCount];
        for(int c=1;c<=colCount;c++){
            // Labels are lower-cased, so a column selected as CUST_NO is read under the key
            // "cust_no".
            colNameList[c-1] = rmeta.getColumnLabel(c).toLowerCase();
        }
        colResult = new ArrayList<Map<String,Object>>();
        while (rs.next()){
            // The capacity equals the column count with a load factor of 1, so each row map holds
            // all its columns without resizing.
            HashMap<String,Object> _TmpData = new HashMap<String,Object>(colCount,1);
            for(int c=1;c<=colCount;c++){
                _TmpData.put(colNameList[c-1], rs.getObject(c));
            }
            colResult.add(_TmpData);
        }
        return colResult ;
    }
    private static final org.apache.commons.logging.Log log = LogFactory.getLog(ExecuteSQL.class);
}
