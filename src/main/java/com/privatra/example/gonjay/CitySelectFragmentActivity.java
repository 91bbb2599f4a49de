/*
 * Lets the user pick a province and then a city from two single-choice dialogs, and returns the
 * pair to the calling activity. The public onClick handles each button by its view id. The
 * province dialog stores the chosen index in provinceFlag, and the city dialog reads that index to
 * choose a row of City.city, so the province should be confirmed before the city is picked. The
 * finish button joins both button labels into the "location" extra and closes with result code
 * 100.
 */
package com.privatra.example.gonjay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.privatra.mydatescripts.data.City;

public class CitySelectFragmentActivity extends FragmentActivity {
	/**
	 * Indexed first by province position and then by city position within that province.
	 */
	CharSequence[][] city = City.city; // 城市
	/**
	 * Row of city shown by the city dialog; it starts at 34 until a province is confirmed.
	 */
	int provinceFlag = 34;
	private Button provinceButton;
	private Button cityButton;
	private Button finishButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		provinceButton = (Button) findViewById(R.id.bt_province);
		cityButton = (Button) findViewById(R.id.bt_city);
		finishButton = (Button) findViewById(R.id.bt_finish);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_province:
			AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
			// A new listener per dialog, so a tap in an earlier dialog cannot leak into this one.
			MyChoiceOnClickListener listener = new MyChoiceOnClickListener();
			builder.setTitle("省份"); // 设置标题
			builder.setSingleChoiceItems(R.array.select_province, 0, listener);

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { // 显示选中的文本的按钮点击事件
					// If the user confirms without tapping, this stays 0, which matches the item
					// preselected by setSingleChoiceItems.
					int choiceWhich = listener.getWhich();
					String type = getResources().getStringArray(R.array.select_province)[choiceWhich];

					provinceFlag = choiceWhich;
					provinceButton.setText(type);
				}
			});
			AlertDialog dialog = builder.create(); // 创建对话框
			dialog.show(); // 显示对话框
			break;
		case R.id.bt_city:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this); // 先得到构造器
			MyChoiceOnClickListener listener1 = new MyChoiceOnClickListener();
			builder1.setTitle("城市"); // 设置标题
			// The list is taken from whatever provinceFlag holds now, so changing the province
			// later does not update an open city dialog.
			builder1.setSingleChoiceItems(city[provinceFlag], 0, listener1);

			builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { // 显示选中的文本的按钮点击事件
					int choiceWhich = listener1.getWhich();
					// Indexes with provinceFlag read when OK is pressed, which is the same row the
					// dialog was built from.
					String type = (String) city[provinceFlag][choiceWhich];
					cityButton.setText(type);
				}
			});
			AlertDialog dialog1 = builder1.create(); // 创建对话框
			dialog1.show(); // 显示对话框
			break;
		case R.id.bt_finish:
			// Falls back to the buttons' initial labels for any choice never made, e.g.
			// "ProvinceLabel CityLabel".
			String location = provinceButton.getText().toString() + " " + cityButton.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("location", location);
			setResult(100, intent); // 将intent设置为需要返回的值
			finish();
			break;
		}
	}

	private class MyChoiceOnClickListener implements DialogInterface.OnClickListener {
		private int which = 0;

		public void onClick(DialogInterface dialogInterface, int which) {
			this.which = which;

		}

		public int getWhich() {
			return which;
		}
	}
}
