/*
 * Shows the user list in a scrolling ListView and wires the same header buttons as the pager view:
 * QR scanning or search, the message center and the sliding menu. bindView must run before
 * fetchUsers because the response handler notifies the adapter that bindView creates. The adapter
 * is built once over the users list. Each reply appends one page's filtered users to that list and
 * notifies the adapter. Reaching the bottom of the list requests the next page while currentPage
 * is below totalPage.
 */
package com.privatra.example.gonjay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.helper.ContactLIstAdapter;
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

public class BroswerListFragment extends Fragment {
	public static final int ZBAR_SCANNER_REQUEST = 0;
	public static final int ZBAR_QR_SCANNER_REQUEST = 1;
	private ContactLIstAdapter adapter;
	private ListView mListView;
	private ImageView scannerImageView;
	private ImageView msgImageView;
	private ImageView slideButton;
	private View v;
	/**
	 * Starts at 0 and is set from each reply, so reaching the bottom before the first reply
	 * arrives shows the no-more-users toast.
	 */
	int totalPage;
	int currentPage = 1;
	/**
	 * Supplies the gender sent with every page request; it is read once, when the fragment is
	 * created.
	 */
	User user = new User().getInstance();
	public List<User> users = new ArrayList<User>();
	/**
	 * Set only by the two-argument constructor; both the slide button and the message center use
	 * it.
	 */
	SlidingMenu menu;
	ImageLoader imageLoader;

	
	public BroswerListFragment(SlidingMenu menu,ImageLoader imageLoader) {
		this.menu = menu;
		this.imageLoader = imageLoader;
	}

	public BroswerListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		v = inflater.inflate(R.layout.fragment_broswer_list, container, false);
		bindView();
		fetchUsers();
		return v;
	}

	private void bindView() {
		mListView = (ListView) v.findViewById(R.id.me_list);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page when scrolling stops at the last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getLastVisiblePosition is zero-based, so with 20 rows the bottom is reached
					// when it returns 19, which equals getCount() - 1.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (currentPage < totalPage) {
							// Example: with totalPage 3, stopping at the bottom twice requests
							// pages 2 and 3, and a third stop shows the toast.
							currentPage++;
							fetchUsers();
						} else {
							Toast.makeText(getActivity(), "没有更多用户", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItems,
					int visibleItemCount, int totalItems) {
			}
		});

		// The adapter holds the same list object that fetchUsers appends to, so
		// notifyDataSetChanged is enough to show new rows.
		adapter = new ContactLIstAdapter(getActivity(), users);
		mListView.setAdapter(adapter);

		scannerImageView = (ImageView) v.findViewById(R.id.nav_magic_stick);
		scannerImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(getActivity()).setTitle("请选择")
				.setItems(new String[] { "扫一扫", "筛选" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (isCameraAvailable()) {
								Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
								intent.putExtra("SCAN_MODES", new int[] { Symbol.QRCODE });
								// The scan result goes to the activity's onActivityResult under
								// ZBAR_SCANNER_REQUEST.
								getActivity().startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
							} else {
								Toast.makeText(getActivity(),"相机不可用啊", Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							Intent i = new Intent(getActivity(), SearchFragmentActivity.class);
							getActivity().startActivity(i);
							break;
						}
					}
				}).create().show();
			}
		});

		msgImageView = (ImageView) v.findViewById(R.id.nav_notification_btn);
		msgImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getFragmentManager().beginTransaction()
						.replace(R.id.content_frame,new NewMsgCenter(menu)).commit();
			}
		});

		slideButton = (ImageView) v.findViewById(R.id.iv_sliding_btn);
		slideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menu.toggle();
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void fetchUsers() {
		ApiUtils.post(ApiUtils.URL_USER_LIST,
				new ApiUtils.ApiParams()
						.with("currentPage", currentPage + "")
						.with("gender", user.gender)
						.with("userID", UserUtils.getUserId()),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							// Items are read before totalPage inside one try, so a reply without
							// items leaves totalPage at its old value and adds nothing.
							final String myjsonString = new JSONObject(
									response).getJSONArray("items").toString();
							totalPage = JsonUtils.getInt(
									new JSONObject(response), "totalPage");
							Gson gson = new Gson();
							Type listType = new TypeToken<List<User>>() {
							}.getType();
							List<User> fusers = gson.fromJson(myjsonString,
									listType);
							// Users without a figure are dropped, so a page can add fewer rows
							// than the server returned, or none.
							for (User u : fusers) {
								if (u.hasFigure()) {
									users.add(u);
								}
							}

							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Performs the same camera check as the pager view and needs the fragment attached to an
	 * activity.
	 */
	public boolean isCameraAvailable() {
		PackageManager pm = getActivity().getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
}
