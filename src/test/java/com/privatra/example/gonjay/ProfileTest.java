/*
 * Tests another member's profile, ScanUserActivity, as seen by a third account. Its data, score
 * and gift rows are shown. Add friend, follow, accost and block each need confirmation and are
 * checked on reopen or on the server. SelectGiftActivity counts only confirmed gifts. A profile
 * built from scan JSON shows one pager page per photo. assertGifts reads each gift row as its
 * background's resource name plus its count text.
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
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends SocialTestBase {

	@Test
	public void showsListedUserAndActsOnHer() {
		String her = woman("小红");
		post("/datemaster/android/user/editprofileext", "userID", userId(her), "credential", "喜欢旅行");
		String him = man("小刚");
		// Two gifts of id 1 from him give her score "2" and a single row "gift1 2个".
		for (int i = 0; i < 2; i++) {
			post("/datemaster/androidpn/message/interact", "sendUserID", userId(him), "recvUserID", userId(her),
					"msgType", "sendGift", "giftID", "1");
		}
		String me = man("小明");
		AttachFragmentActivity main = login(me);
		ScanUserActivity scan = profile(main, "小红");
		assertTrue(text(scan, R.id.tv_basic_info).contains("未婚 金牛座 165公分"));
		assertEquals("湖北 武汉", text(scan, R.id.tv_city));
		assertEquals(AGE, text(scan, R.id.tv_age));
		assertEquals("2", text(scan, R.id.tv_score));
		await(() -> text(scan, R.id.tv_self_intro).equals("喜欢旅行"));
		assertGifts(scan, "gift1 2个");

		click(scan, R.id.bt_add);
		confirm("好友请求已发送");
		assertEquals("已加", text(scan, R.id.bt_add));
		click(scan, R.id.bt_attention);
		confirm("关注成功");
		click(scan, R.id.bt_accosted);
		confirm("搭讪成功");
		// Add, follow and accost each leave her a message, so her first list item has msgCount
		// "3".
		assertEquals("3", items("/datemaster/androidpn/message/list", "userID", userId(her)).optJSONObject(0)
				.optString("msgCount"));
		ScanUserActivity again = profile(main, "小红");
		assertEquals("已关注", text(again, R.id.bt_attention));
		assertFalse(again.findViewById(R.id.bt_attention).isClickable());
		// On reopen, follow stays marked and disabled, while add reads "加好友" again.
		assertEquals("加好友", text(again, R.id.bt_add));

		click(again, R.id.bt_pull_black);
		confirm("已拉黑");
		// Once she is blocked, her private message to me is refused with a reply naming the block.
		assertTrue(act(her, me, "privMsg", "你好").contains("对方已将你拉黑"));
	}

	@Test
	public void sendsGiftsFromProfile() {
		woman("小美");
		AttachFragmentActivity main = login(man("小明"));
		ScanUserActivity scan = profile(main, "小美");
		click(scan, R.id.iv_sendGift);
		SelectGiftActivity gifts = next(scan, SelectGiftActivity.class);
		// gift3 twice and gift1 once, all confirmed. The cancelled gift2 below brings the score to
		// 3 and rows gift1 1, gift3 2.
		for (int id : new int[] { R.id.gift3, R.id.gift1, R.id.gift3 }) {
			click(gifts, id);
			confirm("礼物已送出");
		}
		click(gifts, R.id.gift2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定赠送给小美一个巧克力吗？", shadowOf(dialog).getTitle().toString());
		// The negative button cancels, so gift2 is never sent.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ScanUserActivity again = profile(main, "小美");
		assertEquals("3", text(again, R.id.tv_score));
		assertGifts(again, "gift1 1个", "gift3 2个");
	}

	@Test
	public void showsOnePagePerPhotoOfProfileOpenedByScan() {
		String her = woman("小丽");
		upload(userId(her), her + "-2.png", "0");
		String me = man("小明");
		login(me);
		// Profile JSON fetched with action "scan" goes in as the "user_json" extra, so the screen
		// renders from it.
		Intent byJson = new Intent().putExtra("user_json", post("/datemaster/android/user/viewprofile", "type",
				"user", "userID", userId(me), "action", "scan", "oppUserID", userId(her)));
		ScanUserActivity scan = Robolectric.buildActivity(ScanUserActivity.class, byJson).setup().get();
		assertEquals("小丽", text(scan, R.id.tv_name));
		assertEquals("2", text(scan, R.id.tv_pics_count));
		click(scan, R.id.ll_look);
		UserImageViewFragmentActivity photos = next(scan, UserImageViewFragmentActivity.class);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
		await(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			pager.setCurrentItem(i);
			// instantiateItem returns the fragment for position i. Each page is awaited until its
			// image has a drawable.
			UserImageViewFragment page = (UserImageViewFragment) pager.getAdapter().instantiateItem(pager, i);
			await(() -> page.getView() != null
					&& ((ImageView) page.getView().findViewById(R.id.iv_image)).getDrawable() != null);
		}
	}

	private static void assertGifts(ScanUserActivity scan, String... counts) {
		LinearLayout gifts = (LinearLayout) scan.findViewById(R.id.ll_gift_list);
		await(() -> gifts.getChildCount() == counts.length);
		for (int i = 0; i < counts.length; i++) {
			TextView gift = (TextView) gifts.getChildAt(i);
			// The label is built as entry name, space, text, for example "gift3" + " " + "2个".
			assertEquals(counts[i], scan.getResources().getResourceEntryName(
					shadowOf(gift.getBackground()).getCreatedFromResId()) + " " + gift.getText());
		}
	}
}
