/*
 * Binds a list of MyMessage entries to message rows and handles touches on them. Each row shows
 * the sender's avatar, loaded by the shared ImageLoader with rounded corners, together with the
 * nickname, time, content and unread count. Tapping the avatar opens ScanUserActivity for the
 * sender, and tapping the row opens ChatActivity and clears the unread count. A long press
 * vibrates and asks for confirmation, then deletes through Interact and removes the entry. The
 * list is kept by reference, so removals and count resets also change the caller's list.
 */
package com.privatra.example.gonjay.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatra.example.gonjay.ChatActivity;
import com.privatra.example.gonjay.R;
import com.privatra.example.gonjay.ScanUserActivity;
import com.privatra.example.gonjay.data.model.MyMessage;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	
	// ===============================================
		// 内部类
		// ===============================================
		
	private class ViewHolder {
			
		 private RelativeLayout background;
	        private ImageView avatar;
	        private TextView name;
	        private TextView time;
	        private TextView type;
	        private TextView content;
	        private Button btn;
	        private TextView count;
	        
			
		}
		
	private LayoutInflater mInflater;
	/**
	 * Replaced by the list passed to the constructor; getCount treats a null list as empty.
	 */
	private List<MyMessage> mData = new ArrayList<MyMessage>();
	private Context context;
	/**
	 * Set only by the three-argument constructor. It is passed to ChatActivity and tested for
	 * PRIVATE_MSG when deleting.
	 */
	private String msgType;
	
	/* 加载图片*/
	ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Avatars that fail to load fall back to default_avatar. RGB_565 uses two bytes per pixel
	 * instead of four, and the rounded displayer draws with a corner radius of 100.
	 */
	DisplayImageOptions options=new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.default_avatar)
	.cacheInMemory()
	.displayer(new RoundedBitmapDisplayer(100))
	.cacheOnDisc()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	public MessageListAdapter(Context context,List<MyMessage> data){
		this.context = context;
        mInflater = LayoutInflater.from(context);
		this.mData=data;
	}
	public MessageListAdapter(FragmentActivity mainActivity,
			List<MyMessage> data, String type) {
		this.context = mainActivity;
        mInflater = LayoutInflater.from(context);
		this.mData=data;
		this.msgType=type;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 :mData.size();
	}

	/**
	 * Returns the position itself rather than the MyMessage, so getItem yields an Integer.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Reassigned on every long press; these always hold the most recent delete dialog.
	 */
	public AlertDialog alertDialog; 
	public AlertDialog.Builder builder;
	
	@Override
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not reused, so the tag set below
		// is not read back in this method.
		final ViewHolder holder=new ViewHolder();
		convertView=mInflater.inflate(R.layout.item_message, null);
		holder.background=(RelativeLayout) convertView.findViewById(R.id.message_background);
		holder.avatar=(ImageView) convertView.findViewById(R.id.message_avatar);
		holder.name=(TextView) convertView.findViewById(R.id.message_user_name);
		holder.time=(TextView) convertView.findViewById(R.id.message_time);
		holder.content=(TextView) convertView.findViewById(R.id.message_content_brief);
		holder.count=(TextView) convertView.findViewById(R.id.tv_msg_count);
		
		convertView.setTag(holder);
		
		
		holder.avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context, ScanUserActivity.class);
				i.putExtra("hasUserJson", false);
				// position is captured as final, so the listener reads whatever entry sits at that
				// index at click time.
				i.putExtra("oppUserID", mData.get(position).sendUserID);
				context.startActivity(i);
			}
		});
		
		
		holder.background.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The badge is hidden and msgCount is set to "0" before the chat opens, so later
				// rebinds keep the badge hidden. oldMsgCount carries the previous count to
				// ChatActivity.
				holder.count.setVisibility(View.GONE);
				Intent i=new Intent(context, ChatActivity.class);
				i.putExtra("userID", mData.get(position).sendUserID);
				i.putExtra("loginName", mData.get(position).sendLoginName);
				i.putExtra("sendNickName", mData.get(position).sendNickName);
				i.putExtra("oldMsgCount",mData.get(position).msgCount);
				i.putExtra("msgType", msgType);
				mData.get(position).msgCount = "0";
				context.startActivity(i); 
			}
		});
		
		holder.background.setOnLongClickListener(new OnLongClickListener() {
			
			
			@Override
			@SuppressLint("NewApi")
			public boolean onLongClick(View arg0) {
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
				// Built with the Sherlock light dialog theme. The dialog's window only exists
				// after create, so the transparent background is applied between create and show.
				builder = new AlertDialog.Builder(context, R.style.Theme_Sherlock_Light_Dialog);
				builder.setTitle("确定要删除吗？")
						.setNegativeButton("取消",null)
						.setPositiveButton("确定", new	DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,int which) {
								// Private-message lists call deletePrivMsg and every other list
								// calls deleteNotice. The row is removed locally at once, without
								// waiting for the server reply.
								if (msgType.contains(Interact.PRIVATE_MSG)) 
									Interact.deletePrivMsg(mData.get(position).sendUserID);
								else
									Interact.deleteNotice(mData.get(position).sendUserID);
								mData.remove(position);
								notifyDataSetChanged();
								
							}
						});
				alertDialog =builder.create();
				alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		         
				alertDialog.show();
		         
				// Returning true consumes the long press, so a normal click is not also delivered.
				return true;
			}
		});
		
		
		 // The avatar URL is API_HOST_IMG, a slash, then the stored relative path.
		 imageLoader.displayImage(ApiUtils.API_HOST_IMG + "/"+mData.get(position).sendAvatarSrc, holder.avatar, options);
		
		holder.name.setText(mData.get(position).sendNickName);
		holder.time.setText(mData.get(position).sendTime);
		holder.content.setText(mData.get(position).getContent());
		holder.count.setText(mData.get(position).msgCount);
		// Only a count of exactly "0" hides the badge; any other text stays visible.
		if(mData.get(position).msgCount.equals("0")) 
			holder.count.setVisibility(View.GONE);
		
		return convertView;
	}

}
