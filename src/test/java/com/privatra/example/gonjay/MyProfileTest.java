/*
 * Tests the user's own profile page opened from the menu avatar. profile() returns the page only
 * once its extended block has loaded. Seeded extended fields and a received gift show in its
 * summary lines, and each action button starts its screen. Edits saved in ExtUserInfoActivity
 * reach the server and appear on the page after the main screen pauses and resumes. The QR code
 * image is fetched from the URL bound to its view and decoded to the user's id.
 */
package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.time.Year;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class MyProfileTest extends MineTestBase {

	/** Logs in and opens the profile page from the menu's avatar, its extended info loaded. */
	private View profile(String name) {
		main = login(name);
		View page = ((UserCenterFragment) menu(main, R.id.iv_avatar)).getView();
		// The extended block arrives after a server reply. Waiting for its "性格" line keeps the
		// later reads stable.
		await(() -> text(page, R.id.tv_ext_info).startsWith("性格"));
		return page;
	}

	@Test
	public void showsOwnDataAndOpensEditQrCodeAndAlbum() {
		String name = member("小红", "女", "1992-03-08", "165", "湖北", "武汉");
		String id = userId(name), fan = userId(member("小伟", "男", "1990-09-09", "176", "湖北", "武汉"));
		// Only drink and pet are set, so the other fields show "未填写".
		post("/datemaster/android/user/editprofileext", "userID", id, "drinkStr", "偶尔喝", "petStr", "猫");
		// One gift from another account gives the score of 1 checked below.
		post("/datemaster/androidpn/message/interact", "sendUserID", fan, "recvUserID", id, "msgType", "sendGift", "giftID", "2");
		View page = profile(name);
		assertEquals("小红", text(page, R.id.tv_name));
		assertEquals("" + (Year.now().getValue() - 1992), text(page, R.id.tv_age));
		assertEquals("湖北 武汉", text(page, R.id.tv_city));
		// The sign 双鱼座 follows from the birth date of 03-08.
		assertTrue(text(page, R.id.tv_basic_info).contains("未婚 双鱼座 165公分 55公斤"));
		assertEquals("[未参加]", text(page, R.id.tv_data_addr));
		// "0 1" means no photos and one gift.
		assertEquals("0 1", text(page, R.id.tv_pics_count) + " " + text(page, R.id.tv_score));
		String ext = text(page, R.id.tv_ext_info);
		// Extended lines are joined with "\n", so the drink entry is matched with its line end.
		assertTrue(ext, ext.contains("喝酒: 偶尔喝\n") && ext.contains("宠物: 猫") && ext.contains("抽烟: 未填写"));
		int[] buttons = { R.id.tv_edit1, R.id.tv_edit2, R.id.bt_my_qrcode, R.id.iv_user_figure };
		Class<?>[] opens = { SignUpCompleteFragmentActivity.class, ExtUserInfoActivity.class, MyQrcodeActivity.class,
				AlbumsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			page.findViewById(buttons[i]).performClick();
			started(main, opens[i]);
		}
	}

	private static void choose(ExtUserInfoActivity ext, int row, int item) {
		click(ext, row);
		// choose relies on the row opening a single-choice AlertDialog. It ticks the item by
		// position, confirms, and runs the posted work.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editedExtendedProfileShowsOnProfilePage() {
		String name = member("小丽", "女", "1993-05-01", "160", "广东", "广州");
		View page = profile(name);
		page.findViewById(R.id.tv_edit2).performClick();
		ExtUserInfoActivity ext = next(main, ExtUserInfoActivity.class);
		// Item 2 of the drink picker is saved as "经常喝", as checked in the server JSON.
		choose(ext, R.id.rl_drinkStr, 2);
		choose(ext, R.id.rl_personTypeStr, 1);
		type(ext, R.id.et_self_intro, "喜欢旅行");
		click(ext, R.id.button_next);
		awaitToast("更新扩展资料成功");
		// The expected personality label is read from the female array, which matches this
		// account's gender.
		String type = main.getResources().getStringArray(R.array.female_personTypeStr)[1];
		String saved = post("/datemaster/android/user/viewprofileext", "userID", userId(name));
		assertTrue(saved, saved.contains("\"drinkStr\":\"经常喝\"") && saved.contains("\"personTypeStr\":\"" + type)
				&& saved.contains("\"credential\":\"喜欢旅行\""));
		click(ext, R.id.iv_btn);
		assertTrue(ext.isFinishing());
		// Pausing and resuming the main screen makes the page reload, and the await below waits
		// for the new text.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		await(() -> text(page, R.id.tv_ext_info).contains("喝酒: 经常喝\n"));
		assertTrue(text(page, R.id.tv_ext_info).contains("什么类型的人: " + type + "\n"));
	}

	@Test
	public void qrCodeImageIsTheServersCodeOfUser() throws Exception {
		String name = member("小刚", "男", "1988-10-10", "180", "北京", "北京");
		View page = profile(name);
		ImageLoader loader = ImageLoader.getInstance();
		String url;
		// With the loader paused, the URI bound to the QR view can be read before loading.
		// Resuming in finally keeps later loads from hanging.
		loader.pause();
		try {
			page.findViewById(R.id.bt_my_qrcode).performClick();
			MyQrcodeActivity qr = next(main, MyQrcodeActivity.class);
			assertEquals("小刚", text(qr.getWindow().getDecorView(), R.id.tv_name));
			// The regex drops a trailing size suffix, so "x.png_300x300" becomes "x.png".
			url = loader.getLoadingUriForView((ImageView) qr.findViewById(R.id.iv_qrcode)).replaceFirst("_\\d+x\\d+$", "");
		} finally {
			loader.resume();
		}
		BufferedImage image = ImageIO.read(new URL(url));
		int w = image.getWidth(), h = image.getHeight();
		// getRGB fills a row-major pixel array with scan width w, which is the layout
		// RGBLuminanceSource takes.
		RGBLuminanceSource source = new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w));
		assertEquals("user," + userId(name),
				new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}
}
