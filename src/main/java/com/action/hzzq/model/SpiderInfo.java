/*
 * Plain holder for one sport's attribute set: the sport's id and name plus seven attr_ values, all
 * kept as Strings exactly as set.
 */
package com.action.hzzq.model;

public class SpiderInfo {

	/**
	 * Id and name are set independently; nothing here keeps them in step.
	 */
	private String sport_id;
	
	private String sport_name;
	
	/**
	 * Attribute values are text, so any numeric use needs parsing first; each is null until its
	 * setter runs.
	 */
	private String attr_pow;
	
	private String attr_atk;
	
	private String attr_tec;
	
	private String attr_in;
	
	private String attr_out;
	
	private String attr_def;
	
	private String attr_master;

	public String getAttr_master() {
		return attr_master;
	}

	public void setAttr_master(String attr_master) {
		this.attr_master = attr_master;
	}

	public String getAttr_tec() {
		return attr_tec;
	}

	public void setAttr_tec(String attr_tec) {
		this.attr_tec = attr_tec;
	}

	public String getAttr_atk() {
		return attr_atk;
	}

	public void setAttr_atk(String attr_atk) {
		this.attr_atk = attr_atk;
	}

	public String getAttr_pow() {
		return attr_pow;
	}

	public void setAttr_pow(String attr_pow) {
		this.attr_pow = attr_pow;
	}

	public String getSport_id() {
		return sport_id;
	}

	public void setSport_id(String sport_id) {
		this.sport_id = sport_id;
	}

	public String getAttr_def() {
		return attr_def;
	}

	public void setAttr_def(String attr_def) {
		this.attr_def = attr_def;
	}

	public String getAttr_out() {
		return attr_out;
	}

	public void setAttr_out(String attr_out) {
		this.attr_out = attr_out;
	}

	public String getAttr_in() {
		return attr_in;
	}

	public void setAttr_in(String attr_in) {
		this.attr_in = attr_in;
	}

	public String getSport_name() {
		return sport_name;
	}

	public void setSport_name(String sport_name) {
		this.sport_name = sport_name;
	}
}
