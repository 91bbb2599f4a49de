/*
 * Holds a sliding side menu with UserMasterFragment and a content area whose fragment is swapped
 * when a menu item is picked. initView checks for an update, parses the stored user, configures
 * the shared ImageLoader with a disk cache, hands the loader to the fragments and attaches the
 * menu. Scan results from BroswerListFragment return through onActivityResult. There a
 * comma-separated code is split into a type and an id and becomes a profile lookup or a check-in
 * request. Back opens the menu first and asks to confirm exit only when the menu is already
 * showing.
 */
package com.privatra.example.gonjay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privatra.example.gonjay.data.model.CheckInCallbackMessage;
import com.privatra.example.gonjay.data.model.MyApk;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.App;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class AttachFragmentActivity extends FragmentActivity implements UserMasterFragment.OnMasterItemClicked
{
    private SlidingMenu menu;
    private User user;
    /**
     * Shared singleton: initialised once in initView, and the same instance is handed to each
     * fragment that loads images.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display options with a fallback drawable on failure, memory and disk caching, and RGB_565
     * bitmaps, which use two bytes per pixel instead of four.
     */
    public DisplayImageOptions options;
    private BroswerFragment bf;
    ImageLoaderConfiguration config;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        Gson gson = new Gson();
        checkUpdate();
        UserCenterFragment.getNew(null);

		// The stored user JSON is parsed into user, which onActivityResult later reads for the
		// check-in gender.
		user = gson.fromJson(UserUtils.getUserInfo(),User.class);
        // A non-empty validate result starts the sign-up completion screen and is shown as a
        // toast; setup here continues regardless.
        if(user.validate().length()>0){
            startActivity(new Intent(AttachFragmentActivity.this, SignUpCompleteFragmentActivity.class));
            Toast.makeText(AttachFragmentActivity.this, user.validate(), Toast.LENGTH_LONG).show();
        }


        // Returning with "signup2" reopens AlbumsActivity with the same extra, which shows its
        // photo chooser at once.
        if(getIntent().getBooleanExtra("signup2", false)){
            Intent signup2Back = new Intent(AttachFragmentActivity.this,AlbumsActivity.class);
            signup2Back.putExtra("signup2", true);
            startActivity(signup2Back);
        }

        System.out.println("user.getFigureSrc() " + user.getFigureSrc() + "\n" + user.pics +"\n"+ UserUtils.getUserInfo());


        // The menu object is created before the fragments that receive it, and is attached to the
        // activity only after the content view is set.
        menu = new SlidingMenu(this);
        setContentView(R.layout.frame_content);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Images are cached with no size limit in this folder, with file names hashed from their
        // URLs.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Pictures/DSCameraGallery");

        config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();

        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.tou_xiang)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Must run before any fragment asks the loader to display an image; the fragments are
        // committed after this line.
        imageLoader.init(config);

        // The browse list is the default content; the "toUnicom" extra replaces it at once with
        // NewMsgCenter.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new BroswerListFragment(menu,imageLoader)).commit();

        if (getIntent().getBooleanExtra("toUnicom", false)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new NewMsgCenter(menu)).commit();
        }
        /*
         * menu 参数设置
		 */
        // 测滑菜单阴影效果
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        // 设置渐入渐出效果的值
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // At 0.35 the menu fades partly as it slides.
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.frame_menu);

        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new UserMasterFragment(imageLoader)).commit();

    }

    /**
     * Callback from the menu fragment. The clicked view's id picks which new fragment replaces the
     * content, then toggle closes the menu. Unknown ids leave the content unchanged but still
     * toggle.
     */
    @Override
    public void onSelected(View v)
    {
        Fragment newContent = new Fragment();
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        switch (v.getId())
        {
            case R.id.ll_broswer:
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new BroswerListFragment(menu,imageLoader)).commit();
                break;
            case R.id.ll_news:
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new NewMsgCenter(menu)).commit();
                break;

            case R.id.ll_love_match:
                // This fragment is kept in bf, unlike the other content fragments.
                bf = new BroswerFragment(menu, imageLoader);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, bf).commit();
                break;

            case R.id.ll_contacts:
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new UnicomFragment(menu)).commit();
                break;

            case R.id.ll_settings:
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingFragment(menu)).commit();
                break;
            case R.id.iv_avatar:
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new UserCenterFragment(menu)).commit();
                break;
        }
        menu.toggle();
    }

    @Override
    public void onBackPressed() {
        // The first back press opens the menu; only while the menu is showing does back ask
        // whether to exit.
        if (!menu.isMenuShowing()) {
            menu.toggle();
        } else {
            final Dialog dialog = new AlertDialog.Builder(AttachFragmentActivity.this).setMessage("你确定要退出吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        System.out.println("Scanner callback! "+ requestCode +" " +resultCode);
        switch (requestCode) {
            // Both scanner request codes are handled alike. SCAN_RESULT is split on commas:
            // "user,42" gives type "user" and id "42", which posts a profile view with action
            // "scan".
            case BroswerListFragment.ZBAR_SCANNER_REQUEST:
            case BroswerListFragment.ZBAR_QR_SCANNER_REQUEST:
                if (resultCode == RESULT_OK) {
                    final String scanString = intent.getStringExtra("SCAN_RESULT");
                    System.out.println("scanString: " + scanString);
                    String[] scanArray = scanString.split(",");
                    // Only the types "user" and "checkin" lead to a request; any other type is
                    // ignored.
                    if (scanArray[0].equals("user")) {
                        System.out.println("Starting post: " + scanString);
                        ApiUtils.post(ApiUtils.URL_USER_VIEWFROFILE,
                                new ApiUtils.ApiParams().with("type", scanArray[0])
                                        .with("userID", UserUtils.getUserId())
                                        .with("action", "scan")
                                        .with("oppUserID", scanArray[1]),
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(String s) {
                                        // The raw profile response is passed on as the user_json
                                        // extra.
                                        Intent i = new Intent(AttachFragmentActivity.this,
                                                ScanUserActivity.class);
                                        i.putExtra("user_json", s);
                                        startActivity(i);
                                    }
                                });

                    } else if(scanArray[0].equals("checkin")){
                        ApiUtils.post(ApiUtils.CHECKIN,
                                new ApiUtils.ApiParams().with("userID", UserUtils.getUserId())
                                        .with("blindDateUid", scanArray[1])
                                        .with("gender",user.gender)
                                        .with("blindDateAddr",scanArray[1]),
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(String s) {
                                        Log.v("",s);
                                        Gson gson = new Gson();
                                        // The reply is parsed into CheckInCallbackMessage. msgCode
                                        // "OK" opens the result screen with msgBody; any other
                                        // code shows msgBody in a failure toast.
                                        CheckInCallbackMessage ciMsg = gson.fromJson(s, CheckInCallbackMessage.class);
                                        Log.v("ciMsg.msgCode",ciMsg.msgCode);
                                        Log.v("ciMsg.msgBody",ciMsg.msgBody);
                                        if(ciMsg.msgCode.equals("OK")){
                                            Intent i = new Intent(AttachFragmentActivity.this,
                                                    CheckInResultActivity.class);
                                            i.putExtra("msgBody",ciMsg.msgBody);
                                            startActivity(i);
                                        }else{
                                            Toast.makeText(AttachFragmentActivity.this,"签到失败："+ciMsg.msgBody,Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });


                    }

                }
                else if (resultCode == RESULT_CANCELED){
                    // On cancel the scanner may put a message in ERROR_INFO; it is toasted only
                    // when non-empty.
                    if (intent != null) {
                        String error = intent.getStringExtra("ERROR_INFO");
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        break;

            default:
                break;
        }
    }

    /**
     * Fetches the newest APK description and compares its trimmed version with the installed
     * version name. Any difference, including an older server version, prompts the user, and
     * confirming opens the download URL in a browser through ACTION_VIEW.
     */
    public void checkUpdate()
    {
        ApiUtils.get(ApiUtils.NEWST_APK,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        System.out.println(response);
                        Gson gson = new Gson();
                        final MyApk apk = gson.fromJson(response, MyApk.class);

                        if (!apk.version.trim().equals(App.getAppVersionName()) && "".length() < 1)
                        {
                            // 当前版本号与服务器上的不同，则提示更新版本
                            Dialog dialog = new AlertDialog.Builder(AttachFragmentActivity.this).setTitle("检测到" + apk.getNetType() + "新版本").setMessage("当前版本号为：" + App.getAppVersionName() + "\n" + "最新的版本号为：" + apk.version)
                                    .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // 打开默认浏览器下载新版本
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(apk.getDownloadUrl()));
                                            startActivity(i);
                                        }
                                    }).setNegativeButton("取消", null).show();
                        }
                    }
                });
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
