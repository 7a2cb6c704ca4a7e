package com.veldarix.magicaltabla;

/**
 * One recorded tap (interval since the previous one, pad code, bank and backing track id) or,
 * in the recording list, one saved recording (its id and name).
 */
public class RecordItem {
	private String timeIntervalValue, instruVoiceValue, high, trackOrSongId;
	private String arrayId, arrayName;

	/**
	 * The other fields stay null until set; list entries are built with both arguments null.
	 */
	public RecordItem(String timeIntervalValue, String instruVoiceValue) {
		this.timeIntervalValue = timeIntervalValue;
		this.instruVoiceValue = instruVoiceValue;
	}

	public String getTimeIntervalValue() {
		return timeIntervalValue;
	}

	public String getInstruVoiceValue() {
		return instruVoiceValue;
	}

	/**
	 * Returns the stored text, not a boolean; the tests store "H" or "L".
	 */
	public String isHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getTrackOrSongId() {
		return trackOrSongId;
	}

	public void setTrackOrSongId(String trackOrSongId) {
		this.trackOrSongId = trackOrSongId;
	}

	public String getArrayId() {
		return arrayId;
	}

	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}

	public String getArrayName() {
		return arrayName;
	}

	public void setArrayName(String arrayName) {
		this.arrayName = arrayName;
	}
}
