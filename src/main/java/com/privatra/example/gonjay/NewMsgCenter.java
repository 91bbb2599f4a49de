/*
 * Builds the message screen with two entry rows, notices and private messages. Tapping a row posts
 * the current user's ID to that row's list URL, parses the reply's items array into MyMessage
 * objects with Gson, and puts a MessageCenterFragment built from them in place of this screen. The
 * sliding menu given to the constructor drives the title bar's slide button and is handed on to
 * the list screen.
 */
package com.privatra.example.gonjay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privatra.example.gonjay.data.model.MyMessage;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心：通知和私信两个入口，取回列表后交给 MessageCenterFragment 显示。
 */
public class NewMsgCenter extends Fragment {
	/**
	 * Toggled by the slide button and passed to each MessageCenterFragment; set only by the
	 * one-argument constructor.
	 */
	private SlidingMenu menu;

	public NewMsgCenter() {
	}

	public NewMsgCenter(SlidingMenu menu) {
		this.menu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_new_msg_center, container, false);
		((TextView) v.findViewById(R.id.nav_title)).setText("消息");
		v.findViewById(R.id.iv_sliding_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		v.findViewById(R.id.ll_notice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMessages(ApiUtils.URL_USER_MESSAGE_LIST, false);
			}
		});
		v.findViewById(R.id.ll_priv_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMessages(ApiUtils.URL_USER_PRIVMSG_LIST, true);
			}
		});
		return v;
	}

	/**
	 * Both rows share this request; priv picks the three-argument MessageCenterFragment
	 * constructor for private messages and the two-argument one for notices.
	 */
	private void fetchMessages(String url, final boolean priv) {
		ApiUtils.post(url, new ApiUtils.ApiParams().with("userID", UserUtils.getUserId()),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							// The items array is turned back into a string so Gson can map it to a
							// typed list. A reply without items throws JSONException, which is
							// only printed, and the screen stays as it is.
							String items = new JSONObject(response).getJSONArray("items").toString();
							List<MyMessage> messages = new Gson().fromJson(items,
									new TypeToken<List<MyMessage>>() {
									}.getType());
							// replace, not add, so the message list takes this screen's place in
							// the content frame.
							getFragmentManager().beginTransaction().replace(R.id.content_frame,
									priv ? new MessageCenterFragment(menu, messages, true)
											: new MessageCenterFragment(menu, messages)).commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the StatService call in onPause, so the statistics library sees when this
		// screen is visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
