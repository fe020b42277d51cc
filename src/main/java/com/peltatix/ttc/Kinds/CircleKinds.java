/*
 * Plain holder for one person entry: phone, image, name, sex, rank, brand and distance, all kept
 * as strings and passed through getters and setters unchanged.
 */
package com.peltatix.ttc.Kinds;

public class CircleKinds {

	private String user_phone;
	private String user_img;
	private String name;
	private String sex;
	private String rank;
	private String brand;
	/**
	 * Distance and rank are strings here, so any numeric sorting or formatting has to parse them
	 * wherever they are used.
	 */
	private String distance;

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getUser_img() {
		return user_img;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
