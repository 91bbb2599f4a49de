/*
 * A TextView that sets its own LinearLayout params when it is built: a 20-pixel left margin, text
 * gravity at bottom-left, and a fixed 84-by-84 pixel box.
 */
package com.privatra.example.gonjay.data.model;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GiftView extends TextView {

	public GiftView(Context context) {
		super(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 0, 0);
		setLayoutParams(lp);
		this.setGravity(Gravity.BOTTOM
				| Gravity.LEFT);
		// getLayoutParams returns the params object set just above, so the height and width
		// written here replace its WRAP_CONTENT values.
		ViewGroup.LayoutParams params = this.getLayoutParams();
		// fixed size in pixels
		params.height = 84;
		params.width = 84;
	}
	
	
}
