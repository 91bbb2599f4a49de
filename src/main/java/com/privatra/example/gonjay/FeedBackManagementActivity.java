/*
 * Sends user feedback text to the feedback endpoint, reusing the back button field and user from
 * AccountManagementActivity. After its own layout is set, the back image closes the screen. The
 * send button posts text of 1 to 200 characters with the user's ID and clears the box only when
 * the reply contains "OK".
 */
package com.privatra.example.gonjay;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.privatra.example.gonjay.utils.ApiUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class FeedBackManagementActivity extends AccountManagementActivity {
	private EditText feedBackEditText;
	private String feedBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent's setup runs first, and the setContentView call below then replaces the
		// parent's layout with this screen's layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		slideButton = (ImageView) findViewById(R.id.iv_back_btn);
		slideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		feedBackEditText = (EditText) findViewById(R.id.et_feed_back);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_send_feed_back:
			feedBack = feedBackEditText.getText().toString();
			// Empty text and text longer than 200 characters both get the same "不能为空" toast, e.g.
			// a 201-character message.
			if (feedBack.length() >= 1 && feedBack.length() <= 200) {
				ApiUtils.post(ApiUtils.URL_FEEDBACK,
						new ApiUtils.ApiParams().with("feedbackDesc", feedBack).with("userID", user.getUserID()), new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String response) {
								Log.v("feedback", response);
								// Only a reply containing "OK" clears the input, so the text stays
								// for a retry after any other reply.
								if (response.contains("OK")) {
									Toast.makeText(FeedBackManagementActivity.this, "感谢您的反馈", Toast.LENGTH_LONG).show();
									feedBackEditText.setText("");
								} else {
									Toast.makeText(FeedBackManagementActivity.this, "网络连接有问题", Toast.LENGTH_LONG).show();
								}
							}
						});
			} else {
				Toast.makeText(this, "不能为空", Toast.LENGTH_LONG).show();
			}
		}
	}
}
