/*
 * Displays the current user's avatar, nickname, city and QR code image, and closes when the back
 * icon is tapped. The User is obtained from getInstance() when the activity object is constructed,
 * so it holds whatever user data exists at that moment. Both images load through the ImageLoader
 * singleton with the same options.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyQrcodeActivity extends Activity {

	private ImageView avatarImageView;
	private ImageView qrCodeImageView;
	private ImageView back;
	private TextView nameTextView;
	private TextView infoTextView;
	private User user = new User().getInstance();
	ImageLoader imageLoader  = ImageLoader.getInstance();
	/**
	 * Caches in memory and on disk. RGB_565 uses two bytes per pixel with no alpha channel, about
	 * half the memory of ARGB_8888. On a failed load, the QR code slot also shows the default
	 * avatar drawable.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.tou_xiang)
	.cacheInMemory()
	.cacheOnDisc()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		
		avatarImageView = (ImageView) findViewById(R.id.iv_myavatar);
		qrCodeImageView = (ImageView) findViewById(R.id.iv_qrcode);
		back = (ImageView) findViewById(R.id.iv_btn);
		nameTextView = (TextView) findViewById(R.id.tv_name);
		infoTextView = (TextView) findViewById(R.id.tv_info);
		
		// The avatar path from the user is appended directly to the image host with no separator
		// added here.
		imageLoader.displayImage(ApiUtils.API_HOST_IMG+user.getFigureSrc(),avatarImageView,options);
		nameTextView.setText(user.getNickName());
		infoTextView.setText(user.getResidenceCityStr());
		// The URL is QRCODE, a slash, the user ID and ".jpg"; a user ID of 42 gives QRCODE +
		// "/42.jpg".
		imageLoader.displayImage(ApiUtils.QRCODE + "/"+user.getUserID()+".jpg",qrCodeImageView,options);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyQrcodeActivity.this.finish();
			}
		});
	}
}
