/*
 * Plain holder of five public string fields, each starting as an empty string rather than null.
 */
package com.custom;

public class ClassAdsDetail {
	public String label = "";
	public String type = "";
	public String url_pic = "";
	public String url_ad = "";
	public String keywords = "";
	public ClassAdsDetail() {
		super();
	}
}
