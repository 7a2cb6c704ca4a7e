package com.veldarix.magicaltabla;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/** One row a song of the device, by title, with a play and a record control. */
public class SongAdapter extends TrackAdepter {
	public SongAdapter(Context context, ArrayList<SongItem> songs,
			View.OnClickListener playListener, View.OnClickListener recordListener) {
		super(context, R.layout.row_track, playListener, recordListener);
		// Row i shows songs.get(i), so a row's position tag indexes this list.
		for (SongItem song : songs) {
			add(song.getTitle());
		}
	}
}
