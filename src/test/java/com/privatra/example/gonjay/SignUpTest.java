/*
 * Drives the sign-up screens under Robolectric against the test server. The full path runs
 * SignUp1Activity, the avatar screen and SignUp2Activity in turn. The quick path runs
 * SignUpFragmentActivity, then SignUpCompleteFragmentActivity, and the same completion form is
 * reached from the user centre for editing. Each step types into views, taps them and answers
 * dialogs, checks the toast or the next activity, and finally reads the stored account back
 * through post requests. The private helpers answer dialogs and activity results as a user or
 * another app would, and fillProfile and assertProfile share one set of picks and the values those
 * picks produce.
 */
package com.privatra.example.gonjay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.privatra.example.gonjay.helper.MyMedia;
import com.privatra.example.gonjay.utils.UserUtils;
import com.privatra.mydatescripts.data.City;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up (full and quick), profile editing and the city choice. */
public class SignUpTest extends AppTestBase {
	/**
	 * The six single-choice rows that fillProfile answers with item 2, in the same order as the
	 * keys and expected values of assertProfile (height, weight, body type, marriage, education,
	 * income).
	 */
	static final int[] CHOICES = { R.id.rl_height, R.id.rl_weight, R.id.rl_body_type, R.id.rl_marriage_status,
			R.id.rl_education_background, R.id.rl_income };

	@Test
	public void signsUpWithAvatarAndProfileThenIsListed() throws Exception {
		mountMedia();
		LoginFragmentActivity login = Robolectric.setupActivity(LoginFragmentActivity.class);
		click(login, R.id.ll_register);
		SignUp1Activity one = next(login, SignUp1Activity.class);
		// No "@", so the account is refused before any request is made, and the progress bar is
		// never shown.
		type(one, R.id.edittext_account, "new.mail.example");
		click(one, R.id.button_next);
		assertEquals(View.INVISIBLE, one.findViewById(R.id.progressBar1).getVisibility());
		// nanoTime keeps the name from matching an account made earlier on the same server, so the
		// taken-e-mail check passes.
		String name = "new" + System.nanoTime() + "@mail.example";
		type(one, R.id.edittext_account, name);
		// A failed request hides the progress bar with GONE, unlike the untouched INVISIBLE state
		// checked above.
		offline(() -> click(one, R.id.button_next));
		assertEquals("网络连接有问题", toast());
		assertEquals(View.GONE, one.findViewById(R.id.progressBar1).getVisibility());
		click(one, R.id.button_next);
		// The screen must both finish and have fetched an upload token before the avatar step can
		// upload.
		await(() -> one.isFinishing() && !UserUtils.getUploadToken().isEmpty());

		// Kept as a controller rather than a plain activity so the screen can be recreated later
		// in the test.
		ActivityController<SignUp1To2Activity> screen = Robolectric.buildActivity(SignUp1To2Activity.class,
				shadowOf(one).getNextStartedActivity()).setup();
		SignUp1To2Activity avatar = screen.get();
		// A cancelled gallery result comes first, then the latest dialog is answered again, so the
		// screen must still offer its choices after a cancel.
		shadowOf(avatar).receiveResult(source(avatar, 1), Activity.RESULT_CANCELED, null);
		Intent gallery = source(avatar, 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(avatar).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(avatar).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		// Cancelling the crop of the gallery picture leads on to the camera route.
		shadowOf(avatar).receiveResult(crop, Activity.RESULT_CANCELED, null);
		Intent camera = source(avatar, 0);
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The bytes written here must reach the crop step unchanged through the recreation below.
		host(photo, "photo");
		// the screen is rebuilt (a rotation) while the camera is open, in a later second than the file's name
		await(() -> !MyMedia.getOutputMediaFileUri(MyMedia.MEDIA_TYPE_IMAGE).equals(photo));
		// After recreation, getOutputMediaFileUri yields a new name, so the crop intent can only
		// carry the original photo URI if the screen kept it across the rebuild.
		avatar = screen.recreate().get();
		// The camera answer is delivered with null data under request code 100, so the screen has
		// to use the URI it stored rather than one taken from the result.
		avatar.onActivityResult(100, Activity.RESULT_OK, null);
		crop = shadowOf(avatar).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		// The cropped file's name becomes the key, and the listing below expects it as figureSrc,
		// which shows the upload used the file name as its key.
		String key = host(crop.getParcelableExtra("output"), "cropped");
		shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, null);
		await(avatar::isFinishing);

		SignUp2Activity two = next(avatar, SignUp2Activity.class);
		type(two, R.id.et_password, "secret1");
		type(two, R.id.et_password_confirm, "secret2");
		click(two, R.id.button_next);
		assertEquals("两次输入密码不匹配，或者密码位数不够6位", toast());
		type(two, R.id.et_password_confirm, "secret1");
		// Once the passwords match, the next refusal is the empty nickname.
		click(two, R.id.button_next);
		assertEquals("昵称不能少于2个字", toast());
		fillProfile(two, "小红");
		offline(() -> click(two, R.id.button_next));
		assertEquals("网络连接有问题", toast());
		assertEquals(View.GONE, two.findViewById(R.id.progressBar1).getVisibility());
		click(two, R.id.button_next);
		await(two::isFinishing);
		next(two, AttachFragmentActivity.class);
		// The id kept by the app must equal the id the server gives for this login name.
		assertEquals(userId(name), UserUtils.getUserId());

		// The viewer is a man, and the server lists users of the other gender newest first. The
		// woman just signed up is therefore item 0.
		String viewer = userId(member("阿强", "男", "1988-03-04", "178", "湖北", "武汉"));
		JSONObject listed = new JSONObject(post("/datemaster/android/user/list", "userID", viewer, "currentPage", "1"))
				.getJSONArray("items").getJSONObject(0);
		assertEquals(name, listed.getString("loginName"));
		assertEquals(key, listed.getString("figureSrc"));
		// The image host returns exactly the bytes written as the cropped picture.
		assertEquals("cropped", post("/img/" + key));
		assertProfile(listed, "小红");
	}

