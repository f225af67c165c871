/*
 * Shows checkboxes for three switches and one more for each warning type, sets them from AppData,
 * and writes all of them back on every change. The type boxes are built in code from the
 * warn_types array, with the box at index i standing for type code i+1. onCheckedChanged depends
 * on linearLayout_types holding only these boxes, in that order, to rebuild the comma-separated
 * list.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fw.gps.util.AppData;
import com.fw.xc.R;

import java.util.Arrays;
import java.util.List;

/**
 * The alarm switches: push alarms (the Alert service polls only while on), their sound and
 * vibration, and the warning types shown (Home's status poll sends them as FilterWarn).
 */
public class AlarmSet extends Activity implements CompoundButton.OnCheckedChangeListener {
	private CheckBox checkBox_push;
	private CheckBox checkBox_sound;
	private CheckBox checkBox_vibration;
	private LinearLayout linearLayout_types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmset);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		AppData appData = AppData.GetInstance(this);
		checkBox_push = (CheckBox) findViewById(R.id.checkBox_push);
		checkBox_sound = (CheckBox) findViewById(R.id.checkBox_sound);
		checkBox_vibration = (CheckBox) findViewById(R.id.checkBox_vibration);
		checkBox_push.setChecked(appData.getAlarmAlert());
		checkBox_sound.setChecked(appData.getAlertSound());
		checkBox_vibration.setChecked(appData.getAlertVibration());

		// One box per warning type; type codes are the positions in warn_types, from 1.
		linearLayout_types = (LinearLayout) findViewById(R.id.linearLayout_types);
		// A type is checked only when its code appears as a whole entry: "1,3" checks the first
		// and third boxes.
		List<String> shown = Arrays.asList(appData.getAlarmSet().split(","));
		String[] types = getResources().getStringArray(R.array.warn_types);
		for (int i = 0; i < types.length; i++) {
			CheckBox type = new CheckBox(this);
			type.setText(types[i]);
			type.setTextColor(Color.BLACK);
			type.setChecked(shown.contains(String.valueOf(i + 1)));
			// The listener is attached after setChecked, so loading the saved state writes nothing
			// back.
			type.setOnCheckedChangeListener(this);
			linearLayout_types.addView(type);
		}
		// These listeners are also set only after the initial setChecked calls, for the same
		// reason.
		checkBox_push.setOnCheckedChangeListener(this);
		checkBox_sound.setOnCheckedChangeListener(this);
		checkBox_vibration.setOnCheckedChangeListener(this);
	}

	/** Every change is stored at once. */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Rewrites every setting, not only the one that changed, so a single listener can serve
		// all the boxes.
		AppData appData = AppData.GetInstance(this);
		appData.setAlarmAlert(checkBox_push.isChecked());
		appData.setAlertSound(checkBox_sound.isChecked());
		appData.setAlertVibration(checkBox_vibration.isChecked());
		StringBuilder types = new StringBuilder();
		// Joins the checked codes with commas, e.g. boxes 2 and 5 give "2,5". With none checked an
		// empty string is stored, and because the key then exists, getAlarmSet returns that
		// instead of ALL_WARN_TYPES.
		for (int i = 0; i < linearLayout_types.getChildCount(); i++)
			if (((CheckBox) linearLayout_types.getChildAt(i)).isChecked())
				types.append(types.length() > 0 ? "," : "").append(i + 1);
		appData.setAlarmSet(types.toString());
	}
}
