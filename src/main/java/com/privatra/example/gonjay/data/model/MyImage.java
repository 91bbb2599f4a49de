/*
 * Holds one picture record and builds its full URL by joining API_HOST_IMG, a slash and
 * originPicSrc.
 */
package com.privatra.example.gonjay.data.model;

import com.privatra.example.gonjay.utils.ApiUtils;

public class MyImage {

	public String picID, originPicSrc, useFlag, userID;

	public String getPicUrl() {
		return ApiUtils.API_HOST_IMG + "/" + originPicSrc;
	}
}
