/*
 * Shows another user's profile and lets the viewer act on it. The user is built either from JSON
 * passed in the launching intent or from a server request, and init() runs only once that user is
 * set. init() fills the views, starts two more requests (the gift list and the extended profile),
 * and wires the clicks. Those clicks open the gift, chat and album screens, or send friend,
 * follow, accost or block actions through Interact after a confirmation dialog. Every listener
 * reads the shared user field, so it must stay non-null for the life of the screen. Page visits
 * are reported to StatService from onResume and onPause.
 */
package com.privatra.example.gonjay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privatra.example.gonjay.data.model.ExtUserInfo;
import com.privatra.example.gonjay.data.model.GiftView;
import com.privatra.example.gonjay.data.model.MyGift;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.helper.Interact;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

public class ScanUserActivity extends FragmentActivity {

	private LinearLayout lookLinearLayout;
	private TextView dataAddrTextView;
	private TextView nameTextView;
	private TextView basicTextView;
	private TextView ageTextView;
	private TextView cityTextView;
	private TextView picscountTextView;
	private TextView scoreTextView;
	private ImageView figureImageView;
	private ImageView lookImageView;
	private ImageView stickImageView;
	private ImageView sendGiftImageView;
	private ImageView back_btn;
	private TextView privMsgEditText ;
	private TextView selfIntroTextView;
	private TextView targetTextView;
	private LinearLayout giftListLinearLayout;
	
	private Button addButton,attentionButton,accostedButton,pullBlackButton;
	
	/**
	 * The profile being viewed. It is set either in onCreate or in the fetchUserProfile callback,
	 * and every later click and request reads its id and loginName.
	 */
	User user;
	/**
	 * Filled by the gift-list callback; only the loop that builds the gift views reads it.
	 */
	private List<MyGift> gifts;
	/**
	 * Indexed directly by MyGift.magicID, so magicID must lie between 0 and 4. Index 0 and index 1
	 * both map to gift1, and indexes 2 to 4 map to gift2 to gift4.
	 */
	int[] giftID ={R.drawable.gift1,R.drawable.gift1  ,R.drawable.gift2,
			 R.drawable.gift3,  R.drawable.gift4};
	private Boolean hasUserJson = true;
	
	ImageLoader imageLoader ;  // 图片加载器
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		
		imageLoader = ImageLoader.getInstance();
		
