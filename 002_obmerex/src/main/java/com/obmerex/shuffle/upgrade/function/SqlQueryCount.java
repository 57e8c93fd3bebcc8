/*
 * Looks up a SQL statement by the ID in the first argument, binds the remaining arguments as its
 * parameters, runs the query and returns the row count as an integer value. Rows are first read
 * into memory as column maps and then counted, and the result set, statement and connection are
 * released before the count is returned.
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
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 执行指定ID的SQL并返回结果行数
 */
public class SqlQueryCount extends ExtendedFunction{

    private static final Log log = LogFactory.getLog(SqlQueryCount.class);
    
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() < 1)  throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        FormulaValue sValue = (FormulaValue)argList.get(0);
        if (sValue.nDataType != 2) throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        
        String sqlId = sValue.sStringValue();
        String sqlStr = SqlManager.getInstance().getSql(sqlId);
        // An unknown ID fails here, before any connection is taken.
        if (sqlStr == null) throw new FormulaException("SQL语句【"+sqlId+"】不存在");
        PreparedStatement ps = null;
        ResultSet rs = null;
        Collection<Map<String, Object>> c ;
        int count = 0;
        try {
            Connection conn = getConnection();
            ps = conn.prepareStatement(sqlStr);

            // 设置参数
            if (argList.size() > 1) {
                // argList的第0个参数是SQLId
                for (int i = 1; i < argList.size(); i++) {
                    // 从第1个参数开始是sql的参数；类型：2字符串，0整数，1浮点，8大整数，7小数
                    FormulaValue dtValue = (FormulaValue) argList.get(i);
                    // Arguments after the ID start at index 1, as JDBC placeholders do, so
                    // argument i binds straight to placeholder i; type codes are 2 string, 0 int,
                    // 1 float, 8 big integer, 7 decimal.
                    if (dtValue.nDataType == 2) {
                        ps.setString(i, dtValue.sStringValue());
                    } else if (dtValue.nDataType == 0) {
                        ps.setInt(i, dtValue.nIntValue());
                    } else if (dtValue.nDataType == 1) {
                        ps.setFloat(i, dtValue.dFloatValue());
                    } else if (dtValue.nDataType == 8) {
                        // BigInteger.longValue keeps only the low 64 bits, so a value outside the
                        // long range binds as a different number.
                        ps.setLong(i, dtValue.bigIntegerValue().longValue());
                    } else if (dtValue.nDataType == 7) {
                        ps.setBigDecimal(i, dtValue.decimalValue());
                    } else {
                        log.info("参数类型不符，无法进行where条件计算");
                        // Caught below and rethrown as a new FormulaException with the same
                        // message.
                        throw new FormulaException("some parameters can not be fited");
                    }
                }
            }
            rs = ps.executeQuery();
            c = handleQueryResult(rs);
            // Every row is read and kept only to take the list size; an empty result gives 0.
            count = c.size();
        } catch (Exception e) {
            throw new FormulaException(e.getMessage());
        }finally{
            // Runs on success and failure; closing errors are printed, so a counted result is
            // still returned.
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                freeConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        FormulaValue stResult = new FormulaValue();
        // Type code 0 marks the result as an integer.
        stResult.nDataType = 0 ;
        stResult.nIntValue(count);
        return stResult;
    }
    
    
    /**
     * Copies every row into a map keyed by lowercased column label, in cursor order; no rows gives
     * an empty list. Labels equal apart from case collapse to one key, and the later column's
     * value wins.
     */
    private Collection<Map<String, Object>> handleQueryResult(ResultSet rs) throws SQLException{
        Collection<Map<String, Object>> colResult = null;
        String [] colNameList= null;
        if (rs == null) return null;
           
        ResultSetMetaData rmeta = rs.getMetaData();
        int colCount = rmeta.getColumnCount();
        colNameList = new String[colCount];
        for (int c = 1; c <=colCount ; c++) {
            colNameList[c-1] = rmeta.getColumnLabel(c).toLowerCase();
        }
                
        Map<String, Object> _TmpData ;

        colResult = new ArrayList<Map<String, Object>>();
        while (rs.next()) {
            _TmpData = new HashMap<String, Object>(colCount,1);
            for (int c = 1; c <= colCount ; c++) {
                _TmpData.put(colNameList[c- 1], rs.getObject(c));
            }
            colResult.add(_TmpData);
        }
        return colResult;
    }
}
