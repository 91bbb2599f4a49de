/*
 * Collects and submits a user's profile (nickname, gender, birth date, height, weight, body type,
 * marital status, education, income and city) through a form screen. init wires every widget and
 * calls fillForm, which replaces the user field with the JSON stored by UserUtils and copies it
 * into the widgets. Picker dialogs and the city screen write their choices back into the widgets.
 * The Next button then copies the widgets into user, validates it and posts it with postUser,
 * which stores the user JSON locally after a successful reply. onCreate reads the "hasImg" extra
 * only after init returns, so isFirstLogin is still false while init and fillForm run.
 */
package com.privatra.example.gonjay;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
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

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.App;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SignUpCompleteFragmentActivity extends FragmentActivity {

	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Set in onCreate from the "hasImg" extra; it picks the upload URL in postUser and what
	 * happens after a successful post.
	 */
	private boolean isFirstLogin = false;
	private ImageView backBtnImageView;
	private ProgressBar progressBar;
	private ImageView avatarImageView;
	private Button nextButton;
	private RelativeLayout heightRelativeLayout, weightRelativeLayout,
	birthdayRelativeLayout, bodyTypeRelativeLayout,
	marrigeStatusRelativeLayout, educationBackgroundRelativeLayout,
	incomeRelativeLayout, liveCityRelativeLayout;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they must stay distinct.
	 */
	private final int BODY_TYPE = 1;
	private final int MARRIAGE_STATUS = 2;
	private final int EDUCATION_BACKGROUND = 3;
	private final int MONTH_SALARY = 4;
	private final int BODY_HEIGHT = 5;
	private final int BODY_WEIGHT = 6;

	private AlertDialog dialog;
	private EditText nickNameEditText, heightEditText, weightEditText, liveCityEditText;
	private TextView birthDayTextView, botyTypeTextView, marrigeStatusTextView,
	educationBackgroundTextView, incomeTextView;
	private RadioGroup genderRadioGroup;

	// 即时截取
	private File sdcardTempFile;
	private RadioButton mRadioMale;
	private RadioButton mRadioFemale;

	private String imgUriPath;
	Bitmap photo;
		
		/**
		 * Replaced wholesale by fillForm with the object parsed from stored JSON, so listeners
		 * must read the field each time rather than keep a reference to it.
		 */
		User user = new User();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_complete);
		init();
		// 首次来自登录界面
		boolean hasImg = getIntent().getBooleanExtra("hasImg", false);
		if (hasImg) {
			isFirstLogin = true;
			imgUriPath = getIntent().getStringExtra("imgUriPath");
			File f = new File(imgUriPath);
			// The avatar is decoded only when the file exists and the path contains ".jpg";
			// otherwise the image view keeps its layout default.
			if (f.exists() && imgUriPath.contains(".jpg")) {
				Bitmap bm = BitmapFactory.decodeFile(imgUriPath);
				avatarImageView.setImageBitmap(bm);
			}
		} else {
			// Without a picked image the avatar is loaded asynchronously from the image host plus
			// the user's figure path.
			ImageLoader imageLoader = ImageLoader.getInstance();
			Log.v("user.figureSrc: ",user.getFigureSrc());
			imageLoader.displayImage(ApiUtils.API_HOST_IMG
					+ user.getFigureSrc(), avatarImageView);
		}
	}

	/**
	 * Supplies the current month and day as the date picker's starting values.
	 */
	Calendar calendar = Calendar.getInstance();

	/**
	 * 初始化View
	 */
	private void init() {

		backBtnImageView = (ImageView) findViewById(R.id.iv_btn);
		// Back saves the user object as it stands, holding the stored values or those last copied
		// in by Next, not unsubmitted widget edits, and closes without posting.
		backBtnImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Gson gson = new Gson();
				UserUtils.saveUserInfo(gson.toJson(user));
				Toast.makeText(SignUpCompleteFragmentActivity.this, "资料已经保存", Toast.LENGTH_LONG).show();
				SignUpCompleteFragmentActivity.this.finish();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		nextButton = (Button) findViewById(R.id.button_next);
		avatarImageView = (ImageView) findViewById(R.id.iv_perfect_info_head);		
		avatarImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		nickNameEditText = (EditText) findViewById(R.id.et_nickname);
		heightRelativeLayout = (RelativeLayout) findViewById(R.id.rl_height);
		heightEditText = (EditText) findViewById(R.id.et_height);// 身高
		weightRelativeLayout = (RelativeLayout) findViewById(R.id.rl_weight);
		weightEditText = (EditText) findViewById(R.id.et_weight);// 体重
		liveCityEditText = (EditText) findViewById(R.id.et_live_city);
		genderRadioGroup = (RadioGroup) findViewById(R.id.radio_group_gender);
		mRadioMale = (RadioButton) findViewById(R.id.radio_button_male);
		mRadioFemale = (RadioButton) findViewById(R.id.radio_button_female);
		birthdayRelativeLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
		birthDayTextView = (TextView) findViewById(R.id.tv_birthday);
		liveCityRelativeLayout = (RelativeLayout) findViewById(R.id.rl_live_city);
		heightEditText = (EditText) findViewById(R.id.et_height);
		bodyTypeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_body_type);
		botyTypeTextView = (TextView) findViewById(R.id.tv_body_type);
		marrigeStatusRelativeLayout = (RelativeLayout) findViewById(R.id.rl_marriage_status);
		marrigeStatusTextView = (TextView) findViewById(R.id.tv_marriage_status);
		educationBackgroundRelativeLayout = (RelativeLayout) findViewById(R.id.rl_education_background);
		educationBackgroundTextView = (TextView) findViewById(R.id.tv_education_background);
		incomeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_income);
		incomeTextView = (TextView) findViewById(R.id.tv_income);
		// 填充
		fillForm();
		Log.v("",UserUtils.getUserInfo());
		// Next copies every widget into user before validating, so the posted values always match
		// what is on screen.
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				user.setNickName(nickNameEditText.getText().toString());
				user.setBirthDate(birthDayTextView.getText().toString());
				String location = liveCityEditText.getText().toString();
				// A city is expected as "province city", e.g. "Guangdong Shenzhen" splits into
				// province "Guangdong" and city "Shenzhen". Text of two characters or less, or
				// with no space, clears both fields instead.
				String[] locationParts = location.split(" ");
				if (location.length()>2 && locationParts.length > 1) {
					user.residenceProvinceStr = locationParts[0];
					user.residenceCityStr = locationParts[1];
				}else {
					user.residenceProvinceStr = "";
					user.residenceCityStr = "";
				}
				user.setHeightStr(heightEditText.getText().toString());
				user.setWeightStr(weightEditText.getText().toString());
				user.setBodyTypeStr(botyTypeTextView.getText().toString());
				user.setRelaStatusStr(marrigeStatusTextView.getText()
						.toString());
				user.setHighestDegreeStr(educationBackgroundTextView.getText()
						.toString());
				user.setMonthSalaryStr(incomeTextView.getText().toString());
				// 校验通过后提交
				if (user.validate2().length()<2) {
					postUser();
				} else {
					Toast.makeText(App.getGlobalContext(), user.validate2(), Toast.LENGTH_LONG).show();
				}				
			}
		});
		// Registered after fillForm has run, so the radio buttons it checks do not fire this and
		// user.gender keeps its loaded value. A tap sets both the display text and the code "1" or
		// "2".
		genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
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
		// One listener body serves every row and branches on the clicked view's id, so a new row
		// needs both an entry here and a case below.
		RelativeLayout[] relativeLayout = new RelativeLayout[] { birthdayRelativeLayout,
				liveCityRelativeLayout, bodyTypeRelativeLayout,
				marrigeStatusRelativeLayout, educationBackgroundRelativeLayout,
				incomeRelativeLayout, heightRelativeLayout, weightRelativeLayout };
		for (RelativeLayout rl : relativeLayout) {
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.rl_birthday:
						// The picker opens at 1980 with today's month and day. Its zero-based
						// month matches Calendar.set, and the result is formatted in the device
						// locale's default date style.
						DatePickerDialog dpd = new DatePickerDialog(new ContextThemeWrapper(SignUpCompleteFragmentActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar), new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker datePicker, int year, int month, int day) {
								Calendar cal = Calendar.getInstance();
								cal.set(year, month, day);
								Date d = cal.getTime();
								birthDayTextView.setText(DateFormat.getDateInstance()
										.format(d));
							}
						}, 1980, calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
						dpd.show();
						break;
					case R.id.rl_live_city:
						System.out.println(""+v);
						// The chosen city comes back through onActivityResult.
						Intent i = new Intent(SignUpCompleteFragmentActivity.this,CitySelectFragmentActivity.class);
						startActivityForResult(i, 1000);
						break;
					case R.id.rl_height:
						// showDialog builds each id's dialog once through onCreateDialog and then
						// reuses it, so a later show keeps the previous selection.
						showDialog(BODY_HEIGHT);
						break;
					case R.id.rl_weight:
						showDialog(BODY_WEIGHT);
						break;
					case R.id.rl_body_type:
						showDialog(BODY_TYPE);
						break;
					case R.id.rl_marriage_status:
						showDialog(MARRIAGE_STATUS);
						break;
					case R.id.rl_education_background:
						showDialog(EDUCATION_BACKGROUND);
						break;
					case R.id.rl_income:
						showDialog(MONTH_SALARY);
						break;
					}
				}
			});
		}
	}

	/**
	 * Runs only when isFirstLogin is false and assumes stored JSON that parses to a User with a
	 * gender string and a location.
	 */
	private void fillForm() {
		Log.v("sign up:", UserUtils.getUserInfo());
		if (!isFirstLogin) {
			Gson gson = new Gson();
			
			this.user = gson.fromJson(UserUtils.getUserInfo(), User.class);
			
			System.out.println(user.avatarSrc+" \n"+user.figureSrc);
			nickNameEditText.setText(user.getNickName());
			heightEditText.setText(user.getHeightStr()); // 身高
			weightEditText.setText(user.getWeightStr()); // 体重
			// Every occurrence of the text "null" is stripped from the location before display.
			liveCityEditText.setText(user.getLocation().replace("null", ""));
			if (user.getGenderStr().trim().equals("男"))
				mRadioMale.setChecked(true);			
			else if (user.getGenderStr().trim().equals("女"))
				mRadioFemale.setChecked(true);
			birthDayTextView.setText(user.getBirthDate());
			botyTypeTextView.setText(user.getBodyTypeStr());
			marrigeStatusTextView.setText(user.getRelaStatusStr());
			educationBackgroundTextView.setText(user.getHighestDegreeStr());
			incomeTextView.setText(user.getMonthSalaryStr());
		}
	}

	/**
	 * 提交信息
	 */
	// post user
	protected void postUser() {
		progressBar.setVisibility(View.VISIBLE);
		Log.v("",user.validate());
		Gson gson = new Gson();
		String url;
		// Stored profile data and not a first login means an edit; otherwise the second
		// registration step is used. onSuccess repeats the same test to decide where to go next.
		if (UserUtils.getUserInfo().length() > 0 && !isFirstLogin) {
			url = ApiUtils.URL_EDIT;
		} else {
			url = ApiUtils.URL_USER_REGISTER_SECOND;
		}
		// Fields are sent as the strings held in user, with the id taken from UserUtils rather
		// than from the form.
		ApiUtils.post(url, new ApiUtils.ApiParams()
		.with("userID", UserUtils.getUserId())
		.with("nickName", user.getNickName())
		.with("genderStr", user.getGenderStr())
		.with("birthDate",user.getBirthDate())
		.with("heightStr",user.getHeightStr())
		.with("weightStr", user.getWeightStr())
		.with("bodyTypeStr", user.getBodyTypeStr())
		.with("highestDegreeStr", user.getHighestDegreeStr())
		.with("monthSalaryStr", user.getMonthSalaryStr())
		.with("relaStatusStr", user.getRelaStatusStr())
		.with("residenceProvinceStr", user.residenceProvinceStr)
		.with("residenceCityStr", user.residenceCityStr),
		new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				progressBar.setVisibility(View.INVISIBLE);
				// An edit just closes the screen; a registration moves on to
				// AttachFragmentActivity.
				if (UserUtils.getUserInfo().length() > 0 && !isFirstLogin) {
					Toast.makeText(SignUpCompleteFragmentActivity.this,
							"信息编辑成功!", Toast.LENGTH_LONG).show();
					SignUpCompleteFragmentActivity.this.finish();
				} else {
					Toast.makeText(SignUpCompleteFragmentActivity.this,
							"信息编辑成功", Toast.LENGTH_LONG).show();
Intent i = new Intent(SignUpCompleteFragmentActivity.this, AttachFragmentActivity.class);
					startActivity(i);
					SignUpCompleteFragmentActivity.this.finish();
				}
				//本地存储用户json
				saveUser();
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// On failure nothing is saved and the form stays open, so Next can be pressed
				// again.
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(SignUpCompleteFragmentActivity.this,
						"网络连接有问题", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = null;
		// 首先创建一个监听器
		final MyChoiceOnClickListener listener = new MyChoiceOnClickListener();
		switch (id) {
		case BODY_TYPE:// 体型
                        builder.setTitle("体型");
			// Item 0 is checked initially, matching the listener's starting index of 0, so
			// confirming without a tap picks the first entry.
			builder.setSingleChoiceItems(R.array.body_type, 0, listener);
			builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						int choiceWhich = listener.getWhich();
						String type = getResources().getStringArray(
								R.array.body_type)[choiceWhich];
								botyTypeTextView.setText(type);
							}
					});
			dialog = builder.create();
			break;
		case MARRIAGE_STATUS:// 婚姻状况
			builder.setTitle("婚姻状况");
			builder.setSingleChoiceItems(R.array.marriage_status, 0, listener);
			builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						int choiceWhich = listener.getWhich();
						String type = getResources().getStringArray(
								R.array.marriage_status)[choiceWhich];
								marrigeStatusTextView.setText(type);
							}
					});
			dialog = builder.create();
			break;
		case EDUCATION_BACKGROUND:// 学历
			builder.setTitle("学历");
			builder.setSingleChoiceItems(R.array.education_background, 0,
					listener);
			builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						int choiceWhich = listener.getWhich();
						String type = getResources().getStringArray(
								R.array.education_background)[choiceWhich];
								educationBackgroundTextView.setText(type);
							}
					});
			dialog = builder.create();
			break;
		case MONTH_SALARY:// 月收入
			builder.setTitle("月收入");
			builder.setSingleChoiceItems(R.array.month_salary, 0, listener);
			builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						int choiceWhich = listener.getWhich();
						String type = getResources().getStringArray(
								R.array.month_salary)[choiceWhich];
								incomeTextView.setText(type);
							}
					});
			dialog = builder.create();
			break;
		case BODY_HEIGHT:
			builder.setTitle("身高（公分）");
			// Here item 20 starts checked while the listener still holds 0, so the confirm handler
			// reads the list view's checked position instead of the listener.
			builder.setSingleChoiceItems(R.array.body_height, 20, listener);
			builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						// The checked position is the row shown as selected, 20 if the user never
						// tapped, which indexes the same array the list was built from.
						int choiceWhich = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
						String type = getResources().getStringArray(
								R.array.body_height)[choiceWhich];
								heightEditText.setText(type);
							}
					});
			dialog = builder.create();
			break;
		case BODY_WEIGHT:
			builder.setTitle("体重（公斤）");
			builder.setSingleChoiceItems(R.array.body_weight, 20, listener);
			builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						int choiceWhich = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
						String type = getResources().getStringArray(
								R.array.body_weight)[choiceWhich];
								weightEditText.setText(type);
							}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so the statistics service sees each visible period
		// of this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Row taps on a single-choice list call onClick with the row index; confirm handlers read it
	 * back through getWhich.
	 */
	private class MyChoiceOnClickListener implements
	DialogInterface.OnClickListener {
		/**
		 * Starts at 0 to agree with the default checked row of 0 used by four of the dialogs.
		 */
		private int which = 0;

		public void onClick(DialogInterface dialogInterface, int which) {
			this.which = which;
		}

		public int getWhich() {
			return which;
		}
	};
	
	/**
	 * Serializes the whole user object, including fields this form never edits, back into local
	 * storage.
	 */
	private void saveUser(){
		Gson gson = new Gson();
		String info = gson.toJson(user);
		UserUtils.saveUserInfo(info);
	}

	/**
	 * Reads the same "hasImg" extra that onCreate uses to set isFirstLogin.
	 */
	private boolean isFirstLogin() {
		boolean hasImg = getIntent().getBooleanExtra("hasImg", false);
		return hasImg; 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with code 100 is taken as a city pick, whatever the request code, and its
		// "location" extra fills the city field that Next later splits into province and city.
		if (resultCode == 100) {			
			String location = data.getStringExtra("location");
			liveCityEditText.setText(location);
		}
	}
}
