/*
 * Describes one app package release and formats its network label and its download link.
 */
package com.privatra.example.gonjay.data.model;

public class MyApk {
	public static final String APK_MANAGE_URL = "https://cdn.example";
	public String id, version, netType, downloadUrl, created_at, updated_at;

	public String getNetType() {
		// Only "W" maps to the first label; any other value, null included, gets the second.
		return "W".equals(netType)?"外网":"内网";
	}

	public String getDownloadUrl() {
		return APK_MANAGE_URL+"/"+downloadUrl;
	}
	
	
}
