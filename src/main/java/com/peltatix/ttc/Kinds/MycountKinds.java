/*
 * Holds one withdrawal account: its id, type, the bank name, card number and holder fields, and an
 * id for non-bank accounts. It is Serializable without a declared serialVersionUID, so changing
 * the fields changes the computed id.
 */
package com.peltatix.ttc.Kinds;

import java.io.Serializable;

/**
 * 我的账户
 * 
 */
public class MycountKinds implements Serializable {
	/**
	 * 帐号id
	 */
	private String a_id;

	/**
	 * 银行名
	 */
	private String bank_name;

	/**
	 * 银行帐号
	 */
	private String card_number;

	/**
	 * 持卡人姓名
	 */
	private String cardholder;

	/**
	 * 微信支付宝id
	 */
	private String open_account;

	/**
	 * 账户类型 （银行卡、支付宝、微信）
	 */
	private String type;

	/**
	 * The a_id value is the key other calls would use to pick this account out of a list.
	 */
	public String getA_id() {
		return a_id;
	}

	public void setA_id(String a_id) {
		this.a_id = a_id;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getCard_number() {
		return card_number;
	}

	public String getCardholder() {
		return cardholder;
	}

	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}

	public String getOpen_account() {
		return open_account;
	}

	public void setCardholder(String cardholder) {
		this.cardholder = cardholder;
	}

	/**
	 * One class serves every account kind. Nothing here ties type to which of the other fields are
	 * filled, so unused fields may stay null.
	 */
	public String getType() {
		return type;
	}

	public void setOpen_account(String open_account) {
		this.open_account = open_account;
	}

	public void setType(String type) {
		this.type = type;
	}
}
