/*
 * Holder for one record made of o_id, status, b_name, grade, createdate and customer_name, all
 * strings set and read through plain accessors with no validation.
 */
package com.peltatix.ttc.Kinds;

public class MytuijianKinds {

	private String o_id;
	private String status;
	private String b_name;
	private String grade;
	/**
	 * createdate is kept as raw text; no date parsing or formatting happens in this class, and
	 * status and grade are likewise stored as given.
	 */
	private String createdate;
	private String customer_name;

	public String getO_id() {
		return o_id;
	}

	public void setO_id(String o_id) {
		this.o_id = o_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getB_name() {
		return b_name;
	}

	public void setB_name(String b_name) {
		this.b_name = b_name;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}
}
