/*
 * Shows a paged list of the commands sent to the device that is selected in AppData, fetched
 * through the "GetCommandList" web call 30 rows at a time. GetData posts the request for pageIndex
 * and sets load. onWebServiceReceive clears load, appends the returned rows to list and recomputes
 * pageCount. The scroll listener asks for the next page when scrolling stops with the last row in
 * view, and the refresh button empties list and starts again from page 1. MyListAdapter draws each
 * JSONObject in list as one row with its status and times.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingLog extends Activity implements
		WebService.WebServiceListener {
	private ListView listView;
	private MyListAdapter myListAdapter;
	/**
	 * 1-based page number sent as PageNo; it only moves forward, and refresh resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Stays 0 until the first successful reply, so the scroll listener requests no further page
	 * before then.
	 */
	private int pageCount;
	/**
	 * One past the last visible row index, updated by onScroll and compared with the adapter count
	 * when scrolling stops.
	 */
	private int lastVisibleIndex;
	private List<JSONObject> list;
	/**
	 * True while a request is in flight, which keeps the scroll listener from starting a second
	 * page load.
	 */
	private boolean load = false;
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settinglog);

		list = new LinkedList<JSONObject>();

		listView = (ListView) findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This sum equals getCount exactly when the last row is on screen; e.g. rows 20 to
				// 29 of 30 give 20 + 10 = 30.
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// All three checks are needed: the bottom is reached, the server has more
					// pages, and no request is pending. Without them the same page could be
					// fetched twice, or a page past the end could be requested.
					if (lastVisibleIndex == myListAdapter.getCount()
							&& pageIndex < pageCount && !load) {
						pageIndex++;
						GetData();
					}
					break;
				}
			}
		});

		findViewById(R.id.button_refresh).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// Clearing and notifying before the request drops the old rows at once, so
						// page 1 is not appended after them.
						list.clear();
						myListAdapter.notifyDataSetChanged();
						pageIndex = 1;
						GetData();
					}
				});
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		GetData();
	}

	/**
	 * On any message it discards the loaded rows and reloads from page 1, the same steps as the
	 * refresh button; exceptions are only printed.
	 */
	private Handler getListHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				list.clear();
				myListAdapter.notifyDataSetChanged();
				pageIndex = 1;
				GetData();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void GetData() {
		load = true;
		// Request id 0 is the value onWebServiceReceive checks before it parses a reply.
		WebService ws = new WebService(this, 0, true, "GetCommandList");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("SN", "");
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("PageNo", pageIndex);
		// The page size of 30 must match the divisor used for pageCount in onWebServiceReceive.
		property.put("PageCount", 30);
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		// Cleared before parsing, so a failed or malformed reply still lets later scrolls request
		// pages.
		load = false;
		try {
			if (id == 0) {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("commandArr");

					// Ceiling division of the total row count by the page size; e.g. resSize 61
					// gives (61 + 29) / 30 = 3 pages, and resSize 60 gives 2.
					pageCount = (jsonObject.getInt("resSize") + 29) / 30;
					int arrayLength = jsonArray.length();
					// Rows are appended, so pages build up in list in the order their replies
					// arrive.
					for (int i = 0; i < arrayLength; i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						list.add(item);
					}
					myListAdapter.notifyDataSetChanged();
				} else if (state == 2002) {
					Toast.makeText(this, R.string.no_result, 3000).show();
				} else {
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			super();
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; getView reads list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given. Every field is set again below because a
			// recycled row keeps the previous row's text and visibility.
			RelativeLayout _rl;
			if (convertView == null) {
				_rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(
						R.layout.settinglog_list_item, parent, false);
			} else {
				_rl = (RelativeLayout) convertView;
			}
			TextView name = (TextView) _rl
					.findViewById(R.id.list_item_textView_Name);
			TextView status = (TextView) _rl
					.findViewById(R.id.list_item_textView_Status);
			TextView stime = (TextView) _rl
					.findViewById(R.id.list_item_textView_SendTime);
			TextView rtime = (TextView) _rl
					.findViewById(R.id.list_item_textView_ReTime);
			TextView command = (TextView) _rl
					.findViewById(R.id.list_item_textView_Command);
			try {
				name.setText(list.get(position).getString("commandName"));
				stime.setText(getResources().getString(R.string.sendtime)
						+ ":"
						+ list.get(position).getString("sendDate"));
				// An empty responseDate clears the line instead of leaving a recycled value in
				// place.
				if (list.get(position).getString("responseDate").length() > 0) {
					rtime.setText(getResources().getString(R.string.responsetime)
							+ ":"
							+ list.get(position).getString("responseDate"));
				} else {
					rtime.setText("");
				}
				// isResponse wins over isSend: a row with both set to 1 shows success, isSend
				// alone shows sending, and neither shows waiting.
				if (list.get(position).getInt("isResponse") == 1) {
					status.setText(R.string.commandsendsuccess);
				} else if (list.get(position).getInt("isSend") == 1) {
					status.setText(R.string.commandsending);
				} else {
					status.setText(R.string.commandwaitsend);
				}
				// With no response text the line is set to GONE, so it takes no space in the row.
				if (list.get(position).getString("responseText").length() > 0) {
					command.setVisibility(View.VISIBLE);
					command.setText(list.get(position).getString("responseText"));
				} else {
					command.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				// A missing key stops the filling at that field; the row is still returned with
				// whatever was set before it.
				e.printStackTrace();
			}
			return _rl;
		}
	}
}
