/*
 * Holds six strings for one item, including a user name, profile picture and link, all starting
 * empty.
 */
package com.custom;

public class ClassInstagramDetail {
	public String type = "";
	public String id = "";
	public String username = "";
	public String profile_picture = "";
	public String images = "";
	public String link = "";
	
	public ClassInstagramDetail() {
		super();
	}
}
