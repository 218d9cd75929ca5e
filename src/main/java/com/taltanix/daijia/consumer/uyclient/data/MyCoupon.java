/*
 * A serializable record of one coupon; the amount is held as a String, so any arithmetic needs
 * parsing first.
 */
package com.taltanix.daijia.consumer.uyclient.data;

import java.io.Serializable;

/**
 * 优惠卷对象类
 */
public class MyCoupon implements Serializable {

	private static final long serialVersionUID = 2002380327851699067L;
	
	public String couponTitle;
	
	public String couponMoney;
	
	public String couponCode;
	
	public int couponStatus;
	
	public long startTime;
	
	public long endTime;
}
