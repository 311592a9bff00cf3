/*
 * Serializable record of a user's picture, id, names, city and seat fields, with strings starting
 * empty and seatNumber at 0.
 */
package com.custom;

import java.io.Serializable;

public class ClassSeatDetail implements Serializable {
	public String pictureURL = "";
	public String userId = "";
	public String firstName = "";
	public String lastName = "";
	public String seatCode = "";
	public String city = "";
	public String seatCharacter = "";
	public int seatNumber = 0;

	public ClassSeatDetail() {
		super();
	}

	/**
	 * Returns seatCode exactly as stored.
	 */
	public String getseatCode() {
		return seatCode;
	}
}
