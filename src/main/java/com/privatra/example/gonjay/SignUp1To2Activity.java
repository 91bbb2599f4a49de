/*
 * Gets a profile photo during sign-up: a dialog offers the camera or the gallery, the chosen image
 * is cropped square, and the cropped file is uploaded through MyMedia. Control runs through
 * createDiolog, then onActivityResult by request code: a camera capture (100) is sent to cropping
 * (400), while a gallery pick (1001) is either cropped (400) or uploaded at once. A canceled crop
 * or pick reopens the dialog. fileUri and fileOut are kept in the saved state so that results that
 * arrive after the activity is rebuilt still find their files. When the upload handler receives a
 * message whose what is 1, it starts SignUp2Activity with the image path and closes this screen.
 */
package com.privatra.example.gonjay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privatra.example.gonjay.helper.MyMedia;

import java.io.File;

public class SignUp1To2Activity extends FragmentActivity {

	//用于打开相册的常量
	private static final int REQUEST_CODE_PICK_IMAGE = 200;
	
	//用于调用摄像头的常量
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 100;
	
	//用于调用摄像机的常量
	private static final int REQUEST_CODE_CAPTURE_VIDEO = 300;
	
	//用于调用图片裁剪的常量
	private static final int REQUEST_CODE_CROPEED_IMAGE = 400;
	
	private ImageView backView;
	private ImageView selectPhotoView;
	private LinearLayout ll;

	/**
	 * Set to a new output file on each createDiolog call; the camera writes here and the gallery
	 * is asked to write its crop here.
	 */
	private Uri fileUri;
	/**
	 * Destination of the crop step, and the file that is uploaded after request 400.
	 */
	private Uri fileOut;

	private String loginName;

	/**
	 * Read from the "signup" extra; it makes the dialog non-cancelable and gates every upload
	 * call.
	 */
	private boolean ifSignUp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		if (savedInstanceState != null) {
			// 重建（如旋转屏幕）时相机、相册或裁剪程序仍写入原来的文件
			fileUri = savedInstanceState.getParcelable("fileUri");
			fileOut = savedInstanceState.getParcelable("fileOut");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
		outState.putParcelable("fileOut", fileOut);
	}
	
	private void initView() {
		setContentView(R.layout.activity_album);

		// Kept only so it can be forwarded to SignUp2Activity after the upload.
		loginName = getIntent().getStringExtra("loginName");

		ll = (LinearLayout) findViewById(R.id.ll_bg);
		
		backView = (ImageView) findViewById(R.id.iv_btn);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		selectPhotoView = (ImageView) findViewById(R.id.iv_select_photo);
		selectPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				createDiolog();
			}
		});

		//加载背景
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_bg);
		// Tiles the background bitmap in both directions to fill the layout instead of stretching
		// it.
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);  
		bd.setDither(true); 
		ll.setBackgroundDrawable(bd);

		ifSignUp = getIntent().getBooleanExtra("signup",false);

		if(ifSignUp){
			createDiolog();

		}

		// The "signup2" extra also opens the dialog at once but leaves ifSignUp false.
		if(getIntent().getBooleanExtra("signup2",false))
		{
			createDiolog();
		}
	}
	
	private AlertDialog dialog;
	
	/**
	 * Because fileUri is replaced on every call, a reopened dialog never reuses an earlier capture
	 * file; a null URI shows a toast and no dialog.
	 */
	private void createDiolog() {

		fileUri = MyMedia.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (fileUri == null) {
			Toast.makeText(this, "存储卡不可用啊", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		System.out.println("fileUri: "+fileUri);
		builder.setTitle("上传头像照片")
		.setItems(new String[]{"相机","相册"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				//相机
				if (which==0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
					
				}
				//相册
				else {

					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					intent.putExtra("crop", "true");// 设置可以裁剪
					intent.putExtra("aspectX", 1);// 设置裁剪框宽高的比例为1:1
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 400);// 输出图片的宽度
					intent.putExtra("outputY", 400);// 输出图片的高度
		             // The literal 1001 is the gallery request code handled in onActivityResult.
		             startActivityForResult(intent, 1001);
				}
			}
		});
		dialog = builder.create();
		
		if(ifSignUp) {
			// In the sign-up flow the user cannot dismiss the dialog without choosing a source.
			dialog.setCancelable(false);
		}
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("requestCode:",""+requestCode);
		switch (requestCode) {
		//调用摄像头的处理
			case REQUEST_CODE_CAPTURE_IMAGE:
				//判断是否操作成功
				if (resultCode == RESULT_OK) {


					// A separate output keeps the camera original in fileUri while the cropper
					// writes to fileOut.
					fileOut = MyMedia.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
					Intent cropIntent = MyMedia.getCropImageIntent(fileUri, fileOut);
					startActivityForResult(cropIntent,REQUEST_CODE_CROPEED_IMAGE);

				}
				break;

			case REQUEST_CODE_CROPEED_IMAGE:
				if (resultCode == RESULT_OK) {
					if (ifSignUp) {
						// The result comes back asynchronously through myHandler rather than as a
						// return value.
						MyMedia.uploadPureImage(new File(fileOut.getPath()), MyMedia.PHOTO_USE_FLAG_MAIN, myHandler);
					}
				}

				else if(resultCode == RESULT_CANCELED)
				{
					// Cancelling the crop goes back to the source choice instead of leaving the
					// screen without a photo.
					createDiolog();
				}
				break;

			case 1001:
				if(resultCode == RESULT_OK) {
					// 相册没有按要求裁剪写入 fileUri，而是返回所选图片：先裁剪它
					if (data != null && data.getData() != null) {
						fileOut = MyMedia.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
						startActivityForResult(MyMedia.getCropImageIntent(data.getData(), fileOut), REQUEST_CODE_CROPEED_IMAGE);
					} else if (ifSignUp) {
						// With no returned image URI, the file at fileUri, which was passed as the
						// gallery's output, is uploaded directly without a second crop.
						MyMedia.uploadPureImage(new File(fileUri.getPath()), MyMedia.PHOTO_USE_FLAG_MAIN, myHandler);
					}
				}
				else if(resultCode == RESULT_CANCELED)
				{
					createDiolog();
				}

				break;
			default:
				break;
		}

	}

	/**
	 * Messages with any what other than 1 are ignored; the "imgPath" string from the message
	 * bundle is passed on with hasImg set to true.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what == 1)
			{
				String imgUrl = msg.getData().getString("imgPath");


				Intent i = new Intent(SignUp1To2Activity.this, SignUp2Activity.class);
				i.putExtra("imgPath",imgUrl);
				i.putExtra("hasImg", true);
				i.putExtra("loginName", loginName);
				startActivity(i);
				SignUp1To2Activity.this.finish();
				Log.v("", "Message callback");
			}

		}
	};

	/**
	 * Passed to MyMedia.getOutputMediaFileUri each time a new image file is requested.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
}
