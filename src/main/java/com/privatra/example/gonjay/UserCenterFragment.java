/*
 * Shows the logged-in user's profile by parsing JSON cached in UserUtils into User and ExtUserInfo
 * with Gson, and wires taps to the QR code, edit, album and sliding-menu screens. onCreateView
 * runs findView and then bindView, and findView sets created. On every resume after that, getNew
 * refetches the profile, saves it and rebinds once it arrives, while bindView also runs at once
 * from the cached copy. Extended info comes from the cache when its stored string is longer than
 * one character; otherwise it is fetched and cached.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privatra.example.gonjay.data.model.ExtUserInfo;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserCenterFragment extends Fragment {
	int i;
	private User user;
	private SlidingMenu menu;
	private Activity activity;
	private TextView nameTextView, basicTextView, dataAddrTextView,
			extTextView, cityTextView, ageTextView, picscountTextView,
			scoreTextView, editTextView1, editTextView2;
	private Button qrCodeButton;
	private ImageView figureImageView;
	private ImageView slideButton;
	private Button accostedButton, attentionButton, addButton;
	private ImageView lookImageView;
	/**
	 * Set only in findView, so onResume skips binding until the views exist.
	 */
	private Boolean created = false;
	private ExtUserInfo extInfo;
	ImageLoader imageLoader = ImageLoader.getInstance();
	 /**
	  * Failed loads show the default avatar, and images are cached in memory and on disk. RGB_565
	  * uses two bytes per pixel instead of four.
	  */
	 DisplayImageOptions options =new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.tou_xiang)
			.cacheInMemory().cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * This constructor leaves menu unset; the menu toggled by the slide button comes only from the
	 * other constructor.
	 */
	public UserCenterFragment() {

	}

	public UserCenterFragment(SlidingMenu menu) {
		this.menu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_user_center, container, false);
		findView(v);
		bindView();
		return v;
	}

	private void bindView() {
		Gson gson = new Gson();
		// The profile is parsed again on each bind, so it shows whatever getNew saved last.
		user = gson.fromJson(UserUtils.getUserInfo(), User.class);
		dataAddrTextView.setText("[" + user.getDateAddrStr() + "]");
		
		// An empty string or a single character both count as missing and trigger the fetch below.
		if (UserUtils.getUserExtInfo().length() > 1) {
			extInfo = gson.fromJson(UserUtils.getUserExtInfo(), ExtUserInfo.class);
			// Every occurrence of the text "null" in the brief is replaced with the "not filled
			// in" placeholder.
			extTextView.setText(extInfo.getBrief().replace("null", "未填写"));
			
		} else {
			// The response is both shown and cached, so later binds take the cached branch.
			ApiUtils.post(ApiUtils.URL_USER_VIEW_EXT,
					new ApiUtils.ApiParams().with("userID", UserUtils.getUserId()), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							Log.v("", response);
							Gson g = new Gson();
							extInfo = g.fromJson(response, ExtUserInfo.class);
							UserUtils.saveUserExtInfo(response);
							extTextView.setText(extInfo.getBrief().replace("null", "未填写"));
						}
					});

		}

		qrCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getActivity().startActivity(
						new Intent(getActivity(), MyQrcodeActivity.class));

			}
		});
		cityTextView.setText(user.getLocation());
		ageTextView.setText(user.getAge());
		picscountTextView.setText(user.pics);
		scoreTextView.setText(user.extcredits2);
		editTextView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						SignUpCompleteFragmentActivity.class);
				startActivity(i);

			}
		});
		editTextView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						ExtUserInfoActivity.class);
				startActivity(i);

			}
		});

		slideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				menu.toggle();

			}
		});
		nameTextView.setText(user.getNickName());
		// Occurrences of "null" are removed here instead of replaced.
		basicTextView.setText(user.getBasicInfo().replace("null", ""));
		figureImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AlbumsActivity.class);
				getActivity().startActivity(i);

			}
		});
		// The host and the avatar path are joined without adding a separator.
		imageLoader.displayImage(ApiUtils.API_HOST_IMG + user.getAvatarSrc(),
				figureImageView, options);

	}

	private void findView(View v) {
		dataAddrTextView = (TextView) v.findViewById(R.id.tv_data_addr);
		extTextView = (TextView) v.findViewById(R.id.tv_ext_info);
		qrCodeButton = (Button) v.findViewById(R.id.bt_my_qrcode);
		cityTextView = (TextView) v.findViewById(R.id.tv_city);
		ageTextView = (TextView) v.findViewById(R.id.tv_age);
		picscountTextView = (TextView) v.findViewById(R.id.tv_pics_count);
		scoreTextView = (TextView) v.findViewById(R.id.tv_score);
		editTextView1 = (TextView) v.findViewById(R.id.tv_edit1);
		editTextView2 = (TextView) v.findViewById(R.id.tv_edit2);
		slideButton = (ImageView) v.findViewById(R.id.iv_sliding_btn);
		nameTextView = (TextView) v.findViewById(R.id.tv_name);
		basicTextView = (TextView) v.findViewById(R.id.tv_basic_info);
		figureImageView = (ImageView) v.findViewById(R.id.iv_user_figure);
		created = true;

	}

	/**
	 * Static and null-tolerant, so it can refresh the cached profile without a fragment. The
	 * fragment is rebound only after the new JSON has been saved.
	 */
	public static void getNew(final UserCenterFragment fragment) {
		ApiUtils.post(ApiUtils.URL_USER_VIEWFROFILE,
				new ApiUtils.ApiParams()
						.with("type", "user")
						.with("userID", UserUtils.getUserId()),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						UserUtils.saveUserInfo(response);
						if (fragment != null) {
							fragment.bindView();
						}
					}

				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// created is already true on the first resume, so this runs on each resume, binding from
		// the cache now and again when getNew returns.
		if (created) {
			getNew(this);
			bindView();
		}
		StatService.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();// 集成统计分析

		StatService.onPause(this);
	}
}
