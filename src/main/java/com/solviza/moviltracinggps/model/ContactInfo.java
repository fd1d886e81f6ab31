package com.solviza.moviltracinggps.model;

import android.location.Location;

public class ContactInfo {
	public int contactId = 0;
	public String email = "";
	public String contactName = "";
	public String address = "";
	public String contactPhone = "";
	public String notes = "";
	public int priority = 0; 
	public int status = 0;
	public Double altitude = 0.0D;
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
	public String getContactPhone(){
		return contactPhone;
	}
	public int getContactId(){
		return contactId;
	}
	@Override
	public String toString() {
		return null;
	}
}
