/*
 * Pairs an airport code with a name; getname returns the name field unchanged.
 */
package com.custom;

public class ClassAirPortCodeDetail {
	
public String airportCode = "";

public String name = "";

public ClassAirPortCodeDetail() {
	super();
}

public String getname() {
	return this.name;
}

}
