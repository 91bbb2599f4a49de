/*
 * Friends list rows reuse the contact adapter's list, inflater, image loader, options and handler,
 * but inflate item_friends instead. Each row shows the avatar, the nickname and an age-and-city
 * line. The remove button asks for confirmation, then passes the user ID and handler to
 * Interact.cancelFriends without touching mData. The message button opens ChatActivity for a
 * private chat, and tapping the avatar, not the background, opens ScanUserActivity.
 */
package com.privatra.example.gonjay.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatra.example.gonjay.ChatActivity;
import com.privatra.example.gonjay.R;
import com.privatra.example.gonjay.ScanUserActivity;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;

import java.util.List;

public class FriendsListAdapter extends ContactLIstAdapter {

	/**
	 * Uses the Handler constructor, so handler is set for the remove call below.
	 */
	public FriendsListAdapter(Context context, List<User> data,Handler handler) {
		super(context, data, handler);

	}

	/**
	 * Replaces the parent's getView entirely, so no greet, follow or add buttons are wired in
	 * these rows.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder =  new ViewHolder();
		View view = mInflater.inflate(R.layout.item_friends, null);

		holder.background = (RelativeLayout) view.findViewById(R.id.message_background);
		holder.avatar = (ImageView) view.findViewById(R.id.message_avatar);
		holder.name = (TextView) view.findViewById(R.id.message_user_name);
		holder.content = (TextView) view.findViewById(R.id.message_content_brief);
		holder.sendMsgBtn = (Button) view.findViewById(R.id.bt_priv_msg_send);
		holder.rmUserBtn = (Button) view.findViewById(R.id.bt_user_remove);

		view.setTag(holder);
		
		holder.rmUserBtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				builder = new AlertDialog.Builder(
						context,R.style.Theme_Sherlock_Light_Dialog);
				builder.setTitle("确定要删除该好友吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// mData and the row stay unchanged here; the handler passed along is the
						// only link back to this screen.
						Interact.cancelFriends(mData.get(position).getUserID(),handler);
						

					}
				});
				alertDialog = builder.create();
				alertDialog.getWindow()
						.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				alertDialog.show();
			}});
		
		holder.sendMsgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// oldMsgCount is passed as the string "0" rather than a number, and msgType as
				// "privMsg".
				Intent userlist = new Intent(context, ChatActivity.class);
				userlist.putExtra("userID", mData.get(position).getUserID());
				userlist.putExtra("loginName",  mData.get(position).loginName);
			    userlist.putExtra("msgType", "privMsg");
			    userlist.putExtra("oldMsgCount", "0");
			    userlist.putExtra("msgType", "privMsg");
			    context.startActivity(userlist);
			}} );
		
		holder.background.setOnClickListener( new View.OnClickListener() {
			
			// Row taps are caught and do nothing, because opening the profile is bound to the
			// avatar instead.
			@Override
			public void onClick(View arg0) {
			}
		} );
		
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(context, ScanUserActivity.class);
				i.putExtra("hasUserJson", false);
				i.putExtra("oppUserID", mData.get(position).getUserID());

				context.startActivity(i);
			}
		});

		imageLoader.displayImage(
				ApiUtils.API_HOST_IMG + "/"+ mData.get(position).figureSrc,
				holder.avatar, options);

		holder.name.setText(mData.get(position).nickName);

		// Example: age 25 and city "X" produce "25岁 X".
		holder.content.setText(mData.get(position).getAge()+"岁 "+mData.get(position).getResidenceCityStr());
		return view;
	}
}
