package com.privatra.example.gonjay.data.model;

public class MyImage {

	public String picID, originPicSrc, useFlag, userID;

	public String getPicUrl() {
		// originPicSrc is a path relative to the host. A null value yields a URL ending in "null".
		return "http://cdn.example/" + originPicSrc;
	}
}
