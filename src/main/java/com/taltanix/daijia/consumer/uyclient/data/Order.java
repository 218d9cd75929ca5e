/*
 * A serializable record of a past or listed order, holding booking details, the assigned driver
 * and the cost.
 */
package com.taltanix.daijia.consumer.uyclient.data;

import java.io.Serializable;

public class Order implements Serializable {

	private static final long serialVersionUID = 3931598145368598143L;
	
	public Long orderId;

	public String orderNumber;

	/**
	 * Times are Long values here, unlike the Date fields in CurrentOrder, so converting between
	 * the two needs explicit handling.
	 */
	public Long orderBookTime;

	public String orderBookAddress;

	public String orderTargetAddress;

	public Long orderDriverId;

	public String orderDriverName;

	public String orderDriverPhone;

	public String orderDriverHead;

	public Double orderDriverStar;

	public Integer orderDriverTimes;

	public Integer orderDriverJialing;

	public Double orderDriverLat;

	public Double orderDriverLng;
	
	public Double orderTotalCost;
	
	/**
	 * Boxed Boolean; null means the flag was absent, so test it against Boolean.TRUE.
	 */
	public Boolean orderIsRate;
	
	public Long orderDriverArrived;
	
	public Long orderDriverAccept;

}
