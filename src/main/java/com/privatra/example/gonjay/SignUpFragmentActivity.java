/*
 * Collects an account, a password and its confirmation, checks them, and posts a registration
 * request with a persistent cookie store. The click listener copies the three inputs into the
 * shared fields before calling check() and post(), so both methods read the values from that
 * click. When the response carries msgcode 4, it saves the user info, asks for an upload token in
 * the background, opens the completion screen and finishes itself. Any other code shows a "name
 * already exists" toast, and a transport failure shows a network toast.
 */
package com.privatra.example.gonjay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.JsonUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragmentActivity extends FragmentActivity {
	String account = "";
	String password = "";
	String confirmPassword = "";
	private EditText accountEditText;
	private EditText passwordEditText;
	private EditText confirmPasswordEditText;
	private TextView next_btn;
	private ProgressBar progressBar;

	public boolean check() {
		if (!emailFormat(account)) {

			Toast.makeText(SignUpFragmentActivity.this, "用户名必须是邮箱哦",
					Toast.LENGTH_SHORT).show();

		} else if (password.length() < 6) {

			Toast.makeText(SignUpFragmentActivity.this, "密码不能小于6个啊",
					Toast.LENGTH_SHORT).show();

		} else if (!password.equals(confirmPassword)) {
			Toast.makeText(SignUpFragmentActivity.this, "两次密码输入不一样啊",
					Toast.LENGTH_SHORT).show();

		} else {
			// Valid input returns without logging
			return true;
		}
		System.out.println("account: " + account);
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		accountEditText = (EditText) findViewById(R.id.edittext_account);
		passwordEditText = (EditText) findViewById(R.id.edittext_password);
		confirmPasswordEditText = (EditText) findViewById(R.id.edittext_confirm_password);
		next_btn = (TextView) findViewById(R.id.button_next);

		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is not trimmed, unlike both passwords. A trailing space therefore
				// fails the email pattern, which is anchored with $.
				account = accountEditText.getText().toString();
				password = passwordEditText.getText().toString().trim();
				confirmPassword = confirmPasswordEditText.getText().toString()
						.trim();

				if (check()) {
					post();
					// post() only queues the request, so the bar becomes visible before either
					// callback can hide it again.
					progressBar.setVisibility(View.VISIBLE);

				}
			}
		});

	}

	private void post() {
		System.out.println("Start post with account: " + account);
		AsyncHttpClient myClient = new AsyncHttpClient();
		// The cookie store keeps any cookies set by the register call for later requests made
		// through it.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		myClient.post(
				ApiUtils.URL_USER_REGISTER_FIRST, // 指定请求URL
				new ApiUtils.ApiParams() // 向服务器提交的参数（可选）
						.with("loginName", account).with("plainPassword",
								password),
				new AsyncHttpResponseHandler() { // 获取服务器返回的信息
					@Override
					public void onSuccess(String response) {

						Log.v("response:", response);
						progressBar.setVisibility(View.INVISIBLE);
						// A response that cannot be parsed shows the network toast and returns
						// before msgcode is tested.
						int msgcode = 0;
						try {
							JSONObject responseObj = new JSONObject(response);
							msgcode = JsonUtils.getInt(responseObj, "msgcode");
							System.out.println("msCode: " + msgcode);
						} catch (Exception ex) {
							Toast.makeText(SignUpFragmentActivity.this,
									"网络连接有问题", Toast.LENGTH_SHORT).show();
							return;
						}

						System.out.println("response: " + response);
						// Only code 4 counts as success, and every other value lands in the
						// duplicate-name branch.
						if (msgcode == 4) {

							// A JSONException here is only printed, and control still continues to
							// the token request and the next screen.
							try {
								JSONObject responseObj = new JSONObject(
										response);
								String userId = JsonUtils.getString(responseObj,
										"userID");
								UserUtils.saveUserInfo(response);
								UserUtils.saveLoginUser(userId, "sdgfgrefsdf");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Set qiniu uploadToken
							ApiUtils.get(ApiUtils.GET_TOKEN,
									new AsyncHttpResponseHandler() {
										public void onSuccess(String response) {
											UserUtils.saveUploadToken(response
													.replace("\"", ""));
										}
									});

							Intent i = new Intent(
									SignUpFragmentActivity.this,
									SignUpCompleteFragmentActivity.class);
							i.putExtra("imgUriPath", "");

							i.putExtra("hasImg", true);
							startActivity(i);
							SignUpFragmentActivity.this.finish();
						} else {
							Toast.makeText(SignUpFragmentActivity.this,
									"用户名已经存在，换一个好了～", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(Throwable e, String response) {
						progressBar.setVisibility(View.INVISIBLE);
						Toast.makeText(SignUpFragmentActivity.this,
								"网络连接有问题", Toast.LENGTH_SHORT).show();
					}
				});

	}

	public static boolean emailFormat(String email) {
		boolean tag = true;
		final String pattern1 = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(email);
		if (!mat.find()) {
			tag = false;
		}
		return tag;
	}

	@Override
	public void onResume() {
		super.onResume(); // 集成统计分析

		StatService.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();// 集成统计分析

		StatService.onPause(this);
	}
}
