/*
 * One balance-detail row of r_name, number, create_time, state and r_type as strings, filled by
 * MoneyRecordActivity from the "res" array of its response with JSON.parseArray.
 */
package com.peltatix.ttc.Kinds;

/**
 * fastjson creates each instance with the implicit no-argument constructor and fills it through
 * the setters.
 */
public class RecordKinds {

	private String r_name;
	private String number;
	private String create_time;
	private String state;
	private String r_type;

	public String getR_name() {
		return r_name;
	}

	public void setR_name(String r_name) {
		this.r_name = r_name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getR_type() {
		return r_type;
	}

	public void setR_type(String r_type) {
		this.r_type = r_type;
	}
}
