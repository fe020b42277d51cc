/*
 * Holds one status-and-date entry from a chance's history. Because it is Serializable with no
 * declared serialVersionUID, adding or removing fields breaks reading older serialized copies.
 */
package com.peltatix.ttc.Kinds;

import java.io.Serializable;

/**
 * 我的机会列表-动态列表
 * 
 */
public class ChancestataKinds implements Serializable {

	private String o_status;

	private String s_date;

	public String getO_status() {
		return o_status;
	}

	public void setO_status(String o_status) {
		this.o_status = o_status;
	}

	public String getS_date() {
		return s_date;
	}

	public void setS_date(String s_date) {
		this.s_date = s_date;
	}

}
