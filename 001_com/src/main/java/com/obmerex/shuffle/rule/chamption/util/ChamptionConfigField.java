/*
 * Describes one configuration field: an id, a description, a default value, a required flag, a
 * data type name and an optional list of allowed option strings. Fields are filled through the
 * setters or addOption, and copy returns a duplicate that shares no option list with the source.
 */
package com.obmerex.shuffle.rule.chamption.util;

import java.util.ArrayList;
import java.util.List;

public class ChamptionConfigField {
	private String id;
	private String desc;
	private String defaultValue;
	private boolean required = false;
	private String dataType;
	private List<String> options;
	
	/**
	 * Copies every field, and copies the options into a fresh ArrayList so a later addOption on
	 * either object leaves the other unchanged; a null option list stays null in the copy.
	 */
	public ChamptionConfigField copy() {
		ChamptionConfigField field = new ChamptionConfigField();
		field.setId(this.id);
		field.setDesc(this.desc);
		field.setDataType(this.dataType);
		field.setRequired(this.required);
		field.setDefault(this.defaultValue);
		if (this.options != null) {
			List<String> list = new ArrayList<String>();
			list.addAll(this.options);
			field.setOptions(list);
		}
		return field;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getDesc() {
		return this.desc;
	}

	public void setDefault(String value) {
		this.defaultValue = value;
	}

	public String getDefault() {
		return this.defaultValue;
	}

	public void setRequired(Boolean bool) {
		this.required = bool;
	}

	public Boolean getRequired() {
		return this.required;
	}

	public void addOption(String op) {
		if(this.options == null){
			this.options = new ArrayList<String>();
		}
		this.options.add(op);
	}

	public void setOptions(List<String> ops) {
		this.options = ops;
	}

	public List<String> getOptions() {
		return this.options;
	}

	public void setDataType(String type) {
		this.dataType = type;
	}

	public String getDataType() {
		return this.dataType;
	}
	
}
