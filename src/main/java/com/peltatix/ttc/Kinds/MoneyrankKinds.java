/*
 * Holder for one balance entry: a user's id, image, name and balance, each a string with a plain
 * getter and setter.
 */
package com.peltatix.ttc.Kinds;

public class MoneyrankKinds {

	private String user_id;
	private String user_img;
	private String name;
	/**
	 * Balance is stored as text, so comparing or summing balances requires parsing it first.
	 */
	private String balance;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
