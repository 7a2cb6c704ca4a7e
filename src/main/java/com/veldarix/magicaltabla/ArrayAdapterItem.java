package com.veldarix.magicaltabla;

import android.content.Context;
import android.view.View;

/** One row a saved recording, by name, with a play and a delete control. */
public class ArrayAdapterItem extends TrackAdepter {
	private final DatabaseAdapter dba;

	public ArrayAdapterItem(Context context, View.OnClickListener playListener,
			View.OnClickListener deleteListener) {
		super(context, R.layout.row_recording, playListener, deleteListener);
		dba = new DatabaseAdapter(context);
	}

	/** Reloads the rows from the database, in the order of getListofArray. */
	public void setCursor() {
		// Empties the rows first, so a reload replaces them and row i stays the i-th entry of
		// getListofArray, ordered by _id.
		clear();
		dba.open();
		for (RecordItem item : dba.getListofArray()) {
			add(item.getArrayName());
		}
		dba.close();
	}
}
