package com.action.hzzq.model;

/**
 * Holds one insurance offer as eight strings with plain getters and setters. Price, maximum value,
 * enable time and status are kept as text exactly as set, so arithmetic or date handling needs
 * parsing by the reader. A field that was never set reads as null.
 */
public class InsuranceInfo {


	private String insurance_id;
	private String insurance_name;
	/**
	 * Kept as a string, so no rounding or number format is applied here.
	 */
	private String insurance_price;
	private String insurance_max_value;
	private String enable_time;
	private String insurance_logo;
	private String insurance_company;
	private String insurance_status;

	public String getInsurance_id() {
		return insurance_id;
	}

	public void setInsurance_id(String insurance_id) {
		this.insurance_id = insurance_id;
	}

	public String getInsurance_name() {
		return insurance_name;
	}

	public void setInsurance_name(String insurance_name) {
		this.insurance_name = insurance_name;
	}

	public String getInsurance_price() {
		return insurance_price;
	}

	public void setInsurance_price(String insurance_price) {
		this.insurance_price = insurance_price;
	}

	public String getInsurance_max_value() {
		return insurance_max_value;
	}

	public void setInsurance_max_value(String insurance_max_value) {
		this.insurance_max_value = insurance_max_value;
	}

	public String getEnable_time() {
		return enable_time;
	}

	public void setEnable_time(String enable_time) {
		this.enable_time = enable_time;
	}

	public String getInsurance_logo() {
		return insurance_logo;
	}

	public void setInsurance_logo(String insurance_logo) {
		this.insurance_logo = insurance_logo;
	}

	public String getInsurance_company() {
		return insurance_company;
	}

	public void setInsurance_company(String insurance_company) {
		this.insurance_company = insurance_company;
	}

	public String getInsurance_status() {
		return insurance_status;
	}

	public void setInsurance_status(String insurance_status) {
		this.insurance_status = insurance_status;
	}
}
