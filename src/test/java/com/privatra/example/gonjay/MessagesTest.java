/*
 * Tests private messages and the message centre, using accounts whose messages are seeded through
 * act before one of them logs in. A chat opened from a profile lists the received messages and
 * sends a reply that the server then stores. Notices open in a chat screen without a send bar, and
 * they stay answered when reopened. The private list has one row per sender with unread counts; a
 * row opens the chat, the avatar opens the profile, and a long press deletes. centre reaches
 * either list through the menu.
 */
package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends SocialTestBase {

	@Test
	public void chatsBothWaysFromProfile() {
		String her = woman("小芳");
		String me = man("小明");
		// Two messages from her to me are seeded before login, so the chat must open with exactly
		// two rows.
		act(her, me, "privMsg", "你好");
		act(her, me, "privMsg", "在吗");
		ScanUserActivity scan = profile(login(me), "小芳");
		click(scan, R.id.tv_privMsg);
		ChatActivity chat = next(scan, ChatActivity.class);
		ListView list = (ListView) chat.findViewById(R.id.me_list);
		// The rows arrive after a server reply, so the count is awaited rather than read.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("你好", text(row(list, 0), R.id.tv_content));
		type(chat, R.id.et_content, "我在");
		click(chat, R.id.sendButton);
		awaitToast("发送成功");
		// Sending grows the list from 2 to 3, with the reply as the last row.
		await(() -> list.getAdapter().getCount() == 3);
		View mine = row(list, 2);
		assertEquals("我在", text(mine, R.id.tv_content));
		// Own rows show me_avatar and hide or_avatar, while her row 1 hides me_avatar, so the
		// layout depends on the sender.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.me_avatar).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.or_avatar).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.me_avatar).getVisibility());
		// The one-to-one list filtered by sender me and receiver her must hold the reply as its
		// first item on the server.
		assertEquals("我在", items("/datemaster/androidpn/message/listone2one", "sendUserID", userId(me),
				"recvUserID", userId(her), "msgType", "privMsg").optJSONObject(0).optJSONObject("apnMessage")
				.optString("msgContent"));
	}

	@Test
	public void answersNoticesFromMessageCentre() {
		String her = woman("小燕");
		String me = man("小明");
		// A friend request and an accost both count as notices, which gives the count "2" on the
		// first centre row.
		act(her, me, "reqAddFriend", "请求添加好友");
		act(her, me, "accost", "请求搭讪");
		AttachFragmentActivity main = login(me);
		ListView centre = centre(main, R.id.ll_notice);
		assertEquals("2", text(row(centre, 0), R.id.tv_msg_count));
		row(centre, 0).performClick();
		ChatActivity chat = next(main, ChatActivity.class);
		assertEquals("通知", text(chat, R.id.nav_title));
		// The send bar is hidden for notices, so they can only be answered with the row buttons.
		assertEquals(View.GONE, chat.findViewById(R.id.rl_sendMsg).getVisibility());
		ListView list = (ListView) chat.findViewById(R.id.me_list);
		await(() -> list.getAdapter().getCount() == 2);
		Button agree = (Button) row(list, 0).findViewById(R.id.bt_add_friend);
		agree.performClick();
		awaitToast("你们已经是好友了");
		assertEquals("已同意", agree.getText().toString());
		// Agreeing creates exactly one friendship on the server.
		assertEquals(1, items("/datemaster/android/user/getfriend", "userID", userId(me)).length());
		row(list, 1).findViewById(R.id.bt_add_friend).performClick();
		awaitToast("已接受搭讪");
		for (int i = 0; i < 2; i++) {
			// getView with a null convertView builds a new row from the adapter data, so the
			// answered state must live in the data and not only on the clicked button.
			assertFalse("redrawn answered", list.getAdapter().getView(i, null, list).findViewById(R.id.bt_add_friend).isClickable());
		}

		// The same intent starts a second chat screen. Both rows must come back from the server
		// answered, labelled "已同意" and not clickable.
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
		ListView answered = (ListView) again.findViewById(R.id.me_list);
		await(() -> answered.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			Button done = (Button) row(answered, i).findViewById(R.id.bt_add_friend);
			assertEquals("已同意", done.getText().toString());
			assertFalse(done.isClickable());
		}
	}

	@Test
	public void listsSendersOpensAndDeletes() {
		String me = man("小明");
		String first = woman("小兰");
		String second = woman("小青");
		act(first, me, "privMsg", "一");
		act(second, me, "privMsg", "二");
		// The second sender writes twice and the first once. The latest sender is therefore row 0,
		// with brief "三" and count "2".
		act(second, me, "privMsg", "三");
		AttachFragmentActivity main = login(me);
		click(content(main).getView(), R.id.nav_notification_btn);
		assertTrue(content(main) instanceof NewMsgCenter);
		ListView centre = centre(main, R.id.ll_priv_msg);
		assertEquals("私信", text(content(main).getView(), R.id.nav_title));
		assertEquals(2, centre.getAdapter().getCount());
		View row = row(centre, 0);
		assertEquals("小青", text(row, R.id.message_user_name));
		assertEquals("三", text(row, R.id.message_content_brief));
		assertEquals("2", text(row, R.id.tv_msg_count));
		assertEquals("1", text(row(centre, 1), R.id.tv_msg_count));

		// Opening a row hides its unread count at once, and the server then reports msgCount "0"
		// for that conversation.
		row.performClick();
		assertEquals(View.GONE, row.findViewById(R.id.tv_msg_count).getVisibility());
		ChatActivity chat = next(main, ChatActivity.class);
		ListView list = (ListView) chat.findViewById(R.id.me_list);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("0", items("/datemaster/androidpn/message/listprv", "userID", userId(me)).optJSONObject(0)
				.optString("msgCount"));
		// A click on the avatar of the other row opens that sender's profile instead of a chat.
		row(centre, 1).findViewById(R.id.message_avatar).performClick();
		ScanUserActivity scan = next(main, ScanUserActivity.class);
		await(() -> text(scan, R.id.tv_name).equals("小兰"));

		// getChildAt takes the view actually attached to the list. performLongClick returns true
		// only when a listener consumed the press.
		assertTrue("long press consumed", centre.getChildAt(1).performLongClick());
		confirm("删除私信成功");
		// After the delete, one conversation remains both in the adapter and on the server.
		assertEquals(1, centre.getAdapter().getCount());
		assertEquals(1, items("/datemaster/androidpn/message/listprv", "userID", userId(me)).length());
	}

	/** Menu 消息 → NewMsgCenter → 通知 or 私信: the list of the MessageCenterFragment shown. */
	private static ListView centre(AttachFragmentActivity main, int entry) {
		// Each call first opens the menu's news entry and then the given entry inside it. The wait
		// covers both the fragment swap and the creation of its view before list() reads it.
		click(menu(main, R.id.ll_news).getView(), entry);
		await(() -> content(main) instanceof MessageCenterFragment && content(main).getView() != null);
		return list(content(main));
	}
}
