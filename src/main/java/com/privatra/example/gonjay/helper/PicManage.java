package com.privatra.example.gonjay.helper;

import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class PicManage {
	public static String IMAGE_BUCKET = ApiUtils.API_HOST_IMG + "/";

	public static void post(String imageKey, String useFlag) {

		ApiUtils.post(ApiUtils.CREATE_ALBUM, new ApiUtils.ApiParams().with(
				"album[user_id]", UserUtils.getUserId()).with(
				"album[imageUrl]", IMAGE_BUCKET + imageKey).with(
				"album[useFlag]", useFlag), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {

				System.out.println(response);

			}
		});
	}
}
