/*
 * Maps an assessment item value to a guideline value using rules in the sf_guideline and
 * sf_guideline_item tables. referTabItem reads the guideline's type and default value, then scans
 * its item rows. For string and boolean types it matches the item value by case-insensitive
 * equality, and for number types it tests the value against range formulas. It returns the first
 * matching row's value, or the default when no row matches, and any failure is printed and
 * swallowed.
 */
package com.obmerex.shuffle.upgrade.ext;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.db.DbControl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

public class GuideLine {

	/**
	 * 查表获取指标项的值
	 * 
	 * @param gl_id
	 *            聚合评估指标ID
	 * @param itemvalue
	 *            评估项的值
	 * @return 指标值
	 */

	public String referTabItem(String gl_id, String itemvalue,
			Map resourceMap) {
		if (gl_id == null || gl_id.equals("") || itemvalue == null
				|| itemvalue.equals("")) {
			return "";
		}
		String rets = "", gl_type = "";
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean bClose = true;
		try {
			// A connection passed in under '_connection' belongs to the caller and is left open.
			// Otherwise one is taken from the configured JNDI source and closed in finally.
			if (resourceMap != null && resourceMap.containsKey("_connection")) {
				con = (Connection) resourceMap.get("_connection");
				bClose = false;
			} else {
				con = DbControl.getInstance().getConnection(
						PropertiesLoader.getInstance().getJNDIName());
				bClose = true;
			}
			stmt = con
					.prepareStatement("select gl_type,gl_value from sf_guideline where gl_id=?");
			stmt.setString(1, gl_id);
			rs = stmt.executeQuery();
			// Only the first guideline row is used, because the break at the end of the loop body
			// stops after one pass. With no row, the result stays the empty string.
			while (rs.next()) {
				gl_type = rs.getString(1);
				rets = rs.getString(2);
				// Closing the statement also closes its result set under JDBC, which lets rs be
				// reassigned to the item query.
				stmt.close();
				stmt = con
						.prepareStatement("select gli_formula,gli_value from sf_guideline_item where gl_id=?");
				stmt.setString(1, gl_id);
				// The item query has no ORDER BY, so when several rows match, the database's row
				// order decides which one wins.
				rs = stmt.executeQuery();

				if (gl_type.equalsIgnoreCase("string")
						|| gl_type.equalsIgnoreCase("boolean")) {
					while (rs.next()) {
						String key = rs.getString(1);
						if (key.equalsIgnoreCase(itemvalue)) {
							rets = rs.getString(2);
							break;
						}
					}
				} else if (gl_type.equalsIgnoreCase("number")) {
					while (rs.next()) {
						String formula = rs.getString(1);
						String gli_value = rs.getString(2);
						// A formula reads like '10<=$IN<20'. sL is the text before the first '<'
						// ('10'), and opL runs up to '$IN' ('<='). opR is the two characters after
						// '$IN' ('<2'), which is not '<=', so it becomes '<' and sR starts one
						// character later ('20'). The result is the range 10 <= value < 20. A
						// formula lacking '<' or '$IN' makes substring throw into the catch.
						String sL = formula.substring(0, formula.indexOf("<"));// 左边的值
						String opL = formula.substring(sL.length(), formula
								.indexOf("$IN"));// 左边的运算符
						String opR = formula
								.substring(formula.indexOf("$IN") + 3, formula
										.indexOf("$IN") + 5);// 右边的运算符
						String sR = "";// 右边的值
						if (opR.equals("<=")) {
							sR = formula.substring(formula.indexOf("$IN") + 5,
									formula.length());
						} else {
							opR = "<";
							sR = formula.substring(formula.indexOf("$IN") + 4,
									formula.length());
						}
						// '-∞' and '+∞' mark an open side, and both open matches any value. A
						// non-numeric value makes parseFloat throw, and the method returns
						// whatever rets held at that point.
						if (sL.equals("-∞") && sR.equals("+∞")) {
							rets = gli_value;
							break;
						} else if (sL.equals("-∞")) {
							if (opR.equals("<=")
									&& Float.parseFloat(itemvalue) <= Float
											.parseFloat(sR)) {
								rets = gli_value;
								break;
							} else if (Float.parseFloat(itemvalue) < Float
									.parseFloat(sR)) {
								rets = gli_value;
								break;
							}
						} else if (sR.equals("+∞")) {
							if (opL.equals("<=")
									&& Float.parseFloat(sL) <= Float
											.parseFloat(itemvalue)) {
								rets = gli_value;
								break;
							} else if (Float.parseFloat(sL) < Float
									.parseFloat(itemvalue)) {
								rets = gli_value;
								break;
							}
						} else if (opL.equals("<=") && opR.equals("<=")) {
							if (Float.parseFloat(sL) <= Float
									.parseFloat(itemvalue)
									&& Float.parseFloat(itemvalue) <= Float
											.parseFloat(sR)) {
								rets = gli_value;
								break;
							}
						} else if (opL.equals("<") && opR.equals("<")) {
							if (Float.parseFloat(sL) < Float
									.parseFloat(itemvalue)
									&& Float.parseFloat(itemvalue) < Float
											.parseFloat(sR)) {
								rets = gli_value;
								break;
							}
						} else if (opL.equals("<=") && opR.equals("<")) {
							if (Float.parseFloat(sL) <= Float
									.parseFloat(itemvalue)
									&& Float.parseFloat(itemvalue) < Float
											.parseFloat(sR)) {
								rets = gli_value;
								break;
							}
						} else if (opL.equals("<") && opR.equals("<=")) {
							if (Float.parseFloat(sL) < Float
									.parseFloat(itemvalue)
									&& Float.parseFloat(itemvalue) <= Float
											.parseFloat(sR)) {
								rets = gli_value;
								break;
							}
						}
					}
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (rs != null){
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (stmt != null){
				try {
					stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(bClose && con != null){
				try {
					con.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rets;
	}
}
