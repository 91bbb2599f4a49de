/*
 * Logs the action of every broadcast it receives, and starts AttachFragmentActivity with toUnicom
 * set to true when that action equals NOTIFICATION_OPENED.
 */
package com.privatra.example.gonjay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privatra.example.gonjay.AttachFragmentActivity;

public class CommonReceiver extends BroadcastReceiver
{
	public static final String NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("", intent.getAction());
		System.out.println(intent.getAction());
		if (intent.getAction().equals(NOTIFICATION_OPENED))
		{
			Intent i = new Intent(context, AttachFragmentActivity.class);
			i.putExtra("toUnicom", true);
			// A receiver's context is not an activity, so this flag is needed to start an activity
			// from here.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

}
