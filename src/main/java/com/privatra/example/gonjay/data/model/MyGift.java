/*
 * Plain public-field holder for one gift entry, with an int ID and string attributes.
 */
package com.privatra.example.gonjay.data.model;

public class MyGift {
	public int magicID;
	public String magicCN;
	public String magicGlamour;
	public String magicPrice;
	public String smallPicSrc;
	public String recvNum;
	
}
