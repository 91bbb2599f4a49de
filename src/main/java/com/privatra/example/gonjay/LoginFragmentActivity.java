/*
 * Shows a login screen that posts the account and password to the login endpoint. On success code
 * 1 it stores the returned user data, registers a push alias and opens the main screen. onCreate
 * wires three click targets: a password-recovery dialog that posts a typed account, the login
 * button, which checks for empty fields before calling postUserLoginRequest, and a sign-up link
 * that replaces this screen. The progress bar is shown when a login request starts and hidden in
 * both the success and failure callbacks. onResume and onPause report to the statistics service.
 */
package com.privatra.example.gonjay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.JsonUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragmentActivity extends FragmentActivity {

	private FrameLayout login;
	private LinearLayout signUp;
	private EditText accountEdit;
	private EditText passwordEdit;
	/**
	 * Visible only while a login request is in flight; both response callbacks hide it again.
	 */
	private ProgressBar progressBar;
	private TextView findPasswordTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		accountEdit = (EditText) findViewById(R.id.edittext_account);
		passwordEdit = (EditText) findViewById(R.id.edittext_password);

		findPasswordTextView = (TextView) findViewById(R.id.tv_find_password);
		findPasswordTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A fresh EditText is built for each dialog, so the account typed here is separate
				// from accountEdit and is not prefilled from it.
				final EditText edAccount = new EditText(
						LoginFragmentActivity.this);
				Dialog dialog = new AlertDialog.Builder(
						LoginFragmentActivity.this)
						.setTitle("请输入账号")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(edAccount)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Recovery goes through ApiUtils.post, while login builds
										// its own AsyncHttpClient in postUserLoginRequest.
										String url = ApiUtils.URL_USER_FETCHPWD;
										ApiUtils.post(
												url,
												new ApiUtils.ApiParams().with(
														"loginName",
														edAccount.getText()
																.toString()
																.trim()),
												new AsyncHttpResponseHandler() {
													@Override
													public void onSuccess(
															String response) {
														String s = "";
														// Success is judged only by whether the body
														// contains "OK"; every other body that reaches
														// onSuccess shows the not-found message.
														if (response.trim()
																.contains("OK")) {
															s = "密码已经发送到您的邮箱，请注意查收。";
														} else {
															s = "用户名（邮箱）不存在";
														}
														// The trimmed account is appended, so the toast
														// names the mailbox the result refers to.
														Toast.makeText(
																LoginFragmentActivity.this,
																s
																		+ " 邮箱："
																		+ edAccount.getText()
																				.toString()
																				.trim(),
																Toast.LENGTH_LONG)
																.show();
													}
												});
									}
								}).setNegativeButton("取消", null).create();
				dialog.show();
			}
		});

		login = (FrameLayout) findViewById(R.id.fl_login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = LoginFragmentActivity.this.accountEdit
						.getText().toString();
				String password = LoginFragmentActivity.this.passwordEdit
						.getText().toString();
				// Untrimmed text is passed to ApiUtils.isEmpty; when either field counts as empty,
				// no request is sent and only the toast appears.
				if (ApiUtils.isEmpty(account) || ApiUtils.isEmpty(password)) {
					Toast.makeText(LoginFragmentActivity.this, "用户名或者密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					postUserLoginRequest(account, password);
				}
			}
		});

		signUp = (LinearLayout) findViewById(R.id.ll_register);
		signUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginFragmentActivity.this,
						SignUp1Activity.class);
				startActivity(i);
				// Finishing here takes login off the back stack, so pressing back from sign-up
				// does not return to this screen.
				finish();
			}
		});
	}

	private void postUserLoginRequest(String account, String password) {
		System.out.println("Start post");
		// Shown before the request is issued; nothing stops a second tap from starting another
		// request meanwhile.
		progressBar.setVisibility(View.VISIBLE);

		String url = ApiUtils.URL_USER_LOGIN;
		AsyncHttpClient myClient = new AsyncHttpClient();
		myClient.post(
				url,
				new ApiUtils.ApiParams().with("loginName", account).with("password",
						password), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						progressBar.setVisibility(View.INVISIBLE);
						System.out.println("response: " + response);
						JSONObject jobj = null;
						try {
							jobj = new JSONObject(response);
							// msgcode picks the outcome: 1 logs in, 2 means unknown user, 3 means
							// wrong password. Any other code hits default and shows nothing,
							// leaving the user here with the progress bar hidden.
							int msCode = JsonUtils.getInt(jobj, "msgcode");
							System.out.println("msCode: " + msCode);
							switch (msCode) {
							case 1:
								Gson gsn = new Gson();
								// The same response is parsed into a User by Gson and also stored
								// raw below, so User field names must match the response keys.
								User user = gsn.fromJson(response, User.class);
								// 保存userid和token等信息
								UserUtils.saveLoginUser(user.getUserID(),
										"YOUR_LOGIN_TOKEN");

								// 保存userInfo等信息
								UserUtils.saveUserInfo(response);
								System.out.println("saveUserIndo: "
										+ UserUtils.getUserInfo());

								// The alias is read from UserUtils after the login user has been
								// saved; the callback only logs the result code and message.
								JPushInterface.setAlias(
										LoginFragmentActivity.this,
										UserUtils.getUserIdForJPush(),
										new TagAliasCallback() {

											@Override
											public void gotResult(int arg0,
													String arg1, Set<String> arg2) {
												System.out.println("arg0: "
														+ arg0 + "\narg1: "
														+ arg1);
											}
										});
								System.out.println("response: " + user.toString());
								// The main screen opens only if UserUtils reports a logged-in user
								// after the saves; otherwise the activity stays open with no
								// message.
								if (UserUtils.isUserLogin()) {
									// 用户已经登陆
									Intent i = new Intent(
											LoginFragmentActivity.this,
											AttachFragmentActivity.class);
									startActivity(i);
									// Finishing keeps back navigation from the main screen from
									// returning to login.
									LoginFragmentActivity.this.finish();
								}
								break;
							case 3:
								Toast.makeText(LoginFragmentActivity.this, "密码不正确",
										Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(LoginFragmentActivity.this, "用户名不存在",
										Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							// Malformed JSON is logged and told to the user.
							e.printStackTrace();
							// This toast appears even though the HTTP request itself succeeded;
							// the progress bar was already hidden at the top of onSuccess.
							Toast.makeText(LoginFragmentActivity.this, "网络连接有问题",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						// A failed request only hides the progress bar and logs the error; the
						// user sees no toast.
						progressBar.setVisibility(View.INVISIBLE);
						System.out.println("response: " + e);
					}

				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the statistics service gets a matching start and end for
		// time spent on this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
