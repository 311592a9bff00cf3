/*
 * Holds a selectable entry with its original position, picture, id, name and a Boolean selection
 * flag.
 */
package com.custom;

public class ClassRequestFeedDetail {
	public int origPos = 0;
	public String pic_square = "";
	public String fb_id = "";
	public String name = "";
	public Boolean is_Selected = false;

	public ClassRequestFeedDetail() {
		super();
	}

	/**
	 * Copies all five fields from obj, which must be non-null.
	 */
	public ClassRequestFeedDetail(ClassRequestFeedDetail obj) {
		super();
		this.pic_square = obj.pic_square;
		this.fb_id = obj.fb_id;
		this.name = obj.name;
		this.is_Selected = obj.is_Selected;
		this.origPos = obj.origPos;
	}

}
