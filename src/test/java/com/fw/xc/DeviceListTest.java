/*
 * Tests of the device list tab inside Main: row texts, the online and offline filters, how stays
 * over a day are written, selecting a row, reloading, search, and the user list that switches
 * account. openList logs in, switches to the "devicelist" tab and waits until the demo account's
 * ten devices have loaded. It keeps main and list in fields that rows() and the later steps read,
 * so it must run first in each test. rows() builds each adapter item with getView and flattens it
 * with texts, giving what the row displays, one text per line.
 */
package com.fw.xc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.xc.activity.DeviceList;
import com.fw.xc.activity.Main;
import com.fw.xc.activity.SearchDevice;
import com.fw.xc.activity.UserListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends Harness {
	/**
	 * Set by openList; userListExpandsCollapsesAndSwitchesAccount later pauses and resumes it
	 * through its controller.
	 */
	private Main main;
	/**
	 * The DeviceList activity inside Main's tab, which rows() reads.
	 */
	private DeviceList list;

	private DeviceList openList() throws Exception {
		main = loginAndOpen("demo", "123456", false);
		main.getTabHost().setCurrentTabByTag("devicelist");
		list = (DeviceList) main.getLocalActivityManager().getActivity("devicelist");
		// The demo account has ten devices, so ten rows means the whole reply has been shown.
		waitUntil(() -> rows().size() == 10);
		return list;
	}

	/** Each row as "name\nstatus". */
	private List<String> rows() {
		ListView lv = (ListView) list.findViewById(R.id.listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(texts(lv.getAdapter().getView(i, null, lv)).trim());
		return rows;
	}

	@Test
	public void filtersShowStatusTexts() throws Exception {
		openList();
		// The replace removes two spaces that can end a row part before its line break, so the
		// expected string need not carry them.
		assertEquals("[Truck 1\nMoving  45km/h, Van 2\nStationary  35min, Car 3\nOffline  3h 0min, Bike 4\nNot enabled, "
				+ "Taxi 5\nArrears, Bus 6\nOffline  4h 0min, North Truck\nMoving  55km/h, South Van\nStationary  4min, Depot Car\nOffline  10h 0min, "
				+ "Depot Bike\nMoving  18km/h]",
				rows().toString().replace("  \n", "\n"));
		// The online filter keeps the five moving or stationary devices.
		list.findViewById(R.id.button_online).performClick();
		assertEquals(5, rows().size());
		assertTrue(rows().toString().matches("(?s)\\[Truck 1.*Van 2.*North Truck.*South Van.*Depot Bike.*"));
		// The offline filter keeps the other five, with the not enabled and arrears devices among
		// them.
		list.findViewById(R.id.button_offline).performClick();
		assertEquals(5, rows().size());
		assertTrue(rows().toString().matches("(?s)\\[Car 3.*Bike 4.*Taxi 5.*Bus 6.*Depot Car.*"));
	}

	@Test
	public void staysOverADayShowDaysHoursAndMinutes() throws Exception {
		// Set before openList so the first load sees it: 1505 minutes back is 25 h 5 min, written
		// as 1d 1h 5min. Row 8 is Depot Car, device 401.
		server.data().find("position", "device", 401).put("time", String.valueOf(System.currentTimeMillis() - 1505 * 60000L));
		openList();
		assertTrue(rows().get(8), rows().get(8).startsWith("Depot Car\nOffline  1d 1h 5min"));
	}

	@Test
	public void pickingADeviceSelectsAndHighlightsIt() throws Exception {
		openList();
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// Position 1 is Van 2, device 102.
		lv.performItemClick(null, 1, 1);
		assertEquals(102, AppData.GetInstance(list).getSelectedDevice());
		assertEquals("Van 2", AppData.GetInstance(list).getSelectedDeviceName());
		// The first broadcast the application recorded carries the picked device's id.
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.fw.gps.device", broadcast.getAction());
		assertEquals(102, broadcast.getIntExtra("deviceId", 0));
		// The picked row is drawn orange, rgb(255, 117, 0), and the others stay white.
		assertEquals(Color.rgb(255, 117, 0), ((ColorDrawable) lv.getAdapter().getView(1, null, lv).getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) lv.getAdapter().getView(0, null, lv).getBackground()).getColor());
	}

	@Test
	public void reloadFetchesTheListAgainAndReportsAFailure() throws Exception {
		openList();
		// Renames device 104, Bike 4 at row 3, on the server only, so the new name can appear only
		// if the refresh fetches the list again.
		server.data().find("device", "id", 104).put("name", "Bike Four");
		list.findViewById(R.id.btnRefresh).performClick();
		waitUntil(() -> rows().get(3).startsWith("Bike Four"));
		// User id 999 matches no account in the server's data, so this refresh fails and the
		// screen shows its failure toast.
		AppData.GetInstance(list).setUserId(999);
		list.findViewById(R.id.btnRefresh).performClick();
		waitUntil(() -> "Could not get the data".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchFindsAndPicksADevice() throws Exception {
		openList();
		list.findViewById(R.id.button_search).performClick();
		SearchDevice search = (SearchDevice) open(list);
		((EditText) search.findViewById(R.id.editText_search)).setText("van");
		ListView lv = (ListView) search.findViewById(R.id.listView);
		// "van" matches Van 2 and South Van, so the match ignores case; position 1 is South Van,
		// device 301.
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 1);
		assertEquals(301, AppData.GetInstance(search).getSelectedDevice());
		assertEquals("South Van", AppData.GetInstance(search).getSelectedDeviceName());
		assertTrue(search.isFinishing());
	}

	@Test
	public void userListExpandsCollapsesAndSwitchesAccount() throws Exception {
		openList();
		// This button starts UserListActivity, which open picks up.
		list.findViewById(R.id.button_refresh).performClick();
		UserListActivity users = (UserListActivity) open(list);
		ListView lv = (ListView) users.findViewById(R.id.lv);
		// The three top-level users land in the static Application.userList.
		waitUntil(() -> Application.userList.size() == 3);
		// Tapping user 1 expands it: its sub-user is fetched and inserted, growing the list to
		// four.
		lv.performItemClick(null, 1, 1);
		// The reply, which comes on the request's thread, changes the list on the UI thread only.
		Thread.sleep(1000);
		// After the wait, the ListView and its adapter report the same count.
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		waitUntil(() -> Application.userList.size() == 4);
		// The sub-user goes in right after its parent, at index 2, with level 2.
		assertEquals("Hill Depot", Application.userList.get(2).userName);
		assertEquals(2, Application.userList.get(2).level);
		// A second tap on the same user collapses it, back to three entries.
		lv.performItemClick(null, 1, 1);
		assertEquals(3, Application.userList.size());
		// A long press on position 2 makes that user, id 3, the current one and closes the screen.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		assertEquals(3, AppData.GetInstance(users).getUserId());
		assertTrue(users.isFinishing());

		// Pausing and resuming Main reloads the device list for the new account, which has only
		// South Van.
		controller(main).pause().resume();
		waitUntil(() -> rows().size() == 1);
		assertTrue(rows().get(0).startsWith("South Van"));
	}
}
