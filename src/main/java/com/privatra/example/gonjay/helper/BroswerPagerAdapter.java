/*
 * Pages through a list of users by building one UserInfoFragment per user up front, optionally
 * handing each the given ImageLoader. getItem and getCount read that prebuilt fragment list.
 * Because getItemPosition returns POSITION_NONE, the pager treats every page as changed whenever
 * notifyDataSetChanged is called.
 */
package com.privatra.example.gonjay.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privatra.example.gonjay.UserInfoFragment;
import com.privatra.example.gonjay.data.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BroswerPagerAdapter extends FragmentPagerAdapter{
	private List<User> datas;
	private ArrayList<Fragment> mFragments;
	public BroswerPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public BroswerPagerAdapter(FragmentManager fm, List<User> datas) {
		super(fm);
		this.datas = datas;
		this.mFragments = new ArrayList<Fragment>(); 
		// Fragments are created eagerly in list order, so page i shows datas.get(i), and later
		// changes to datas add no pages.
		for (User u : this.datas) {
			this.mFragments.add(new UserInfoFragment(u));
		}
	}
	
	public BroswerPagerAdapter(FragmentManager fm, List<User> datas,ImageLoader imageLoader) {
		super(fm);
		this.datas = datas;
		this.mFragments = new ArrayList<Fragment>(); 
		for (User u : this.datas) {
			this.mFragments.add(new UserInfoFragment(u,imageLoader));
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
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
