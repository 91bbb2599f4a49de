package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Year;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the profile, message and contact tests: other users, photos, the menu, rows, dialogs. */
abstract class SocialTestBase extends AppTestBase {
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
	/** The age of a woman(): born 1995. */
	static final String AGE = "" + (Year.now().getValue() - 1995);

	/** Puts a photo in the user's album through the Qiniu stand-in, as the album screen uploads it. */
	static void upload(String userId, String key, String useFlag) {
		String token = post("/datemaster/qiniu/getToken").replace("\"", "");
		String[] kv = { "token", token, "key", key, "x:userID", userId, "x:useFlag", useFlag };
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < kv.length; i += 2) {
				body.write(("--b0\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1]
						+ "\r\n").getBytes("UTF-8"));
			}
			body.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n\r\n".getBytes("UTF-8"));
			body.write(PNG);
			body.write("\r\n--b0--\r\n".getBytes("UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/qiniu/").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
			c.getOutputStream().write(body.toByteArray());
			assertEquals(200, c.getResponseCode());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A woman from 武汉 born 1995, with a main photo so the browse list shows her; her login name. */
	static String woman(String nick) {
		String name = member(nick, "女", "1995-05-01", "165", "湖北", "武汉");
		upload(userId(name), name + ".png", "2");
		return name;
	}

	static String man(String nick) {
		return member(nick, "男", "1990-01-19", "175", "湖北", "武汉");
	}

	/** What the app of user `from` sends to user `to` (Interact's form). */
	static String act(String from, String to, String type, String content) {
		return post("/datemaster/androidpn/message/interact", "sendUserID", userId(from), "recvUserID", userId(to),
				"msgType", type, "msgTitle", "", "msgContent", content);
	}

	static JSONArray items(String path, String... keyValues) {
		try {
			return new JSONObject(post(path, keyValues)).getJSONArray("items");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.me_list);
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The row showing that nickname, -1 if none. */
	static int find(ListView list, String nick) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i), R.id.message_user_name).equals(nick)) {
				return i;
			}
		}
		return -1;
	}

	/** Confirms the latest dialog and waits for the server's answer toasted. */
	static void confirm(String answer) {
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast(answer);
	}

	/** Opens the profile of a user listed on the browse screen by tapping her row. */
	static ScanUserActivity profile(AttachFragmentActivity main, String nick) {
		ListView list = list(content(main));
		await(() -> find(list, nick) >= 0);
		row(list, find(list, nick)).performClick();
		ScanUserActivity scan = next(main, ScanUserActivity.class);
		await(() -> text(scan, R.id.tv_name).equals(nick));
		return scan;
	}
}
