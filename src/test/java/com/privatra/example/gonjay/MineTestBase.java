package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/** The user's own pages: reached through the side menu of the main screen. */
public abstract class MineTestBase extends AppTestBase {
	AttachFragmentActivity main;

	/** Opens the side menu, clicks one of its items and returns the fragment it shows. */
	Fragment menu(int item) {
		main.onBackPressed();
		click(main, item);
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The intent the activity started last, asserted to be of that class. */
	static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
