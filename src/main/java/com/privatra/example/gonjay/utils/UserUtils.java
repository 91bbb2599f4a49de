/*
 * Keeps login state and search filters as string entries in two private SharedPreferences files,
 * user_login and user_search, reached through the app-wide context. Each getter opens its file
 * again and returns an empty string when the key is unset. Each saver commits its keys
 * synchronously and returns whether the write succeeded. isUserLogin and removeLoginUser are built
 * from the login getters and savers, while the search-filter methods stand alone.
 */
package com.privatra.example.gonjay.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UserUtils {

	/**
	 * Every method in this class reaches SharedPreferences through this context.
	 */
	public static Context getAppContext(){
		return App.getGlobalContext();
	}
	/**
	 * @Title: getUploadToken
	 * @Description: 获取上传 token 。
	 * @return String    异常返回值为 ""
	 */
	public static String getUploadToken() {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.getString("upload_token", "");
	}

	/**
	 * @Title: saveUploadToken
	 * @Description: 保存获取到的 token
	 * @param token
	 * @return boolean
	 */
	public static boolean saveUploadToken(String token) {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		// commit() writes synchronously and returns false when the write fails, and that result is
		// returned here.
		return pre.edit().putString("upload_token", token).commit();
	}


	
	/**
	 * Written together with user_id by saveLoginUser, and read by ApiParams.withTokenId and
	 * isUserLogin.
	 */
	public static String getTokenId() {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.getString("token_id", "");
	}

	/**
	 * PicManage and Qiniu send this value with uploads. It is empty until saveLoginUser runs, and
	 * empty again after removeLoginUser.
	 */
	public static String getUserId() {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.getString("user_id", "");
	}

	/**
	 * Reads the same user_id entry as getUserId, so both return equal values.
	 */
	public static String getUserIdForJPush() {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.getString("user_id", "") + "";
	}

	/**
	 * isUserLogin requires this value to be non-empty as its last check.
	 */
	public static String getUserInfo() {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.getString("user_info", "");
	}

	public static String getUserExtInfo() {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.getString("user_ext_info", "");
	}

	public static String getUserMessage() {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.getString("user_message", "");
	}

	/**
	 * Both keys go through one editor and one commit, so they are written together.
	 */
	public static boolean saveLoginUser(String userId, String tokenId) {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.edit().putString("user_id", userId).putString("token_id",
				tokenId).commit();
	}

	public static boolean saveUserInfo(String userinfo) {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.edit().putString("user_info", userinfo).commit();
	}

	public static boolean saveUserExtInfo(String userextinfo) {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.edit().putString("user_ext_info", userextinfo).commit();
	}

	public static boolean saveUserMessage(String user_message) {
		SharedPreferences pre = getAppContext().getSharedPreferences(
				"user_login", Context.MODE_PRIVATE);
		return pre.edit().putString("user_message", user_message).commit();
	}

	/**
	 * Clears the entries by writing empty strings rather than removing keys, and every getter here
	 * reads that the same as an absent key. The && chain stops at the first commit that returns
	 * false. For example, if saveUserInfo fails, user_id and token_id are already blank but
	 * user_message and user_ext_info are left untouched.
	 */
	public static boolean removeLoginUser() {
		return saveLoginUser("", "") && saveUserInfo("")
				&& saveUserMessage("") && saveUserExtInfo("");
	}

	/**
	 * All three of token_id, user_id and user_info must be non-empty, and TextUtils.isEmpty treats
	 * null and "" alike. For example, after saveLoginUser alone this returns false until
	 * saveUserInfo stores a value.
	 */
	public static boolean isUserLogin() {

		String tokenId = getTokenId();
		String userId = getUserId();
		if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(userId)) {
			if (!TextUtils.isEmpty(getUserInfo())) {
				return true;
			}
		}

		return false;
	}

	
	
	/**
	 * Search filters live in the separate user_search file, so removeLoginUser leaves them in
	 * place. The values are kept as strings and read as empty when never saved.
	 */
	public static String getageBottom() {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.getString("ageBottom", "");
		
	}
	
	public static String getageTop() {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.getString("ageTop", "");
		
	}
	/**
	 * The bounds are stored as raw strings, and nothing in this class compares the bottom value
	 * with the top.
	 */
	public static String getheightBottom() {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.getString("heightBottom", "");
		
	}
	public static String getheightTop() {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.getString("heightTop", "");
		
	}
	public static String getprovinceString() {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		
		return pre.getString("provinceString", "");
		
	}
	public static String getcityString() {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.getString("cityString", "");
	}
	
	/**
	 * Each saver writes one key with a synchronous commit and returns its success flag, and the
	 * getter with the same key name reads it back.
	 */
	public static boolean saveageBottom(String ageBottom) {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.edit().putString("ageBottom", ageBottom).commit();
	}
	public static boolean saveageTop(String ageTop) {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.edit().putString("ageTop", ageTop).commit();
	}
	public static boolean saveheightBottom(String heightBottom) {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.edit().putString("heightBottom", heightBottom).commit();
	}
	public static boolean saveheightTop(String heightTop) {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.edit().putString("heightTop", heightTop).commit();
	}
	public static boolean saveprovinceString(String provinceString) {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.edit().putString("provinceString", provinceString).commit();
	}
	public static boolean savecityString(String cityString) {
		SharedPreferences pre = UserUtils.getAppContext().getSharedPreferences(
				"user_search", Context.MODE_PRIVATE);
		return pre.edit().putString("cityString", cityString).commit();
	}
	
	
	
	
	
}
