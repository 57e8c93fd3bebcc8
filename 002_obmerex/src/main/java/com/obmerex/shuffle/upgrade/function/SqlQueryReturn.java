/*
 * Runs a SQL statement looked up by ID and copies columns of its first row into the shared value
 * map according to a mapping string, returning a boolean that tells whether a row was found.
 * Arguments are the mapping string, the SQL ID and then the SQL parameters. The query finishes and
 * its connection is released before the value map is touched. With no rows the map is left
 * unchanged and false is returned.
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

public class SqlQueryReturn  extends ExtendedFunction{

	private static final Log log = LogFactory.getLog(ExecuteSQL.class);
    
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() < 2)  throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        // The SQL ID is the second argument; the mapping string at index 0 is read only after the
        // query has run.
        FormulaValue sValue = (FormulaValue)argList.get(1);
        if (sValue.nDataType != 2) throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        
        String sqlId = sValue.sStringValue();
        String sqlStr = SqlManager.getInstance().getSql(sqlId);
        // An unknown ID fails here, before any connection is taken.
        if (sqlStr == null) throw new FormulaException("SQL语句【"+sqlId+"】不存在");
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        Collection<Map<String, Object>> value = null;

        try {
            Connection conn = getConnection();
            ps = conn.prepareStatement(sqlStr);

            // 设置参数
            if (argList.size() > 1) {
                // Parameters start at argument index 2 while placeholders start at 1, so argument
                // 2 binds to placeholder 1, argument 3 to placeholder 2, and so on.
                int preNum = 1;
                // argList的第0个参数是映射串
                // 第1个参数是SQLId
                for (int i = 2; i < argList.size(); i++) {
                    // 从第2个参数开始是sql的参数；类型：2字符串，0整数，1浮点，8大整数，7小数
                    FormulaValue dtValue = (FormulaValue) argList.get(i);
                    if (dtValue.nDataType == 2) {
                        ps.setString(preNum, dtValue.sStringValue());
                    } else if (dtValue.nDataType == 0) {
                        ps.setInt(preNum, dtValue.nIntValue());
                    } else if (dtValue.nDataType == 1) {
                        ps.setFloat(preNum, dtValue.dFloatValue());
                    } else if (dtValue.nDataType == 8) {
                        // BigInteger.longValue keeps only the low 64 bits, so a value outside the
                        // long range binds as a different number.
                        ps.setLong(preNum, dtValue.bigIntegerValue().longValue());
                    } else if (dtValue.nDataType == 7) {
                        ps.setBigDecimal(preNum, dtValue.decimalValue());
                    } else {
                        if (log.isInfoEnabled())
                            log.info("参数类型不符，无法进行where条件计算");
                        throw new FormulaException("some parameters can not be fited");
                    }
                    preNum++;
                }
            }
            rs = ps.executeQuery();
            value = handleQueryResult(rs);
            if(log.isInfoEnabled())
                log.info("查询" +sqlStr+"....完成");
        } catch (Exception e) {
            // Every failure here, including the type error above, becomes a FormulaException with
            // only the original message.
            throw new FormulaException(e.getMessage());
        }finally{
            // Errors while closing or releasing are printed, not thrown.
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                freeConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        FormulaValue result = new FormulaValue();
        // Stays false when the query returns no rows.
        result.bBooleanValue(false);
        
		String mapStr = ((FormulaValue) argList.get(0)).sStringValue();
		Map<String,String> map = new HashMap<String,String>();
		// The mapping string has the form column:variable|column:variable; "user_id:uid" gives
		// {user_id=uid}. Blank entries are skipped, and every other entry needs a colon, since
		// indexOf gives -1 otherwise and substring throws.
		String mapArry[] =mapStr.split("\\|");
		for( int i=0;i<mapArry.length;i++){
			String tempStr = mapArry[i].trim();
			if(!tempStr.equals("")){
				int idx = tempStr.indexOf(":");
				String key = tempStr.substring(0,idx);
				map.put(tempStr.substring(0,idx),tempStr.substring(idx+1));
			}
		}
		if(log.isDebugEnabled())
			log.debug("映射条件为"+map);
		Iterator<Map<String,Object>> it = value.iterator();

		try {
			Map valueMap = getValueMap();
			// Only the first row is used, though every row has already been read into memory.
			if(it.hasNext()){
				Map<String,Object> temp = it.next();
				Iterator<String> itr = map.keySet().iterator();
				while (itr.hasNext()) {
					String key = itr.next();
					// Keys of the row are lowercased labels, so a mapping key with capitals stores
					// null; with row {user_id=5}, valueMap gets uid=5.
					valueMap.put(map.get(key), temp.get(key));
				}
				result.bBooleanValue(true);
				return result;
			}
		} catch (Exception e) {
			throw new FormulaException("执行函数失败："+e.getMessage());
		} 

		return result;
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
