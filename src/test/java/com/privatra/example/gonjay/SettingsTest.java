/*
 * Tests the settings page opened from the menu. Account management refuses mismatched or short
 * passwords and saves a valid one. Email management resends mail but lets only @ds.com accounts
 * change their address. Feedback refuses empty text. Help rows open web pages, and sign-out clears
 * the session and returns to login. Another test changes a ds account's email. The update check is
 * driven by the "stub.apk.version" system property. logsIn posts to the login endpoint directly,
 * so password and email changes are proved on the server.
 */
package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.privatra.example.gonjay.utils.UserUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends MineTestBase {
	private View page;

	private void settings(String name) {
		main = login(name);
		// Activities started during login are cleared, so later reads see only those started from
		// settings.
		shadowOf(main).clearNextStartedActivities();
		page = menu(main, R.id.ll_settings).getView();
	}

	private <T extends Activity> T row(int id, Class<T> type) {
		page.findViewById(id).performClick();
		return next(main, type);
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText[] changePassword(AccountManagementActivity account, String p1, String p2) {
		// Earlier toasts are cleared, so this attempt's message is not confused with the one
		// before.
		ShadowToast.reset();
		click(account, R.id.ll_password);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Both fields are returned so the caller can check they were emptied after a mismatch.
		EditText[] fields = { dialog.findViewById(R.id.et_password1), dialog.findViewById(R.id.et_password2) };
		fields[0].setText(p1);
		fields[1].setText(p2);
		ok(dialog);
		return fields;
	}

	private static boolean logsIn(String name, String password) {
		// Success is read as "msgcode":1 in the reply text.
		return post("/datemaster/login/androidlogin", "loginName", name, "password", password).contains("\"msgcode\":1");
	}

	@Test
	public void accountFeedbackWebPagesAndSignOut() {
		String name = member("小明", "男", "1990-01-19", "175", "湖北", "武汉");
		settings(name);
		AccountManagementActivity account = row(R.id.ll_account_management, AccountManagementActivity.class);
		assertEquals(name, text(account.getWindow().getDecorView(), R.id.tv_email));
		for (EditText field : changePassword(account, "newpass1", "newpass2")) {
			assertEquals("", field.getText().toString());
		}
		awaitToast("前后密码不一致");
		changePassword(account, "short", "short");
		awaitToast("密码位数没有达到6位");
		// Neither refused change touched the original password.
		assertTrue(logsIn(name, "secret1"));
		changePassword(account, "newpass1", "newpass1");
		awaitToast("密码修改成功");
		assertTrue(logsIn(name, "newpass1"));

		click(account, R.id.ll_email);
		EmailManagementActivity email = next(account, EmailManagementActivity.class);
		assertEquals(name, ((EditText) email.findViewById(R.id.et_origin_email)).getText().toString());
		click(email, R.id.bt_re_email);
		awaitToast("提交成功，请查收邮件");
		type(email, R.id.et_new_email, "new" + name);
		click(email, R.id.bt_change_email);
		// This account's address is not @ds.com, so the change is refused.
		awaitToast("只有@ds.com结尾的邮箱才可修改");

		FeedBackManagementActivity feedback = row(R.id.ll_feedback, FeedBackManagementActivity.class);
		click(feedback, R.id.bt_send_feed_back);
		awaitToast("不能为空");
		type(feedback, R.id.et_feed_back, "很好用");
		click(feedback, R.id.bt_send_feed_back);
		awaitToast("感谢您的反馈");
		assertEquals("", ((EditText) feedback.findViewById(R.id.et_feed_back)).getText().toString());

		String[] pages = { "m_Help", "m_Service", "m_aboutUs" };
		int[] rows = { R.id.ll_user_help, R.id.ll_private_policy, R.id.ll_about_us };
		for (int i = 0; i < rows.length; i++) {
			page.findViewById(rows[i]).performClick();
			Intent web = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			// Each row opens a VIEW intent for its page name with ".html" on the site.
			assertEquals("http://www.matchsite.example/" + pages[i] + ".html", web.getDataString());
		}

		click(main, R.id.btn_sign_out);
		// A null would concatenate as "null", so both values must be empty strings.
		assertEquals("", UserUtils.getUserId() + UserUtils.getUserInfo());
		started(main, LoginFragmentActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void dsAccountChangesItsEmail() {
		// ds is a fresh @ds.com account, and taken is an existing member's address used as a
		// target that must be refused.
		String ds = "q" + System.nanoTime() + "@ds.com", taken = member("小强", "男", "1985-06-06", "170", "江苏", "南京");
		post("/datemaster/register/first", "loginName", ds, "plainPassword", "secret1");
		settings(ds);
		click(row(R.id.ll_account_management, AccountManagementActivity.class), R.id.ll_email);
		EmailManagementActivity email = next(main, EmailManagementActivity.class);
		type(email, R.id.et_new_email, taken);
		click(email, R.id.bt_change_email);
		awaitToast("提交失败");
		type(email, R.id.et_new_email, "real" + ds.replace("@ds.com", "@mail.example"));
		click(email, R.id.bt_change_email);
		awaitToast("提交成功");
		// The new address logs in with the unchanged password.
		assertTrue(logsIn("real" + ds.replace("@ds.com", "@mail.example"), "secret1"));
	}

	@Test
	public void checkUpdateTellsLatestOrOffersNewerRelease() {
		settings(member("小亮", "男", "1987-04-04", "172", "浙江", "杭州"));
		try {
			// " 1.0 " equals the installed version once trimmed, so no update is offered.
			System.setProperty("stub.apk.version", " 1.0 ");
			page.findViewById(R.id.ll_check_new).performClick();
			awaitToast("您使用的已经是最新的版本了");
			System.setProperty("stub.apk.version", "1.1");
			page.findViewById(R.id.ll_check_new).performClick();
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			// The property is cleared in finally so it never leaks into other tests.
			System.clearProperty("stub.apk.version");
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到外网新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("当前版本号为：1.0\n最新的版本号为：1.1", shadowOf(dialog).getMessage().toString());
		ok(dialog);
		// Confirming opens the download of the offered release.
		assertEquals("https://cdn.example/gonjay-1.1.apk", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
