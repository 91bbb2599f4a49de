/*
 * Builds one user's profile page from a User object. It fills text and image views from the user's
 * fields and wires taps: the figure, the photo row and the photo icon open an image viewer, the
 * gift icon opens a gift picker, and the message field opens a chat screen. Two posts keyed by the
 * user ID load the gifts the user received and the extended intro text, and fill their views once
 * the responses arrive. The add, follow and accost buttons each ask for confirmation in a dialog
 * before Interact.sendAct reports the act and the button label changes.
 */
package com.privatra.example.gonjay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privatra.example.gonjay.data.model.ExtUserInfo;
import com.privatra.example.gonjay.data.model.GiftView;
import com.privatra.example.gonjay.data.model.MyGift;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.helper.Interact;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.ApiUtils.ApiParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Shows one user's profile. The constructors that take a User set the user field, a recreated
 * fragment reads it back from its saved state, and init dereferences it right away.
 */
public class UserInfoFragment extends Fragment {
	/**
	 * Defaults to the shared loader instance; the two-argument constructor can supply another one,
	 * which init uses for the figure image.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	private TextView targetTextView;

	private TextView selfIntroTextView;

	private ImageView lookImageView;

	private TextView scoreTextView;

	private TextView picscountTextView;

	private TextView cityTextView;

	private TextView ageTextView;

	private ImageView figureImageView;

	private TextView basicTextView;

	private TextView nameTextView;

	private TextView dataAddrTextView;

	private LinearLayout lookLinearLayout;
	private Button addButton;
	private Button attentionButton;
	private Button accostedButton;

	private User user;
	private TextView privMsgEditText;

	private LinearLayout giftListLinearLayout;

	private List<MyGift> gifts;

	/**
	 * Maps a gift's magicID from the gift-list response to a background drawable by array index,
	 * so magicID must be between 0 and 4; for example, magicID 3 shows gift3.
	 */
	int[] giftID = { R.drawable.gift1, R.drawable.gift1, R.drawable.gift2,
			R.drawable.gift3, R.drawable.gift4 };

	private ImageView sendGiftImageView;

	/**
	 * The framework uses this constructor when it recreates the fragment; user then stays null
	 * until onCreateView restores it from the saved bundle.
	 */
	public UserInfoFragment() {

	}

	public UserInfoFragment(User user) {
		this.user = user;
		// A page in the ViewPager is a nested fragment, which is not retained: it is rebuilt through
		// the no-arg constructor and gets its user from onSaveInstanceState.
		setRetainInstance(true);
	}

	/**
	 * As in the one-argument constructor, setRetainInstance(true) keeps this instance, with its
	 * user and loader, across configuration changes.
	 */
	public UserInfoFragment(User user, ImageLoader imageLoader) {
		this.user = user;
		this.imageLoader = imageLoader;
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores the user from the JSON that onSaveInstanceState wrote. This must happen before
		// init, which reads user immediately.
		if (user == null)
			user = new Gson().fromJson(savedInstanceState.getString("user"), User.class);
		View v = inflater.inflate(R.layout.fragment_broswer_view_pager,
				container, false);
		init(v);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Gson serializes the whole User, so the restore in onCreateView gets the same fields
		// back.
		outState.putString("user", new Gson().toJson(user));
	}

