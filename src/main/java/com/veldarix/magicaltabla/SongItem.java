package com.veldarix.magicaltabla;

/** A song of the device's media library. */
public class SongItem {
	private String title, path, duration;

	public SongItem(String title, String path, String duration) {
		this.title = title;
		this.path = path;
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}
}
