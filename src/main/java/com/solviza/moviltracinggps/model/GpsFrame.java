package com.solviza.moviltracinggps.model;

import android.annotation.SuppressLint;
import android.location.Location;

@SuppressLint("SimpleDateFormat")
public class GpsFrame {
	String dateTime = "";
	String recordDate = "";
	Double speed = 0.0;
	int altitude = 0;
	int event = 0;
	int frameType = 3;
	int sequence = 0;
	public int trackId;
	int status = 0;
	Location location;
	String platform = "android5.0";
	String imei = "";
	public String className = "ClaseTrama";
	
	public String toFrameString() {
		String frameString = Integer.toString(frameType).concat("*");
		frameString = frameString.concat(imei).concat("*");
		frameString = frameString.concat(dateTime).concat("*").concat(Double.toString(location.getLatitude())).concat("*").concat(Double.toString(location.getLongitude()));
		frameString = frameString.concat("*").concat(Double.toString(speed)).concat("*").concat(Integer.toString(altitude)).concat("*").concat(platform).concat("*").concat(Integer.toString(event));
		return frameString;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	public void setSpeed(Double speed) {
		this.speed = speed;
	}

	public void setLocation(Double latitude, Double longitude) {
		location = new Location("trama");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getTrackId() {
		return trackId;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public Double getSpeed() {
		return speed;
	}

	public int getAltitude() {
		return altitude;
	}

	public int getEvent() {
		return event;
	}

	public String getImei() {
		return imei;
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
		text = text.concat(dateTime).concat(";").concat(Double.toString(location.getLatitude())).concat(";").concat(Double.toString(location.getLongitude()));
		text = text.concat(";").concat(Double.toString(speed)).concat(";").concat(Integer.toString(altitude)).concat(";").concat(Integer.toString(event));
		
		return text;
	}
}
