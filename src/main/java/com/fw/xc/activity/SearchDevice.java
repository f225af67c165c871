/*
 * Filters the device list cached in Application by the typed name, ignoring case, and reruns the
 * filter after every edit. The matches live in list, which search rebuilds, MyListAdapter displays
 * and the item-click handler reads by position, so all three share one ordering. A tap copies the
 * device's id, name and sendCommand into AppData, broadcasts com.fw.gps.device with the id as the
 * deviceId extra, and closes the screen.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.xc.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds a device of the account by name among the devices cached in Application; picking one
 * selects it as a tap in DeviceList does.
 */
public class SearchDevice extends Activity {
	private EditText editText_search;
	private MyListAdapter myListAdapter;
	/**
	 * Holds the current matches in the cache's order. Adapter positions index straight into it, so
	 * it must be changed only through search followed by notifyDataSetChanged.
	 */
	private List<JSONObject> list = new LinkedList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchdevice);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editText_search = (EditText) findViewById(R.id.editText_search);
		editText_search.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Runs the whole filter again after every change, including deletions, because each
			// search starts from the full cached array.
			public void afterTextChanged(Editable s) {
				search();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// position is valid for list because the adapter counts and draws from that
					// same list.
					AppData.GetInstance(SearchDevice.this).setSelectedDevice(list.get(position).getInt("id"));
					AppData.GetInstance(SearchDevice.this).setSelectedDeviceName(list.get(position).getString("name"));
					// If any key is missing, the JSONException skips the rest. Setters that
					// already ran keep their new values, and the screen stays open.
					AppData.GetInstance(SearchDevice.this).setCommand(list.get(position).getString("sendCommand"));
					Intent intent = new Intent();
					intent.setAction("com.fw.gps.device");
					intent.putExtra("deviceId", list.get(position).getInt("id"));
					// Sent before finish, so the selection is announced even though this screen
					// then closes.
					sendBroadcast(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// First run with an empty field: every name contains "", so all cached devices are listed.
		search();
	}

	/** Keeps the cached devices whose name contains the typed text, in any case. */
	private void search() {
		// Example: typing " TRU" gives "tru", which matches "Truck 1" and "truck2" but not "Van
		// 2".
		String text = editText_search.getText().toString().trim().toLowerCase();
		list.clear();
		try {
			// The cached array is fetched again on each pass. An item without a name throws and
			// ends the loop, leaving the matches found up to that item.
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				JSONObject item = Application.GetDeviceListArray().getJSONObject(i);
				if (item.getString("name").toLowerCase().contains(text))
					list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after an exception, so the view always reflects what list now holds.
		myListAdapter.notifyDataSetChanged();
	}

	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int index) {
			// Returns the index rather than the JSON object. Callers read list directly.
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one, so only the name text is rewritten.
			RelativeLayout _rl = convertView == null
					? (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.devicelist_item, parent, false)
					: (RelativeLayout) convertView;
			try {
				((TextView) _rl.findViewById(R.id.devicelist_item_textView_name)).setText(list.get(position).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return _rl;
		}
	}
}
