/*
 * Groups ClassFlightDetailDesc entries under one header string; the constructor creates the list,
 * so it starts empty but non-null.
 */
package com.custom;

import java.util.ArrayList;

public class ClassAirlinesDetail {
	public String header = "";
	// List
	public ArrayList<ClassFlightDetailDesc> arrayListDescs;

	public ClassAirlinesDetail() {
		super();
		arrayListDescs = new ArrayList<ClassFlightDetailDesc>();
	}
}
