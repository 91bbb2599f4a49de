/*
 * Sends the signed-in user's social actions to the server: deleting private messages and notices,
 * cancelling follows and friendships, and posting interaction messages such as gifts. Every method
 * first rebuilds the current User with Gson from the JSON string that UserUtils.getUserInfo()
 * returns. It then posts form parameters through ApiUtils.post with an AsyncHttpResponseHandler.
 * Replies arrive asynchronously in onSuccess, which shows a Toast on the global application
 * context; the overloads that take a Handler also send it a Message with what=1 so the calling
 * screen can react.
 */
package com.privatra.example.gonjay.helper;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.ApiUtils.ApiParams;
import com.privatra.example.gonjay.utils.App;
import com.privatra.example.gonjay.utils.JsonUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Interact {

	/**
	 * Interaction kinds used as the msgType form value. sendGift always sends SEND_GIFT, and
	 * MessageListAdapter checks PRIVATE_MSG to choose which delete call to make.
	 */
	public static final String SEND_GIFT = "sendGift";
	public static final String ATTENTION = "attention";
	public static final String REQUEST_FRIEND = "reqAddFriend";
	public static final String PULL_BLACK = "pullBlack";// 拉黑
	public static final String AGREE_FRIEND_REQUEST = "addFriend";// 同意请求
	public static final String ACCOST = "accost";// 搭讪
	public static final String AGREE_ACCOST = "agreeAccost";// 回应搭讪
	public static final String PRIVATE_MSG = "privMsg";// 私信

	/**
	 * Deletes the private-message thread with oppUserID for the signed-in user. The success toast
	 * is shown whatever the body says, and no onFailure is overridden here.
	 */
	public static void deletePrivMsg(final String oppUserID) {
		Gson gson = new Gson();
		// The user is rebuilt only so that its userID can be sent. If getUserInfo returns null,
		// Gson's fromJson yields null and the getUserID call below throws.
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);

		String url = ApiUtils.URL_DELETE_PRIV_MSG;
		ApiUtils.post(url, new ApiParams().with("oppUserID", oppUserID).with(
				"userID", user.getUserID()), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				Toast.makeText(App.getGlobalContext(), "删除私信成功", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Same request shape as deletePrivMsg, but sent to URL_DELETE_NOTICE to remove a notice entry.
	 */
	public static void deleteNotice(final String oppUserID) {
		Gson gson = new Gson();
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);

		String url = ApiUtils.URL_DELETE_NOTICE;
		ApiUtils.post(url, new ApiParams().with("oppUserID", oppUserID).with(
				"userID", user.getUserID()), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				Toast.makeText(App.getGlobalContext(), "删除通知成功", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Unfollows oppUserID. Only when the body is exactly "OK" with its quotes does it show the
	 * success toast and send what=1 to handler; any other body shows the failure toast and sends
	 * nothing.
	 */
	public static void cancelAttention(final String oppUserID, final Handler handler) {
		Gson gson = new Gson();
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);
		
		String url = ApiUtils.URL_CANCEL_ATTENTION;
		ApiUtils.post(url, new ApiParams().with("oppUserID", oppUserID).with(
				"userID", user.getUserID()), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				// The reply is a JSON-encoded string, so the comparison includes the surrounding
				// double quotes; a bare OK body would not match.
				if (response.equals("\"OK\"")) {
					Toast.makeText(App.getGlobalContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
					Message msg = new Message();
					msg.what=1;
					handler.sendMessage(msg);
				} else
					Toast.makeText(App.getGlobalContext(), "取消关注失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Same unfollow request without a Handler, for callers that only need the toast.
	 */
	public static void cancelAttention(final String oppUserID) {
		Gson gson = new Gson();
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);
		
		String url = ApiUtils.URL_CANCEL_ATTENTION;
		ApiUtils.post(url, new ApiParams().with("oppUserID", oppUserID).with(
				"userID", user.getUserID()), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				if (response.equals("\"OK\"")) {
					Toast.makeText(App.getGlobalContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(App.getGlobalContext(), "取消关注失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Ends the friendship with oppUserID. This overload counts any body that contains OK as
	 * success, so both "OK" and a bare OK pass, and then sends what=1 to handler.
	 */
	public static void cancelFriends(final String oppUserID, final Handler handler) {
		Gson gson = new Gson();
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);

		String url = ApiUtils.URL_CANCEL_FRIENDS;
		ApiUtils.post(url, new ApiParams().with("oppUserID", oppUserID).with(
				"userID", user.getUserID()), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (response.contains("OK")) {
					Toast.makeText(App.getGlobalContext(), "取消好友关系成功", Toast.LENGTH_SHORT).show();
					Message msg = new Message();
					msg.what=1;
					handler.sendMessage(msg);
				} else
					Toast.makeText(App.getGlobalContext(), "取消好友关系失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Handler-free variant; here success needs the exact quoted body "OK".
	 */
	public static void cancelFriends(final String oppUserID) {
		Gson gson = new Gson();
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);

		String url = ApiUtils.URL_CANCEL_FRIENDS;
		ApiUtils.post(url, new ApiParams().with("oppUserID", oppUserID).with(
				"userID", user.getUserID()), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (response.equals("\"OK\"")) {
					Toast.makeText(App.getGlobalContext(), "取消好友关系成功", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(App.getGlobalContext(), "取消好友关系失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	/**
	 * Posts an interaction message from the signed-in user to recvUserID, with the sender's
	 * nickname as msgTitle and uid passed as its own field. The reply is parsed as a JSON object,
	 * and its msgBody text becomes the toast, so the wording comes from the response.
	 */
	public static void send(String recvUserID, String uid, String type,
			String content) {

		Gson gson = new Gson();
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);

		String url = ApiUtils.URL_USER_INTERACT;
		ApiUtils.post(url, new ApiParams().with("sendUserID", user.getUserID())
				.with("recvUserID", recvUserID).with("uid", uid)
				.with("msgType", type).with("msgTitle", user.getNickName())
				.with("msgContent", content), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				Log.v("response", response);
				JSONObject json;
				try {
					// A body that is not a JSON object raises JSONException, which is only
					// printed; no toast appears in that case.
					json = new JSONObject(response);
					String msg = JsonUtils.getString(json, "msgBody");
					Toast.makeText(App.getGlobalContext(), msg,
							Toast.LENGTH_SHORT).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Same as send but without the uid field.
	 */
	public static void sendAct(String recvUserID, String uid, String type,
			String content) {

		Gson gson = new Gson();
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);

		String url = ApiUtils.URL_USER_INTERACT;
		ApiUtils.post(url, new ApiParams().with("sendUserID", user.getUserID())
				.with("recvUserID", recvUserID).with("msgType", type)
				.with("msgTitle", user.getNickName())
				.with("msgContent", content), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				Log.v("response", response);
				JSONObject json;
				try {
					json = new JSONObject(response);
					String msg = JsonUtils.getString(json, "msgBody");
					Toast.makeText(App.getGlobalContext(), msg,
							Toast.LENGTH_SHORT).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * Instance method, unlike the static send, so callers need an Interact object; recvLoginName
	 * is not put into the request. handler receives what=1 only after the reply parses as JSON, so
	 * a parse failure skips both the toast and the message.
	 */
	public void send(String recvUserID, String recvLoginName, String type,String content, final Handler handler) {
		Gson gson = new Gson();
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);

		String url = ApiUtils.URL_USER_INTERACT;
		ApiUtils.post(url, new ApiParams().with("sendUserID", user.getUserID())
				.with("recvUserID", recvUserID).with("msgType", type)
				.with("msgTitle", user.getNickName())
				.with("msgContent", content), new AsyncHttpResponseHandler() {
			

			@Override
			public void onSuccess(String response) {
				Log.v("response", response);
				JSONObject json;
				try {
					json = new JSONObject(response);
					String msg = JsonUtils.getString(json, "msgBody");
					Toast.makeText(App.getGlobalContext(), msg,
							Toast.LENGTH_SHORT).show();
					
					 Message reMsg=new Message(); 
					 reMsg.what=1;
					 handler.sendMessage(reMsg);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Sends a gift. Besides both user IDs it includes both login names, the sender's nickname and
	 * giftID, with msgType fixed to SEND_GIFT and an empty title and content. The toast text again
	 * comes from the reply's msgBody.
	 */
	public void sendGift(String recvUserID, String recvLoginName, String giftID) {
		Gson gson = new Gson();
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);

		String url = ApiUtils.URL_USER_INTERACT;
		ApiUtils.post(url, new ApiParams().with("sendUserID", user.getUserID())
				.with("sendLoginName", user.loginName)
				.with("sendNickName", user.getNickName())
				.with("recvUserID", recvUserID)
				.with("recvLoginName", recvLoginName)
				.with("msgType", SEND_GIFT).with("msgTitle", "")
				.with("msgContent", "").with("giftID", giftID),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						Log.v("response", response);
						JSONObject json;
						try {
							json = new JSONObject(response);
							String msg = JsonUtils.getString(json, "msgBody");
							Toast.makeText(App.getGlobalContext(), msg,
									Toast.LENGTH_SHORT).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	

}
