/*
 * Holds a result code, with the OK and NO constants as its known values, plus a message body.
 */
package com.privatra.example.gonjay.data.model;

public class CheckInCallbackMessage {
	public static final String STATUS_OK = "OK";
	public static final String STATUS_NO = "NO";
	public String msgCode;
	public String msgBody;
}
