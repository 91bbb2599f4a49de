/*
 * Drives the login screen and the main screen reached through it. A correct login stores the user
 * id and opens the browse list. An empty field, a wrong password and an unknown account each leave
 * the login screen open with a toast and no saved session. askPassword fills the
 * forgotten-password dialog and confirms it. The empty-field toast is read at once with toast(),
 * while toasts that follow a server reply are awaited.
 */
package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.privatra.example.gonjay.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {

	@Test
	public void logsInAndOpensMainScreen() {
		String name = member("小明", "男", "1990-01-19", "175", "湖北", "武汉");
		AttachFragmentActivity main = login(name);
		// The stored id must be the id of the account just created, not merely some logged-in
		// user.
		assertEquals(userId(name), UserUtils.getUserId());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BroswerListFragment);
	}

	@Test
	public void refusesEmptyFieldWrongPasswordAndUnknownUser() {
		String name = member("小刚", "男", "1991-02-03", "180", "北京", "东城区");
		LoginFragmentActivity login = Robolectric.setupActivity(LoginFragmentActivity.class);
		type(login, R.id.edittext_account, name);
		// The password field is still blank here, so only the empty-field rule can fire.
		click(login, R.id.fl_login);
		assertEquals("用户名或者密码不能为空", toast());
		// The account field still holds the real name, so this click reaches the password check.
		type(login, R.id.edittext_password, "wrong1");
		click(login, R.id.fl_login);
		awaitToast("密码不正确");
		// The password stays "wrong1" and only the account changes, so the unknown-user message
		// has to win over the password one.
		type(login, R.id.edittext_account, "nobody@mail.example");
		click(login, R.id.fl_login);
		awaitToast("用户名不存在");
		assertFalse(login.isFinishing());
		assertFalse(UserUtils.isUserLogin());
	}

	@Test
	public void sendsForgottenPasswordOnlyForAnAccount() {
		String name = member("小强", "男", "1989-05-06", "170", "上海", "徐汇区");
		LoginFragmentActivity login = Robolectric.setupActivity(LoginFragmentActivity.class);
		// The spaces around the name test that the entry is trimmed, since the expected toast
		// echoes the bare name.
		askPassword(login, " " + name + " ");
		awaitToast("密码已经发送到您的邮箱，请注意查收。 邮箱：" + name);
		askPassword(login, "nobody@mail.example");
		awaitToast("用户名（邮箱）不存在 邮箱：nobody@mail.example");
	}

	private static void askPassword(LoginFragmentActivity login, String account) {
		click(login, R.id.tv_find_password);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller waits for its
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
