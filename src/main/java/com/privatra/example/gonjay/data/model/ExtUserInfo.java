/*
 * Holds one user's extended profile answers as public strings and turns them into display text.
 * credential and dateIdeal fall back to a fixed placeholder message when they are null or empty.
 * getBrief joins eleven labelled lines from the habit and lifestyle fields.
 */
package com.privatra.example.gonjay.data.model;

public class ExtUserInfo {
	public String userID;
	public String credential;
	public String dateIdeal;
	public String personalityStr;
	public String drinkStr;
	public String smokeStr;
	public String consumViewStr;
	public String shoppingStr;
	public String petStr;
	public String workRestStr;
	public String dressStyleStr;
	public String personTypeStr;
	public String houseTagStr;
	public String carTagStr;
	public String msgcode;
	public String dateSiteStr;
	
	public ExtUserInfo() {
		super();
	}
	public String getCredential() {
		// Null and empty both give the same placeholder, so callers never get an empty string
		// here.
		return (credential == null || credential.isEmpty())?"这个用户很懒，还没有填写呢":credential;
	}
	public String getDateIdeal() {
		return (dateIdeal == null || dateIdeal.isEmpty())?"这个用户很懒，还没有填写呢":dateIdeal;
	}

	/**
	 * Lines are separated by \n with none after the last one, and a null field shows as the text
	 * "null" after its label.
	 */
	public String getBrief() {
		return 	"性格: " + personalityStr + "\n" +			
				"喝酒: " + drinkStr + "\n" +					
				"抽烟: " + smokeStr + "\n" +						
				"消费观: " + consumViewStr + "\n" +			
				"逛街: " + shoppingStr + "\n" +
				"宠物: " + petStr + "\n" +
				"作息习惯: " + workRestStr + "\n" +
				"着装风格: " + dressStyleStr + "\n" +
				"什么类型的人: " + personTypeStr + "\n" +
				"住房情况: " + houseTagStr + "\n" +
				"购车情况: " + carTagStr ;
	}
	
	
}
