/*
 * Holds one row of the brand ranking: a brand name and its sales figure. Both are stored as
 * strings with plain accessors.
 */
package com.peltatix.ttc.Kinds;

/**
 *  品牌排名动态列表
 */
public class BrandKinds {
	/**
	 * 品牌名
	 */
	private String b_name;

	public String getB_name() {
		return b_name;
	}

	public void setB_name(String b_name) {
		this.b_name = b_name;
	}

	public String getSales_number() {
		return sales_number;
	}

	public void setSales_number(String sales_number) {
		this.sales_number = sales_number;
	}

	/**
	 * 销量
	 */
	private String sales_number;

}
