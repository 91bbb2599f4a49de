/*
 * Builds the sliding menu's header and entries. It parses the signed-in user's JSON from UserUtils
 * to show the avatar, nickname, age and location, and routes taps on the avatar and the six menu
 * rows to the host activity. The host must implement OnMasterItemClicked: onAttach stores the host
 * as the callback before the view is created, and each tap passes the tapped view so the host can
 * tell the entries apart by ID.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserMasterFragment extends Fragment {
	private LinearLayout broswer;
	private LinearLayout news;
	private LinearLayout loveMatch;
	private LinearLayout statistics;
	private LinearLayout settings;
	private LinearLayout mails;

	private TextView nicknName;
	private TextView age;
	private TextView city;
	private ImageView avatar;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	OnMasterItemClicked mCallback;

	public UserMasterFragment() {
	}

	public UserMasterFragment(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	 * The host activity implements this interface; onSelected receives the tapped view, whose ID
	 * identifies the entry.
	 */
	public interface OnMasterItemClicked {
		public void onSelected(View view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.sliding_menu_master, container,
				false);

		View.OnClickListener onMasterItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on mCallback having been set in onAttach, which runs before onCreateView.
				mCallback.onSelected(v);
			}
		};

		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.tou_xiang).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		Gson gson = new Gson();
		// The stored user info is a JSON string that Gson maps onto User.
		User user = gson.fromJson(UserUtils.getUserInfo(), User.class);

		avatar = (ImageView) v.findViewById(R.id.iv_avatar);
		nicknName = (TextView) v.findViewById(R.id.tv_nickName);
		age = (TextView) v.findViewById(R.id.tv_master_age);
		city = (TextView) v.findViewById(R.id.tv_master_address);

		avatar.setOnClickListener(onMasterItemClickListener);
		imageLoader.displayImage(ApiUtils.API_HOST_IMG + user.getAvatarSrc(),
				avatar, options);
		nicknName.setText(user.getNickName());
		age.setText(user.getAge());
		city.setText(user.getLocation());

		broswer = (LinearLayout) v.findViewById(R.id.ll_broswer);
		news = (LinearLayout) v.findViewById(R.id.ll_news);
		loveMatch = (LinearLayout) v.findViewById(R.id.ll_love_match);
		statistics = (LinearLayout) v.findViewById(R.id.ll_statistics);
		settings = (LinearLayout) v.findViewById(R.id.ll_settings);
		mails = (LinearLayout) v.findViewById(R.id.ll_contacts);

		LinearLayout[] linerLayout = { broswer, news, loveMatch, statistics,
				settings, mails };

		for (LinearLayout l : linerLayout) {
			l.setOnClickListener(onMasterItemClickListener);
		}
		return v;
	}

	/**
	 * If the activity does not implement the interface, the cast fails at attach time, and the
	 * rethrown exception names the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnMasterItemClicked) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMasterItemClicked");
		}
	}
}
