package com.privatra.example.gonjay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privatra.example.gonjay.utils.ApiUtils;

import stubserver.StubServer;

/** Starts the stub server once, points ApiUtils' hosts at it, and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final StubServer server = StubServer.start(0);
	static final String BASE = "http://127.0.0.1:" + server.port();

	static {
		System.setProperty("gonjay.host", BASE);
		System.setProperty("gonjay.apps", BASE);
		System.setProperty("gonjay.img", BASE + "/img");
		System.setProperty("gonjay.qiniu", BASE + "/qiniu/");
	}

	/** Requests of the app's shared client not yet answered and handled: counted as they are queued. */
	static final AtomicInteger requests = new AtomicInteger();
	static final ThreadPoolExecutor pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
			new SynchronousQueue<>()) {
		@Override
		public void execute(Runnable request) {
			requests.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable thrown) {
			requests.decrementAndGet();
		}
	};

	@Before
	public void countRequests() {
		ApiUtils.client.setThreadPool(pool);
	}

	/** A test ends only when the app's requests are answered and handled, so that none reaches the next. */
	@After
	public void awaitRequests() {
		do {
			await(() -> requests.get() == 0 && !requesting());
			shadowOf(Looper.getMainLooper()).idle();
		} while (requests.get() > 0 || requesting());
	}

	/** A request of any client still on its way (those of a screen's own client are awaited by its test). */
	private static boolean requesting() {
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")));
	}

	/** Idles the main looper until the condition holds (HTTP answers arrive on it). */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 12000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Runs the step with the network down: each post of the app's shared client fails at once. */
	static void offline(Runnable step) {
		AsyncHttpClient online = ApiUtils.client;
		ApiUtils.client = new AsyncHttpClient() {
			@Override
			public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
				handler.onFailure(new ConnectException("offline"), null);
			}
		};
		try {
			step.run();
		} finally {
			ApiUtils.client = online;
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast();
	}

	static void awaitToast(String part) {
		await(() -> toast().contains(part));
	}

	/** A form post straight to the server, as another user's app would send it. */
	static String post(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				return bytes.toString("UTF-8");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static int users;

	/** Registers a complete member through the server and returns its login name. */
	static String member(String nickName, String genderStr, String birthDate, String heightStr,
			String province, String city) {
		String loginName = "u" + (++users) + System.identityHashCode(new Object()) + "@mail.example";
		post("/datemaster/register/member", "loginName", loginName, "plainPassword", "secret1",
				"nickName", nickName, "genderStr", genderStr, "birthDate", birthDate, "heightStr", heightStr,
				"weightStr", "55", "relaStatusStr", "未婚", "highestDegreeStr", "本科", "monthSalaryStr",
				"5000-8000元", "bodyTypeStr", "匀称", "figureSrc", "", "useFlag", "2",
				"residenceProvinceStr", province, "residenceCityStr", city);
		return loginName;
	}

	static String userId(String loginName) {
		try {
			return new org.json.JSONObject(post("/datemaster/login/androidlogin", "loginName", loginName,
					"password", "secret1")).getString("userID");
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static Fragment content(AttachFragmentActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the sliding menu with the screen's slide button, clicks an item and returns the screen it shows. */
	static Fragment menu(AttachFragmentActivity main, int id) {
		click(content(main).getView(), R.id.iv_sliding_btn);
		click(main, id);
		return content(main);
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	static AttachFragmentActivity login(String loginName) {
		LoginFragmentActivity login = Robolectric.setupActivity(LoginFragmentActivity.class);
		type(login, R.id.edittext_account, loginName);
		type(login, R.id.edittext_password, "secret1");
		click(login, R.id.fl_login);
		await(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		AttachFragmentActivity main = Robolectric.buildActivity(AttachFragmentActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + type.getSimpleName() + " started", intent != null
				&& intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The host's external storage, mounted, and its media store, which scans a camera's file output (the app targets SDK 19). */
	static void mountMedia() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
	}

	public static class MediaStoreHost extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
