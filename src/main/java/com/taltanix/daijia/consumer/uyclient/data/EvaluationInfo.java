/*
 * A record of one rating left on an order; unlike the sibling records it does not implement
 * Serializable.
 */
package com.taltanix.daijia.consumer.uyclient.data;

/**
 * 评价对象类
 */
public class EvaluationInfo {

	public Long id;
	
	public String orderNumber;
	
	public Long orderId;
	
	public Long driverId;
	
	public String driverName;
	
	public Long memberId;
	
	public String memberName;
	
	public String memberPhone;
	
	public Double starLevel;
	
	public String title;
	
	public String content;
	
	public long updated;
	
	public long created;
}
