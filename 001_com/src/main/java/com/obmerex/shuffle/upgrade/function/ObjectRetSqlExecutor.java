/*
 * Runs the SQL query given as the first string argument, binding any further arguments in order to
 * its placeholders. Every row comes back as a list of maps inside an object-typed formula value.
 * The connection comes from the inherited getConnection. In the finally block the result set and
 * the statement are closed first, and then freeConnection is called. A failure while preparing,
 * binding or executing is rethrown as a FormulaException that carries only the original message.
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

public class ObjectRetSqlExecutor extends ExtendedFunction {

	private static final org.apache.commons.logging.Log log = LogFactory.getLog(ExecuteSQL.class);
	
	//返回结果是 object类型
	public FormulaValue getValue(List argList) throws FormulaException {

		if (argList.size() < 1) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}

		FormulaValue stResult;
		FormulaValue sValue = (FormulaValue) argList.get(0);
		if ((sValue.nDataType != 2)) {//字符串
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}

		String sqlStr = sValue.sStringValue();
		String s = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		Collection<Map<String,Object>> value = null;
		try {
			Connection conn = this.getConnection();
			ps = conn.prepareStatement(sqlStr);

			if (argList.size() > 1) {
				// Argument i binds to placeholder i, because JDBC parameter indexes start at 1 and
				// argument 0 is the SQL itself. For ('... where a=? and b=?', 'x', 5), 'x' fills
				// the first ? and 5 fills the second. Big integers are narrowed with longValue,
				// which keeps only the low 64 bits.
				for (int i = 1; i < argList.size(); i++) {

					FormulaValue dtValue = (FormulaValue) argList.get(i);
					if (dtValue.nDataType == 2)//字符串
						ps.setString(i, dtValue.sStringValue());
					else if (dtValue.nDataType == 0)//整数
						ps.setInt(i, dtValue.nIntValue());
					else if (dtValue.nDataType == 1)//浮点
						ps.setFloat(i, dtValue.dFloatValue());
					else if (dtValue.nDataType == 8)//bigint
						ps.setLong(i, dtValue.bigIntegerValue().longValue());
					else if (dtValue.nDataType == 7)//decimal
						ps.setBigDecimal(i, dtValue.decimalValue());
					else {
						// An unsupported type code stops binding. This throw is inside the try, so
						// the catch below wraps it again with the same message.
						log.info("参数类型不符，无法进行where条件计算");
						throw new FormulaException("some parameters can not be fited");
					}
				}
			}
			rs = ps.executeQuery();
			value = handleQueryResult(rs);

		} catch (Exception e) {
			// The original exception's cause and stack trace are not passed on.
			throw new FormulaException(e.getMessage());
		} finally {
			// The result set is closed before the statement, and the connection is freed last. An
			// exception while closing is printed, not thrown.
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				freeConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//指定类型object(Collection<Map<String,Object>>)
		stResult = new FormulaValue();
		// Type code 9 marks the value as the row collection from handleQueryResult.
		stResult.nDataType = 9;
		stResult.setValue(value);
		return stResult;
	}
	
	/**
	 * 将结果集转为以小写列名为键的行集合
	 */
	private Collection<Map<String,Object>> handleQueryResult(ResultSet rs) throws SQLException {
		Collection<Map<String,Object>> colResult = null;

		String[] colNameList = null;
		
		// A null result set gives null, not an empty list. executeQuery does not return null, so
		// in getValue the list is at worst empty.
		if (rs == null) return null;
		
		ResultSetMetaData rmeta = rs.getMetaData();
		int colCount = rmeta.getColumnCount();
		colNameList = new String[colCount];
		for(int c = 1 ; c <= colCount; c++) {
			// Labels reflect SQL aliases and are lowercased, so SELECT ID AS UserId gives the key
			// "userid". Two columns with the same label share one key, and the later column wins.
			colNameList[c-1] = rmeta.getColumnLabel(c).toLowerCase();
		}
		
		colResult = new ArrayList<Map<String,Object>>();

		while (rs.next()) {
			// The capacity equals the column count and the load factor is 1, so one row fits
			// without the map resizing.
			Map<String,Object> _TmpData = new HashMap<String,Object>(colCount,1);
			for(int c = 1 ; c <= colCount; c++) {
				_TmpData.put(colNameList[c-1],rs.getObject(c));
			}		
			colResult.add(_TmpData);
		}
		
		return colResult;

	}
}
