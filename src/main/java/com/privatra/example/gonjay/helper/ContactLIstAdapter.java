/*
 * Backs a contact list in which each row shows a User's avatar, nickname and a summary line, and
 * offers buttons that open a confirmation dialog before calling Interact to greet, follow or
 * unfollow, and add or remove a friend. Follow and friend states are read from each User's
 * attentioned and friended strings, where any value containing "0" counts as off. Confirming an
 * unfollow or follow rewrites attentioned in mData, and confirming a friend removal rewrites
 * friended, so later dialog titles and icons follow the new state. Tapping the row background
 * opens ScanUserActivity for that user's ID.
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
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatra.example.gonjay.R;
import com.privatra.example.gonjay.ScanUserActivity;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The list passed in is held by reference as mData, so the field edits made here to its users are
 * visible to whoever owns that list.
 */
public class ContactLIstAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater mInflater;
	
	public List<User> mData = new ArrayList<User>();
	
	/**
	 * The image loader is a shared singleton. The options give rounded avatars with radius 100,
	 * memory and disc caching, default_avatar on failure, and RGB_565 bitmaps, which use 2 bytes
	 * per pixel and have no alpha.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.default_avatar).cacheInMemory()
			.displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Each button click builds a new builder and dialog into these fields, so they refer only to
	 * the most recently built dialog.
	 */
	public AlertDialog alertDialog;
	public AlertDialog.Builder builder;
	/**
	 * Set only by the Handler constructor and left null by the other two; getView in this class
	 * does not read it.
	 */
	public Handler handler;
	public String msgType;
	
	
	public ContactLIstAdapter(Context context, List<User> data) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = data;
		
		
	}
	
	public ContactLIstAdapter(Context context,  List<User> data , Handler handler) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = data;
		this.handler = handler;
		
		
	}
	
	public ContactLIstAdapter(FragmentActivity context,  List<User> data ,String msgType) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = data;
		this.msgType=msgType;
		
	}
	

	/**
	 * A null list yields zero rows instead of throwing.
	 */
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	/**
	 * Returns the position itself, not the User; the user for a row is read as
	 * mData.get(position).
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder{
		public TextView count;
		public RelativeLayout background;
		public ImageView avatar;
		public TextView name;
		public TextView content;
		public Button sendMsgBtn;
		public Button starUserBtn;
		public Button rmUserBtn;
		public Button starBtn;
		public Button hiBtn;
		public TextView type;
		public Button rmBtn;
		public Button btn;
		public Button addBtn;
	}

	/**
	 * Every call inflates a fresh item_contact row and a new ViewHolder, so each listener captures
	 * this row's holder and position directly. Row data is read through mData.get(position) only
	 * when a listener fires, so it reflects the list at click time.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder =  new ViewHolder();
		View view = mInflater.inflate(R.layout.item_contact, null);

		holder.background = (RelativeLayout) view.findViewById(R.id.message_background);
		holder.avatar = (ImageView) view.findViewById(R.id.message_avatar);
		holder.name = (TextView) view.findViewById(R.id.message_user_name);
		holder.content = (TextView) view.findViewById(R.id.message_content_brief);
		holder.starBtn = (Button) view.findViewById(R.id.bt_star);
		holder.hiBtn = (Button) view.findViewById(R.id.bt_hi);
		holder.addBtn = (Button) view.findViewById(R.id.bt_user_add);


		view.setTag(holder);
		
		holder.hiBtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				builder = new AlertDialog.Builder(
						context,R.style.Theme_Sherlock_Light_Dialog);
				builder.setTitle("确定搭讪?")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						holder.hiBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ul_hi_p));
						
						// The hi button is marked as pressed before the greeting is sent. No field
						// records the greeting, so a rebuilt row shows the layout's icon again.
						Interact.sendAct( mData.get(position).getUserID(), mData.get(position).loginName, "accost", "搭讪");
						

					}
				});
				alertDialog = builder.create();
				// A transparent window background: only the themed dialog content is visible.
				alertDialog.getWindow()
						.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				alertDialog.show();
			}});
		
		holder.starBtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				String title = "确定要关注对方？";
				// Example: attentioned "1" counts as followed and gets the unfollow title, while
				// "0", or any string such as "10" that contains "0", counts as not followed.
				if( !mData.get(position).attentioned.contains("0")){
					
					title="取消悄悄关注将不再收到对方的情报消息";
				}
				
				builder = new AlertDialog.Builder(
						context,R.style.Theme_Sherlock_Light_Dialog);
				builder.setTitle(title)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The state is checked again when the user confirms. Unfollowing writes
						// "0" locally and following "1", so the next tap offers the other action.
						if( !mData.get(position).attentioned.contains("0")){
							
							Interact.cancelAttention( mData.get(position).getUserID());
							mData.get(position).attentioned="0";
							
							holder.starBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_r));
						}else{
						
							Interact.sendAct( mData.get(position).getUserID(), mData.get(position).loginName, "attention", "关注");
							mData.get(position).attentioned="1";
							holder.starBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star));
						}

					}
				});
				alertDialog = builder.create();
				alertDialog.getWindow()
						.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				alertDialog.show();
			}});
		
		holder.addBtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				
				String title = "确定加对方为好友？";
				// The same contains("0") test as above decides between the add title and the
				// delete title.
				if( !mData.get(position).friended.contains("0")){
					
					title="确定删除该好友？";
				}
				
				builder = new AlertDialog.Builder(
						context,R.style.Theme_Sherlock_Light_Dialog);
				builder.setTitle(title)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if( !mData.get(position).friended.contains("0")){
							
							Interact.cancelFriends( mData.get(position).getUserID());
							mData.get(position).friended="0";	
							
							holder.addBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.user_add));
						}else{
						
							// A friend request changes neither friended nor the icon, so the row
							// keeps its add state.
							Interact.sendAct( mData.get(position).getUserID(), mData.get(position).loginName, "reqAddFriend", "请求添加好友");
						}
						

					}
				});
				
				
				alertDialog = builder.create();
				alertDialog.getWindow()
						.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				alertDialog.show();
				
				
			}});

		// Only the "on" icons are set here. Rows that are not friended or not followed keep the
		// background the layout gives them.
		if (!mData.get(position).friended.contains("0")) {

			holder.addBtn.setBackgroundDrawable(
					
					context.getResources().getDrawable(R.drawable.user_remove));
		}

		if (!mData.get(position).attentioned.contains("0")) {

			holder.starBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star));
		}
		
		holder.background.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    
			    Intent i = new Intent(context, ScanUserActivity.class);								
				i.putExtra("hasUserJson",false);
			    i.putExtra("oppUserID", mData.get(position).getUserID());
				context.startActivity(i);
				
			}
		} );

		// Example: figureSrc "a.jpg" loads API_HOST_IMG + "/a.jpg", and a failed load shows
		// default_avatar.
		imageLoader.displayImage(
				ApiUtils.API_HOST_IMG + "/"+ mData.get(position).figureSrc,
				holder.avatar, options);

		holder.name.setText(mData.get(position).nickName);

		// Every literal "null" substring is removed, so for example "null hello" becomes " hello".
		holder.content.setText(mData.get(position).getListContent().replace("null", ""));
		
		return view;
	}
}
