/*
 * Shows one conversation, either private messages with another user or notifications, filled from
 * a request to the one-to-one message endpoint. The starting intent supplies the other user's ID
 * and login name, oldMsgCount and msgType. The value "privMsg" loads through fetch and keeps the
 * send bar; any other type loads through fetch2 and hides it. Sending passes the text and
 * myHandler to Interact, and a message with what 1 coming back through that handler reloads the
 * conversation. Each reply reverses the received list and replaces both the list and the adapter.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privatra.example.gonjay.data.model.MyMessage;
import com.privatra.example.gonjay.helper.ChatListAdapter;
import com.privatra.example.gonjay.helper.Interact;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity {
	private ProgressBar progressBar;
	private Button sendButton;
	private EditText contentText;
	private ListView mListView;
	private List<MyMessage> mList;
	private ChatListAdapter mAdapter;
	private ImageView backImageView;
	private String recvUserID, recvLoginName,sendNickName, oldMsgCount, msgType;
	private TextView navTextView;
	private RelativeLayout sendMsgLayout;

	/**
	 * Created while the activity is built on the main thread, so its messages run there, where
	 * fetch may touch the views. Any what value other than 1 is ignored.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				fetch();
				Log.v("", "Message callback");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_msg);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Intent i = getIntent();
		// This ID is sent as sendUserID and the signed-in user's ID as recvUserID, so the query
		// asks for messages from that user to this one.
		recvUserID = i.getStringExtra("userID");
		recvLoginName = i.getStringExtra("loginName");
		sendNickName = i.getStringExtra("sendNickName");
		oldMsgCount = i.getStringExtra("oldMsgCount");
		msgType = i.getStringExtra("msgType");
		
		System.out.println("recvUserID: " + recvUserID + "\nrecvLoginName: "+ recvLoginName + "\noldMsgCount:" + oldMsgCount+ "\nsgType: " + msgType);

		mListView = (ListView) findViewById(R.id.me_list);
		sendButton = (Button) findViewById(R.id.sendButton);
		backImageView = (ImageView) findViewById(R.id.iv_btn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		contentText = (EditText) findViewById(R.id.et_content);
		navTextView = (TextView) findViewById(R.id.nav_title);
		sendMsgLayout = (RelativeLayout) findViewById(R.id.rl_sendMsg);
		
		// msgType is expected in the intent and is compared directly, so only the exact value
		// "privMsg" selects the private-message layout.
		if (msgType.equals("privMsg")) {
			navTextView.setText(R.string.title_privMsg);
			// The request is sent before mList and mAdapter are created below. The reply arrives
			// later and replaces both, so the empty adapter set below is shown only until then.
			fetch();
		} else {
			navTextView.setText(R.string.title_notification);
			sendMsgLayout .setVisibility(View.GONE);  //不显示发送消息控件
			fetch2();
		}

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mList = new ArrayList<MyMessage>();
		mAdapter = new ChatListAdapter(this, mList);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mAdapter);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content = contentText.getText().toString();
				// The field is cleared before sending, so the text survives only in content; an
				// empty string is passed on as it is.
				contentText.setText("");
				new Interact().send(recvUserID, recvLoginName,"privMsg", content, myHandler);
			}
		});
	}

	/**
	 * Always asks for page 1 and passes msgType so the server can filter by it.
	 */
	private void fetch() {
		progressBar.setVisibility(View.VISIBLE);

		ApiUtils.post(ApiUtils.MESSAGE_ONE2ONE,
				new ApiUtils.ApiParams()
						.with("sendUserID", recvUserID)
						.with("recvUserID", UserUtils.getUserId())
						.with("currentPage", "1")
						.with("oldMsgCount", oldMsgCount)
						.with("msgType",msgType),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						progressBar.setVisibility(View.INVISIBLE);
						Log.v("chat fetch", response);
						try {
							final String myjsonString = new JSONObject(response).getJSONArray("items").toString();
							Gson gson = new Gson();
							Type listType = new TypeToken< List<MyMessage> >(){}.getType();
							List<MyMessage> mglist = gson.fromJson(myjsonString, listType);
							
							// Example: [a, b, c] from the server shows as c, b, a, with a at the
							// bottom of the list.
							mList = reverse(mglist);
							
							mAdapter = new ChatListAdapter(ChatActivity.this, mList);
							mListView.setAdapter(mAdapter);
							// Selecting the position equal to size, one past the last row, scrolls
							// the list to its end.
							mListView.setSelection(mList.size());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	 /**
	  * Used for notifications only; it sends the same request as fetch but leaves out msgType.
	  */
	 private void fetch2() {
		progressBar.setVisibility(View.VISIBLE);

		ApiUtils.post(ApiUtils.MESSAGE_ONE2ONE,
				new ApiUtils.ApiParams()
						.with("sendUserID", recvUserID)
						.with("recvUserID", UserUtils.getUserId())
						.with("currentPage", "1")
						.with("oldMsgCount", oldMsgCount),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						progressBar.setVisibility(View.INVISIBLE);
						Log.v("chat fetch", response);
						try {
							final String myjsonString = new JSONObject(response).getJSONArray("items").toString();
							Gson gson = new Gson();
							Type listType = new TypeToken< List<MyMessage> >(){}.getType();
							List<MyMessage> mglist = gson.fromJson(myjsonString, listType);
							
							mList = reverse(mglist);
							
							mAdapter = new ChatListAdapter(ChatActivity.this, mList);
							mListView.setAdapter(mAdapter);
							mListView.setSelection(mList.size());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	 /**
	  * Walks from the last index down to 0 into a new list, so the input is not modified and an
	  * empty list yields an empty list.
	  */
	 public List<MyMessage> reverse(List<MyMessage> list)
	    {
	        List<MyMessage> theReturn = new ArrayList<MyMessage>(list.size());

	        for ( int i = list.size()-1; i >= 0 ; i-- )
	        {
	            theReturn.add( list.get( i ) );
	        }

	        return theReturn;
	    }
	 
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
