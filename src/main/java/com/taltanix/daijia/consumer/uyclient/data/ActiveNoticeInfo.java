/*
 * A serializable record of one system notice, holding its text, publisher and timestamps.
 */
package com.taltanix.daijia.consumer.uyclient.data;

import java.io.Serializable;

/**
 * 系统公告对象类
 */
public class ActiveNoticeInfo implements Serializable {

	private static final long serialVersionUID = 9046557173866348780L;

	public Long id;
	
	public String content;
	
	public String publisher;
	
	public long updated;
	
	public long created;
}
