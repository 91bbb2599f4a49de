/*
 * Shows a single photo: the view is inflated and the shared Universal Image Loader instance loads
 * the image at the URL given to the constructor into it.
 */
package com.privatra.example.gonjay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用户的一张照片。
 */
public class UserImageViewFragment extends Fragment {
	private String url;

	public UserImageViewFragment(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user_image_view, container, false);
		// displayImage loads asynchronously and sets the image once it arrives.
		ImageLoader.getInstance().displayImage(url, (ImageView) v.findViewById(R.id.iv_image));
		return v;
	}
}
