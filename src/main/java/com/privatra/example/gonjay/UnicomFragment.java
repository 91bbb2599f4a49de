/*
 * Shows the current user's contacts in one list that switches between friends and followed users.
 * Each tab click sets isFriends and calls fetchUsers, which posts the user ID to the matching list
 * URL, maps the reply's items into User objects and installs a friends or follow adapter. The list
 * loads once when the view is created. Both adapters receive the handler, and a message with what
 * == 1 makes it reload whichever tab is selected at that moment.
 */
package com.privatra.example.gonjay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.helper.AttentionListAdapter;
import com.privatra.example.gonjay.helper.FriendsListAdapter;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人：好友和关注两个标签共用一个列表；取消成功后 handler 收到 what == 1，重新加载当前标签。
 */
public class UnicomFragment extends Fragment {
	private SlidingMenu menu;
	private ListView mListView;
	/**
	 * The tab chosen last; fetchUsers reads it when a request starts and again when its answer
	 * arrives.
	 */
	private boolean isFriends = true;

	/**
	 * Built on the looper of the thread that creates the fragment, so fetchUsers runs there; any
	 * what other than 1 is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				fetchUsers();
			}
		}
	};

	public UnicomFragment() {
	}

	public UnicomFragment(SlidingMenu menu) {
		this.menu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_unicom, container, false);
		((TextView) v.findViewById(R.id.nav_title)).setText("联系人");
		v.findViewById(R.id.iv_sliding_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		v.findViewById(R.id.tv_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFriends = true;
				fetchUsers();
			}
		});
		v.findViewById(R.id.tv_attention).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFriends = false;
				fetchUsers();
			}
		});
		mListView = (ListView) v.findViewById(R.id.me_list);
		fetchUsers();
		return v;
	}

	private void fetchUsers() {
		// Records the tab at request time so the answer can be checked against the tab showing
		// when it arrives.
		final boolean friends = isFriends;
		ApiUtils.post(friends ? ApiUtils.URL_GETFRIEND_LIST : ApiUtils.URL_GETATTENTION_LIST,
				new ApiUtils.ApiParams().with("userID", UserUtils.getUserId()),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							// A reply without an items array throws JSONException, which is only
							// printed, so the list keeps its old adapter.
							String items = new JSONObject(response).getJSONArray("items").toString();
							List<User> users = new Gson().fromJson(items,
									new TypeToken<List<User>>() {
									}.getType());
							// Drops a stale answer. For example, friends is requested and then the
							// follow tab is tapped: friends is true but isFriends is false, so the
							// late friends reply cannot overwrite the follow list. It is also
							// dropped once the fragment has no activity.
							if (friends == isFriends && getActivity() != null) {
								mListView.setAdapter(friends ? new FriendsListAdapter(getActivity(), users, handler)
										: new AttentionListAdapter(getActivity(), users, handler));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
