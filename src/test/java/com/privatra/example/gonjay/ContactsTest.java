/*
 * Checks the contacts screen opened from the sliding menu. Two accepted friends and two followed
 * users are set up through the server. The friends tab lists them newest first with age and city,
 * its message button opens a private chat, and its remove button ends one friendship. The follow
 * tab then lists followed users, opens a profile from an avatar and unfollows one; each removal
 * leaves the reloaded list one row shorter.
 */
package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;

public class ContactsTest extends SocialTestBase {

	@Test
	public void listsFriendsAndFollowedUsersAndEndsRelations() {
		String me = man("小明");
		String[] friends = { woman("小红"), woman("小兰") };
		for (String friend : friends) {
			act(me, friend, "reqAddFriend", "请求添加好友");
			act(friend, me, "addFriend", "同意加为好友");
		}
		act(me, woman("小青"), "attention", "关注");
		act(me, woman("小白"), "attention", "关注");
		AttachFragmentActivity main = login(me);
		Fragment contacts = menu(main, R.id.ll_contacts);
		ListView list = list(contacts);
		await(() -> find(list, "小兰") == 0 && find(list, "小红") == 1);
		// The row's brief text is the friend's age and city.
		assertEquals(AGE + "岁 武汉", text(row(list, 0), R.id.message_content_brief));
		row(list, 0).findViewById(R.id.bt_priv_msg_send).performClick();
		ChatActivity chat = next(main, ChatActivity.class);
		assertEquals(userId(friends[1]), chat.getIntent().getStringExtra("userID"));
		assertEquals("privMsg", chat.getIntent().getStringExtra("msgType"));
		row(list, 1).findViewById(R.id.bt_user_remove).performClick();
		confirm("取消好友关系成功");
		await(() -> list.getAdapter().getCount() == 1 && find(list, "小兰") == 0);
		// The removed friend's own friend list on the server is empty too.
		assertEquals(0, items("/datemaster/android/user/getfriend", "userID", userId(friends[0])).length());

		// The follow tab reuses the same list view.
		click(contacts.getView(), R.id.tv_attention);
		await(() -> find(list, "小白") == 0 && find(list, "小青") == 1);
		row(list, 1).findViewById(R.id.message_avatar).performClick();
		ScanUserActivity scan = next(main, ScanUserActivity.class);
		await(() -> text(scan, R.id.tv_name).equals("小青"));
		row(list, 0).findViewById(R.id.bt_star).performClick();
		confirm("取消关注成功");
		await(() -> list.getAdapter().getCount() == 1 && find(list, "小青") == 0);
	}
}
