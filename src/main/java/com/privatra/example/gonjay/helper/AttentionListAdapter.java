/*
 * Renders the followed-users list by relying on ContactLIstAdapter's data, inflater, image loader,
 * display options, context, dialog fields and handler, and supplying its own row layout. Each row
 * shows an avatar, a nickname and an age-plus-city line. Tapping the avatar opens the user's
 * profile screen, and the message button opens a private chat. The star button asks for
 * confirmation before calling Interact.cancelAttention with the handler passed at construction.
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
import com.privatra.example.gonjay.ScanUserActivity;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;

import java.util.List;

public class AttentionListAdapter extends ContactLIstAdapter {

	/**
	 * The handler goes up to the base class and is later passed to cancelAttention.
	 */
	public AttentionListAdapter(Context context, List<User> data,Handler handler) {
		super(context, data,handler);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, whatever convertView holds, so no bound state
		// carries over from another position.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(com.privatra.example.gonjay.R.layout.item_attention, null);
		holder.background = (RelativeLayout) convertView.findViewById(com.privatra.example.gonjay.R.id.message_background);
		holder.avatar = (ImageView) convertView.findViewById(com.privatra.example.gonjay.R.id.message_avatar);
				
		holder.name = (TextView) convertView.findViewById(com.privatra.example.gonjay.R.id.message_user_name);
		holder.content = (TextView) convertView.findViewById(com.privatra.example.gonjay.R.id.message_content_brief);
		holder.sendMsgBtn = (Button) convertView.findViewById(com.privatra.example.gonjay.R.id.bt_priv_msg_send);
		holder.starUserBtn = (Button) convertView.findViewById(com.privatra.example.gonjay.R.id.bt_star);
		convertView.setTag(holder);
		
		holder.starUserBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				// The dialog is rebuilt on each tap and stored in the shared builder and
				// alertDialog fields, so only the most recent one is held.
				builder = new AlertDialog.Builder(context, com.privatra.example.gonjay.R.style.Theme_Sherlock_Light_Dialog);
				builder.setTitle("取消悄悄关注将不再收到对方的情报消息")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position captured at bind time picks which user is unfollowed.
							Interact.cancelAttention(mData.get(position).getUserID(), handler);
						}
					});
				alertDialog = builder.create();
				// Clears the dialog window's default background so only the themed dialog content
				// is drawn.
				alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				alertDialog.show();
			}
		});
		
		holder.sendMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ChatActivity receives the partner's ID and login name, the privMsg type and an
				// old-message count of "0" passed as a string.
				Intent i = new Intent(context, ChatActivity.class);
				i.putExtra("userID", mData.get(position).getUserID());
				i.putExtra("loginName", mData.get(position).loginName);
				i.putExtra("msgType", "privMsg");
				i.putExtra("oldMsgCount", "0");
				i.putExtra("msgType", "privMsg");
				
				context.startActivity(i);
			}
		});
		
		holder.background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes only the user's ID, with hasUserJson set to false, to the profile screen.
				Intent i = new Intent(context, ScanUserActivity.class);
				i.putExtra("hasUserJson", false);
				i.putExtra("oppUserID", mData.get(position).getUserID());
				context.startActivity(i);
			}
		});
		
		// The avatar URL is the image host, a slash and the stored path, so a figureSrc of a/b.jpg
		// becomes API_HOST_IMG + "/a/b.jpg".
		imageLoader.displayImage(ApiUtils.API_HOST_IMG + "/"+mData.get(position).figureSrc, holder.avatar, options);
		holder.name.setText(mData.get(position).nickName);
		// Age and city share one line, so an age of 25 yields "25岁 " followed by the city text.
		holder.content.setText(mData.get(position).getAge() + "岁 "+mData.get(position).getResidenceCityStr());
		return convertView;
	}
}
