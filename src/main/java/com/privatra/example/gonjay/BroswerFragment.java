/*
 * Shows the user list as swipeable pages in a ViewPager and wires three header buttons: QR
 * scanning or search, the message center, and the sliding menu. The first page of users is
 * requested when the view is created. Later pages are requested from the page-change listener once
 * the last loaded page is selected. Both replies append to the shared users list, update totalPage
 * and rebuild the pager adapter, keeping only users whose hasFigure() is true; currentPage and
 * totalPage together decide whether another page exists.
 */
package com.privatra.example.gonjay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.helper.BroswerPagerAdapter;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.JsonUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Symbol;

import org.json.JSONException;
import org.json.JSONObject;

public class BroswerFragment extends Fragment {
	ViewPager mPager;
	BroswerPagerAdapter mPagerAdapter;
	public static final int ZBAR_SCANNER_REQUEST = 0;
	public static final int ZBAR_QR_SCANNER_REQUEST = 1;
	private ImageView scannerImageView;
	private ImageView msgImageView;
	private ImageView slideButton;
	private SlidingMenu menu;
	private View v;
	/**
	 * Set only from the server's totalPage field. It starts at 0, so before the first reply
	 * arrives currentPage (1) < totalPage (0) is false and no further page is requested.
	 */
	int totalPage;
	/**
	 * One-based page number sent as currentPage. It is incremented before each further request, so
	 * the first page-triggered request asks for page 2.
	 */
	int currentPage = 1;
	/**
	 * Defaults to the shared singleton and is replaced by the loader passed to the two
	 * constructors that take one.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Grows by appending each page's filtered users and is never cleared here. The constructor
	 * that takes a list makes this fragment append to the caller's list.
	 */
	public List<User> users = new ArrayList<User>();

	/**
	 * The menu is set only by the constructors that take it; both the slide button and the
	 * touch-mode switch below call it.
	 */
	public BroswerFragment(SlidingMenu menu) {
		this.menu = menu;
	}

	public BroswerFragment(SlidingMenu menu, ImageLoader imageLoader) {
		this.menu = menu;
		this.imageLoader = imageLoader;
	}

	public BroswerFragment() {

	}

