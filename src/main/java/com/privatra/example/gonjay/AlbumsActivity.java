/*
 * Lists the user's uploaded photos and adds new ones from the camera or the gallery, cropping and
 * uploading the result. onCreate fetches an upload token and loads the list. The chooser dialog
 * starts the camera or a cropping gallery pick, and onActivityResult chains capture into crop and
 * crop into upload through the fileUri and fileOut fields, which are saved across recreation.
 * Uploads report back through myHandler, whose message 1 reloads the list. When started with the
 * "signup" extra, a finished or cancelled pick hands the image path to SignUp2Activity and closes
 * this screen.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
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
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privatra.example.gonjay.data.model.MyImage;
import com.privatra.example.gonjay.helper.AlbumsAdapter;
import com.privatra.example.gonjay.helper.MyMedia;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class AlbumsActivity extends Activity {
    /**
     * Passed to MyMedia.getOutputMediaFileUri; only the image type is used in this activity.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * These request codes route results in onActivityResult; the gallery pick uses the literal
     * 1001 instead of REQUEST_CODE_PICK_IMAGE.
     */
    private static final int REQUEST_CODE_CAPTURE_IMAGE = 100;
    private static final int REQUEST_CODE_PICK_IMAGE = 200;
    private static final int REQUEST_CODE_CROPEED_IMAGE = 400;
    private static final int REQUEST_CODE_CAPTURE_VIDEO = 300;


    private ListView mListView;

    private List<MyImage> myImages;
    private AlbumsAdapter myAdapter;
    private AlertDialog dialog;
    /**
     * The file the camera or gallery is asked to write to; it is replaced each time a source is
     * chosen in the dialog.
     */
    private Uri fileUri;
    private ImageView selectPhotoView;
    private ImageView backView;

    private Bitmap photo;
    private LinearLayout ll;
    private WebView myWebView;
    /**
     * Destination of the crop step; it is created just before the crop intent starts and is read
     * when that intent returns.
     */
    private Uri fileOut;
    /**
     * Set from the "signup" intent extra. It switches results to the sign-up flow and makes the
     * chooser dialog non-cancellable.
     */
    private boolean ifSignUp;

    private File sdcardTempFile;


    /**
     * Runs on the main thread, so refresh can touch the list view. MyMedia.uploadImage is given
     * this handler, and message 1 triggers a reload.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refresh();
                Log.v("", "Message callback");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        if (savedInstanceState != null) {
            // 重建（如旋转屏幕）时相机、相册或裁剪程序仍写入原来的文件
            fileUri = savedInstanceState.getParcelable("fileUri");
            fileOut = savedInstanceState.getParcelable("fileOut");
        }
        // The token request and the list load run concurrently; refresh does not wait for the
        // token.
        getToken();
        refresh();
    }

    /**
     * Without these two values, a recreated activity would come back from the camera or crop with
     * null URIs, and the getPath calls in onActivityResult would throw NullPointerException.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        outState.putParcelable("fileOut", fileOut);
    }

    private void getToken() {
        ApiUtils.get(ApiUtils.GET_TOKEN,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        // The token arrives as a JSON string, so its quotes are stripped before it
                        // is stored: "\"abc\"" becomes "abc".
                        UserUtils.saveUploadToken(s.replace("\"", ""));
                    }
                }
        );
    }

    private void initView() {
        setContentView(R.layout.activity_album);
        mListView = (ListView) findViewById(R.id.me_list);
        ll = (LinearLayout) findViewById(R.id.ll_bg);


        backView = (ImageView) findViewById(R.id.iv_btn);
        //Listener of back button
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumsActivity.this.finish();
            }
        });

        //Listener of select photo button
        selectPhotoView = (ImageView) findViewById(R.id.iv_select_photo);
        selectPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDiolog();
            }
        });
        // Tiles the background image in both directions instead of stretching it.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_bg);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);
        ll.setBackgroundDrawable(bd);

        // Either extra opens the chooser at once; only "signup" also changes how results are
        // handled.
        ifSignUp = getIntent().getBooleanExtra("signup", false);
        if (ifSignUp) {
            createDiolog();
        }

        boolean signUp2Back = getIntent().getBooleanExtra("signup2", false);

        if (signUp2Back) {
            createDiolog();
        }
    }


    /**
     * Posts the user id, parses the reply as a JSON array of MyImage and installs a new adapter.
     * On failure the list keeps whatever it showed before.
     */
    public void refresh() {
        ApiUtils.post(ApiUtils.URL_USER_VIEWSELFPIC,
                new ApiUtils.ApiParams().with("userID", UserUtils.getUserId()),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<MyImage> type
                        // that Gson needs at runtime.
                        Type listType = new TypeToken<List<MyImage>>() {
                        }.getType();
                        myImages = gson.fromJson(s, listType);
                        myAdapter = new AlbumsAdapter(AlbumsActivity.this, myImages);
                        mListView.setAdapter(myAdapter);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        Log.v("Faild: ", s);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("requestCode:", requestCode + "");
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The camera has written to fileUri. A fresh output file is allocated and the
                    // photo goes to crop, whose result returns under REQUEST_CODE_CROPEED_IMAGE.
                    fileOut = MyMedia.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                    startActivityForResult(MyMedia.getCropImageIntent(fileUri, fileOut), REQUEST_CODE_CROPEED_IMAGE);
                } else if (resultCode == RESULT_CANCELED) {
                    // In sign-up a cancelled capture still moves on to the next step, passing
                    // fileUri's path with hasImg true.
                    if (ifSignUp) {
                        Intent cancelIntent = new Intent(AlbumsActivity.this, SignUp2Activity.class);
                        cancelIntent.putExtra("imgUriPath", fileUri.getPath());
                        cancelIntent.putExtra("hasImg", true);
                        startActivity(cancelIntent);
                        finish();
                    }

                }
                break;


            case REQUEST_CODE_CAPTURE_VIDEO:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Video saved to:\n", Toast.LENGTH_LONG).show();
                }
                break;
            case 1001:
                if (resultCode == RESULT_OK) {
                    // 相册没有按要求裁剪写入 fileUri，而是返回所选图片：先裁剪它
                    if (data != null && data.getData() != null) {
                        fileOut = MyMedia.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                        startActivityForResult(MyMedia.getCropImageIntent(data.getData(), fileOut), REQUEST_CODE_CROPEED_IMAGE);
                    } else if (ifSignUp) {
                        // In sign-up the photo is uploaded with the main flag and its path is
                        // forwarded; otherwise it is uploaded with PHOTO_USE_FLAG_NONAL and the
                        // user stays here.
                        MyMedia.uploadImage(new File(fileUri.getPath()), MyMedia.PHOTO_USE_FLAG_MAIN, myHandler);
                        Intent signUpIntent = new Intent(AlbumsActivity.this, SignUp2Activity.class);
                        signUpIntent.putExtra("imgUriPath", fileUri.getPath());
                        signUpIntent.putExtra("hasImg", true);
                        startActivity(signUpIntent);
                        finish();
                    } else {
                        MyMedia.uploadImage(new File(fileUri.getPath()), MyMedia.PHOTO_USE_FLAG_NONAL, myHandler);
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    if (ifSignUp) {
                        Intent cancelIntent = new Intent(AlbumsActivity.this, SignUp2Activity.class);
                        cancelIntent.putExtra("imgUriPath", fileUri.getPath());
                        cancelIntent.putExtra("hasImg", true);
                        startActivity(cancelIntent);
                        finish();
                    }
                }
                break;
            // Crop results read fileOut, not fileUri; a cancelled crop in sign-up forwards the
            // uncropped fileUri path instead.
            case REQUEST_CODE_CROPEED_IMAGE:
                if (resultCode == RESULT_CANCELED) {
                    if (ifSignUp) {
                        Intent cancelIntent = new Intent(AlbumsActivity.this, SignUp2Activity.class);
                        cancelIntent.putExtra("imgUriPath", fileUri.getPath());
                        cancelIntent.putExtra("hasImg", true);
                        startActivity(cancelIntent);
                        finish();
                    }

                } else if (resultCode == RESULT_OK) {
                    if (ifSignUp) {
                        MyMedia.uploadImage(new File(fileOut.getPath()), MyMedia.PHOTO_USE_FLAG_MAIN, myHandler);
                        Intent signUpIntent = new Intent(AlbumsActivity.this, SignUp2Activity.class);
                        signUpIntent.putExtra("imgUriPath", fileOut.getPath());
                        signUpIntent.putExtra("hasImg", true);
                        startActivity(signUpIntent);
                        finish();
                    } else {
                        MyMedia.uploadImage(new File(fileOut.getPath()), MyMedia.PHOTO_USE_FLAG_NONAL, myHandler);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void createDiolog() {
        // This call only checks storage: a null URI means no output file can be made, so the
        // dialog is not shown. A fresh URI is made again once a source is picked.
        if (MyMedia.getOutputMediaFileUri(MEDIA_TYPE_IMAGE) == null) {
            Toast.makeText(this, "存储卡不可用啊", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = new AlertDialog.Builder(this).setTitle("上传照片").setItems(new String[]{"相机", "相册"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the items array: 0 for the camera, anything else
                        // for the gallery.
                        if (which == 0) {
                            // 调用相机拍照
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            fileUri = MyMedia.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            startActivityForResult(intent,
                                    REQUEST_CODE_CAPTURE_IMAGE);

                        } else {
                            // 调用相册
                            Intent intent = new Intent(Intent.ACTION_PICK);

                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            fileUri = MyMedia.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            // These extras ask the gallery to crop a square 400x400 image into
                            // fileUri; the result comes back under 1001.
                            intent.putExtra("crop", "true");
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("outputX", 400);
                            intent.putExtra("outputY", 400);
                            startActivityForResult(intent, 1001);

                        }
                    }
                }).create();

        // In sign-up the dialog can't be dismissed with back or an outside touch, so the user must
        // choose a source.
        if (ifSignUp) {
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void onResume() {
        super.onResume();

        // StatService resume and pause calls are paired across the activity lifecycle.
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();

        StatService.onPause(this);
    }

}
