/*
 * Renders a chat conversation. A message uses the outgoing layout when its sender ID matches the
 * logged-in user, and the incoming layout otherwise, with the sender's avatar loaded into the
 * matching side. Friend-request and accost messages also show an accept button that sends the
 * reply through Interact, records the status in memory and disables the button. A stored status of
 * "7" or "6" makes that button render as already accepted.
 */
package com.privatra.example.gonjay.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatra.example.gonjay.R;
import com.privatra.example.gonjay.data.model.MyMessage;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	/**
	 * Refers to the caller's list, so status changes made on click land in those same MyMessage
	 * objects.
	 */
	private List<MyMessage> mData = new ArrayList<MyMessage>();
	private Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;
	
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(com.privatra.example.gonjay.R.drawable.tou_xiang)
			.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	
	public ChatListAdapter(Context context, List<MyMessage> data) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every row gets a new holder and a newly inflated view, and convertView is ignored, so a
		// view of one layout is never bound to a message needing the other.
		final MyViewHolder holder = new MyViewHolder();
		View view;
		MyMessage myMessage = mData.get(position);
		
		// trim strips whitespace from the stored sender ID before it is compared with the current
		// user's ID; a null sendUserID throws here.
		if(myMessage.sendUserID.trim().equals(UserUtils.getUserId())){
			view = mInflater.inflate(com.privatra.example.gonjay.R.layout.item_chat_me, null);
		}else{
			view = mInflater.inflate(com.privatra.example.gonjay.R.layout.item_chat, null);
		}
		// Both layouts must contain both avatar views, because the unused one is hidden with
		// setVisibility below.
		holder.orAvatar = (ImageView) view.findViewById(com.privatra.example.gonjay.R.id.or_avatar);
		holder.meAvatar = (ImageView) view.findViewById(com.privatra.example.gonjay.R.id.me_avatar);
		holder.content = (TextView) view.findViewById(com.privatra.example.gonjay.R.id.tv_content);
		holder.addFriend = (Button) view.findViewById(com.privatra.example.gonjay.R.id.bt_add_friend);
		view.setTag(holder);
		
		holder.time = (TextView) view.findViewById(com.privatra.example.gonjay.R.id.tv_time);
		
		if (mData.get(position).sendUserID.trim().equals(UserUtils.getUserId())) {
			holder.orAvatar.setVisibility(View.GONE);
			// The avatar URL is the image host, a slash and the sender's avatar path, the same
			// form for both sides.
			imageLoader.displayImage(ApiUtils.API_HOST_IMG + "/"+mData.get(position).sendAvatarSrc, holder.meAvatar, options);
		}else{
			holder.meAvatar.setVisibility(View.GONE);
			imageLoader.displayImage(ApiUtils.API_HOST_IMG + "/"+mData.get(position).sendAvatarSrc, holder.orAvatar, options);
		}
		holder.time.setText(mData.get(position).sendTime);
		// apnMessage must be non-null, since its msgContent is the displayed body.
		holder.content.setText(mData.get(position).apnMessage.msgContent);

		
		Log.v(mData.get(position).sendTime,mData.get(position).msgStatus);
		
		// msgType picks the action: reqAddFriend replies with addFriend, and accost replies with
		// agreeAccost. Any other type leaves the button at its layout default.
		if (mData.get(position).msgType.equals("reqAddFriend")) {
			holder.addFriend.setVisibility(View.VISIBLE);
			holder.addFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Replies to the sender with the message uid and an agreement text. It then
					// records status 7 locally so a later rebind shows the accepted label.
					Interact.send(mData.get(position).sendUserID, mData.get(position).uid, "addFriend", "同意加为好友");
					mData.get(position).msgStatus = "7";
					holder.addFriend.setClickable(false);
					holder.addFriend.setText(R.string.agreed);
				}
			});
			
			// status "7": friend request already accepted
			if (mData.get(position).msgStatus.trim().equals("7")) {
				holder.addFriend.setClickable(false);
				holder.addFriend.setText(R.string.agreed);
			}
		}else if (mData.get(position).msgType.equals("accost")) {
			holder.addFriend.setVisibility(View.VISIBLE);
			
			holder.addFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Interact.send(mData.get(position).sendUserID, mData.get(position).uid, "agreeAccost", "接受搭讪");
					// Status 6 is stored locally and matches the check below, which keeps the
					// accepted label when the list redraws.
					mData.get(position).msgStatus = "6";
					holder.addFriend.setClickable(false);
					holder.addFriend.setText(R.string.agreed);
				}
			});
			
			// status "6": accost already accepted
			if (mData.get(position).msgStatus.trim().equals("6")) {
				holder.addFriend.setText(R.string.agreed);
				holder.addFriend.setClickable(false);
			}
		}
		
		return view;
	}
	
	/**
	 * Holds the views found in one inflated chat row, so getView can bind them by field.
	 */
	private class MyViewHolder{
		private ImageView orAvatar;
		private ImageView meAvatar;
		private TextView content;
		private TextView time;
		private Button addFriend;
	}
}
