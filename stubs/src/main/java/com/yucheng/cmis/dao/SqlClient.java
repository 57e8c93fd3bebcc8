// Stand-in for the host loan system's SQL client: only the members this project calls. insertAuto
// writes a bean as one row over JDBC: the table is the bean's class name and the columns are its
// properties, both turned from camel case into upper case with underscores (CsSfiRuleResult ->
// CS_SFI_RULE_RESULT, suffSeq -> SUFF_SEQ).
package com.yucheng.cmis.dao;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库访问客户端
 */
public class SqlClient {

	private static final Log log = LogFactory.getLog(SqlClient.class);

	/**
	 * 按对象自动生成insert语句并执行，连接由调用方关闭
	 * 
	 * @param bean 要插入的对象
	 * @param conn 数据库连接
	 * @return 插入的行数
	 * @throws SQLException 取对象属性或执行插入失败
	 */
	public static int insertAuto(Object bean, Connection conn) throws SQLException {
		List<String> columnList = new ArrayList<String>();
		List<Object> valueList = new ArrayList<Object>();
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass(), Object.class);
			for (PropertyDescriptor property : beanInfo.getPropertyDescriptors()) {
				if (property.getReadMethod() == null) {
					continue;
				}
				columnList.add(toDbName(property.getName()));
				valueList.add(property.getReadMethod().invoke(bean));
			}
		} catch (IntrospectionException e) {
			throw new SQLException("读取对象【" + bean.getClass().getName() + "】的属性失败！", e);
		} catch (ReflectiveOperationException e) {
			throw new SQLException("读取对象【" + bean.getClass().getName() + "】的属性失败！", e);
		}

		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columnList.size(); i++) {
			if (i > 0) {
				columns.append(", ");
				marks.append(", ");
			}
			columns.append(columnList.get(i));
			marks.append("?");
		}
		String sql = "insert into " + toDbName(bean.getClass().getSimpleName()) + " (" + columns + ") values (" + marks + ")";
		log.debug("自动插入语句：" + sql);

		PreparedStatement statement = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < valueList.size(); i++) {
				statement.setObject(i + 1, valueList.get(i));
			}
			return statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	/**
	 * 驼峰名转数据库名，如 suffDtlSeq -> SUFF_DTL_SEQ
	 */
	private static String toDbName(String name) {
		StringBuilder dbName = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (i > 0 && Character.isUpperCase(c)) {
				dbName.append('_');
			}
			dbName.append(Character.toUpperCase(c));
		}
		return dbName.toString();
	}
}
