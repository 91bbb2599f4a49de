/*
 * Checks for a newer app build. checkUpdate fetches the latest-APK JSON, parses it into MyApk with
 * Gson, and compares its version with the installed one. If they match, a toast is shown.
 * Otherwise a dialog appears whose confirm button opens the download URL. Every toast, dialog and
 * activity launch uses the context passed to the constructor.
 */
package com.privatra.example.gonjay.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privatra.example.gonjay.data.model.MyApk;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class Updater {
	
	private Context context;
	
	
	public Updater(Context context){
		super();
		this.context = context;
	}

	public void checkUpdate(){
		
		ApiUtils.get(ApiUtils.NEWST_APK, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
			
				System.out.println(response);
				
				Gson gson = new Gson();
				final MyApk apk = gson.fromJson(response, MyApk.class);
				
				// This is plain string equality after trimming the server value, so any difference
				// offers the update, for example server "1.9" against installed "1.10".
				if(apk.version.trim().equals(App.getAppVersionName())){
					Toast.makeText(context, "您使用的已经是最新的版本了", Toast.LENGTH_LONG).show();
				} else {
					 
					
			            new AlertDialog.Builder(context)  .setTitle("检测到"+apk.getNetType()+"新版本")
			                .setMessage("当前版本号为："+App.getAppVersionName()+"\n最新的版本号为："+apk.version)
			                .setIcon(android.R.drawable.ic_dialog_info)
			                .setPositiveButton("确定",
			                  new DialogInterface.OnClickListener() {
			                      @Override
			                      public void onClick(DialogInterface dialog,
			                          int which) {
	
			                    	  
			                    	// The download is left to whatever app handles this URL with
			                    	// ACTION_VIEW.
			                    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(apk.getDownloadUrl()));
			                    	context.startActivity(i);
			                    	 

			                      }
	
			                }).setNegativeButton("取消", null).show();
			            
				}
					
			}});
		
		
	}

}
