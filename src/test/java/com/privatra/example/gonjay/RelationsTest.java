package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

/** The stub server's rules the profile, notice, message centre and contacts screens rest on. */
public class RelationsTest extends SocialTestBase {

	@Test
	public void friendRequestsAndAccostsAreAnsweredByTheirReceiver() {
		String a = man("甲"), b = woman("乙");
		assertTrue(act(a, b, "reqAddFriend", "").contains("OK"));
		assertTrue(act(a, b, "reqAddFriend", "").contains("已经发送过好友请求"));
		assertTrue(act(a, b, "addFriend", "").contains("没有这个好友请求"));
		assertTrue(act(b, a, "addFriend", "").contains("OK"));
		assertEquals(1, items("/datemaster/android/user/getfriend", "userID", userId(a)).length());
		assertTrue(act(a, b, "reqAddFriend", "").contains("你们已经是好友了"));
		assertEquals("\"OK\"", cancel("cancelfriends", b, a));
		assertEquals(0, items("/datemaster/android/user/getfriend", "userID", userId(a)).length());
		assertEquals("\"NO\"", cancel("cancelfriends", a, b));

		assertTrue(act(b, a, "agreeAccost", "").contains("没有这个搭讪"));
		act(a, b, "accost", "");
		assertTrue(act(b, a, "agreeAccost", "").contains("OK"));
		JSONArray notices = items("/datemaster/androidpn/message/listone2one", "sendUserID", userId(a),
				"recvUserID", userId(b));
		assertEquals("accost 6 reqAddFriend 7", status(notices, 0) + " " + status(notices, 1));
		assertTrue(act(a, a, "accost", "").contains("不能对自己这样做"));
	}

	@Test
	public void followIsOneWayAndTheBlackListRefuses() {
		String a = man("甲"), b = woman("乙");
		assertTrue(act(a, b, "attention", "").contains("OK"));
		assertTrue(act(a, b, "attention", "").contains("已经关注过了"));
		assertEquals(0, items("/datemaster/android/user/getattention", "userID", userId(b)).length());
		assertTrue(post("/datemaster/android/user/viewprofile", "userID", userId(a), "oppUserID", userId(b))
				.contains("\"attentioned\":\"1\""));
		assertEquals("\"OK\"", cancel("cancelattention", a, b));
		assertEquals("\"NO\"", cancel("cancelattention", a, b));

		assertTrue(act(b, a, "pullBlack", "").contains("OK"));
		assertTrue(act(a, b, "privMsg", "你好").contains("对方已将你拉黑"));
		assertTrue(act(a, b, "attention", "").contains("对方已将你拉黑"));
		assertTrue(act(b, a, "privMsg", "你好").contains("OK"));
		assertFalse(post("/datemaster/android/user/list", "userID", userId(b), "currentPage", "1")
				.contains("\"userID\":\"" + userId(a) + "\""));
	}

	@Test
	public void unreadCountsAreMarkedReadAndDeletingHidesForTheDeleterOnly() {
		String a = man("甲"), b = woman("乙");
		act(b, a, "privMsg", "一");
		act(b, a, "privMsg", "二");
		act(b, a, "accost", "");
		assertEquals("2", count("listprv", a));
		assertEquals("1", count("list", a));
		post("/datemaster/androidpn/message/listone2one", "sendUserID", userId(b), "recvUserID", userId(a),
				"msgType", "privMsg");
		assertEquals("0", count("listprv", a));
		assertEquals("1", count("list", a));
		post("/datemaster/android/user/deleteprivmsg", "oppUserID", userId(b), "userID", userId(a));
		assertEquals(0, items("/datemaster/androidpn/message/listprv", "userID", userId(a)).length());
		assertEquals(1, items("/datemaster/androidpn/message/listprv", "userID", userId(b)).length());
		assertEquals("1", count("list", a));
	}

	private static String cancel(String path, String user, String other) {
		return post("/datemaster/android/user/" + path, "oppUserID", userId(other), "userID", userId(user));
	}

	private static String status(JSONArray messages, int i) {
		return messages.optJSONObject(i).optString("msgType") + " " + messages.optJSONObject(i).optString("msgStatus");
	}

	/** The unread count of the user's first message centre row. */
	private static String count(String list, String user) {
		return items("/datemaster/androidpn/message/" + list, "userID", userId(user)).optJSONObject(0)
				.optString("msgCount");
	}
}