		back_btn = (ImageView)findViewById(R.id.iv_btn) ;
		back_btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScanUserActivity.this.finish();
			}
		});
		
		Intent i = getIntent();
		// The flag defaults to true, so an intent without it is read as carrying a user_json
		// extra.
		hasUserJson = i.getBooleanExtra("hasUserJson", true);
		if ( hasUserJson)
		{
			String user_json = i.getStringExtra("user_json");
			
			Gson g = new Gson();
			// Gson maps the JSON object onto User by field name. init() then reads the result
			// straight away, on the main thread.
			user = g.fromJson(user_json, User.class);
			
			init();
		}else{
			String userID = i.getStringExtra("oppUserID");
			// In this branch the screen stays unfilled until the network reply arrives, because
			// init() runs from the callback.
			fetchUserProfile(userID);

		}
		
	}

	/**
	 * Posts the viewed user's id, the action "scan" and the current user's id. Only the success
	 * callback is overridden, so if the request fails, init() never runs and the layout keeps its
	 * default contents.
	 */
	public void fetchUserProfile(String userID) {
		ApiUtils.post(ApiUtils.URL_USER_VIEWFROFILE,
				new ApiUtils.ApiParams()
						.with("oppUserID", userID)
						.with("action", "scan")
						.with("userID", UserUtils.getUserId()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {

						Gson g = new Gson();
						user = g.fromJson(response, User.class);
						// init() runs here inside the response callback, so the views are filled
						// only after the user object exists.
						init();
						
					}
				});
	}

	private void init() {
		
		
	       // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.tou_xiang)// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory()// 设置下载的图片是否缓存在内存中
                .cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .build();
		
		
		
		
		//发送礼物
		sendGiftImageView = (ImageView)findViewById(R.id.iv_sendGift);
		sendGiftImageView.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent( ScanUserActivity.this , SelectGiftActivity.class );
				// Passes the id and the nickname so the gift screen knows who receives the gift.
				i.putExtra("userID", user.getUserID() );
				i.putExtra("nickName", user.getNickName() );
				
				ScanUserActivity.this.startActivity(i);
			}
		});
		
		//发送私信
		privMsgEditText = (TextView)findViewById(R.id.tv_privMsg);
		privMsgEditText.setOnClickListener(new  TextView.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent( ScanUserActivity.this , ChatActivity.class );
				i.putExtra("userID", user.getUserID() );
				i.putExtra("loginName", user.loginName  );
				// The chat screen is opened as a private-message thread with the old-message count
				// given as the string "0".
				i.putExtra("msgType", "privMsg" );
				i.putExtra("oldMsgCount", "0" );
				
				ScanUserActivity.this.startActivity(i);
			}
		});
		
		//礼物列表
		giftListLinearLayout = (LinearLayout)findViewById(R.id.ll_gift_list);
		// Runs asynchronously; the gift views are appended to ll_gift_list only when the reply
		// arrives, after the rest of init() has finished.
		ApiUtils.post(ApiUtils.URL_USER_GIFT_LIST,
				new ApiUtils.ApiParams().with("userID", user.getUserID()),
				new AsyncHttpResponseHandler() {
	
					@Override
					public void onSuccess(String response) {
						
						Gson  gson = new Gson();
						
						// The anonymous TypeToken subclass keeps the generic type List<MyGift> at
						// runtime, which Gson needs to build MyGift elements instead of generic
						// maps.
						Type listType = new TypeToken<List<MyGift>>() {}.getType();     
						gifts = gson.fromJson(response, listType);
						
						for (MyGift g : gifts) {
							GiftView itemGift = new GiftView(ScanUserActivity.this);
							// One view is added per gift record. For example, magicID 2 with
							// recvNum 3 gives a view with the gift2 background and the text "3个".
							// Views are only added, never cleared, so each call of init() appends
							// another set.
							itemGift.setBackgroundResource(giftID[g.magicID]);
							itemGift.setText( g.recvNum + "个");
							giftListLinearLayout.addView(itemGift);
						}
					}
				});
		
		//查看相册
		lookLinearLayout = (LinearLayout)findViewById(R.id.ll_look);
		// The album row, the avatar and iv_look all open the same album screen for this user's id.
		lookLinearLayout.setOnClickListener(new  LinearLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent( ScanUserActivity.this , UserImageViewFragmentActivity.class );
				i.putExtra("userID", user.getUserID() );
				ScanUserActivity.this.startActivity(i);
			}
		});
		
		
		dataAddrTextView = (TextView)findViewById(R.id.tv_data_addr);
		// The date address is wrapped in square brackets, so "abc" is shown as "[abc]".
		dataAddrTextView.setText("[" + user.getDateAddrStr() + "]" );
		
		nameTextView = (TextView)findViewById(R.id.tv_name);
		nameTextView.setText(user.getNickName());
		basicTextView = (TextView)findViewById(R.id.tv_basic_info);
		// Removes every occurrence of the text "null" anywhere in the string, so "null 25" becomes
		// " 25".
		basicTextView.setText(user.getBasicInfo().replace("null", ""));
		
		figureImageView = (ImageView)findViewById(R.id.iv_user_figure);
		// The image URL is the image host prefix followed by the user's figure path. Loading is
		// asynchronous and uses the memory and disc caches set above.
		imageLoader.displayImage(ApiUtils.API_HOST_IMG + user.getFigureSrc() , figureImageView ,
				options);
		figureImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		//查看相册
		figureImageView.setOnClickListener(new  ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent( ScanUserActivity.this , UserImageViewFragmentActivity.class );
				i.putExtra("userID", user.getUserID() );
				ScanUserActivity.this.startActivity(i);
			}
		});
		
		ageTextView = (TextView)findViewById(R.id.tv_age);
		ageTextView.setText(user.getAge());
		cityTextView = (TextView)findViewById(R.id.tv_city);
		cityTextView.setText(user.getLocation());
		
		
		picscountTextView = (TextView)findViewById(R.id.tv_pics_count);
		picscountTextView.setText(user.pics);
		scoreTextView = (TextView)findViewById(R.id.tv_score);
		scoreTextView.setText(user.extcredits2);
		lookImageView = (ImageView)findViewById(R.id.iv_look);
		
		lookImageView.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(ScanUserActivity.this, UserImageViewFragmentActivity.class);
				i.putExtra("userID", user.getUserID());
				ScanUserActivity.this.startActivity(i);
			}
		});
		//自我介绍
		selfIntroTextView = (TextView)findViewById(R.id.tv_self_intro);
		targetTextView = (TextView)findViewById(R.id.tv_target);

		// A third asynchronous request. Its reply fills the self-introduction and target views,
		// which keep their layout text until then.
		ApiUtils.post(ApiUtils.URL_USER_VIEW_EXT,
				new ApiUtils.ApiParams().with("userID", user.getUserID()),
				new AsyncHttpResponseHandler() {
		
					@Override
					public void onSuccess(String response) {
						
						Gson  gson = new Gson();
						//有时,它的返回会是错误
						if ( !response.contains("<!DOCTYPE html>")) {
							
							ExtUserInfo extInfo = new ExtUserInfo();
							
							extInfo = gson.fromJson(response, ExtUserInfo.class);
							// The self-introduction view shows the credential field, and the
							// target view shows the date-ideal field.
							selfIntroTextView.setText( extInfo.getCredential());
							targetTextView.setText( extInfo.getDateIdeal());
						}
					}
				});
		
		//加为好友 、关注 、搭讪 、拉黑
		addButton = (Button)findViewById(R.id.bt_add);
		attentionButton = (Button)findViewById(R.id.bt_attention);
		accostedButton = (Button)findViewById(R.id.bt_accosted);
		pullBlackButton = (Button)findViewById(R.id.bt_pull_black);

		Button[] btns = { addButton, attentionButton, accostedButton, pullBlackButton };
		
		// One listener shape serves all four buttons and tells them apart by view id. Each case
		// shows a confirm dialog, and only its positive button sends the action; cancelling does
		// nothing.
		for (Button btn : btns) 
			btn.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Dialog dialog;
					
					switch ( v.getId() ) {
					case R.id.bt_add:
						dialog = new AlertDialog.Builder(ScanUserActivity.this)
						.setTitle("确定加为好友吗？")    
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Interact interact = new Interact();
								// Sends the request-add-friend action code with its display text.
								// The button is then marked as added and disabled locally, without
								// waiting for any server reply.
								interact.sendAct( user.getUserID() , user.loginName  , "reqAddFriend", "请求添加好友");
								
								addButton.setText("已加");
								addButton.setClickable(false);
							}
						})
						.setNegativeButton("取消", null)
						.create();
						
						dialog.show();						
						break;
					case R.id.bt_attention:
						dialog = new AlertDialog.Builder(ScanUserActivity.this)   
						.setTitle("确定要关注吗？")    
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Interact interact = new Interact();
								// After the follow action is sent, the button changes to
								// "followed" and stops taking clicks.
								interact.sendAct(user.getUserID() , user.loginName , "attention", "关注");
								
								attentionButton.setText("已关注");
								attentionButton.setClickable(false);
							}
						})
						.setNegativeButton("取消", null)
						.create();
						
						dialog.show();						
						break;
					case R.id.bt_accosted:
						dialog = new AlertDialog.Builder(ScanUserActivity.this)   
						.setTitle("你确定搭讪吗？")    
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								Interact interact = new Interact();
								interact.sendAct(user.getUserID()  , user.loginName , "accost", "请求搭讪");
								
								// Only the label changes here; the button stays clickable, so the
								// accost action can be sent again.
								accostedButton.setText("已搭讪");
							}
						})
						.setNegativeButton("取消", null)
						.create();
						
						dialog.show();						
						break;
						
					case  R.id.bt_pull_black:
						dialog = new AlertDialog.Builder(ScanUserActivity.this)   
						.setTitle("确定拉黑此人吗？")    
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								Log.v("user.getUserID(),user.loginName", user.getUserID() + " " + user.loginName);
								Interact interact = new Interact();
								// The block action leaves the button text and state unchanged.
								interact.sendAct(user.getUserID() , user.loginName , "pullBlack", "拉黑");

							}
						})
						.setNegativeButton("取消", null)
						.create();
						
						dialog.show();						
						break;

					}
				}
			});
		
		//锁定按钮
		if (!user.attentioned.equals("0")) {
			attentionButton.setClickable(false);
			attentionButton.setText("已关注");
		}
		
		// In the same way, any friended value other than "0" locks the add button as already
		// added.
		if (!user.friended.equals("0")) {
			addButton.setClickable(false);
			addButton.setText("已加");
		}

	}
	
	public void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause in onPause form a pair, so the
		// statistics service can time how long this page stays in front.
		StatService.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}


}
