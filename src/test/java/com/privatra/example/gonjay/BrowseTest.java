/*
 * Exercises browsing other users against the stub server: the home list filtered and paged, row
 * buttons and the profile link, the swiping profile pager, the search screen's pickers and
 * results, and scanned profile and check-in codes. Each test registers its users with direct form
 * posts, logs in through the login screen, then clicks views and idles the main looper. It checks
 * toasts, list contents and the server's own records. The helpers here build on AppTestBase's
 * await, post, click and next.
 */
package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.privatra.example.gonjay.helper.BroswerPagerAdapter;

import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class BrowseTest extends AppTestBase {
	/**
	 * msgType picks the action here, such as pullBlack, addFriend or sendGift.
	 */
	static final String INTERACT = "/datemaster/androidpn/message/interact";
	/**
	 * Lists the users a member follows; it is read back to check or clear a follow.
	 */
	static final String FOLLOWED = "/datemaster/android/user/getattention";

	/** Registers a member whose uploaded avatar (figureSrc) becomes the main photo, as sign-up does. */
	private static String photoMember(String nick, String genderStr) {
		// nanoTime keeps login names distinct on the shared server; the name also serves as the
		// photo file name.
		String name = "p" + System.nanoTime() + "@mail.example";
		post("/datemaster/register/member", "loginName", name, "plainPassword", "secret1", "nickName", nick,
				"genderStr", genderStr, "birthDate", "1992-05-01", "heightStr", "165", "weightStr", "50",
				"bodyTypeStr", "匀称", "figureSrc", name + ".jpg", "residenceProvinceStr", "四川", "residenceCityStr", "成都");
		return name;
	}

	/**
	 * Builds each row through the adapter, not just the rows on screen, so the names cover the
	 * whole loaded list.
	 */
	private static List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(text(list.getAdapter().getView(i, null, list), R.id.message_user_name));
		return l;
	}

	private static void scrollToEnd(ListView list) {
		// Selecting the last row and idling lays the list out with that row visible, and the
		// assertion proves it. Only then is an idle scroll state reported, which is what makes the
		// screens load their next page in these tests.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static ListView list(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.me_list);
		// The list fills only when the server's answer is handled on the main looper, so this
		// waits for the first rows.
		await(() -> list.getCount() > 0);
		return list;
	}

	private static View firstRow(Activity activity) {
		ListView list = list(activity);
		return list.getAdapter().getView(0, null, list);
	}

	/** Clicks the button and confirms its dialog; returns the dialog's title. */
	private static String confirm(View view, int button) {
		// The button opens a confirm dialog; the latest dialog is taken to be that one, and its
		// positive button is pressed.
		view.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The title is read after confirming, so callers can check which question was asked.
		return shadowOf(dialog).getTitle().toString();
	}

	/** Accosts, follows and asks friendship through the three buttons; the other user holds the three notices. */
	private static void actOn(View view, String myId, String herId, int... buttons) {
		// Buttons must be passed in accost, follow, friend-request order to match these toasts,
		// and at least three are needed.
		String[] toasts = { "搭讪成功", "关注成功", "好友请求已发送" };
		for (int i = 0; i < 3; i++) {
			confirm(view, buttons[i]);
			awaitToast(toasts[i]);
		}
		// The server's one-to-one notices from me to her must hold one of each type, and my follow
		// list must name her.
		String notices = post("/datemaster/androidpn/message/listone2one", "sendUserID", myId, "recvUserID", herId, "currentPage", "1");
		for (String type : new String[] { "\"accost\"", "\"attention\"", "\"reqAddFriend\"" })
			assertTrue(type, notices.contains(type));
		assertTrue(post(FOLLOWED, "userID", myId).contains("\"userID\":\"" + herId + "\""));
	}

	private static void magic(Activity main, int item) {
		// The title bar's magic button opens a list dialog; these tests use item 0 for the scanner
		// and item 1 for search.
		click(main, R.id.nav_magic_stick);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void listsOtherGenderWithPhotoPageByPage() {
		String me = member("阿强", "男", "1990-01-19", "175", "湖北", "武汉");
		String myId = userId(me);
		// the viewer blacks out every earlier user, so the list holds just the users made here
		for (int i = 1; i < Integer.parseInt(myId); i++)
			post(INTERACT, "sendUserID", myId, "recvUserID", "" + i, "msgType", "pullBlack");
		// Eleven women with photos, plus a woman without one, a man and a blacked-out woman, check
		// that only the other gender with a photo and not blocked is listed.
		for (int i = 1; i <= 11; i++)
			photoMember("女" + i, "女");
		member("无照", "女", "1992-05-01", "165", "四川", "成都");
		photoMember("男", "男");
		post(INTERACT, "sendUserID", myId, "recvUserID", userId(photoMember("黑", "女")), "msgType", "pullBlack");
		ListView list = (ListView) login(me).findViewById(R.id.me_list);
		// The first page holds nine; scrolling to the end adds the other two, and a further scroll
		// finds no more and toasts.
		await(() -> list.getCount() == 9);
		scrollToEnd(list);
		await(() -> list.getCount() == 11);
		scrollToEnd(list);
		awaitToast("没有更多用户");
		// Newest registrations come first.
		assertEquals(Arrays.asList("女11", "女10", "女9", "女8", "女7", "女6", "女5", "女4", "女3", "女2", "女1"), names(list));
	}

	@Test
	public void rowButtonsActOnTheListedUserAndRowOpensProfile() {
		String me = member("阿伟", "男", "1990-01-19", "175", "湖北", "武汉"), myId = userId(me);
		String herId = userId(photoMember("阿美", "女"));
		AttachFragmentActivity main = login(me);
		View row = firstRow(main);
		// She was registered last, so her row is on top.
		assertEquals("阿美", text(row, R.id.message_user_name));
		actOn(row, myId, herId, R.id.bt_hi, R.id.bt_star, R.id.bt_user_add);
		// Pressing follow again now asks to unfollow, and that dialog's title is checked.
		assertEquals("取消悄悄关注将不再收到对方的情报消息", confirm(row, R.id.bt_star));
		awaitToast("取消关注成功");
		// She accepts friendship directly on the server, so after the reload the friend button
		// asks to delete the friend.
		post(INTERACT, "sendUserID", herId, "recvUserID", myId, "msgType", "addFriend");
		// The browse entry reloads the list, so the row reflects the new friendship.
		click(main, R.id.ll_broswer);
		row = firstRow(main);
		assertEquals("确定删除该好友？", confirm(row, R.id.bt_user_add));
		awaitToast("取消好友关系成功");
		assertEquals("{\"items\":[]}", post(FOLLOWED, "userID", myId));
		assertEquals("{\"items\":[]}", post("/datemaster/android/user/getfriend", "userID", myId));
		// Tapping the row background opens ScanUserActivity with her ID.
		row.findViewById(R.id.message_background).performClick();
		assertEquals(herId, next(main, ScanUserActivity.class).getIntent().getStringExtra("oppUserID"));
	}

	@Test
	public void swipesThroughProfilesLoadingNextPage() {
		String me = member("阿明", "男", "1990-01-19", "175", "湖北", "武汉"), myId = userId(me), newest = null;
		for (int i = 1; i <= 11; i++) // each with a gift, which her page loads
			post(INTERACT, "sendUserID", myId, "recvUserID", userId(newest = photoMember("页" + i, "女")),
					"msgType", "sendGift", "giftID", "2");
		login(me);
		// A second main screen is built through a controller so the rotation below can recreate
		// it.
		ActivityController<AttachFragmentActivity> screen = Robolectric.buildActivity(AttachFragmentActivity.class, new Intent()).setup();
		AttachFragmentActivity main = screen.get();
		assertTrue(menu(main, R.id.ll_love_match) instanceof BroswerFragment);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The pager starts with ten profiles.
		await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 10);
		View first = ((BroswerPagerAdapter) pager.getAdapter()).getItem(0).getView();
		assertEquals("页11", text(first, R.id.tv_name));
		// Moving to index 9 loads the next page. The current page stays at 9 while the eleventh,
		// oldest profile is appended at index 10.
		pager.setCurrentItem(9);
		await(() -> pager.getAdapter().getCount() > 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, pager.getCurrentItem());
		assertEquals("页1", text(((BroswerPagerAdapter) pager.getAdapter()).getItem(10).getView(), R.id.tv_name));
		// The first profile page's own buttons act on the newest user.
		actOn(first, myId, userId(newest), R.id.bt_accosted, R.id.bt_attention, R.id.bt_add);
		// a rotation restores the pages, then replaces them while their gifts load; the menu opens the swiping again
		screen.recreate();
		assertTrue(menu(screen.get(), R.id.ll_love_match) instanceof BroswerFragment);
	}

	private static String born(int age) {
		// Birth date of someone who turns the given age this year; in year Y, age 27 gives
		// (Y-27)-06-01.
		return (Year.now().getValue() - age) + "-06-01";
	}

	private static ActivityController<SearchFragmentActivity> openSearch(AttachFragmentActivity main) {
		// The search screen is built from the intent recorded when magic item 1 started it.
		magic(main, 1);
		return Robolectric.buildActivity(SearchFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * Opens the button's picker dialog and chooses the item at that index.
	 */
	private static void pick(Activity screen, int button, int item) {
		click(screen, button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static String labels(Activity screen) {
		String l = "";
		// The six pickers in order: lower age, upper age, lower height, upper height, province,
		// city.
		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 })
			l += ((TextView) screen.findViewById(id)).getText() + " ";
		return l.trim();
	}

	/** Searches (button7) and leaves the search screen as the system would; returns the result list. */
	private static ListView search(ActivityController<SearchFragmentActivity> screen) {
		// button7 starts the search. The screen is then paused, stopped and destroyed before the
		// result screen is built from the intent it started.
		click(screen.get(), R.id.button7);
		screen.pause().stop().destroy();
		return list(next(screen.get(), SearchResultActivity.class));
	}

	@Test
	public void searchFindsOnlyMatchingUsersPagedAndKeepsChoices() {
		Set<String> matching = new HashSet<>();
		// Eleven matching women aged 25 to 30 and 160 or 170 cm in one city; for example, i = 7
		// gives age 25 + 7 % 6 = 26 and 170 cm.
		for (int i = 0; i <= 10; i++) {
			matching.add("搜" + i);
			member("搜" + i, "女", born(25 + i % 6), i % 2 == 0 ? "160" : "170", "青海", "海东");
		}
		// Each of these misses just one filter: gender, province, city, height below or above, or
		// age above or below.
		member("男搜", "男", born(27), "165", "青海", "海东");
		member("宁夏", "女", born(27), "165", "宁夏", "海东");
		member("格尔木", "女", born(27), "165", "青海", "格尔木");
		member("矮", "女", born(27), "159", "青海", "海东");
		member("高", "女", born(27), "171", "青海", "海东");
		member("大31", "女", born(31), "165", "青海", "海东");
		member("小24", "女", born(24), "165", "青海", "海东");
		AttachFragmentActivity main = login(member("阿刚", "男", born(30), "175", "湖北", "武汉"));
		ActivityController<SearchFragmentActivity> screen = openSearch(main);
		// a lower bound above the upper one clears the upper, another province clears the city
		int[][] picks = { { R.id.button2, 5 }, { R.id.button4, 5 }, { R.id.button5, 0 }, { R.id.button6, 1 },
				{ R.id.button1, 7 }, { R.id.button3, 10 }, { R.id.button5, 28 } };
		// As the assertion shows, lower age item 7 gives 25 and clears the earlier upper age,
		// lower height item 10 gives 160 cm and clears the upper height, and province item 28
		// replaces the earlier province and clears the city.
		for (int[] p : picks)
			pick(screen.get(), p[0], p[1]);
		assertEquals("25岁 未选择 160cm 未选择 青海 未选择", labels(screen.get()));
		// Upper pickers start at the lower bound, so upper age item 5 gives 25 + 5 = 30 and upper
		// height item 10 gives 160 + 10 = 170; city item 1 is the searched city.
		for (int[] p : new int[][] { { R.id.button2, 5 }, { R.id.button4, 10 }, { R.id.button6, 1 } })
			pick(screen.get(), p[0], p[1]);
		assertEquals("25岁 30岁 160cm 170cm 青海 海东", labels(screen.get()));
		ListView results = search(screen);
		// Ten results come on the first page, the eleventh after scrolling, then the end toast.
		await(() -> results.getCount() == 10);
		scrollToEnd(results);
		await(() -> results.getCount() == 11);
		scrollToEnd(results);
		awaitToast("没有更多用户");
		assertEquals(matching, new HashSet<>(names(results)));
		// Reopening restores the last choices.
		screen = openSearch(main);
		assertEquals("25岁 30岁 160cm 170cm 青海 海东", labels(screen.get()));
		// the saved bounds and province shape the pickers
		for (int button : new int[] { R.id.button2, R.id.button4, R.id.button6 })
			pick(screen.get(), button, 0);
		// Item 0 of each bounded picker is now the saved lower bound, and the city list is the
		// saved province's.
		assertEquals("25岁 25岁 160cm 160cm 青海 西宁", labels(screen.get()));
		// button8 resets all six choices.
		click(screen.get(), R.id.button8);
		assertEquals("未选择 未选择 未选择 未选择 未选择 未选择", labels(screen.get()));
		pick(screen.get(), R.id.button5, 28);
		// With only the province set, the results are that province's women, newest first, so the
		// members who miss on age, height or city now lead.
		assertEquals(Arrays.asList("小24", "大31", "高", "矮", "格尔木", "搜10"), names(search(screen)).subList(0, 6));
		screen = openSearch(main);
		// Another province item finds the member who lives there.
		pick(screen.get(), R.id.button5, 34);
		assertTrue(names(search(screen)).contains("宁夏"));
	}

	/**
	 * Shows the scanner, types the code into its first content view and submits it, then hands the
	 * scanner's result back to the main screen. It waits until an activity is started or a failed
	 * check-in toast appears.
	 */
	private static void scan(AttachFragmentActivity main, String code) {
		magic(main, 0);
		Intent request = shadowOf(main).getNextStartedActivity();
		ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, request).setup().get();
		EditText field = (EditText) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		await(() -> shadowOf(main).peekNextStartedActivity() != null || toast().contains("签到失败"));
	}

	@Test
	public void scannedCodesOpenProfileOrCheckIn() {
		String herId = userId(member("阿丽", "女", "1992-05-01", "165", "湖北", "武汉"));
		String event = "evt" + System.nanoTime();
		// She checks in to the event first, so the viewer becomes guest number 2, as the message
		// shows.
		post("/datemaster/blinddate/checkin", "userID", herId, "blindDateUid", event, "gender", "2", "blindDateAddr", event);
		String me = member("阿亮", "男", "1990-01-19", "175", "湖北", "武汉");
		AttachFragmentActivity main = login(me);
		// With no camera feature, the scanner item only toasts and starts nothing.
		magic(main, 0);
		assertEquals("相机不可用啊", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// A user code opens her profile, carrying her JSON.
		scan(main, "user," + herId);
		assertTrue(next(main, ScanUserActivity.class).getIntent().getStringExtra("user_json").contains("\"userID\":\"" + herId + "\""));
		scan(main, "checkin," + event);
		assertEquals("恭喜签到成功，您是本次相亲会 [ 2] 号嘉宾 ,签到 [ +10 ] 积分！",
				text(next(main, CheckInResultActivity.class).getWindow().getDecorView(), R.id.tv_msg));
		// The check-in is recorded on the viewer's profile as the event address.
		assertTrue(post("/datemaster/android/user/viewprofile", "userID", userId(me)).contains("\"dateAddrStr\":\"" + event + "\""));
		// A second scan of the same event fails.
		scan(main, "checkin," + event);
		assertEquals("签到失败：您已经签到过了", toast());
	}
}
