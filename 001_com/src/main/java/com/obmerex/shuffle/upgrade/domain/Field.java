/*
 * Serializable bean describing one column of a table model. Every attribute is kept as the string
 * DomainTableLoader read from the XML, including flags and length, so callers must parse values
 * such as isPK or length themselves.
 */
package com.obmerex.shuffle.upgrade.domain;

import java.io.Serializable;

public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	
	/**
	 * Filled from the XML attribute 'JDBCType', while dictName and cnName come from the lowercase
	 * attributes 'dictname' and 'cnname'. The other fields match their attribute names.
	 */
	private String jdbcType;
	
	private String length;
	
	private String columnName;
	
	private String dictName;
	
	private String canBeNull;

	private String isPK;
	
	private String isEncrypted;
	
	private String cnName;
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setJdbcType(String jdbcType) {
		this.jdbcType = jdbcType;
	}

	public String getJdbcType() {
		return this.jdbcType;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getLength() {
		return this.length;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return this.columnName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public String getDictName() {
		return this.dictName;
	}

	public void setCanBeNull(String canBeNull) {
		this.canBeNull = canBeNull;
	}

	public String getCanBeNull() {
		return this.canBeNull;
	}

	public void setIsPK(String isPK) {
		this.isPK = isPK;
	}

	public String getIsPK() {
		return this.isPK;
	}

	public void setIsEncrypted(String isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public String getIsEncrypted() {
		return this.isEncrypted;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getCnName() {
		return this.cnName;
	}


}
