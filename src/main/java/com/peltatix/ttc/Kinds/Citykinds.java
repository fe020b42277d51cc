/*
 * String holder for a city's id, name and sortLetters, with plain getters and setters.
 */
package com.peltatix.ttc.Kinds;

import java.io.Serializable;

/**
 * Implements Serializable so an instance can travel through Java serialization, for example as an
 * Intent or Bundle extra.
 */
public class Citykinds implements Serializable {

	private String city_id;
	private String city_name;
	private String sortLetters;

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
