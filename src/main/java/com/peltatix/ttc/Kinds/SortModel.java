/*
 * Holder for a name, id, url and sortLetters, all strings with plain getters and setters.
 */
package com.peltatix.ttc.Kinds;

public class SortModel {

	private String name;
	private String id;
	private String url;
	/**
	 * Nothing here derives sortLetters from name; whoever builds the object must set both.
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
