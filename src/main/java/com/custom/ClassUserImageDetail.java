/*
 * Pairs a name with a picture URL, both starting as empty strings.
 */
package com.custom;

public class ClassUserImageDetail {
	public String name = "";
	public String pictureURL = "";
	public ClassUserImageDetail() {
		super();
	}
}
