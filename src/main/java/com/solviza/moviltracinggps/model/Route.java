/*
 * Holds one saved route's id, name, description and date in public fields, and each getter returns
 * its field unchanged.
 */
package com.solviza.moviltracinggps.model;

public class Route {
	public int routeId = 0;
	public String routeName = "";
	public String routeDescription = "";
	public String routeDate = "";

	public int getId() {
		return routeId;
	}

	public String getName() {
		return routeName;
	}

	public String getDescription() {
		return routeDescription;
	}

	public String getDate() {
		return routeDate;
	}
}
