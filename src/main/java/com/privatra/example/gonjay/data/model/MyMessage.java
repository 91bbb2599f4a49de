/*
 * One message, with public fields that Gson fills from the server's JSON; getContent reads the
 * text from the nested apnMessage.
 */
package com.privatra.example.gonjay.data.model;

/**
 * 消息，由 Gson 按服务器返回的字段填充。
 */
public class MyMessage {
	public String uid;
	public String sendUserID;
	public String sendLoginName;
	public String sendNickName;
	public String sendAvatarSrc;
	public String sendTime;
	public String msgType;
	public String msgStatus;
	public String msgCount;
	public MessageDetail apnMessage;

	public String getContent() {
		return apnMessage.msgContent;
	}
}
