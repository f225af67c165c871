package com.fw.xc.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.fw.gps.util.AppData;
import com.fw.xc.R;
import com.fw.xc.service.Alert;

/**
 * The screen of an account login: tabs for the map, the device list and the selected device (Home),
 * and the account screen (UserInfo) opened over it. A device picked in DeviceList
 * ("com.fw.gps.device") shows the device tab.
 */
public class Main extends TabActivity {
	private TabHost tabHost;

	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			tabHost.setCurrentTabByTag("home");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("map").setIndicator(getResources().getString(R.string.tab_map))
				.setContent(new Intent(this, AppData.GetInstance(this).getMapType() == 1 ? MonitoringG.class : Monitoring.class)));
		tabHost.addTab(tabHost.newTabSpec("devicelist").setIndicator(getResources().getString(R.string.tab_devicelist))
				.setContent(new Intent(this, DeviceList.class)));
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator(getResources().getString(R.string.tab_device))
				.setContent(new Intent(this, Home.class)));

		findViewById(R.id.button_userinfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, UserInfo.class));
			}
		});
		registerReceiver(deviceReceiver, new IntentFilter("com.fw.gps.device"));

		// The Alert service runs while this screen does, as with Home.
		Intent sIntent = new Intent(this, Alert.class);
		sIntent.setPackage(getPackageName());
		startService(sIntent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(deviceReceiver);
		stopService(new Intent(this, Alert.class));
		super.onDestroy();
	}
}
