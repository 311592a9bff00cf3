/*
 * Serializable record with a Boolean header flag, a header name, flight-related strings that start
 * empty and two millisecond timestamps. The copy constructor makes a new record with the same
 * field values, and the two getters turn the timestamps into strings.
 */
package com.custom;

import java.io.Serializable;

public class ClassHomeDetail implements Serializable {
	public Boolean isheader = false;
	public String header_name = "";
	public String name = "";
	public String pictureURL = "";
	public String flightCode = "";
	public String flightStatus = "";
	public String from = "";
	public String fromFullName = "";
	public String to = "";
	public String toFullName = "";
	public String time = "";
	public String arrivalTime = "";
	public String flightInstanceID = "";
	public String airlineCode = "";
	public String seatcode = "";
	public String nbSkycheckers = "";
	public String userId = "";
	public String shortTime = "";
	public String shortDate = "";

	public String airlineLogo = "";

	/**
	 * Millisecond timestamps start at 0 and are copied by value in the copy constructor.
	 */
	public long arrivalMilliSeconds = 0;
	public long departureMilliSeconds = 0;

	public ClassHomeDetail() {
		super();
	}

	/**
	 * Copies all 22 fields one by one from obj, which must be non-null. Any field added to the
	 * class must also be copied here, or copies will keep that field's default value. Strings and
	 * the Boolean are immutable, so sharing their references between the two records is harmless.
	 */
	public ClassHomeDetail(ClassHomeDetail obj) {
		super();
		this.isheader = obj.isheader;
		this.header_name = obj.header_name;
		this.name = obj.name;
		this.pictureURL = obj.pictureURL;
		this.flightCode = obj.flightCode;
		this.flightStatus = obj.flightStatus;

		this.from = obj.from;
		this.fromFullName = obj.fromFullName;
		this.to = obj.to;
		this.toFullName = obj.toFullName;
		this.time = obj.time;
		this.arrivalTime = obj.arrivalTime;
		this.flightInstanceID = obj.flightInstanceID;
		this.airlineCode = obj.airlineCode;
		this.seatcode = obj.seatcode;
		this.nbSkycheckers = obj.nbSkycheckers;
		this.userId = obj.userId;
		this.shortTime = obj.shortTime;
		this.shortDate = obj.shortDate;
		this.airlineLogo = obj.airlineLogo;
		this.arrivalMilliSeconds = obj.arrivalMilliSeconds;
		this.departureMilliSeconds = obj.departureMilliSeconds;
	}

	/**
	 * Returns the timestamp as a decimal string; the default 0 gives "0".
	 */
	public String getarrivalMilliSeconds() {
		return arrivalMilliSeconds + "";
	}

	public String getdepartureMilliSeconds() {
		return departureMilliSeconds + "";
	}
}