	@Test
	public void quickSignUpMakesAccountWithProfile() throws Exception {
		SignUpFragmentActivity up = Robolectric.setupActivity(SignUpFragmentActivity.class);
		String name = "quick" + System.nanoTime() + "@mail.example";
		// Each call below fixes one fault in order (not an e-mail, a five-character password, a
		// mismatch) until the fourth call is accepted.
		enter(up, "quick.mail.example", "secret1", "secret1");
		assertEquals("用户名必须是邮箱哦", toast());
		enter(up, name, "12345", "12345");
		assertEquals("密码不能小于6个啊", toast());
		enter(up, name, "secret1", "secret2");
		assertEquals("两次密码输入不一样啊", toast());
		enter(up, name, "secret1", "secret1");
		await(up::isFinishing);

		SignUpCompleteFragmentActivity form = next(up, SignUpCompleteFragmentActivity.class);
		fillProfile(form, "小芳");
		click(form, R.id.button_next);
		await(form::isFinishing);
		next(form, AttachFragmentActivity.class);
		// The quick path stores the same profile as the full one, read back through viewprofile.
		assertProfile(new JSONObject(post("/datemaster/android/user/viewprofile", "userID", userId(name))), "小芳");
	}

	@Test
	public void refusesTakenEmailOnBothSignUps() {
		String name = member("小李", "男", "1990-07-08", "172", "江苏", "南京");
		SignUp1Activity one = Robolectric.setupActivity(SignUp1Activity.class);
		type(one, R.id.edittext_account, name);
		click(one, R.id.button_next);
		awaitToast("该邮箱已被注册");
		// Nothing is started after the refusal, so the first screen stays in place.
		assertNull(shadowOf(one).getNextStartedActivity());
		SignUpFragmentActivity up = Robolectric.setupActivity(SignUpFragmentActivity.class);
		enter(up, name, "secret1", "secret1");
		awaitToast("用户名已经存在，换一个好了～");
		assertFalse(up.isFinishing());
	}

	@Test
	public void editsProfileFromUserCenter() throws Exception {
		String name = member("小明", "男", "1990-01-19", "175", "湖北", "武汉");
		AttachFragmentActivity main = login(name);
		click(main, R.id.iv_avatar);
		idle();
		// This opens the same completion form that the quick sign-up uses, here filled with the
		// member's current profile.
		click(main, R.id.tv_edit1);
		SignUpCompleteFragmentActivity form = next(main, SignUpCompleteFragmentActivity.class);
		type(form, R.id.et_nickname, "明");
		click(form, R.id.button_next);
		assertEquals("昵称不能少于2个字", toast());
		type(form, R.id.et_nickname, "大明");
		((TextView) form.findViewById(R.id.tv_income)).setText("");
		click(form, R.id.button_next);
		assertEquals("请选择薪水", toast());
		choose(form, R.id.rl_income, 3);
		click(form, R.id.rl_height);
		// The dialog is confirmed without tapping an item, yet a height is still saved: 170 below,
		// not the member's 175.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(form, R.id.button_next);
		await(form::isFinishing);
		assertEquals("信息编辑成功!", toast());
		JSONObject saved = new JSONObject(post("/datemaster/android/user/viewprofile", "userID", userId(name)));
		assertEquals("大明", saved.getString("nickName"));
		assertEquals("170", saved.getString("heightStr"));
		click(main, R.id.iv_avatar);
		idle();
		assertEquals("大明", text(main, R.id.tv_name));
		assertTrue(text(main, R.id.tv_basic_info).contains("170公分"));
		// The city was never touched, so it keeps the member's 湖北 武汉.
		assertEquals("湖北 武汉", text(main, R.id.tv_city));
	}

