/*
 * Fetches the pictures of the user whose userID arrives in the intent, builds full image URLs and
 * pages them through ImagePagerAdapter. The POST reply is parsed as a JSON array of MyImage, and
 * the adapter is attached only when at least one URL results.
 */
package com.privatra.example.gonjay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privatra.example.gonjay.data.model.MyImage;
import com.privatra.example.gonjay.helper.ImagePagerAdapter;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserImageViewFragmentActivity extends FragmentActivity {
	private ImagePagerAdapter mAdapter;

	private ViewPager mPager;
	/**
	 * Each successful reply appends to this list, and nothing clears it.
	 */
	List<String> images = new ArrayList<String>();
	List<MyImage> myImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_image_view);
		String userId = getIntent().getStringExtra("userID");
		Log.v("", userId);

		ApiUtils.post(ApiUtils.URL_USER_VIEWPIC,
				new ApiUtils.ApiParams().with("userID", userId),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Gson gson = new Gson();
						// A TypeToken keeps the generic element type that Gson needs, since
						// List<MyImage> has no class literal.
						Type listType = new TypeToken<List<MyImage>>() {
						}.getType();

						myImages = gson.fromJson(response, listType);
						for (MyImage img : myImages) {
							// Joined with "/" here, so a source of "p/1.jpg" becomes host +
							// "/p/1.jpg".
							images.add(ApiUtils.API_HOST_IMG + "/"+img.originPicSrc);
							Log.v("img", img.originPicSrc);
						}
						// With an empty result the pager is left without an adapter.
						if (images.size() != 0) {

							mPager = (ViewPager) findViewById(R.id.pager);
							mAdapter = new ImagePagerAdapter(
									getSupportFragmentManager(), images);
							mPager.setAdapter(mAdapter);

						}

					}
				});

	}

	@Override
	public void onResume() {
		super.onResume(); // 集成统计分析

		StatService.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();// 集成统计分析

		StatService.onPause(this);
	}

}
