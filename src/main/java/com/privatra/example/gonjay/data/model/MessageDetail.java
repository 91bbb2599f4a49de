/*
 * Plain holder for one message's title, content and creation time strings.
 */
package com.privatra.example.gonjay.data.model;

public class MessageDetail {
	public String msgTitle;
	public String msgContent;
	public String createTime;
	
	
	public MessageDetail() {
		super();
	}
	
	
}
