/*
 * Serializable user profile with identity, profile text, login and Facebook fields, plus two lists
 * of flight records. gender starts as "M", while the other strings start empty.
 */
package com.custom;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassUserDetail implements Serializable {
	public boolean isBlocked;
	public String id = "";
	public String firstName = "";
	public String lastName = "";
	public String miles = "";
	public String aboutMe = "";
	/**
	 * messagingVisibility starts at 0, and isBlocked defaults to false.
	 */
	public int messagingVisibility = 0;
	public String email = "";
	public String password = "";
	public String imageName = "";
	public String gender = "M";
	public String imageMain = "";
	public String facebookKeepAlive = "";
	public String facebookId = "";
	public String jobName = "";
	public String companyName = "";
	public String additionalPicturesList = "";
	public ArrayList<ClassFlightDetail> arrayListFlightDetail;
	public ArrayList<ClassFlightDetailDesc> arrayListFlightDetailDescs;

	/**
	 * Both lists are created here, so a new instance starts with two empty, non-null lists.
	 */
	public ClassUserDetail() {
		super();
		this.arrayListFlightDetail = new ArrayList<ClassFlightDetail>();
		this.arrayListFlightDetailDescs = new ArrayList<ClassFlightDetailDesc>();
	}
}
