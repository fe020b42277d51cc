/*
 * Plain data holder of four string fields, each read and written only through its own getter and
 * setter, with no checks or conversion.
 */
package com.peltatix.ttc.Kinds;

public class CarKinds {

	private String b_id;
	private String b_name;
	private String b_initial;
	private String href;

	public String getB_id() {
		return b_id;
	}

	public void setB_id(String b_id) {
		this.b_id = b_id;
	}

	public String getB_name() {
		return b_name;
	}

	public void setB_name(String b_name) {
		this.b_name = b_name;
	}

	/**
	 * Accessors for b_initial are named getInitial and setInitial, so bean-based tools and JSON
	 * binders see this property as "initial", not "b_initial".
	 */
	public String getInitial() {
		return b_initial;
	}

	public void setInitial(String b_initial) {
		this.b_initial = b_initial;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
