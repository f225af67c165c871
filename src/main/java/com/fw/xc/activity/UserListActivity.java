/*
 * Lets the user browse a tree of sub-accounts and pick one as the current user. The tree is kept
 * in the static Application.userList, a flat list of the visible rows in display order, and in
 * Application.userMap, keyed by userID; both outlive the activity. Tapping a closed row fetches
 * that user's children with "GetUserDevices" and splices them in after it. Tapping an open row
 * removes its descendants through closeUser. A long press stores the row's userID as the current
 * user in AppData and closes the screen, and MyAdapter draws each row indented by its level.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.model.UserModel;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换用户
 *
 */
public class UserListActivity extends Activity implements WebService.WebServiceListener{

	private ListView lv;
	private ImageButton btnBack;
	private MyAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userlist);
		
		btnBack =(ImageButton) findViewById(R.id.button_back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		lv=(ListView) findViewById(R.id.lv);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// isOpen == 1 means the row's children are currently listed below it.
				if(Application.userList.get(position).isOpen == 1){
					//当前是打开状态，将它关闭
					Application.userList.get(position).isOpen = 0;
					Application.userMap.get(Application.userList.get(position).userID).isOpen = 0;
					// Collapsing removes rows but keeps their userMap entries, so reopening the
					// row fetches the children from the server again.
					closeUser(position);
					adapter.notifyDataSetChanged();
				}else{
					//当前是关闭状态，打开用户
					getUserList(Application.userList.get(position).userID);
				}
			}
		});
		
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press selects the row without opening it; MyAdapter compares each row
				// against this stored id to draw the check image.
				AppData.GetInstance(UserListActivity.this).setUserId(Application.userList.get(position).userID);
				adapter.notifyDataSetChanged();
				finish();
				return true;
			}
		});
		
		//如果还没有用户数据，从原始用户开始加载
		if(Application.userMap == null || Application.userMap.size() == 0
			|| Application.userList == null || Application.userList.size() == 0){
			// Starts the tree from the origin user id and also makes that user the selected one,
			// so the first load shows it checked.
			getUserList(AppData.GetInstance(this).getOUserId());
			AppData.GetInstance(this).setUserId(AppData.GetInstance(this).getOUserId());
		}
	}
	
	/**
	 * Removes, in place, every row after position whose level is deeper than the clicked row's,
	 * and stops at the first row at the same or a shallower level. Example with levels [0, 1, 2,
	 * 2, 1] and position 1: the two level 2 rows each shift into index 2 and are removed, then the
	 * level 1 row stops the loop, leaving [0, 1, 1].
	 */
	private void closeUser(int position){
		for(int i = position + 1;i < Application.userList.size();){
			if(Application.userList.get(i).level <= Application.userList.get(position).level){
				//当第i个user的级别不大于被点击的user的级别，跳出循环停止
				break;
			}
			Application.userList.remove(i);
			//移除一个user后，i不加
			i--;
			
			i++;
		}
	}
	
	/**
	 * Request id 0 sends the reply to the tree-building branch of onWebServiceReceive.
	 */
	private void getUserList(int userId){
		WebService ws = new WebService(this, 0, true, "GetUserDevices");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("UserID",userId);
		ws.addWebServiceListener(this);
		ws.SyncGetReturnByThread(property);
	}
	
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		if(id == 0){
			// An empty or null reply is dropped with no message; a nonzero state or userState is
			// ignored in the same way.
			if(TextUtils.isEmpty(result)){
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				switch (state) {
				case 0:
					int userState = jsonObject.getInt("userState");// 0代表有用户
					if (userState == 0) {
						// 有用户
						List<UserModel> users = new ArrayList<UserModel>();
						JSONArray jsonArray = jsonObject.getJSONArray("userList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							UserModel mUserModel = new UserModel();
							// The first entry is taken as the clicked user itself and marked open;
							// the others start closed.
							if(i == 0){
								mUserModel.isOpen=1;
							}else{
								mUserModel.isOpen=0;
							}
							
							mUserModel.userID=item.getInt("userID");
							mUserModel.userName=item.getString("userName");
							mUserModel.parentID=item.getInt("parentID");
							mUserModel.loginName=item.getString("loginName");
							
							// The origin user gets level 0, a user whose parent is not yet in
							// userMap gets 1, and any other user gets its parent's level plus 1.
							// Entries go into userMap as the loop runs, so a child listed after
							// its parent in the same reply gets the right depth; e.g. origin user
							// 10 gets level 0, then a user with parentID 10 gets 1.
							if(item.getInt("userID")== AppData.GetInstance(this)
							.getOUserId()){
								mUserModel.level=0;
							}else if(!Application.userMap.containsKey(mUserModel.parentID)){
								mUserModel.level=1;
							}else{
									mUserModel.level=Application.userMap.get(mUserModel.parentID).level+1;
							}
							
							//存到list中
							users.add(mUserModel);
							//存到Map
							Application.userMap.put(mUserModel.userID, mUserModel);
							//刷新listview
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
						//刷新list存放顺序
						// The tree changes on the UI thread, and the adapter is told at once, because this
						// reply comes on the request's thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// An empty list takes the whole reply as it is, which is the case
								// on the first load.
								if(Application.userList.size() == 0){
									Application.userList.addAll(users);
								}else{
									for(int i = 0;i < Application.userList.size();i++){
										// The row whose userID matches the first reply entry is
										// replaced by the whole reply, so it becomes the open
										// parent followed by its children; e.g. [A, B, C] with
										// reply [B, x, y] becomes [A, B, x, y, C]. If no row
										// matches, nothing is inserted.
										if(Application.userList.get(i).userID == users.get(0).userID){
											if(i == Application.userList.size() - 1){
												//如果是最后一个user
												Application.userList.remove(i);
												Application.userList.addAll(users);
											}else{
												//不是最后一个user
												Application.userList.remove(i);
												Application.userList.addAll(i, users);
											}
											break;
										}
									}
								}
								adapter.notifyDataSetChanged();
							}
						});
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class MyAdapter extends BaseAdapter{

		private Context mContext;
		
		public MyAdapter(Context context){
			mContext=context;
		}
		
		@Override
		public int getCount() {
			// The row count comes straight from the shared static list, so every change to that
			// list must be followed by notifyDataSetChanged on the UI thread.
			return Application.userList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position; rows are read from Application.userList by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			View v;
			// A new row is inflated and its three views are cached in a ViewHolder tag; a recycled
			// row reuses the cached views.
			if(convertView == null){
				mViewHolder = new ViewHolder();
				v =LayoutInflater.from(mContext).inflate(R.layout.item_user, parent, false);
				mViewHolder.iv =(ImageView) v.findViewById(R.id.iv);
				mViewHolder.iv_select =(ImageView) v.findViewById(R.id.iv_select);
				mViewHolder.tv_name=(TextView) v.findViewById(R.id.tv_name);
				v.setTag(mViewHolder);
			}else{
				v = convertView;
				mViewHolder =(ViewHolder) v.getTag();
			}
			
			//设置缩进
			mViewHolder.iv.setPadding(Application.userList.get(position).level*50, 
					mViewHolder.iv.getPaddingTop(), mViewHolder.iv.getPaddingRight(), mViewHolder.iv.getPaddingBottom());
			//设置Item前面的图片
			if(Application.userList.get(position).isOpen == 1){
				// The left padding set above is level times 50 pixels, so level 2 indents the icon
				// by 100. The expanded image marks an open row.
				mViewHolder.iv.setImageResource(R.drawable.cb_more_pressed);
			}else{
				mViewHolder.iv.setImageResource(R.drawable.cb_more_normal);
			}
			
			//设置Item的选中图片
			if(Application.userList.get(position).userID == AppData.GetInstance(UserListActivity.this).getUserId()){
				// The check image marks the row whose id matches the current user id in AppData.
				mViewHolder.iv_select.setImageResource(R.drawable.cb_square_pressed);
			}else{
				mViewHolder.iv_select.setImageResource(R.drawable.cb_square_normal);
			}
			mViewHolder.tv_name.setText(Application.userList.get(position).userName);
			return v;
		}
		
		
		
	}
	
	/**
	 * Holds the views of one row so that getView does not look them up again on every call.
	 */
	class ViewHolder{
		ImageView iv;
		ImageView iv_select;
		TextView tv_name;
	}
	
}
