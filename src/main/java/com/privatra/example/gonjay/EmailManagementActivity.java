/*
 * Shows the user's login name and offers two server calls. One sends the login name to the
 * fetch-password endpoint, and the other changes the email after checks on the new email and the
 * login name. Both count a reply as success only if the response text contains "OK", and they
 * report the outcome in a toast.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class EmailManagementActivity extends Activity {
	private EditText originEmailText;
	private EditText newEmailText;
	private EditText passwordText;
	private ImageView slideButton;
	/**
	 * Login name and user ID for both requests come from this one instance.
	 */
	User user = new User().getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);

		slideButton = (ImageView) findViewById(R.id.iv_back_btn);
		slideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		originEmailText = (EditText) findViewById(R.id.et_origin_email);
		newEmailText = (EditText) findViewById(R.id.et_new_email);
		passwordText = (EditText) findViewById(R.id.et_password);
		originEmailText.setText(user.loginName);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_re_email:
			ApiUtils.post(ApiUtils.URL_USER_FETCHPWD, new ApiUtils.ApiParams().with("loginName", user.loginName),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							// Success is a substring test, so any reply containing "OK" anywhere
							// counts.
							if (response.contains("OK")) {
								Toast.makeText(EmailManagementActivity.this, R.string.email_change_success, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(EmailManagementActivity.this, R.string.email_change_fail, Toast.LENGTH_LONG).show();
							}
						}
					});
			break;

		case R.id.bt_change_email:
			String email = newEmailText.getText().toString();
			// Both checks must pass: the current login name must contain "@ds" and the new address
			// must pass SignUp1Activity.emailFormat. Otherwise no request is sent.
			if (user.loginName.contains("@ds") && SignUp1Activity.emailFormat(email)) {

				ApiUtils.post(ApiUtils.URL_EMAIL_CHANGE, new ApiUtils.ApiParams().with("email", email).with("userID", user.getUserID()),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								Log.v("", response);
								if (response.contains("OK")) {
									Toast.makeText(EmailManagementActivity.this, R.string.email_change_success, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(EmailManagementActivity.this, R.string.email_change_fail, Toast.LENGTH_LONG).show();
								}
							}
						});
			} else {
				Toast.makeText(EmailManagementActivity.this, "只有@ds.com结尾的邮箱才可修改", Toast.LENGTH_LONG).show();
			}
			break;
		}

	}
}
