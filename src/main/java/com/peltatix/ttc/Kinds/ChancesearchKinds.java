/*
 * Holds one search result for a chance order. It has the same fields as MychanceKinds except
 * is_call. Every value is a string, so a code or date must be parsed before any numeric or time
 * comparison.
 */
package com.peltatix.ttc.Kinds;

/**
 * 搜索列表
 *
 */
public class ChancesearchKinds {
	/**
	 * 订单编号
	 */
	private String o_id;

	/**
	 * 客户等级
	 */
	private String grade;

	/**
	 * 客户名
	 */
	private String customer_name;

	/**
	 * 品牌id
	 */
	private String b_id;

	/**
	 * 品牌名称
	 */
	private String b_name;

	/**
	 * 创建时间
	 */
	private String createdate;

	/**
	 * 机会0、结算1、电话通知2
	 */
	private String o_type;
	/**
	 * 0处理中、1待审核、2已签收、3审核失败、4成功、5取消、6成交、7重复、8自动作废、
	 * 9机会已使用、10确认到店、11收单、12邀约、13到店、14成交、15谁失落
	 */
	private String status;

	/**
	 * Status is a string, so "10" and 10 are different values. Text order puts "10" before "2", so
	 * sorting by status needs parsing first.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The type codes listed on the field are strings too; compare them with equals, not ==.
	 */
	public String getO_type() {
		return o_type;
	}

	public void setO_type(String o_type) {
		this.o_type = o_type;
	}

	/**
	 * The b_id and b_name values are set independently, and nothing here checks that they belong
	 * to the same brand.
	 */
	public String getB_id() {
		return b_id;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getB_name() {
		return b_name;
	}

	public void setB_id(String b_id) {
		this.b_id = b_id;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setB_name(String b_name) {
		this.b_name = b_name;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public String getGrade() {
		return grade;
	}

	public String getO_id() {
		return o_id;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setO_id(String o_id) {
		this.o_id = o_id;
	}
}
