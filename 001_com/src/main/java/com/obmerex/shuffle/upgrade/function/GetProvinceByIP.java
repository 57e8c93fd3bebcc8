/*
 * Looks up the province for a dotted IPv4 address. The four parts are combined into one number and
 * matched against the start_ip and end_ip ranges of REWS_IP_INFO through the inherited connection,
 * which freeConnection releases in the finally block. When nothing matches or the query fails, the
 * default unknown-province text is returned.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 根据IP地址查询所属省份
 */
public class GetProvinceByIP extends ExtendedFunction {
	
	private static final Log log = LogFactory.getLog(GetProvinceByIP.class);
	
	public FormulaValue getValue(List argList) throws FormulaException {
		
		if(log.isDebugEnabled()){
			log.debug("invoke Function @GetProvinceByIP");
		}
		
        if (argList.size() != 1) {
            throw new FormulaException("Invalid paramater for Function "
                    + "@GetProvinceByIP('ip')!");
        }
        
        FormulaValue stResult = new FormulaValue();
        stResult.sStringValue("未知的省份");
        
        FormulaValue fv1 = (FormulaValue) argList.get(0);
        String ip = fv1.sStringValue();
        if(log.isDebugEnabled()){
            log.debug("ip="+ip);
        }
        // StringTokenizer skips empty tokens, so "1..2.3.4" still counts four parts. Any other
        // count throws.
        StringTokenizer st = new StringTokenizer(ip,".");
        if(st.countTokens()!=4){
            throw new FormulaException("Invalid IP Address for Function "
                    + "@GetProvinceByIP('ip')!");
        }
        
        long lip = Long.parseLong(st.nextToken())*256*256*256+
                Long.parseLong(st.nextToken())*256*256+
                Long.parseLong(st.nextToken())*256+
                Long.parseLong(st.nextToken());

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            Connection conn = getConnection();
            ps = conn.prepareStatement("select province from REWS_IP_INFO where start_ip <= ? " +
                    "AND end_ip >= ? order by end_ip - start_ip ASC");
            ps.setLong(1,lip);
            ps.setLong(2,lip);
            
            rs = ps.executeQuery();
            if(rs.next()){
                stResult.sStringValue(rs.getString(1));
            }
        } catch(Exception e) {
            // Query errors are printed and the default is returned. The finally block still closes
            // the result set and statement and frees the connection.
            e.printStackTrace();
            return stResult;
        } finally {
            if(rs != null){
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            
            if(ps != null){
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            
            this.freeConnection();
        }
        
        return stResult;
    }

}
