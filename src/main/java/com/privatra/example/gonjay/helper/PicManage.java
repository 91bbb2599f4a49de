/*
 * Registers an uploaded image with the album endpoint on APPS_HOST. post sends the stored user id,
 * IMAGE_BUCKET joined with the image key (for example key abc gives API_HOST_IMG + "/abc"), and
 * the given flag, all asynchronously.
 */
package com.privatra.example.gonjay.helper;

import android.widget.Toast;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.App;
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

			@Override
			public void onFailure(Throwable error, String content) {
				// A failure only shows a toast through the app-wide context, and a success only
				// prints the response.
				Toast.makeText(App.getGlobalContext(), "图片上传失败，请检查网络",
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
