/*
 * Stand-in for the ZBar camera scanner activity (a device, not served by any registry): one text
 * field stands for the camera. Confirming the field returns RESULT_OK with SCAN_RESULT = its
 * text; Back returns RESULT_CANCELED.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class ZBarScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_name);
		final EditText scanText = new EditText(this);
		scanText.setSingleLine(true);
		scanText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		scanText.setHint("扫描内容");
		scanText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanText.getText().toString()));
				finish();
				return true;
			}
		});
		setContentView(scanText);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
