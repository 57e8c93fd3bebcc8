/*
 * Serializable holder for one table model: an id, a display name, a database table name and an
 * ordered list of Field entries added one at a time.
 */
package com.obmerex.shuffle.upgrade.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表模型, 对应表模型文件中的一个TableModel节点及其Field列表
 */
public class TableModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String cnname;

	private String dbTableName;

	/**
	 * Starts empty rather than null; getFieldList returns this same list, so changes made through
	 * it alter the model.
	 */
	private List<Field> fieldList = new ArrayList<Field>();

	public void addField(Field field) {
		fieldList.add(field);
	}

	public List<Field> getFieldList() {
		return fieldList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public String getDbTableName() {
		return dbTableName;
	}

	public void setDbTableName(String dbTableName) {
		this.dbTableName = dbTableName;
	}
}
