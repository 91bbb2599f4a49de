/*
 * Pages through user images with one UserImageViewFragment per URL, built once in list order;
 * getItem and getCount only read that prebuilt list.
 */
package com.privatra.example.gonjay.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privatra.example.gonjay.UserImageViewFragment;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends FragmentPagerAdapter {
	private List<String> datas;
	private ArrayList<Fragment> mFragments;

	public ImagePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Later changes to datas add no pages, because fragments are created only here.
	 */
	public ImagePagerAdapter(FragmentManager fm, List<String> datas) {
		super(fm);
		this.datas = datas;
		mFragments = new ArrayList<Fragment>();
		for (String url : this.datas) {
			mFragments.add(new UserImageViewFragment(url));
		}
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

}
