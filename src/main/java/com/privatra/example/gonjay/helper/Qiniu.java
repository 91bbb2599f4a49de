/*
 * Posts the file myavatar.jpg from the root of external storage as multipart form data. upload
 * sends it to QINIU_UP with TOKEN and the fixed key "00002". avatarUpload sends it to the app's
 * UPLOAD endpoint with the stored user id and useFlag "1". Both only print a successful response,
 * and neither overrides onFailure.
 */
package com.privatra.example.gonjay.helper;

import android.os.Environment;

import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

public class Qiniu {
	public static final String TOKEN = "YOUR_QINIU_UPLOAD_TOKEN";

	public void upload() {

		// If the file cannot be opened, withFile just prints the exception, so the request still
		// goes out without the file part.
		ApiUtils.post(ApiUtils.QINIU_UP,
				new ApiUtils.ApiParams().withFile("file",
						new File(Environment.getExternalStorageDirectory(),
								"myavatar.jpg")).with("token", Qiniu.TOKEN)
						.with("key", "00002"), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						System.out.println("response: " + response);
					}
				});
	}
	public void avatarUpload() {

		ApiUtils.post(ApiUtils.UPLOAD,
				new ApiUtils.ApiParams().withFile("uploadFile",
						new File(Environment.getExternalStorageDirectory(),
								"myavatar.jpg")).with("userID", UserUtils.getUserId())
						.with("useFlag", "1"), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						System.out.println("response: " + response);
					}
				});
	}
}
