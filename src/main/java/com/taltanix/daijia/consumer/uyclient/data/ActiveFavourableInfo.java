/*
 * A serializable record of one promotional activity, with plain public fields.
 */
package com.taltanix.daijia.consumer.uyclient.data;

import java.io.Serializable;

/**
 * 优惠活动对象类
 */
public class ActiveFavourableInfo implements Serializable {

	private static final long serialVersionUID = -2589523125459529855L;

	public Long activityId;
	
	public String activityPicture;
	
	public String activityTitle;
	
	public String activityContent;
	
	public String publisher;
	
	public int activityStatus;
	
	/**
	 * Primitive longs, so an absent start or end time reads as 0, not null.
	 */
	public long startTime;
	
	public long endTime;
}
