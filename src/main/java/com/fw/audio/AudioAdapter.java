/*
 * Binds a list of AudioModel recordings to rows and plays one at a time through a single
 * MediaPlayer. getView draws each row and colours the bubble of the recording being played, and
 * its click listener calls play or stopPlay. Both methods change player and playing, then call
 * notifyDataSetChanged so every bubble redraws in the right colour. play always stops any earlier
 * playback first, so at most one player is held.
 */
package com.fw.audio;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fw.xc.R;

import java.util.List;

/**
 * Shows each recording as a bubble, on the left for the device's and on the right for mine, with
 * its date and length. A tap plays the recording; a tap on the one playing stops it.
 */
public class AudioAdapter extends BaseAdapter {
	private static final int BUBBLE = Color.rgb(220, 220, 220);
	private static final int PLAYING = Color.rgb(255, 117, 0);

	private final Context context;
	private final List<AudioModel> list;
	/**
	 * Held only while a recording plays; stopPlay releases it and sets it back to null.
	 */
	private MediaPlayer player;
	/** The recording playing, or null. */
	private AudioModel playing;

	public AudioAdapter(Context context, List<AudioModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given, so both bubbles' visibility must be set each
		// time, or a row last used for the other side would keep that side showing.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.audio_item, parent, false);
		final AudioModel item = list.get(position);
		((TextView) row.findViewById(R.id.textView_date)).setText(item.getDate());
		TextView bubble = (TextView) row.findViewById(item.isFromMe() ? R.id.textView_right : R.id.textView_left);
		row.findViewById(R.id.textView_left).setVisibility(item.isFromMe() ? View.GONE : View.VISIBLE);
		row.findViewById(R.id.textView_right).setVisibility(item.isFromMe() ? View.VISIBLE : View.GONE);
		bubble.setText(item.getTime() + "\"");
		// Compares by reference, so the highlight follows the same AudioModel object; a list
		// rebuilt with new objects loses it even for the same path.
		bubble.setBackgroundColor(item == playing ? PLAYING : BUBBLE);
		bubble.setLongClickable(true);
		bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the playing bubble stops it; a tap on any other bubble switches
				// playback to that one.
				if (item == playing) {
					stopPlay();
				} else {
					play(item);
				}
			}
		});
		return row;
	}

	private void play(AudioModel item) {
		// Releases any earlier player first so two recordings never overlap.
		stopPlay();
		try {
			player = new MediaPlayer();
			player.setDataSource(item.getPath());
			// When playback ends, stopPlay frees the player and clears the highlight.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			// prepare is synchronous and blocks the calling thread until the file is ready.
			player.prepare();
			player.start();
			// Set only after start succeeds, so a failure leaves nothing highlighted.
			playing = item;
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the partly set-up player after a bad path or an unplayable file.
			stopPlay();
		}
		notifyDataSetChanged();
	}

	/** Stops the recording playing, if any. */
	public void stopPlay() {
		if (player != null) {
			player.release();
			player = null;
		}
		// Redraws only when a highlight was showing, so stopping with nothing playing causes no
		// refresh.
		if (playing != null) {
			playing = null;
			notifyDataSetChanged();
		}
	}
}
