/*
 * Shows the result of a check-in, built from the comma-separated msgBody extra of the starting
 * intent: the first part is the points earned and the second is the guest number.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class CheckInResultActivity extends Activity {
	private TextView msgTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkin_result);

		Intent i = getIntent();
		String msgBody = i.getStringExtra("msgBody");
		String[] arr = msgBody.split(",");
		msgTextView = (TextView) findViewById(R.id.tv_msg);
		// Example: "5,12" shows guest 12 and +5 points. With fewer than two parts, the layout's
		// own text stays.
		if (arr.length > 1)
			msgTextView.setText("恭喜签到成功，您是本次相亲会 [ " + arr[1]
					+ "] 号嘉宾 ,签到 [ +" + arr[0] + " ] 积分！");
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
