/*
 * Signs up a new account, first step: the user types an email, which is checked locally against a
 * pattern and then on the server before the next screen opens. When the screen is created,
 * fetchToken runs at once and by itself, separate from the button, to store an upload token. The
 * click handler reads the field into loginName, and emailFormat decides whether validateEmail runs
 * at all. validateEmail toasts the server's message and, when the reply's code contains "OK",
 * moves to SignUp1To2Activity with the name and a signup flag, then closes this screen.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.JsonUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp1Activity extends Activity {
	private EditText accountEditText,
			passwordEditText, confirmPasswordEditText;
	/**
	 * Holds the last text read by the click handler and is passed on to validateEmail.
	 */
	String loginName = "";
	private ProgressBar progressBar;
	private TextView next_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up1);

		// Is started before the views are bound; its reply is handled asynchronously and only
		// stores the token.
		fetchToken();

		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		accountEditText = (EditText) findViewById(R.id.edittext_account);
		next_btn = (TextView)findViewById(R.id.button_next);
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				loginName = accountEditText.getText().toString();

				if (emailFormat(loginName)) {

					validateEmail(loginName);
				}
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

	public void validateEmail(final String loginName){

		progressBar.setVisibility(View.VISIBLE);

		ApiUtils.post(ApiUtils.URL_CHECK_REGISTER,
				new ApiUtils.ApiParams().with("loginName", loginName),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {

						progressBar.setVisibility(View.GONE);

						// Empty defaults mean that when parsing fails, msgCode contains no "OK"
						// and no navigation happens.
						String msgCode = "";
						String msgBody = "";

						try {
							msgCode = JsonUtils
									.getString(new JSONObject(
													response),
											"msgCode");

							msgBody = JsonUtils
									.getString(new JSONObject(
													response),
											"msgBody");

						} catch (JSONException e) {
							e.printStackTrace();
							msgBody = "网络连接有问题";
						}
						// The toast shows on every reply, including the one that then moves on to
						// the next screen.
						Toast.makeText(
								SignUp1Activity.this, msgBody,
								Toast.LENGTH_LONG).show();

						if(msgCode.contains("OK"))
						{
							Intent i = new Intent(SignUp1Activity.this, SignUp1To2Activity.class);
							i.putExtra("loginName",loginName);
							i.putExtra("signup",true);
							startActivity(i);
							// Finishing removes this screen from the back stack, so going back
							// from the photo step does not return here.
							SignUp1Activity.this.finish();
						}


					}

					@Override
					public void onFailure(Throwable e, String response) {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(SignUp1Activity.this, "网络连接有问题",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	public void fetchToken(){
		ApiUtils.get(ApiUtils.FETCH_TOKEN,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						// Double quotes are removed from the reply body before saving, so a
						// JSON-quoted string is stored as plain text; there is no failure override
						// here.
						UserUtils.saveUploadToken(response.replace("\"",""));

					}
				});

	}

}