	/**
	 * Looks up each view in the inflated layout, binds user fields to them and starts two network
	 * requests. The response handlers write into views that are looked up before each request is
	 * posted.
	 */
	private void init(View v) {
		// Shows the default avatar drawable when the figure image fails to load, and caches images
		// in memory and on disc. RGB_565 uses two bytes per pixel instead of the four of
		// ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.tou_xiang).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		sendGiftImageView = (ImageView) v.findViewById(R.id.iv_sendGift);
		sendGiftImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), SelectGiftActivity.class);
				// The gift picker receives the target user's ID and nickname.
				i.putExtra("userID", user.getUserID());
				i.putExtra("nickName", user.getNickName());
				startActivity(i);
			}

		});

		privMsgEditText = (TextView) v.findViewById(R.id.tv_privMsg);
		privMsgEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				System.out.println(user.loginName);
				Intent i = new Intent(getActivity(), ChatActivity.class);
				i.putExtra("userID", user.getUserID());
				i.putExtra("loginName", user.loginName);
				// Opens the chat screen in private-message mode, with the previous message count
				// passed as the string "0".
				i.putExtra("msgType", "privMsg");
				i.putExtra("oldMsgCount", "0");
				startActivity(i);
			}
		});

		giftListLinearLayout = (LinearLayout) v
				.findViewById(R.id.ll_gift_list);
		// A successful response is parsed as a JSON array of MyGift, and each entry appends one
		// GiftView showing its count; for example, recvNum 3 shows "3个".
		ApiUtils.post(ApiUtils.URL_USER_GIFT_LIST,
				new ApiParams().with("userID", user.getUserID()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<MyGift>>() {
						}.getType();
						gifts = gson.fromJson(response, listType);
						for (MyGift gift : gifts) {
							GiftView itemGift = new GiftView(giftListLinearLayout.getContext());
							itemGift.setBackgroundResource(giftID[gift.magicID]);
							itemGift.setText(gift.recvNum + "个");
							giftListLinearLayout.addView(itemGift);
						}
					}
				});

		// The photo row, the figure image and the photo icon all start the same image viewer
		// activity for this user.
		lookLinearLayout = (LinearLayout) v.findViewById(R.id.ll_look);
		lookLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(),
						UserImageViewFragmentActivity.class);
				i.putExtra("userID", user.getUserID());
				startActivity(i);
			}
		});

		dataAddrTextView = (TextView) v.findViewById(R.id.tv_data_addr);
		dataAddrTextView.setText("[" + user.getDateAddrStr() + "]");

		nameTextView = (TextView) v.findViewById(R.id.tv_name);
		nameTextView.setText(user.getNickName());

		basicTextView = (TextView) v.findViewById(R.id.tv_basic_info);
		// Every literal text "null" inside the basic info is removed, so "25岁 null" displays as
		// "25岁 ".
		basicTextView.setText(user.getBasicInfo().replace("null", ""));

		figureImageView = (ImageView) v.findViewById(R.id.iv_user_figure);
		// The figure path is appended to the image host to form the full URL.
		imageLoader.displayImage(ApiUtils.API_HOST_IMG + user.getFigureSrc(),
				figureImageView, options);
		figureImageView.setScaleType(ScaleType.FIT_XY);
		figureImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(),
						UserImageViewFragmentActivity.class);
				i.putExtra("userID", user.getUserID());
				startActivity(i);
			}
		});

		ageTextView = (TextView) v.findViewById(R.id.tv_age);
		ageTextView.setText(user.getAge());

		cityTextView = (TextView) v.findViewById(R.id.tv_city);
		cityTextView.setText(user.getResidenceCityStr());

		picscountTextView = (TextView) v.findViewById(R.id.tv_pics_count);
		picscountTextView.setText(user.pics);

		scoreTextView = (TextView) v.findViewById(R.id.tv_score);
		scoreTextView.setText(user.extcredits2);

		lookImageView = (ImageView) v.findViewById(R.id.iv_look);
		lookImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(),
						UserImageViewFragmentActivity.class);
				i.putExtra("userID", user.getUserID());
				startActivity(i);
			}
		});

		selfIntroTextView = (TextView) v.findViewById(R.id.tv_self_intro);
		targetTextView = (TextView) v.findViewById(R.id.tv_target);

		// The extended profile fills the self-intro view from the response's credential field and
		// the target view from its date-ideal field.
		ApiUtils.post(ApiUtils.URL_USER_VIEW_EXT,
				new ApiParams().with("userID", user.getUserID()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						Gson gson = new Gson();

						// Only JSON responses are parsed; HTML pages are ignored
						if (response.contains("<!DOCTYPE html>"))
							return;

						ExtUserInfo extUser = new ExtUserInfo();
						// The instance created on the previous line is replaced by the object Gson
						// returns.
						extUser = gson.fromJson(response, ExtUserInfo.class);

						selfIntroTextView.setText(extUser.getCredential());
						targetTextView.setText(extUser.getDateIdeal());
					}
				});

		addButton = (Button) v.findViewById(R.id.bt_add);
		attentionButton = (Button) v.findViewById(R.id.bt_attention);
		accostedButton = (Button) v.findViewById(R.id.bt_accosted);

		// One listener serves all three buttons and switches on the clicked view's ID. In each
		// case only the dialog's positive button sends the act; cancel just dismisses the dialog.
		Button[] btns = { addButton, attentionButton, accostedButton };
		for (Button btn : btns) {
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.bt_add:
						Dialog dialog = new AlertDialog.Builder(getActivity())
								.setTitle("确定加为好友吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Interact.sendAct(
														user.getUserID(),
														user.loginName,
														"reqAddFriend", "请求添加好友");
												addButton.setText("已加");
												// Disabling clicks prevents the friend request from
												// being sent twice. The accost button below only has
												// its label changed and stays clickable.
												addButton.setClickable(false);
											}
										}).setNegativeButton("取消", null)
								.create();
						dialog.show();
						break;
					case R.id.bt_attention:
						Dialog dialog2 = new AlertDialog.Builder(getActivity())
								.setTitle("确定要关注吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Interact.sendAct(
														user.getUserID(),
														user.loginName,
														"attention", "关注");
												attentionButton.setText("已关注");
												attentionButton
														.setClickable(false);
											}
										}).setNegativeButton("取消", null)
								.create();
						dialog2.show();
						break;
					case R.id.bt_accosted:
						Dialog dialog3 = new AlertDialog.Builder(getActivity())
								.setTitle("你确定搭讪吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Interact.sendAct(
														user.getUserID(),
														user.loginName,
														"accost", "请求搭讪");
												accostedButton.setText("已搭讪");
											}
										}).setNegativeButton("取消", null)
								.create();
						dialog3.show();
					default:
						break;
					}
				}
			});

		}

		// Any value other than "0" in attentioned or friended means the relation already exists.
		// The button then starts disabled with its done label, the same state a confirmed dialog
		// leaves it in.
		if (!user.attentioned.equals("0")) {
			attentionButton.setClickable(false);
			attentionButton.setText("已关注");
		}
		if (!user.friended.equals("0")) {
			addButton.setClickable(false);
			addButton.setText("已加");
		}
	}
}
