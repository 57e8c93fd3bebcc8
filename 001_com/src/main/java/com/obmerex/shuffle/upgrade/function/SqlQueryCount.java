/*
 * Counts the rows returned by a SQL query that is found by id through SqlManager, binding the
 * remaining arguments to its placeholders in order. Every row is read into a list of column maps,
 * and the list's size is returned as an integer FormulaValue. The result set, statement and
 * connection are released in a finally block whether or not the query succeeds.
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

import org.apache.commons.logging.LogFactory;

/**
 * 根据某个sql语句名统计查询结果的行数
 */
public class SqlQueryCount extends ExtendedFunction {
	    private static final org.apache.commons.logging.Log log = LogFactory
	            .getLog(SqlQueryCount.class);

	    @Override
	    public FormulaValue getValue(List argList) throws FormulaException {
	        if (argList.size() < 1) {
	            throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
	        }
	        FormulaValue sValue = (FormulaValue) argList.get(0);
	        // Argument 0 needs type code 2 and is an id resolved through SqlManager; an unknown id
	        // fails before any connection is taken.
	        if (sValue.nDataType != 2) {
	            throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
	        }
	        String sqlId = sValue.sStringValue();
	        String sqlStr = SqlManager.getInstance().getSql(sqlId);
	        if (sqlStr == null) {
	            throw new FormulaException("SQL语句【" + sqlId + "】不存在");
	        }
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        int count = 0;
	        try {
	            Connection conn = getConnection();
	            ps = conn.prepareStatement(sqlStr);
	            if (argList.size() > 1) {
	                // Argument i binds placeholder i, so with arguments [id, 5, 'A'] the value 5
	                // binds ? 1 and 'A' binds ? 2, each through the setter chosen by its type
	                // code.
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
	            Collection<Map<String, Object>> c = handleQueryResult(rs);
	            // Every row is read in full, with all its columns, before the size is taken; a
	            // query returning no rows gives 0.
	            count = c.size();
	        } catch (Exception e) {
	            // Errors, including the unsupported-type one, lose their exception type and keep
	            // only the message.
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
	        FormulaValue stResult = new FormulaValue();
	        // Type code 0 is the code bound with setInt elsewhere, matching the integer count
	        // stored next.
	        stResult.nDataType = 0;
	        stResult.nIntValue(count);
	        return stResult;
	    }

	    /**
	     * 处理查询结果集
	     */
	    private Collection<Map<String, Object>> handleQueryResult(ResultSet rs) throws SQLException {
	        Collection<Map<String, Object>> colResult = null;
	        String[] colNameList = null;
	        if (rs == null) {
	            return null;
	        }
	        // Builds one map per row, keyed by lower-cased column labels; the caller uses only the
	        // number of maps.
	        ResultSetMetaData rmeta = rs.getMetaData();
	        int colCount = rmeta.getColumnCount();
	        colNameList = new String[colCount];
	        for (int c = 1; c <= colCount; c++) {
	            colNameList[c - 1] = rmeta.getColumnLabel(c).toLowerCase();
	        }
	        colResult = new ArrayList<Map<String, Object>>();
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
