/*
 * Holds an id, a count starting at zero, and three strings starting empty.
 */
package com.custom;

public class ClassFacebookAlbumsDetail {
	public String id = "";
	public int count = 0;
	public String name = "";
	public String image_url = "";
	public String cover_photo = "";

	public ClassFacebookAlbumsDetail() {
		super();
	}
}
