/*
 * Backs a list of the user's album photos. Each row shows a MyImage picture through the shared
 * ImageLoader and has two buttons. The set-main button posts the photo's ID and the main-photo use
 * flag through set. The delete button posts to the delete-picture endpoint and, on success,
 * removes that row from the list and refreshes. Row views are recycled through a ViewHolder kept
 * in each view's tag, so the image, listeners, label and color are rewritten on every getView
 * call.
 */
package com.privatra.example.gonjay.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.privatra.example.gonjay.AlbumsActivity;
import com.privatra.example.gonjay.data.model.MyImage;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.App;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumsAdapter extends BaseAdapter {
	/**
	 * After construction this refers to the caller's list itself, not a copy, so a successful
	 * delete also shrinks the caller's list.
	 */
	private List<MyImage> mData = new ArrayList<MyImage>();
	private AlbumsActivity albumsActivity;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Failed loads fall back to the default avatar drawable. Results are cached in memory and on
	 * disk, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(com.privatra.example.gonjay.R.drawable.tou_xiang)
			.cacheInMemory().cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	private LayoutInflater mInflater;
	
	public AlbumsAdapter(Context context, List<MyImage> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of throwing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a fresh row is inflated and searched for its child views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(com.privatra.example.gonjay.R.layout.item_album, null);
			holder.image = (ImageView) convertView.findViewById(com.privatra.example.gonjay.R.id.album_image);
			holder.setMainBtn = (Button) convertView.findViewById(com.privatra.example.gonjay.R.id.album_set_main);
			holder.delBtn = (Button) convertView.findViewById(com.privatra.example.gonjay.R.id.album_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(mData.get(position).getPicUrl(),holder.image,options);
		
		// The listener is replaced on each bind so a recycled row acts on its current position,
		// not the one it was created for.
		holder.setMainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				set(mData.get(position), MyMedia.PHOTO_USE_FLAG_MAIN);
			}
		});
		
		// useFlag is compared against the main-photo constant by calling equals on it, so a null
		// useFlag throws here.
		if (mData.get(position).useFlag.equals(MyMedia.PHOTO_USE_FLAG_MAIN)) {
			holder.setMainBtn.setText("主页照片");
			holder.setMainBtn.setTextColor(Color.RED);
			holder.setMainBtn.setClickable(false);
		} else {
			// 复用的行可能是主页照片的行
			holder.setMainBtn.setText("设为主页照片");
			// Copying the delete button's text colors returns the label to the default style that
			// a recycled red row would otherwise keep.
			holder.setMainBtn.setTextColor(holder.delBtn.getTextColors());
		}
		
		holder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// userID and picID identify the photo to delete; position is the index captured
				// when this row was last bound.
				ApiUtils.post(ApiUtils.URL_USER_DELPIC, new ApiUtils.ApiParams()
				.with("userID", UserUtils.getUserId())
				.with("picID", mData.get(position).picID)
				, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.v("response: ",response);
						Toast.makeText(App.getGlobalContext(), "照片删除成功", Toast.LENGTH_LONG).show();
						// Removes by that captured index and notifies the list, which rebinds the
						// remaining rows at their shifted positions.
						mData.remove(position);
						notifyDataSetChanged();
					}
					@Override
					public void onFailure(Throwable e, String response) {
						// String.valueOf turns a null response into the text "null" before
						// logging.
						Log.v("Faild: ",String.valueOf(response));
						Toast.makeText(App.getGlobalContext(), "照片删除失败", Toast.LENGTH_LONG).show();
					}
				});
				
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only once per inflated row.
	 */
	public class ViewHolder {
		private Button setMainBtn;
		private Button setAvatarBtn;
		private Button delBtn;
		private ImageView image;
	}
	
	/**
	 * Posts the user ID, the photo ID and the requested use flag to the modify-picture endpoint.
	 * It reports only success or failure by toast and changes neither the list nor the row labels.
	 */
	private void set(MyImage myImage, String use) {
		System.out.println("myImage.picID: "+myImage.picID +"\n use: "+use);
		ApiUtils.post(ApiUtils.URL_USER_MODIFYPIC, new ApiUtils.ApiParams()
		.with("userID", UserUtils.getUserId())
		.with("picID", myImage.picID)
		.with("useFlag", use)
		, new AsyncHttpResponseHandler () {

			@Override
			public void onSuccess(String response) {
				Toast.makeText(App.getGlobalContext(), "形象照设置成功，等待工作人员审核就可以了～", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				Toast.makeText(App.getGlobalContext(), "形象照设置失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}
