/*
 * A serializable record of one nearby driver, with public fields for identity, rating and
 * position.
 */
package com.taltanix.daijia.consumer.uyclient.data;

import java.io.Serializable;

/**
 * 附近司机对象类
 */
public class Driver implements Serializable {

	private static final long serialVersionUID = 3802049567248720050L;

	public Long driverId;
	
	public String driverDistance;

	public String driverName;

	public String driverHead;

	public int driverJialing;

	public double driverStar;

	public int driverTimes;

	/**
	 * Latitude and longitude are boxed and may be null, unlike the primitive rating and count
	 * fields.
	 */
	public Double driverLat;

	public Double driverLng;

	public int driverStatus;
	
	public double driverMeter;
	
	public String driverUserName;
}
