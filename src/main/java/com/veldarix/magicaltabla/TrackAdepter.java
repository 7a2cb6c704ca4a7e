/*
 * Shows one name per row in the tvRowName text view and wires the two buttons of each row to
 * listeners that the whole list shares. getView tags both buttons with the row position, so a
 * listener reads the tag to learn which row was clicked. A subclass may pass another row layout,
 * but it must contain the same three ids.
 */
package com.veldarix.magicaltabla;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * One row a name, with a play control and a second control (record here), each tagged with the
 * row position.
 */
public class TrackAdepter extends ArrayAdapter<String> {
	private final View.OnClickListener playListener, secondListener;

	public TrackAdepter(Context context, View.OnClickListener playListener,
			View.OnClickListener recordListener, String[] names) {
		this(context, R.layout.row_track, playListener, recordListener);
		addAll(names);
	}

	TrackAdepter(Context context, int rowLayout, View.OnClickListener playListener,
			View.OnClickListener secondListener) {
		super(context, rowLayout, R.id.tvRowName);
		this.playListener = playListener;
		this.secondListener = secondListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView may reuse convertView, so the tags and listeners are set again on every
		// call to replace the old row position.
		View row = super.getView(position, convertView, parent);
		View play = row.findViewById(R.id.btnRowPlay);
		play.setTag(position);
		play.setOnClickListener(playListener);
		View second = row.findViewById(R.id.btnRowSecond);
		second.setTag(position);
		second.setOnClickListener(secondListener);
		return row;
	}
}
