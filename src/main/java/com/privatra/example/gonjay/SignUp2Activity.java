/*
 * Collects the second sign-up step (password, nickname, gender, birthday, home city and several
 * profile choices), registers the account, then logs straight in with it. onCreate puts the intent
 * extras into the shared user object, binds the widgets through findView and attaches listeners
 * that fill the on-screen text views. The next button checks the password, calls attachUser to
 * copy the view text into user, checks it with validate2 and calls postUser. If the server's
 * msgCode contains "OK", postUserLoginRequest logs in, stores the returned user, sets the JPush
 * alias and opens AttachFragmentActivity. The city is chosen in CitySelectFragmentActivity and
 * comes back through onActivityResult.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.helper.MyMedia;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.JsonUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title:SignUp2Activity
 * @Description:进行用户个人信息的填写
 * 
 */
public class SignUp2Activity extends Activity {

	/**
	 * One builder is shared by every choice dialog, so buildMyDialog must reset its title, items
	 * and button before each create().
	 */
	AlertDialog.Builder builder;
	private RelativeLayout heightRelativeLayout;
	private RelativeLayout weightRelativeLayout;
	private RelativeLayout bodyTypeRelativeLayout;
	private RelativeLayout marrigeStatusRelativeLayout;
	private RelativeLayout educationBackgroundRelativeLayout;
	private RelativeLayout incomeRelativeLayout;
    private RelativeLayout birthdayRelativeLayout;
    private RelativeLayout liveCityRelativeLayout;

	private TextView heightTextView;
	private TextView weightTextView;
	private TextView birthDayTextView;
	private TextView navTextView;
	private TextView liveCityTextView;
	private TextView botyTypeTextView;
	private TextView marrigeStatusTextView;
	private TextView educationBackgroundTextView;
	private TextView incomeTextView;

	private Button nextButton;
	private ImageView back_btn;
	/** 注册界面填写的资料 */
	private EditText nickNameEditText;
	private EditText plainPasswordEditText;
	private EditText plainPasswordConfirmEditText;

	private RadioGroup genderRadioGroup;
	private RadioButton mRadioMale;
	private RadioButton mRadioFemale;
	private ProgressBar progressBar;

	private String plainPassword;
	/**
	 * Supplies only the month and day that the date picker opens on; the starting year is fixed at
	 * 1980.
	 */
	Calendar calendar = Calendar.getInstance();

