/*
 * Holds an id plus full and thumbnail image URL strings, each starting empty.
 */
package com.custom;

public class ClassFacebookAlbumsPhotosDetail {
	public String id = "";
	public String image_url = "";
	public String thumbImage_url = "";

	public ClassFacebookAlbumsPhotosDetail() {
		super();
	}
}
