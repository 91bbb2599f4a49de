/*
 * Shows a list of messages inside a sliding-menu screen, titled either as notifications or as
 * private messages. The constructors set the menu, the list and the private flag before
 * onCreateView runs. onCreateView hides the notification and magic-stick icons, makes the slide
 * button toggle the menu, and hands the list and a type string to MessageListAdapter. The type is
 * "privMsg" for private messages and empty otherwise.
 */
package com.privatra.example.gonjay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privatra.example.gonjay.data.model.MyMessage;
import com.privatra.example.gonjay.helper.MessageListAdapter;

import java.util.List;

public class MessageCenterFragment extends Fragment {
	private SlidingMenu menu;

	private ImageView slideView;
	private TextView titleBar;
	private ImageView msgImageView;
	private ImageView magicStick;

	private ListView mListView;
	private MessageListAdapter meAdapter;
	private List<MyMessage> messages;

	/**
	 * Set only by the three-argument constructor; it decides both the title and msgType.
	 */
	private boolean isPrivMsg = false;
	/**
	 * Passed unchanged to the adapter; it stays empty unless isPrivMsg is true.
	 */
	private String msgType = "";

	/**
	 * Leaves menu and messages null and isPrivMsg false; a fragment the system recreates through
	 * this constructor does not keep values given to the other constructors.
	 */
	public MessageCenterFragment() {
	}

	public MessageCenterFragment(SlidingMenu menu) {
		this.menu = menu;
	}

	public MessageCenterFragment(SlidingMenu menu, List<MyMessage> messages) {
		this.menu = menu;
		this.messages = messages;
	}

	public MessageCenterFragment(SlidingMenu menu, List<MyMessage> messages,
			boolean priv) {
		this.menu = menu;
		this.messages = messages;
		this.isPrivMsg = priv;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_message_center,
				container, false);
		this.msgImageView = (ImageView) v
				.findViewById(R.id.nav_notification_btn);
		this.msgImageView.setVisibility(View.GONE);

		slideView = (ImageView) v.findViewById(R.id.iv_sliding_btn);
		slideView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});

		titleBar = (TextView) v.findViewById(R.id.nav_title);
		// The notifications title is the default; the private flag below overwrites it and sets
		// msgType before the adapter is built.
		titleBar.setText("通知");
		if (this.isPrivMsg) {
			titleBar.setText("私信");
			msgType = "privMsg";
		}
		this.magicStick = (ImageView) v.findViewById(R.id.nav_magic_stick);
		this.magicStick.setVisibility(View.GONE);
		mListView = (ListView) v.findViewById(R.id.me_list);

		// The adapter gets the list passed to the constructor, which may be null if the
		// no-argument constructor was used.
		meAdapter = new MessageListAdapter(getActivity(), this.messages,
				this.msgType);
		mListView.setAdapter(meAdapter);

		return v;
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
