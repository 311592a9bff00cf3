/*
 * Serializable record of one flight entry. It has many string fields that start empty, an int seat
 * number, two millisecond timestamps and a header flag with a title.
 */
package com.custom;

import java.io.Serializable;

public class ClassFlightDetailDesc implements Serializable {

	/**
	 * isHeaderVisible starts false and headerTitle starts empty; this class does not link the two.
	 */
	public boolean isHeaderVisible = false;
	public String headerTitle = "";

	public String flightNumber = "";
	public String flightArr = "";
	public String flightDep = "";
	public String flightID = "";
	public String flightInstanceID = "";
	public String nbFriends = "";
	public String nbPassengers = "";
	public String airporttocode = "";
	public String airportfromcode = "";
	public String airportfrom = "";
	public String airportto = "";
	public String airportfromID = "";
	public String airporttoID = "";
	public String aircraftcode = "";
	public String airline = "";
	public String airlinecode = "";
	public String seatcode = "";
	public String seatCharacter = "";
	/**
	 * seatNumber is an int starting at 0, kept apart from the string fields seatcode and
	 * seatCharacter.
	 */
	public int seatNumber = 0;
	public String flightcode = "";
	public String departuredate = "";
	public String departuretime = "";
	public String arrivaldate = "";
	public String arrivaltime = "";
	public String arrivalgate = "";
	public String departuregate = "";
	public String rating = "";
	public String airlineRating = "";
	public String status = "";
	public String aircraftfilename = "";

	public String departureDateTime = "";
	public String arrivalDateTime = "";
	public String nbSkycheckers = "";
	
	/**
	 * Both timestamps start at 0; the two getters below expose them as decimal strings.
	 */
	public long arrivalMilliSeconds = 0;
	public long departureMilliSeconds = 0;

	// airline
	public String airlineLogo = "";

	public ClassFlightDetailDesc() {
		super();
	}
	
	/**
	 * Builds the string by concatenation, so the default 0 yields "0" rather than an empty string.
	 */
	public String getarrivalMilliSeconds() {
		return arrivalMilliSeconds + "";
	}
	public String getdepartureMilliSeconds() {
		return departureMilliSeconds + "";
	}
}
