package com.solviza.moviltracinggps.model;

import android.location.Location;

public class ContactInfo {
	public int contactId = 0;
	public String imei = "";
	public String contactName = "";
	public String description = "";
	public String dateTime = "";
	public String recordDate = "";
	public int altitude = 0; 
	public int event = 0;
	public Double speed = 0.0D;
	Location location;
	
	public Double getLatitude(){
		return location.getLatitude();
	}
	public void setLocation(Double latitude, Double longitude){	
		location=new Location("contacto");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
	}
	
	public Double getLongitude(){
		return location.getLongitude();
	}
	public String getContactName(){
		return contactName;
	}
	public String getCoordinatesText(){
		return Double.toString(this.getLongitude())+" "+Double.toString(this.getLatitude());
	}
	public String getDateTime(){
		return dateTime;
	}
	public int getContactId(){
		return contactId;
	}
	@Override
	public String toString() {
		return null;
	}
}