	Dialog dialog = null;
	/**
	 * Holds the form data as it builds up: gender comes from the radio listener, loginName and
	 * figureSrc come from the intent, and attachUser fills the rest just before upload.
	 */
	User user = new User();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up2);
		builder = new AlertDialog.Builder(this);
		
		Intent i = getIntent();
        // The starting intent must carry an extras bundle with loginName; imgPath becomes
        // figureSrc, which postUser later sends along with the main-photo use flag.
        user.loginName=i.getExtras().getString("loginName");
        user.figureSrc = i.getStringExtra("imgPath");		

		// 获取控件的实例
		this.findView();

		nextButton.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {

				 plainPassword = plainPasswordEditText.getText().toString();
				 // The password must match its confirmation and be at least 6 characters, since
				 // length > 5 is required; "abc12" (5 characters) is rejected even when both
				 // fields match.
				 if (plainPassword.equals(plainPasswordConfirmEditText.getText().toString()) && plainPassword.length() > 5 )
				 {
					 attachUser();
					
					 // validate2 returns a message, and anything shorter than 2 characters (for
					 // example an empty string) counts as no error; any longer text is shown as
					 // the toast.
					 if ( user.validate2().length() < 2) {
						 postUser();
						 
					 } else {
						 Toast.makeText(SignUp2Activity.this, user.validate2(), Toast.LENGTH_LONG).show();
						 
					 }
				 } else {
					 Toast.makeText(SignUp2Activity.this,
							 				"两次输入密码不匹配，或者密码位数不够6位", Toast.LENGTH_LONG).show();
				 }
			}
		});

		genderRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					// Sets both a display string and a numeric code ("1" male, "2" female); if
					// neither button is ever checked, user keeps the gender values User starts
					// with.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == mRadioMale.getId()) {
							user.setGenderStr("男");
							user.gender = "1";
						} else if (checkedId == mRadioFemale.getId()) {
							user.setGenderStr("女");
							user.gender = "2";
						}
					}
				});

		// 为需要引入Dailog的控件添加监听
		RelativeLayout[] relativeLayout = { birthdayRelativeLayout,
				liveCityRelativeLayout, bodyTypeRelativeLayout,
				marrigeStatusRelativeLayout, educationBackgroundRelativeLayout,
				incomeRelativeLayout, heightRelativeLayout,
				weightRelativeLayout };
		// Every row gets the same kind of listener, and the switch on the clicked view's id
		// decides which picker to open.
		for (RelativeLayout rl : relativeLayout) {
			rl.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View view) {

					// 实例化监听器
					final MyChoiceOnClickListener listener = new MyChoiceOnClickListener();
					switch (view.getId()) {

					    case R.id.rl_live_city:  //选择居住城市
					    	Intent intent = new Intent(SignUp2Activity.this,CitySelectFragmentActivity.class);
							// The result is handled in onActivityResult, which looks only at the
							// result code (100), not at this request code.
							startActivityForResult(intent, 1000);
							break;
					    case R.id.rl_height:  //选择身高
						    dialog = buildMyDialog(builder, listener,
							R.array.body_height, heightTextView);
							dialog.show();
							break;
					   case R.id.rl_weight:  //选择体重
							dialog = buildMyDialog(builder, listener,
							R.array.body_weight, weightTextView);
							dialog.show();
							break;
					   case R.id.rl_body_type:  //选择体型
							dialog = buildMyDialog(builder, listener,
							R.array.body_type, botyTypeTextView);
							dialog.show();
							break;
					   case R.id.rl_marriage_status://选择婚姻状态
							dialog = buildMyDialog(builder, listener,
							R.array.marriage_status, marrigeStatusTextView);
							dialog.show();
							break;
					    case R.id.rl_education_background: //选择最高学历
							 dialog = buildMyDialog(builder, listener,
							             R.array.education_background,
							             educationBackgroundTextView);
							 dialog.show();
							 break;
					  case R.id.rl_income: //选择月薪
							dialog = buildMyDialog(builder, listener,
                                     R.array.month_salary, incomeTextView);
	    					dialog.show();
	    					break;
					  case R.id.rl_birthday:
                              // Opens in a Holo light dialog theme on 1980 with today's month and
                              // day; the user's pick only reaches the screen through onDateSet.
                              DatePickerDialog dpd = new DatePickerDialog(new ContextThemeWrapper(
                            		  SignUp2Activity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                                      new DatePickerDialog.OnDateSetListener() {
                            	  	       public void onDateSet(DatePicker view, int year, 
                            	  	    		                 int month, int day) {
                            	  	    	   Calendar cal = Calendar.getInstance(); 
                            	  	    	   // The picker's month is zero-based, like Calendar's,
                            	  	    	   // so it goes in unchanged. For example, picking 5
                            	  	    	   // March 1990 gives month 2.
                            	  	    	   cal.set(year, month, day);
                            	  	           Date d = cal.getTime();	
                            	  	           // Formatted in the device locale's default date
                            	  	           // style; attachUser later reads this same text back
                            	  	           // into birthDate.
                            	  	           String birth = DateFormat.getDateInstance().format(d);
                            	  	           birthDayTextView.setText(birth);   
                            	  	           user.birthDate = birth;
                            	  	       }
					  			  }, 1980, calendar.get(Calendar.MONTH), 
					  			     calendar.get(Calendar.DAY_OF_MONTH));
					  		 dpd.show();
					  		 break;
                 default:
                    	break;
	              }
				}
			});// setOnClickListener End
		}
	}

	/** 获取相应控件的实例 */
	private void findView() {
		// Must run before onCreate attaches listeners, because they use these fields.
		nickNameEditText = (EditText) findViewById(R.id.et_nickname);
		navTextView = (TextView) findViewById(R.id.nav_title);
		navTextView.setText("注册");
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		plainPasswordEditText = (EditText) findViewById(R.id.et_password);
		plainPasswordConfirmEditText = (EditText) findViewById(R.id.et_password_confirm);
		liveCityTextView = (TextView) findViewById(R.id.et_live_city);
		heightRelativeLayout = (RelativeLayout) findViewById(R.id.rl_height);
		heightTextView = (TextView) findViewById(R.id.tv_height);
		weightRelativeLayout = (RelativeLayout) findViewById(R.id.rl_weight);
		weightTextView = (TextView) findViewById(R.id.tv_weight);
		genderRadioGroup = (RadioGroup) findViewById(R.id.radio_group_gender);
		mRadioMale = (RadioButton) findViewById(R.id.radio_button_male);
		mRadioFemale = (RadioButton) findViewById(R.id.radio_button_female);
		birthdayRelativeLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
		birthDayTextView = (TextView) findViewById(R.id.tv_birthday);
		liveCityRelativeLayout = (RelativeLayout) findViewById(R.id.rl_live_city);
		bodyTypeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_body_type);
		botyTypeTextView = (TextView) findViewById(R.id.tv_body_type);
		marrigeStatusRelativeLayout = (RelativeLayout) findViewById(R.id.rl_marriage_status);
		marrigeStatusTextView = (TextView) findViewById(R.id.tv_marriage_status);
		educationBackgroundRelativeLayout = (RelativeLayout) findViewById(R.id.rl_education_background);
		educationBackgroundTextView = (TextView) findViewById(R.id.tv_education_background);
		incomeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_income);
		incomeTextView = (TextView) findViewById(R.id.tv_income);
		nextButton = (Button) findViewById(R.id.button_next);

		back_btn = (ImageView) findViewById(R.id.iv_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 生成各种Dialog供用户选择 */
	private Dialog buildMyDialog(AlertDialog.Builder builder,
			final MyChoiceOnClickListener listener, final int array,
			final TextView tv) {
		// Because builder is shared, this call replaces the previous dialog's title, item array
		// and confirm handler.
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(array, 0, listener);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialogInterface, int which) {
				/** 使你选择的条目显示出来 */
				int choiceWhich = listener.getWhich();
				String type = getResources().getStringArray(array)[choiceWhich];
				// Only the text view changes here; the value reaches user later, when attachUser
				// copies it.
				tv.setText(type);
			}
		});
		return builder.create();
	}

	/** 引入Dialog 的监听，决定用户做出什么样的选择 */
	private class MyChoiceOnClickListener implements
			DialogInterface.OnClickListener {
		/**
		 * Starts at 0 to match the preselected first item.
		 */
		private int which = 0;

		public void onClick(DialogInterface dialogInterface, int which) {
			this.which = which;
		}

		public int getWhich() {
			return which;
		}
	}

	/**
	 * 向服务器发送信息
	 */
	public void postUser() {
		    String signUrl = ApiUtils.URL_REGISTER_MEMBER;
			// Stays visible until onSuccess or onFailure hides it.
			progressBar.setVisibility(View.VISIBLE);
			ApiUtils.post(
					signUrl,
					new ApiUtils.ApiParams()
							.with("loginName", user.loginName)
							.with("plainPassword", user.plainPassword)
							.with("nickName", user.nickName)
							.with("genderStr", user.getGenderStr())
							.with("birthDate", user.birthDate)
							.with("heightStr", user.heightStr)
							.with("weightStr", user.weightStr)
							.with("relaStatusStr", user.relaStatusStr)
							.with("highestDegreeStr", user.highestDegreeStr)
							.with("monthSalaryStr", user.monthSalaryStr)
							.with("bodyTypeStr", user.bodyTypeStr)
							.with("figureSrc", user.figureSrc)
							.with("useFlag", MyMedia.PHOTO_USE_FLAG_MAIN)
							.with("residenceProvinceStr",
									user.residenceProvinceStr)
							.with("residenceCityStr", user.residenceCityStr)
					, new AsyncHttpResponseHandler() {
				
					public void onSuccess(String response) {
						progressBar.setVisibility(View.GONE);
						String msgCode = "";
						String msgBody = "";

						try {
							// If the response is not valid JSON, msgCode stays "", so no login is
							// tried and the toast shows an empty message.
							msgCode = JsonUtils.getString(
									new JSONObject(response), "msgCode");
							msgBody = JsonUtils.getString(new JSONObject(
									response), "msgBody");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						Toast.makeText(SignUp2Activity.this, msgBody,
								Toast.LENGTH_LONG).show();
						// A substring test, so any code containing "OK" starts the automatic login
						// with the password that was just registered.
						if (msgCode.contains("OK")) {
								postUserLoginRequest(user.loginName, user.plainPassword);
						}
					}

					public void onFailure(Throwable e, String response) {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(SignUp2Activity.this, "网络连接有问题",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/** 如果个人资料填写成功，则用注册的账号登录 */
	private void postUserLoginRequest(String account, String password) {
			String post_url=ApiUtils.URL_USER_LOGIN;
			
			System.out.println("Start post");
			progressBar.setVisibility(View.VISIBLE);
			// The login request sends the password under the field name "password", whereas
			// registration used "plainPassword".
			AsyncHttpClient myClient = new AsyncHttpClient();
			myClient.post(
					post_url,
					new ApiUtils.ApiParams().with("loginName", account).with(
							"password", password),
					new AsyncHttpResponseHandler() {
						
						public void onSuccess(String response) {
							progressBar.setVisibility(View.INVISIBLE);
							System.out.println("response: " + response);
							try {
								// Read from the lowercase key "msgcode": 1 means success, 2 means
								// unknown user and 3 means wrong password. Any other value, or a
								// parse failure, only hides the progress bar.
								int msgcode = JsonUtils.getInt(new JSONObject(
										response), "msgcode");
								System.out.println("msCode: " + msgcode);
								if (msgcode == 1) {
									Gson gson = new Gson();
									// This local user hides the activity's user field and is built
									// from the whole login response.
									User user = gson.fromJson(response,
											User.class);
									UserUtils.saveLoginUser(user.getUserID(),
											"USER_TOKEN_PLACEHOLDER");
									
									// 保存登录用户信息
									UserUtils.saveUserInfo(response);
									System.out.println("saveUserIndo: "
											+ UserUtils.getUserInfo());
									
		                            // 设置JPush别名
									JPushInterface.setAlias(SignUp2Activity.this,
											UserUtils.getUserIdForJPush(),
											new TagAliasCallback() {

											    public void gotResult(int arg0,
														String arg1, Set<String> arg2) {
													System.out.println("arg0: " + arg0+"\narg1: "+arg1);
												}
									});
					
									System.out.println("response: "
											+ user.toString());

									// 登录成功则进入主界面
									if (UserUtils.isUserLogin()) {
										Intent i = new Intent(
												SignUp2Activity.this,
												AttachFragmentActivity.class);
										startActivity(i);
										finish();
									}
								}

								if (msgcode == 3) {
									Toast.makeText(
											SignUp2Activity.this,
											"密码不正确",
											Toast.LENGTH_SHORT).show();
								}

								if (msgcode == 2) {
									Toast.makeText(
											SignUp2Activity.this,
											"用户名不存在",
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						public void onFailure(Throwable e) {
							System.out.println("response: " + e);
							progressBar.setVisibility(View.INVISIBLE);
							Toast.makeText(SignUp2Activity.this, "网络连接有问题",
									Toast.LENGTH_LONG).show();
						}
					});
	}

	/** 将界面上填写的信息导入到user中 */
	public void attachUser() {
		user.plainPassword = plainPasswordEditText.getText().toString();
		user.nickName = nickNameEditText.getText().toString();
		user.heightStr = heightTextView.getText().toString();
		user.weightStr = weightTextView.getText().toString();
		user.relaStatusStr = marrigeStatusTextView.getText().toString();
		user.highestDegreeStr = educationBackgroundTextView.getText().toString();
		user.bodyTypeStr = botyTypeTextView.getText().toString();
		user.monthSalaryStr = incomeTextView.getText().toString();
		user.birthDate = birthDayTextView.getText().toString();
		String location = liveCityTextView.getText().toString();
		// Expects "province city" separated by a space. For example, "广东 深圳" gives province 广东 and
		// city 深圳. Text of 2 characters or fewer, such as an empty label, sets both to "".
		if (location.length() > 2) {
			user.residenceProvinceStr = location.split(" ")[0];
			user.residenceCityStr = location.split(" ")[1];
		} else {
			user.residenceProvinceStr = "";
			user.residenceCityStr = "";		
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 updates the city, and it needs non-null data carrying the
		// "location" extra; any other result, including a cancel, leaves the text unchanged.
		switch (resultCode) {
			case 100:
				String location = data.getStringExtra("location");
				liveCityTextView.setText(location);
				break;
		}
	}
}