	public BroswerFragment(SlidingMenu menu, List<User> users,
			ImageLoader imageLoader) {
		this.menu = menu;
		this.users = users;
		this.imageLoader = imageLoader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		v = inflater.inflate(R.layout.fragment_broswer, container, false);

		// Opens a two-item chooser: item 0 starts the ZBar scanner limited to QR codes, and item 1
		// opens the search screen.
		scannerImageView = (ImageView) v.findViewById(R.id.nav_magic_stick);
		scannerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(getActivity()).setTitle("请选择")
						.setItems(new String[] { "扫一扫", "筛选" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											if (isCameraAvailable()) {
												Intent intent = new Intent(
														getActivity(),
														ZBarScannerActivity.class);
												intent.putExtra("SCAN_MODES",
														new int[] { Symbol.QRCODE });
												// Started from the activity, so the scan result goes
												// to the activity's onActivityResult under
												// ZBAR_SCANNER_REQUEST, not to this fragment.
												getActivity()
														.startActivityForResult(
																intent,
																ZBAR_SCANNER_REQUEST);
											} else {
												Toast.makeText(getActivity(),
														"相机不可用啊",
														Toast.LENGTH_SHORT)
														.show();
											}
											break;
										case 1: {
											Intent i = new Intent(getActivity(),
													SearchFragmentActivity.class);
											getActivity().startActivity(i);
										}
											break;
										}
									}
								}).create().show();
			}
		});

		// Swaps this fragment out of content_frame for the message center and passes the same
		// sliding menu along.
		msgImageView = (ImageView) v.findViewById(R.id.nav_notification_btn);
		msgImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame,
								new NewMsgCenter(menu)).commit();
			}
		});

		slideButton = (ImageView) v.findViewById(R.id.iv_sliding_btn);
		slideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menu.toggle();
			}
		});

		// ApiUtils.post is asynchronous already, and its answer must arrive on the main thread
		new MyTask().doInBackground();

		// Assigned after the first request is sent. The response handler runs on the main thread
		// after onCreateView returns, so mPager is set by the time the reply reads it.
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(final int position) {
				// Load the next page once the last loaded user is reached
				if ((position + 1 >= users.size())
						&& currentPage < totalPage) {
					Gson gson = new Gson();
					// Example: with 3 users loaded, selecting position 2 makes position + 1 equal
					// 3, so the next page is requested if totalPage is larger. The increment
					// happens before the reply, so another selection while waiting asks for the
					// page after it.
					currentPage++;

					// Gender comes from the logged-in user's stored JSON info and is sent with
					// every page request.
					User user = gson.fromJson(UserUtils.getUserInfo(),
							User.class);
					ApiUtils.post(
							ApiUtils.URL_USER_LIST,
							new ApiUtils.ApiParams()
									.with("currentPage",
											currentPage + "")
									.with("gender", user.gender)
									.with("userID", UserUtils.getUserId()),
							new AsyncHttpResponseHandler() {
								@SuppressWarnings("rawtypes")
								@Override
								public void onSuccess(String response) {
									try {
										// A missing or malformed totalPage leaves the previous
										// value, and the separate try below still reads the items.
										totalPage = JsonUtils
												.getInt(new JSONObject(response),
														"totalPage");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									try {
										final String myjsonString = new JSONObject(
												response).getJSONArray("items")
												.toString();
										Gson gson = new Gson();
										Type listType = new TypeToken<List<User>>() {
										}.getType();
										List<User> nUsers = gson.fromJson(
												myjsonString, listType);
										for (User u : nUsers) {
											if (u.hasFigure()) {
												users.add(u);
											}
										}
										if (users.size() != 0) {
											// A new adapter is built over the whole list for each
											// page, which resets the pager.
											// setCurrentItem(position) then returns the user to
											// the page they had selected.
											mPagerAdapter = new BroswerPagerAdapter(
													getChildFragmentManager(),
													users);
											mPager.setAdapter(mPagerAdapter);
											mPager.getAdapter().notifyDataSetChanged();
											mPager.setCurrentItem(position);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}

				// On the first page the sliding menu opens by a swipe anywhere. On later pages it
				// opens only from the edge, so horizontal swipes move the pager instead.
				switch (position) {
				case 0:
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				default:
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					break;
				}
			}
		});

		return v;
	}

	/**
	 * True when the device reports the camera system feature. It needs an attached activity, since
	 * it calls getActivity().
	 */
	public boolean isCameraAvailable() {
		PackageManager pm = getActivity().getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics service records how long this fragment is shown.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Serves as a holder for the first-page request. onCreateView calls doInBackground directly
	 * instead of execute, so it runs on the calling thread and onPostExecute is not reached
	 * through that call.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Gson gson = new Gson();

			User user = gson.fromJson(UserUtils.getUserInfo(), User.class);
			System.out.println("currentPage:" + currentPage);

			// Sends the same request as the pager listener, for the page held in currentPage,
			// which is still 1 when called from onCreateView.
			ApiUtils.post(ApiUtils.URL_USER_LIST,
					new ApiUtils.ApiParams()
							.with("currentPage", currentPage + "")
							.with("gender", user.gender)
							.with("userID", UserUtils.getUserId()),
					new AsyncHttpResponseHandler() {
						@SuppressWarnings("rawtypes")
						@Override
						public void onSuccess(String response) {
							try {
								totalPage = JsonUtils.getInt(new JSONObject(
										response), "totalPage");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								final String myjsonString = new JSONObject(
										response).getJSONArray("items")
										.toString();
								Gson gson = new Gson();
								Type listType = new TypeToken<List<User>>() {
								}.getType();
								List<User> fusers = gson.fromJson(myjsonString,
										listType);
								for (User u : fusers) {
									if (u.hasFigure()) {
										users.add(u);
									}
								}

								// A restored fragment has no menu and is replaced by the list before this reply
								if (users.size() != 0 && isAdded()) {
									// Sets the first adapter. Unlike the pager path, it does not
									// move the current item.
									mPagerAdapter = new BroswerPagerAdapter(
											getChildFragmentManager(), users);
									mPager.setAdapter(mPagerAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			// The result is unused, because the reply is handled entirely in the response handler.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

}
