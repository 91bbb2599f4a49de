package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

/** The user's own pages: reached through the side menu of the main screen. */
public abstract class MineTestBase extends AppTestBase {
	AttachFragmentActivity main;

	/** The intent the activity started last, asserted to be of that class. */
	static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