	@Test
	public void citySelectOffersEachProvincesCitiesAndReturnsTheChoice() {
		CitySelectFragmentActivity select = Robolectric.setupActivity(CitySelectFragmentActivity.class);
		String[] provinces = select.getResources().getStringArray(R.array.select_province);
		// Each province index must have a matching row of city names.
		assertEquals(provinces.length, City.city.length);
		for (int i = 0; i < provinces.length; i++) {
			choose(select, R.id.bt_province, i);
			assertEquals(provinces[i], text(select, R.id.bt_province));
			click(select, R.id.bt_city);
			assertArrayEquals(City.city[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		}
		// Index 16 is 湖北, and its city 4 gives "湖北 黄石", returned under result code 100.
		choose(select, R.id.bt_province, 16);
		choose(select, R.id.bt_city, 4);
		click(select, R.id.bt_finish);
		assertTrue(select.isFinishing());
		assertEquals(100, shadowOf(select).getResultCode());
		assertEquals("湖北 黄石", shadowOf(select).getResultIntent().getStringExtra("location"));
	}

	/**
	 * Runs the main looper's queued tasks, so work posted by a dialog click takes effect before
	 * the next step.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void enter(SignUpFragmentActivity up, String account, String password, String confirm) {
		type(up, R.id.edittext_account, account);
		type(up, R.id.edittext_password, password);
		type(up, R.id.edittext_confirm_password, confirm);
		click(up, R.id.button_next);
	}

	/** Picks 相机 (0) or 相册 (1) in the avatar dialog; returns the intent it starts. */
	private static Intent source(SignUp1To2Activity avatar, int which) {
		// Taps the item in the most recent alert dialog, then takes the intent that tap started
		// for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(avatar).getNextStartedActivityForResult().intent;
	}

	/** The camera or crop app writing its picture where asked; returns the file's name. */
	private static String host(Uri uri, String bytes) throws Exception {
		// Writes the given text where the intent asked the picture to go, as the camera or crop
		// app would.
		File file = new File(uri.getPath());
		Files.write(file.toPath(), bytes.getBytes("UTF-8"));
		return file.getName();
	}

	/**
	 * Taps the row, picks the item, then confirms with the positive button, so the row's dialog
	 * must have one.
	 */
	private static void choose(Activity activity, int id, int item) {
		click(activity, id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Robolectric does not pass results between activities, so the city screen is built from the
	 * request and its result code and intent are handed back by hand.
	 */
	private static void pickCity(Activity activity, int province, int city) {
		click(activity, R.id.rl_live_city);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		CitySelectFragmentActivity select = Robolectric.buildActivity(CitySelectFragmentActivity.class, request).setup().get();
		choose(select, R.id.bt_province, province);
		choose(select, R.id.bt_city, city);
		click(select, R.id.bt_finish);
		shadowOf(activity).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** The profile form shared by SignUp2Activity and SignUpCompleteFragmentActivity. */
	private static void fillProfile(Activity activity, String nickName) {
		type(activity, R.id.et_nickname, nickName);
		click(activity, R.id.radio_button_female);
		click(activity, R.id.rl_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is May, which assertProfile expects as "May 20,
		// 1995".
		date.updateDate(1995, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Province 16, city 0 is 湖北 武汉.
		pickCity(activity, 16, 0);
		for (int id : CHOICES) {
			// Item 2 in each row gives 152, 42, 匀称, 丧偶, 大专 and 5000-10000元, as assertProfile
			// expects.
			choose(activity, id, 2);
		}
	}

	private static void assertProfile(JSONObject user, String nickName) throws Exception {
		assertEquals(nickName, user.getString("nickName"));
		assertEquals("女", user.getString("genderStr"));
		assertEquals("May 20, 1995", user.getString("birthDate"));
		assertEquals("湖北", user.getString("residenceProvinceStr"));
		assertEquals("武汉", user.getString("residenceCityStr"));
		String[] expected = { "152", "42", "匀称", "丧偶", "大专", "5000-10000元" };
		String[] keys = { "heightStr", "weightStr", "bodyTypeStr", "relaStatusStr", "highestDegreeStr", "monthSalaryStr" };
		for (int i = 0; i < keys.length; i++) {
			// The key is the failure message, so a mismatch names the field.
			assertEquals(keys[i], expected[i], user.getString(keys[i]));
		}
	}
}
