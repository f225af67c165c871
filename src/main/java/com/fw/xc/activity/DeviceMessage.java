/*
 * Fetches the selected device's warnings page by page from GetWarnList and appends each page to
 * one in-memory list, which an inner adapter shows as rows of text and time. The scroll listener
 * records the last visible position. When scrolling stops at the end of the list, it asks for the
 * next page if one remains and no request is running. load, pageIndex and pageCount are shared by
 * the scroll listener, the refresh button and onWebServiceReceive, which updates them from each
 * reply.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the selected device's warnings, newest first, 30 per page. Further pages are appended as
 * the user scrolls to the bottom, as in SettingLog.
 */
public class DeviceMessage extends Activity implements WebService.WebServiceListener {
	private MyListAdapter myListAdapter;
	private int pageIndex = 1;
	private int pageCount;
	/**
	 * Number of rows up to and including the last visible one, as set by onScroll; it equals
	 * getCount when the bottom row is on screen.
	 */
	private int lastVisibleIndex;
	private List<JSONObject> list;
	/** True while a page is being fetched. */
	private boolean load = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicemessage);

		list = new LinkedList<JSONObject>();
		ListView listView = (ListView) findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(0);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// All four conditions must hold. The load check keeps a second stop at the bottom
				// from advancing pageIndex while a page is still on its way.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == myListAdapter.getCount()
						&& pageIndex < pageCount && !load) {
					pageIndex++;
					GetData();
				}
			}
		});
		findViewById(R.id.button_refresh).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The list is emptied before the new first page arrives; pageCount keeps its old
				// value until that reply replaces it.
				list.clear();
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

	private void GetData() {
		// Set before the request and cleared in onWebServiceReceive.
		load = true;
		WebService ws = new WebService(this, 0, true, "GetWarnList");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("PageNo", pageIndex);
		property.put("PageCount", 30);
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("Language", getResources().getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		// Cleared on every reply, error or not, so a later stop at the bottom can fetch again.
		load = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");
			if (state == 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("arr");
				// Rounds up to whole pages of 30: resSize 61 gives (61+29)/30 = 3, 60 gives 2, and
				// 0 gives 0, so no further page is requested.
				pageCount = (jsonObject.getInt("resSize") + 29) / 30;
				for (int i = 0; i < jsonArray.length(); i++)
					list.add(jsonArray.getJSONObject(i));
				myListAdapter.notifyDataSetChanged();
			} else if (state == 2002) {
				Toast.makeText(this, R.string.no_result, 3000).show();
			} else {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the outer list directly, so the view reflects list changes only after
	 * notifyDataSetChanged.
	 */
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
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is passed in, and inflates a new one otherwise.
			RelativeLayout _rl = convertView == null
					? (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.devicemessage_item, parent, false)
					: (RelativeLayout) convertView;
			// getString throws when a key is absent; the exception is logged and the row is still
			// returned.
			try {
				((TextView) _rl.findViewById(R.id.list_item_textView_Name)).setText(list.get(position).getString("warnTxt"));
				((TextView) _rl.findViewById(R.id.list_item_textView_Time)).setText(list.get(position).getString("warnTime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return _rl;
		}
	}
}
