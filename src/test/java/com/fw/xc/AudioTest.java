/*
 * Robolectric tests for the Audio recording screen, opened from Home for a named device. They
 * cover the pull-to-load list with new-recording polling, the recording commands each device model
 * sends, long-press delete and share, and playback. Helpers read rows below the list header as
 * "date length", simulate a 290-pixel downward drag, and read the newest command stored by the
 * fake server.
 */
package com.fw.xc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fw.audio.MListView;
import com.fw.xc.activity.Audio;

import gpsserver.GpsData.Rec;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends Harness {
	private Audio audio;
	private MListView lv;

	/** Audio as Home opens it, from its recording item. */
	private void openAudio(String device, String item) throws Exception {
		audio = openFromHome(device, item);
		lv = (MListView) audio.findViewById(R.id.listview);
	}

	/** The recording rows below the header, as "date length". */
	private String row(int i) {
		// Adapter position 0 is the header, so recording i sits at i + 1.
		View v = lv.getAdapter().getView(i + 1, null, lv);
		return texts(v).replace('\n', ' ').trim();
	}

	private int rows() {
		// The count minus the header row.
		return lv.getAdapter().getCount() - 1;
	}

	/** A drag down the list from the point given: at the top of the list, a pull. */
	private void drag(float x, float y) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 290-pixel move down between press and release. At the top of the list this is a pull.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + 290, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 290, 0));
		waitUntil(() -> true);
	}

	/** A drag down from near the top of the list. */
	private void drag() {
		drag(100, 10);
	}

	private Rec lastCommand() {
		List<Rec> commands = server.data().all("command");
		// Commands are appended, so the last entry is the one sent most recently.
		return commands.get(commands.size() - 1);
	}

	@Test
	public void listsOldestFirstLoadsOlderPagesAndPollsForNewOnes() throws Exception {
		// Thirty 5-second recordings aged 30 down to 1, added oldest first.
		for (int i = 30; i > 0; i--)
			server.data().add("recording", "device=101", "ago=" + i, "length=5", "source=1", "path=voice/x.amr");
		openAudio("Truck 1", "Record");
		waitUntil(() -> rows() == 30);
		// Lengths show as seconds followed by a double-quote mark, for example 5".
		assertTrue(row(29), row(29).endsWith("5\""));
		// Scrolled up to the oldest, the list stays there while the polls find nothing new.
		while (lv.getFirstVisiblePosition() > 0)
			drag();
		Thread.sleep(5500);
		waitUntil(() -> true);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, lv.getFirstVisiblePosition());

		// A pull that starts on a recording loads the page before.
		View bubble = lv.getChildAt(1).findViewById(R.id.textView_left);
		int[] list = new int[2], at = new int[2];
		lv.getLocationInWindow(list);
		bubble.getLocationInWindow(at);
		// Converts the bubble's centre to list coordinates by subtracting the list's window origin
		// from the bubble's.
		drag(at[0] - list[0] + bubble.getWidth() / 2, at[1] - list[1] + bubble.getHeight() / 2);
		// One pull adds the three older recordings, 30 + 3 = 33. The oldest is 12 seconds and the
		// next is 8.
		waitUntil(() -> rows() == 33);
		assertTrue(row(0), row(0).endsWith("12\""));
		assertTrue(row(1), row(1).endsWith("8\""));

		// No age is given, so this recording is the newest and must arrive by polling at the end,
		// as row 33.
		server.data().add("recording", "device=101", "length=21", "source=1", "path=voice/y.amr");
		waitUntil(() -> rows() == 34);
		assertTrue(row(33), row(33).endsWith("21\""));
	}

	@Test
	public void aPlainModelRecordsAndTheRecordingArrives() throws Exception {
		openAudio("Truck 1", "Record");
		waitUntil(() -> rows() == 3);
		audio.findViewById(R.id.btn_command).performClick();
		confirm(dialog());
		waitUntil(() -> "The device is recording".equals(ShadowToast.getTextOfLatestToast()));
		// The plain model answers the confirm dialog with a REC command.
		assertEquals("REC", lastCommand().s("type"));
		waitUntil(() -> rows() == 4);
		assertTrue(row(3), row(3).endsWith("10\""));
	}

	@Test
	public void model21ChoosesTheRecordingLength() throws Exception {
		openAudio("Depot Bike", "Record");
		audio.findViewById(R.id.btn_command).performClick();
		// The second spinner choice sends a 30-second BSJSOUND.
		find(dialog().getWindow().getDecorView(), Spinner.class).get(0).setSelection(1);
		confirm(dialog());
		waitUntil(() -> "The device is recording".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("BSJSOUND 30", lastCommand().s("type") + " " + lastCommand().s("param"));
	}

	@Test
	public void models700And702HaveTheirOwnButtons() throws Exception {
		openAudio("South Van", "Recordings");
		// For this device the generic record buttons are hidden, leaving the model's own buttons.
		assertEquals(View.GONE, audio.findViewById(R.id.btn_command).getVisibility());
		assertEquals(View.GONE, audio.findViewById(R.id.btn_manual_record).getVisibility());
		audio.findViewById(R.id.btn_audio_1_minute).performClick();
		confirm(dialog());
		waitUntil(() -> "The device is recording".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("K5CONTROL 01", lastCommand().s("type") + " " + lastCommand().s("param"));

		audio.findViewById(R.id.btn_vox_continued).performClick();
		find(dialog().getWindow().getDecorView(), Spinner.class).get(0).setSelection(1);
		confirm(dialog());
		// Waits until the K5SETAMR command is stored and marked answered.
		waitUntil(() -> "K5SETAMR".equals(lastCommand().s("type")) && lastCommand().i("answered") == 1);
		// Reopens the dialog until its spinner shows choice 1, proving the setting was read back.
		waitUntil(() -> {
			audio.findViewById(R.id.btn_vox_continued).performClick();
			return find(dialog().getWindow().getDecorView(), Spinner.class).get(0).getSelectedItemPosition() == 1;
		});
	}

	@Test
	public void longPressDeletesARecording() throws Exception {
		openAudio("Truck 1", "Record");
		waitUntil(() -> rows() == 3);
		// Position 1 is the first recording below the header, which has id 1.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		confirm(dialog());
		waitUntil(() -> rows() == 2);
		assertTrue(row(0), row(0).endsWith("8\""));
		// Deletion must also remove the record on the server, not only the row.
		assertNull(server.data().find("recording", "id", 1));
	}

	@Test
	public void model701SharesARecording() throws Exception {
		openAudio("Depot Car", "Recordings");
		waitUntil(() -> rows() == 1);
		// The first 19 characters are the date, in the shape 2024-01-31 08:05:00.
		String date = row(0).substring(0, 19);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		List<Button> buttons = find(dialog().getWindow().getDecorView(), Button.class);
		assertEquals("Share this recording", buttons.get(1).getText().toString());
		buttons.get(1).performClick();
		Intent chooser = shadowOf(audio).getNextStartedActivity();
		// The chooser wraps the actual share intent in its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Recording of Depot Car at " + date + ": voice/401-4.amr", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aTapPlaysAndLeavingStops() throws Exception {
		openAudio("Truck 1", "Record");
		waitUntil(() -> rows() == 3);
		drag();
		ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = shadow);
		// 1 minus the first visible position turns adapter position 1 into a child index, whatever
		// the scroll.
		TextView bubble = (TextView) lv.getChildAt(1 - lv.getFirstVisiblePosition()).findViewById(R.id.textView_left);
		bubble.performClick();
		ShadowMediaPlayer player = created[0];
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource("voice/101-1.amr"), player.getDataSource());
		waitUntil(() -> true);
		bubble = (TextView) lv.getChildAt(1 - lv.getFirstVisiblePosition()).findViewById(R.id.textView_left);
		// While playing, the bubble turns orange, rgb(255, 117, 0).
		assertEquals(Color.rgb(255, 117, 0), ((ColorDrawable) bubble.getBackground()).getColor());
		// Pausing the screen must end the player while the activity stays alive.
		controller(audio).pause();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(audio.isFinishing());
	}
}
