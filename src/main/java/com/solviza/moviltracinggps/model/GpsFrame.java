package com.solviza.moviltracinggps.model;

import android.annotation.SuppressLint;
import android.location.Location;

@SuppressLint("SimpleDateFormat")
public class GpsFrame {
	String deviceId = "";
	String driverName = "";
	Double speed = 0.0;
	int heading = 0;
	int batteryLevel = 0;
	int frameType = 3;
	int sequence = 0;
	public int trackId;
	int status = 0;
	Location location;
	String platform = "android5.0";
	String note = "";
	public String className = "ClaseTrama";
	
	public String toFrameString() {
		String frameString = Integer.toString(frameType).concat("*");
		frameString = frameString.concat(note).concat("*");
		frameString = frameString.concat(deviceId).concat("*").concat(Double.toString(location.getLatitude())).concat("*").concat(Double.toString(location.getLongitude()));
		frameString = frameString.concat("*").concat(Double.toString(speed)).concat("*").concat(Integer.toString(heading)).concat("*").concat(platform).concat("*").concat(Integer.toString(batteryLevel));
		return frameString;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	public void setSpeed(Double speed) {
		this.speed = speed;
	}

	public void setLocation(Double l1, Double l2) {
		location = new Location("trama");
		location.setLatitude(l1);
		location.setLongitude(l2);
	}

	public void setDeviceId(String res) {
		this.deviceId = res;
	}

	public int getTrackId() {
		return trackId;
	}

	public void setHeading(int val) {
		this.heading = val;
	}

	public void setDriverName(String name) {
		this.driverName = name;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setBatteryLevel(int val) {
		this.batteryLevel = val;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDriverName() {
		return driverName;
	}

	public Double getSpeed() {
		return speed;
	}

	public int getHeading() {
		return heading;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public String getNote() {
		return note;
	}

	public Double getLatitude() {
		return location.getLatitude();
	}

	public Double getLongitude() {
		return location.getLongitude();
	}

	public int getFrameType() {
		return frameType;
	}

	public int getSequence() {
		return sequence;
	}

	public int getSent() {
		return status;
	}

	@Override
	public String toString() {
		String text = "";
		text = text.concat(deviceId).concat(";").concat(Double.toString(location.getLatitude())).concat(";").concat(Double.toString(location.getLongitude()));
		text = text.concat(";").concat(Double.toString(speed)).concat(";").concat(Integer.toString(heading)).concat(";").concat(Integer.toString(batteryLevel));
		
		return text;
	}
}
