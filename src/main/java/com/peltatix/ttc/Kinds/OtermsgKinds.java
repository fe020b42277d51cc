/*
 * Holds one entry of other leads for the same chance: the seller's name, company and brand, plus a
 * status and its time. Every field is a string with a plain getter and setter.
 */
package com.peltatix.ttc.Kinds;

/**
 * 其他线索信息：name 姓名， company 公司， brand 品牌， 动态状态及时间
 * 
 */
public class OtermsgKinds {

	/**
	 * 动态时间
	 */
	private String s_date;

	/**
	 * 动态状态
	 */
	private String o_status;

	/**
	 * 销售方姓名
	 */
	private String name;

	/**
	 * 销售方公司
	 */
	private String company;

	/**
	 * 销售品牌
	 */
	private String brand;

	/**
	 * The s_date and o_status fields are the same pair that ChancestataKinds holds. Set both
	 * together so that an entry keeps a date with its status.
	 */
	public void setS_date(String s_date) {
		this.s_date = s_date;
	}

	public String getBrand() {
		return brand;
	}

	public String getCompany() {
		return company;
	}

	public String getName() {
		return name;
	}

	public String getO_status() {
		return o_status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getS_date() {
		return s_date;
	}

	public void setO_status(String o_status) {
		this.o_status = o_status;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

}
