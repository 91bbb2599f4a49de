/*
 * Returns the Datescripts folder path under external storage, rebuilt on each call.
 */
package com.privatra.example.gonjay.utils;

import android.os.Environment;

public class MyConfig {

	public static String sdCardPath(){
		return Environment.getExternalStorageDirectory()+"/Datescripts";
	}


}
