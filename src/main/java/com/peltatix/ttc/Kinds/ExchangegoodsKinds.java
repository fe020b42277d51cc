/*
 * Describes one item that can be exchanged, with an id, an image reference, a name and a points
 * cost.
 */
package com.peltatix.ttc.Kinds;

/**
 * 兑换商品	
 * 
 */
public class ExchangegoodsKinds {


	private String eg_id;
	private String eg_img;
	/**
	 * The points cost is text, so "100" sorts before "20". Parse it before any numeric comparison.
	 */
	private String eg_integral;
	private String eg_name;

	public String getEg_id() {
		return eg_id;
	}

	public void setEg_id(String eg_id) {
		this.eg_id = eg_id;
	}

	public String getEg_img() {
		return eg_img;
	}

	public void setEg_img(String eg_img) {
		this.eg_img = eg_img;
	}

	public String getEg_integral() {
		return eg_integral;
	}

	public void setEg_integral(String eg_integral) {
		this.eg_integral = eg_integral;
	}

	public String getEg_name() {
		return eg_name;
	}

	public void setEg_name(String eg_name) {
		this.eg_name = eg_name;
	}
}
