/*
 * Serializable group of ClassFlightDetailDesc entries under one header, with a millisecond value
 * kept for that header.
 */
package com.custom;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassFlightDetail implements Serializable {

	public String header = "";
	public long headerMilliSeconds = 0;

	public ArrayList<ClassFlightDetailDesc> arrayListDescs;

	public ClassFlightDetail() {
		super();
		this.arrayListDescs = new ArrayList<ClassFlightDetailDesc>();
	}

	/**
	 * Returns the millisecond value as a decimal string, so 1500 gives "1500".
	 */
	public String getheaderMilliSeconds() {
		return headerMilliSeconds + "";
	}

}
