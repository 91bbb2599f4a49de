/*
 * Tests the user's own album. openAlbum logs in, opens the profile page from the menu and builds
 * AlbumsActivity from the intent that the figure click starts. upload picks camera or gallery in
 * the photo dialog. answer plays the outside app: it writes a small JPEG to the path the request
 * names and returns OK, either to the live activity or, once rotated is set, to a recreated one.
 * Uploads, the main-photo choice and deletes are checked on screen and through the server's photo
 * and profile queries. The screen fields are replaced on every reopen.
 */
package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.helper.MyMedia;
import com.privatra.example.gonjay.utils.UserUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyAlbumTest extends MineTestBase {
	private ActivityController<AlbumsActivity> screen;
	private AlbumsActivity album;
	/** The screen is rebuilt (a rotation) while the gallery is open. */
	private boolean rotated;
	private String id;
	private View profile;

	/** Logs in and opens the album from the profile page's figure. */
	private void openAlbum(String name) {
		// External storage is mounted before the album needs it. The last step of the first test
		// unmounts it to check the refusal.
		mountMedia();
		main = login(name);
		id = userId(name);
		profile = menu(main, R.id.iv_avatar).getView();
		reopen();
	}

	private void reopen() {
		profile.findViewById(R.id.iv_user_figure).performClick();
		// The activity is built from the very intent the profile page started, so any extras it
		// carries reach the album.
		screen = Robolectric.buildActivity(AlbumsActivity.class, started(main, AlbumsActivity.class)).setup();
		album = screen.get();
		// Uploads start only after an upload token has been fetched and the photo list bound.
		await(() -> !UserUtils.getUploadToken().isEmpty() && ((ListView) album.findViewById(R.id.me_list)).getAdapter() != null);
	}

	/** The host's camera, gallery or crop app: writes a small image where the intent asks, answers OK. */
	private String answer(String action, String output) throws Exception {
		Intent request = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(action, request.getAction());
		File file = new File(((Uri) request.getParcelableExtra(output)).getPath());
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
		if (rotated) {
			// The rebuilt activity gets the result through onActivityResult with request code 1001
			// and no data, so it has to find the photo without the returned intent.
			album = screen.recreate().get();
			album.onActivityResult(1001, Activity.RESULT_OK, null);
			return file.getName();
		}
		// Without rotation, Robolectric delivers the result for the matching request to the live
		// activity.
		shadowOf(album).receiveResult(request, Activity.RESULT_OK, null);
		return file.getName();
	}

	/** Uploads a photo through the album's dialog: item 0 camera then crop, item 1 gallery. */
	private String upload(int source) throws Exception {
		album.findViewById(R.id.iv_select_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		if (source == 0) {
			answer(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.EXTRA_OUTPUT);
			// The camera path makes two requests: the capture, then the crop writing to "output".
			// The cropped file's name is returned.
			return answer("com.android.camera.action.CROP", "output");
		}
		// The gallery pick must target the external image store.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(album).peekNextStartedActivityForResult().intent.getData());
		return answer(Intent.ACTION_PICK, MediaStore.EXTRA_OUTPUT);
	}

	private JSONArray photos() throws Exception {
		return new JSONArray(post("/datemaster/android/user/viewselfpic", "userID", id));
	}

	private Button row(int i, int button) {
		ListView list = (ListView) album.findViewById(R.id.me_list);
		// A null convertView forces a fresh row, so the buttons reflect current adapter data.
		return (Button) list.getAdapter().getView(i, null, list).findViewById(button);
	}

	private String figure() {
		return new Gson().fromJson(post("/datemaster/android/user/viewprofile", "userID", id), User.class).figureSrc;
	}

	@Test
	public void uploadsByCameraAndGallerySetsMainPhotoAndDeletes() throws Exception {
		openAlbum(member("小芳", "女", "1991-07-07", "162", "四川", "成都"));
		String first = upload(0);
		await(() -> ((ListView) album.findViewById(R.id.me_list)).getCount() == 1);
		awaitToast("图片上传成功");
		// the next photo's file is named by the second, as a user takes it
		await(() -> !MyMedia.getOutputMediaFileUri(MyMedia.MEDIA_TYPE_IMAGE).getPath().endsWith(first));
		// From here on, results go to a recreated activity.
		rotated = true;
		String second = upload(1);
		await(() -> ((ListView) album.findViewById(R.id.me_list)).getCount() == 2);
		// The server lists photos in upload order, and originPicSrc holds the uploaded file name.
		assertEquals(first, photos().getJSONObject(0).getString("originPicSrc"));
		assertEquals(second, photos().getJSONObject(1).getString("originPicSrc"));
		// No main photo is set until one is chosen.
		assertNull(figure());

		row(1, R.id.album_set_main).performClick();
		awaitToast("形象照设置成功");
		assertEquals(second, figure());
		row(0, R.id.album_set_main).performClick();
		await(() -> first.equals(figure()));
		// Choosing row 0 moves the main photo, and the other photo's useFlag returns to "0".
		assertEquals("0", photos().getJSONObject(1).getString("useFlag"));
		click(album, R.id.iv_btn);
		// Closing and reopening reloads the list, so the labels come from the server state.
		reopen();
		await(() -> row(0, R.id.album_set_main).getText().equals("主页照片"));
		assertEquals("设为主页照片", row(1, R.id.album_set_main).getText().toString());
		ListView list = (ListView) album.findViewById(R.id.me_list);
		// Row 0's view is passed as convertView for row 1, checking that a recycled row resets its
		// label.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("设为主页照片", ((Button) recycled.findViewById(R.id.album_set_main)).getText().toString());

		row(0, R.id.album_del).performClick();
		awaitToast("照片删除成功");
		assertEquals(1, ((ListView) album.findViewById(R.id.me_list)).getAdapter().getCount());
		assertEquals(1, photos().length());
		// Deleting the main photo also clears the profile's figure.
		assertNull(figure());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		album.findViewById(R.id.iv_select_photo).performClick();
		assertEquals("存储卡不可用啊", toast());
	}

	@Test
	public void uploadWithTokenNotIssuedIsRefused() throws Exception {
		openAlbum(member("小军", "男", "1989-02-02", "178", "山东", "济南"));
		// A token the server never issued replaces the fetched one, so the upload fails and
		// nothing is stored.
		UserUtils.saveUploadToken("forged");
		upload(1);
		awaitToast("图片上传失败");
		assertEquals(0, photos().length());
	}
}
