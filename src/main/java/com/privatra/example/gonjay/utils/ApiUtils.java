/*
 * Holds the server endpoints and the HTTP entry points. The URLs are constants built from three
 * hosts read from system properties when the class loads. Callers chain form fields into
 * ApiParams, then hand them with a response handler to a post overload, or call get. Every request
 * goes through one shared AsyncHttpClient, and results arrive later in the handler's callbacks.
 */
package com.privatra.example.gonjay.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class ApiUtils {
	 public static final String MODE = "";
	/**
	 * Each URL below is fixed when the class initializes, so changing this property later changes
	 * none of them.
	 */
	public static final String HOST = System.getProperty("gonjay.host", "https://api.example");
	public static final String API_HOST_IMG = System.getProperty("gonjay.img", "http://img.example");
	public static final String API_HOST = HOST + MODE + "/datemaster";
	public static final String URL_DELETE_PRIV_MSG = API_HOST
			+ "/android/user/deleteprivmsg";
	public static final String URL_CANCEL_ATTENTION = API_HOST
			+ "/android/user/cancelattention";
	public static final String URL_CANCEL_FRIENDS = API_HOST
			+ "/android/user/cancelfriends";
	public static final String URL_CHECK_REGISTER = API_HOST
			+ "/register/check";
	public static final String URL_REGISTER_MEMBER = API_HOST
			+ "/register/member";
	public static final String URL_FEEDBACK = API_HOST + "/syset/feedback";
	public static final String URL_USER_REGISTER_FIRST = API_HOST
			+ "/register/first";
	/**
	 * Resolves to the same URL as URL_USER_REGISTER_FIRST.
	 */
	public static final String URL_USER_AVATAR_UPLOAD = API_HOST
			+ "/register/first";
	public static final String URL_USER_PIC_UPLOAD = API_HOST + "/upload/single";
	public static final String URL_USER_REGISTER_SECOND = API_HOST
			+ "/register/second";
	public static final String URL_USER_FETCHPWD = API_HOST
			+ "/fetchpwd/android/first";
	public static final String URL_EDIT = API_HOST + "/android/user/editprofile";
	public static final String URL_USER_LOGIN = API_HOST
			+ "/login/androidlogin";
	public static final String URL_USER_LIST = API_HOST + "/android/user/list";
	public static final String URL_GETFRIEND_LIST = API_HOST
			+ "/android/user/getfriend";
	public static final String URL_GETATTENTION_LIST = API_HOST
			+ "/android/user/getattention";
	public static final String URL_USER_DELPIC = API_HOST
			+ "/android/user/deletepic";
	public static final String URL_USER_MODIFYPIC = API_HOST
			+ "/android/user/modifypic";
	public static final String URL_USER_VIEWPIC = API_HOST
			+ "/android/user/viewpic";
	public static final String URL_DELETE_NOTICE = API_HOST
			+ "/android/user/deletenotice";
	public static final String URL_USER_VIEWFROFILE = API_HOST
			+ "/android/user/viewprofile";
	public static final String URL_USER_EDIT_EXT = API_HOST
			+ "/android/user/editprofileext";
	public static final String URL_USER_VIEW_EXT = API_HOST
			+ "/android/user/viewprofileext";
	public static final String URL_USER_INTERACT = API_HOST
			+ "/androidpn/message/interact";
	public static final String URL_MODIFY_PASSWORD = API_HOST
			+ "/android/user/modifypwd";
	public static final String URL_USER_VIEWSELFPIC = API_HOST
			+ "/android/user/viewselfpic";
	public static final String URL_USER_MESSAGE_LIST = API_HOST
			+ "/androidpn/message/list";
	public static final String URL_USER_PRIVMSG_LIST = API_HOST
			+ "/androidpn/message/listprv";
	public static final String URL_USER_GIFT_LIST = API_HOST
			+ "/magic/usergifts";
	public static final String URL_SEARCH = API_HOST + "/android/user/search";
	public static final String URL_EMAIL_CHANGE = API_HOST + "/android/user/modifyLoginName";
	public static final String FETCH_TOKEN= API_HOST + "/qiniu/fetchToken";
	public static final String GET_TOKEN= API_HOST + "/qiniu/getToken";
	/**
	 * Same URL as URL_USER_PIC_UPLOAD, and Qiniu.avatarUpload posts here.
	 */
	public static final String UPLOAD= API_HOST + "/upload/single";


	
	/**
	 * Not built on API_HOST: the whole upload URL comes from the gonjay.qiniu property.
	 */
	public static final String QINIU_UP = System.getProperty("gonjay.qiniu", "https://up.qiniu.com/");

	public static final String MESSAGE_ONE2ONE = API_HOST
			+ "/androidpn/message/listone2one";

	public static final String MESSAGE_LIST = API_HOST
			+ "/androidpn/message/listlatest";

	/**
	 * Built on HOST directly, so it has no /datemaster segment.
	 */
	public static final String QRCODE = HOST + "/QRCodeImage";
	public static final String CHECKIN = API_HOST + "/blinddate/checkin";

	/**
	 * A separate host that serves the latest-APK JSON read by Updater and the album endpoint
	 * posted to by PicManage.
	 */
	public static final String APPS_HOST = System.getProperty("gonjay.apps", "https://apps.example");
	public static final String NEWST_APK = APPS_HOST + "/apks/last.json";
	public static final String CREATE_ALBUM = APPS_HOST + "/albums.json";

	/**
	 * The single client behind every post and get in this class, so any change made to it affects
	 * all requests.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Adds no slash, so "/x" gives API_HOST + "/x" while "x" would be glued straight onto
	 * "datemaster".
	 */
	public String getAbsoluteUrl(String relativeUrl) {
		return API_HOST + relativeUrl;
	}

	/**
	 * A string made only of spaces counts as non-empty here.
	 */
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}

	public static class ApiHandler extends JsonHttpResponseHandler {
	}

	/**
	 * Each with-method stores its value in this same object and returns it, so one chain builds
	 * one request body.
	 */
	public static class ApiParams extends RequestParams {

		public ApiParams with(String key, String value) {
			put(key, value);
			return this;
		}

		/**
		 * If the file cannot be opened, the exception is only printed and the key is left out. The
		 * chain continues and the request is sent without that part.
		 */
		public ApiParams withFile(String key, File val) {
			try {
				put(key, val);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * When no token is stored, getTokenId returns "", and that value is sent as token_id.
		 */
		public ApiParams withTokenId() {
			put("token_id", UserUtils.getTokenId());
			return this;
		}

	}

	public static void post(String url, ApiParams param, ApiHandler handler) {
		client.post(url, param, handler);
	}

	/**
	 * Java picks this overload for ApiParams with a plain AsyncHttpResponseHandler, and an
	 * ApiHandler argument picks the one above. All three overloads make the same client.post call.
	 */
	public static void post(String url, ApiParams param,
			AsyncHttpResponseHandler handler) {
		client.post(url, param, handler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}
}
