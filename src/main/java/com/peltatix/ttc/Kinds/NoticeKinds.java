/*
 * Holds one notice, with an id, a type, a title, an image, a link, and start and end times. All of
 * them are unvalidated strings.
 */
package com.peltatix.ttc.Kinds;

public class NoticeKinds {

	/**
	 * The start and end times are separate strings. Nothing checks that end comes after start or
	 * that either one parses.
	 */
	private String end_time;

	/**
	 * The link is kept as given, and it is neither checked nor resolved against any host.
	 */
	private String href;

	private String n_id;

	private String n_img;

	/**
	 * The type is a string code, and this class gives it no meaning.
	 */
	private String n_type;

	private String title;

	private String start_time;

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getHref() {
		return href;
	}

	public void setN_id(String n_id) {
		this.n_id = n_id;
	}

	public String getN_id() {
		return n_id;
	}

	public void setN_img(String n_img) {
		this.n_img = n_img;
	}

	public String getN_img() {
		return n_img;
	}

	public void setN_type(String n_type) {
		this.n_type = n_type;
	}

	public String getN_type() {
		return n_type;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

}
