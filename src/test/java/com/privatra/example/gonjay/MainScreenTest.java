/*
 * Checks the main screen after login. The side menu's header shows the user's nickname, age and
 * region. Each menu entry swaps the content frame to its screen and closes the menu. Back opens
 * the menu first and then asks to quit. Other tests rebuild the activity on the message centre and
 * contacts screens and expect the browse list back with a working menu button. A login after only
 * the first registration step goes to profile completion. A push "notification opened" broadcast
 * starts the main screen on the message centre.
 */
package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.time.Year;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestBase {

	private static boolean menuShown(AttachFragmentActivity main) {
		// isShown is true only when the view and every ancestor are visible, so it reports whether
		// the menu pane is really on screen.
		return main.findViewById(R.id.menu_frame).isShown();
	}

	@Test
	public void menuShowsOwnDataAndEachScreenAndBackAsksToQuit() {
		AttachFragmentActivity main = login(member("小红", "女", "1995-03-08", "165", "湖北", "武汉"));
		assertTrue(content(main) instanceof BroswerListFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof UserMasterFragment);
		assertEquals("小红", ((TextView) main.findViewById(R.id.tv_nickName)).getText().toString());
		// The expected age is the current year minus the birth year, so month and day are ignored.
		assertEquals("" + (Year.now().getValue() - 1995), ((TextView) main.findViewById(R.id.tv_master_age)).getText().toString());
		assertEquals("湖北 武汉", ((TextView) main.findViewById(R.id.tv_master_address)).getText().toString());
		// items and screens are parallel arrays: clicking items[i] must put an instance of
		// screens[i] in the content frame. The list ends on the browse list, the screen it started
		// on.
		int[] items = { R.id.ll_news, R.id.ll_contacts, R.id.ll_settings, R.id.iv_avatar, R.id.ll_broswer };
		Class<?>[] screens = { NewMsgCenter.class, UnicomFragment.class, SettingFragment.class,
				UserCenterFragment.class, BroswerListFragment.class };
		for (int i = 0; i < items.length; i++) {
			// The menu is opened before every entry because each selection is checked to close it
			// again.
			click(main, R.id.iv_sliding_btn);
			assertTrue(menuShown(main));
			click(main, items[i]);
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(content(main)));
			assertFalse(menuShown(main));
		}
		// The first back only opens the menu. The second one brings up the quit dialog.
		main.onBackPressed();
		assertTrue(menuShown(main));
		main.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要退出吗？", shadowOf(quit).getMessage().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Finishing is awaited rather than asserted, so it may happen after the click returns.
		await(main::isFinishing);
	}

	@Test
	public void messageCentreAndContactsSurviveRotation() {
		// The first main screen only establishes the login. It is finished, and a fresh main
		// screen is built without any intent extras.
		login(member("小青", "女", "1994-02-02", "163", "湖北", "武汉")).finish();
		ActivityController<AttachFragmentActivity> screen = Robolectric.buildActivity(AttachFragmentActivity.class).setup();
		for (int item : new int[] { R.id.ll_news, R.id.ll_contacts }) {
			menu(screen.get(), item);
			// recreate destroys and rebuilds the activity as a rotation does. The rebuilt screen
			// shows the browse list, not the entry chosen before.
			AttachFragmentActivity main = screen.recreate().get();
			assertTrue(content(main) instanceof BroswerListFragment);
			// The menu button is looked up inside the rebuilt content fragment's view, where it
			// lives.
			click(content(main).getView(), R.id.iv_sliding_btn);
			assertTrue(menuShown(main));
		}
	}

	@Test
	public void incompleteProfileOpensCompletion() {
		// nanoTime makes the login name unique, so repeated runs never reuse an account.
		String name = "half" + System.nanoTime() + "@mail.example";
		// Only the first registration step is posted, so the profile has no nickname yet.
		post("/datemaster/register/first", "loginName", name, "plainPassword", "secret1");
		AttachFragmentActivity main = login(name);
		next(main, SignUpCompleteFragmentActivity.class);
		assertEquals("昵称不能少于2个字", toast());
	}

	@Test
	public void openedNotificationShowsMessageCentre() {
		login(member("小兰", "女", "1993-06-01", "160", "湖北", "武汉")).finish();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The intent is limited to the app's package and carries it as a category, so only the
		// app's own receiver handles it.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(pkg).setPackage(pkg));
		// Idling lets the receiver run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AttachFragmentActivity.class.getName(), opened.getComponent().getClassName());
		// The intent the receiver started is replayed into a new main screen, which must open on
		// the message centre.
		assertTrue(content(Robolectric.buildActivity(AttachFragmentActivity.class, opened).setup().get()) instanceof NewMsgCenter);
	}
}
