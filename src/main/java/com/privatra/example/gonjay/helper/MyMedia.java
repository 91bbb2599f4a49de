/*
 * Prepares and uploads user photos. isAvailable and getOutputMediaFileUri pick a timestamped file
 * in the app's cache directory for saving a new image or video, and getCropImageIntent requests a
 * square 128x128 crop. The upload methods send a file through ApiUtils.post: uploadImageOld posts
 * to the app's own upload URL, while the other three post to QINIU_UP with an upload token and the
 * file name as key. uploadPureImage and uploadImage also report success to a Handler with what=1,
 * and all user feedback is by Toast on the application context.
 */
package com.privatra.example.gonjay.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.ApiUtils.ApiParams;
import com.privatra.example.gonjay.utils.App;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyMedia {
	/**
	 * useFlag values sent with uploads: "2" marks the main photo and "0" an ordinary one.
	 */
	public static final String PHOTO_USE_FLAG_MAIN = "2"; // 主照片
	public static final String PHOTO_USE_FLAG_NONAL = "0"; // 普通照片
	/**
	 * Type selectors for getOutputMediaFile; any other value yields no file.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	
	//检查存储是否可用
    public static boolean isAvailable() {
        String state = Environment.getExternalStorageState();
        // Both the mounted and the read-only mounted states count as available; any other state
        // makes getOutputMediaFile return null.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return true;
        else
        	return false;
    }

    /** Create a file Uri for saving an image or video, null when the storage is not available */
    public  static Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }


    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type) {
    	if (!isAvailable()) {
            return null;
        }

    	//缓存目录，使用 UI auti-loader
        File mediaStorageDir = StorageUtils.getOwnCacheDirectory(App.getGlobalContext(), "Pictures/DSCameraGallery");
        Log.v("",mediaStorageDir.getPath());

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // A mkdirs failure returns null, so callers never get a path inside a directory that
            // does not exist.
            if (! mediaStorageDir.mkdirs()){
                Log.d("DSCameraGallery", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String userID = "_" + UserUtils.getUserId();
        File mediaFile = null;

        if (type == MEDIA_TYPE_IMAGE){
        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_"+ timeStamp+ userID + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "VID_"+ timeStamp+ userID + ".mp4");
        } else {
            return null;
        }
        Log.v("mymedia", mediaFile.getPath());
        return mediaFile;
    }
	
	/**
	 * Builds an intent for the com.android.camera.action.CROP action with a 1:1 aspect and 128x128
	 * output, written to fileOut. Because return-data is true, the result is also requested inline
	 * as data.
	 */
	public static Intent getCropImageIntent(Uri fileUri, Uri fileOut) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(fileUri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,fileOut);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Posts the file as uploadFile, together with userID and useFlag, to URL_USER_PIC_UPLOAD. The
	 * start toast appears before the request is sent, and the outcome toast appears when it
	 * finishes.
	 */
	public static void uploadImageOld(final File tempFile, final String flag) {
		Toast.makeText(App.getGlobalContext(), "图片开始上传", Toast.LENGTH_LONG)
		.show();
		
		ApiUtils.post(ApiUtils.URL_USER_PIC_UPLOAD, new ApiParams()
		.withFile("uploadFile", tempFile).with("userID",
				UserUtils.getUserId()).with("useFlag", flag),
		new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				Toast.makeText(App.getGlobalContext(),
						"图片上传成功，请在相册中设置为头像或者形象照",
						Toast.LENGTH_LONG).show();

				
				
			}

			@Override
			public void onFailure(java.lang.Throwable error, String content) {
				Toast.makeText(App.getGlobalContext(), "图片上传失败，请检查网络",
						Toast.LENGTH_LONG).show();
				System.out.println("response: " +content);
				System.out.println("Throwable: " +error);
			}

		});
		
	}

	/**
	 * Posts to QINIU_UP with the upload token from UserUtils. userID and useFlag are sent as
	 * x:-prefixed fields, and the key is tempFile's name.
	 */
	public static void uploadImages(final File tempFile, final String flag) {
		Toast.makeText(App.getGlobalContext(), "图片开始上传", Toast.LENGTH_LONG)
		.show();
		
		ApiUtils.post(ApiUtils.QINIU_UP, new ApiParams()
		.withFile("file", tempFile).with("token",
				UserUtils.getUploadToken()).with("x:userID",
						UserUtils.getUserId()).with("x:useFlag", flag).with("key", tempFile.getName()),
		new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				
				Toast.makeText(App.getGlobalContext(),
						"图片上传成功，请在相册中设置为头像或者形象照",
						Toast.LENGTH_LONG).show();

				System.out.println(response);
			}

			@Override
			public void onFailure(java.lang.Throwable error, String content) {
				Toast.makeText(App.getGlobalContext(), "图片上传失败，请检查网络",
						Toast.LENGTH_LONG).show();
				System.out.println("response: " +content);
				System.out.println("Throwable: " +error);
			}

		});
		
	}

	/**
	 * Sends only the token and key, with no user fields; flag is not used. On success, handler
	 * gets what=1 with a Bundle whose imgPath is the file name, the same value used as key.
	 */
	public static void uploadPureImage(final File tempFile, final String flag, final Handler handler) {
		
		ApiUtils.post(ApiUtils.QINIU_UP, new ApiParams()
		.withFile("file", tempFile).with("token",
				UserUtils.getUploadToken()).with(
						"key", tempFile.getName()),
		new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				
				Toast.makeText(App.getGlobalContext(),
						"图片上传成功!",
						Toast.LENGTH_LONG).show();
				Bundle bundle=new Bundle();
				bundle.putString("imgPath", tempFile.getName());
				Message msg=new Message();
				msg.what=1;
				msg.setData(bundle);
				handler.sendMessage(msg);
				
				System.out.println(response);
			}

			@Override
			public void onFailure(java.lang.Throwable error, String content) {
				Toast.makeText(App.getGlobalContext(), "图片上传失败，请检查网络",
						Toast.LENGTH_LONG).show();
				System.out.println("response: " +content);
				System.out.println("Throwable: " +error);
			}

		});
		
	}
	
	/**
	 * Like uploadImages, but success also sends what=1 to handler; on failure the handler gets no
	 * message.
	 */
	public static void uploadImage(final File tempFile, final String flag, final Handler handler) {
		Toast.makeText(App.getGlobalContext(), "图片开始上传", Toast.LENGTH_LONG)
		.show();
		
		ApiUtils.post(ApiUtils.QINIU_UP, new ApiParams()
		.withFile("file", tempFile).with("token",
				UserUtils.getUploadToken()).with("x:userID",
						UserUtils.getUserId()).with("x:useFlag", flag).with(
								"key", tempFile.getName()),
		new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				
				Toast.makeText(App.getGlobalContext(),
						"图片上传成功，请在相册中设置为头像或者形象照",
						Toast.LENGTH_LONG).show();

				System.out.println(response);
				Message reMsg=new Message();
				reMsg.what=1;
				handler.sendMessage(reMsg);
			}

			@Override
			public void onFailure(java.lang.Throwable error, String content) {
				Toast.makeText(App.getGlobalContext(), "图片上传失败，请检查网络",
						Toast.LENGTH_LONG).show();
				System.out.println("response: " +content);
				System.out.println("Throwable: " +error);
			}

		});
		
	}
	
	
}
