/*
 * Drives MainActivity through its views under Robolectric and checks what it plays, shows and
 * stores. setUp hooks ShadowMediaPlayer so that every data source lands in played and every new
 * player lands in players. It also registers SongsProvider for the media authority and starts the
 * activity. Tests click views and move the clock, then read results from those lists, from the
 * latest dialog or popup, and from the database through fresh DatabaseAdapter instances. A replay
 * finishes off the main thread, so tests that start one poll with real sleeps and main-looper
 * idles until the record button comes back.
 */
package com.veldarix.magicaltabla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The jobs of the app, run from MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** The host's media library: two songs, in title order. */
	public static class SongsProvider extends ContentProvider {
		/**
		 * Robolectric creates the provider itself, so the test reads the last queried URI through
		 * a static field.
		 */
		static Uri queried;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			queried = uri;
			// addRow throws unless the activity's projection has exactly six columns.
			// deviceSongsListPlayAndRecord relies on the third value being the listed title and
			// the fourth the path that is played.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1, "Artist", "Alpha", "/music/alpha.mp3", "alpha.mp3", "1000" });
			cursor.addRow(new Object[] { 2, "Artist", "Beta", "/music/beta.mp3", "beta.mp3", "1000" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Data sources in the order players received them; tests clear it right before a step to see
	 * only that step's sounds.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();
	/**
	 * Every MediaPlayer in creation order, so index 0 is the player of the first sound.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// Every source lasts 100 ms and prepares at once; trackPlaysAndHidesRecordUntilItEnds
		// relies on the 100 ms to see the track end within later(200).
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// MediaStore's external audio URI uses the "media" authority, so the activity's song query
		// reaches SongsProvider.
		Robolectric.setupContentProvider(SongsProvider.class, "media");
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are in place before any test step.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private static DataSource raw(int id) {
		return DataSource.toDataSource("android.resource://com.veldarix.magicaltabla/" + id);
	}

	private DataSource lastPlayed() {
		return played.get(played.size() - 1);
	}

	private void tap(int id) {
		// performClick returns false when no click listener is set, so the assertion also catches
		// an unwired control.
		assertTrue(activity.findViewById(id).performClick());
	}

	private void later(long millis) {
		// Advances the main looper's clock and runs every posted task that falls due within the
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void elapse(int millis) {
		// Moves the clock without running posted tasks; the activity stores these gaps as tap
		// intervals, so elapse(30) before a tap gives "30".
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	/** Settings, then the popup's item at pos: 0 RECORDING LIST, 1 MUSIC LIST. */
	private void menu(int pos) {
		tap(R.id.ivBtnSetting);
		// The content is the LinearLayout that QuickAction.show builds, with one child per item in
		// the order they were added.
		ViewGroup items = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow()
				.getContentView();
		items.getChildAt(pos).performClick();
	}

	private void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Records taps on the given pads, gap ms apart, and saves them with Yes. */
	private void recordAndSave(int gap, int... pads) {
		tap(R.id.ivBtnRecordAudio);
		for (int pad : pads) {
			// The gap also comes before the first pad, so every stored interval equals gap.
			elapse(gap);
			tap(pad);
		}
		tap(R.id.ivBtnRecordAudio);
		clickDialog(R.id.btnYesForSaveConformDialog);
	}

	private List<RecordItem> recordings() {
		DatabaseAdapter dba = new DatabaseAdapter(activity);
		dba.open();
		List<RecordItem> list = dba.getListofArray();
		dba.close();
		return list;
	}

	private List<RecordItem> taps(String arrayId) {
		DatabaseAdapter dba = new DatabaseAdapter(activity);
		dba.open();
		List<RecordItem> list = dba.getListofArrayAvalue(arrayId);
		dba.close();
		return list;
	}

	private static String describe(List<RecordItem> taps) {
		StringBuilder text = new StringBuilder();
		for (RecordItem tap : taps) {
			text.append(tap.getInstruVoiceValue()).append(tap.isHigh())
					.append(tap.getTrackOrSongId()).append(' ');
		}
		return text.toString().trim();
	}

	/** Clicks a control of a row of the list in the dialog, as the adapter binds it. */
	private void clickRow(Dialog dialog, int listId, int row, int control) {
		ListView list = (ListView) dialog.findViewById(listId);
		// getView with a null convertView inflates a fresh row whose buttons TrackAdepter has
		// tagged with row. The click reaches the listener a laid-out list would call, without
		// measuring the ListView.
		list.getAdapter().getView(row, null, list).findViewById(control).performClick();
	}

	private static List<String> rows(Dialog dialog, int listId) {
		ListAdapter adapter = ((ListView) dialog.findViewById(listId)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(String.valueOf(adapter.getItem(i)));
		}
		return names;
	}

	/** Lets the replay thread run until it shows the record button again. */
	private void waitForReplay() throws InterruptedException {
		View record = activity.findViewById(R.id.ivBtnRecordAudio);
		// 300 rounds of 10 ms give the replay about three seconds of real time; each idle runs
		// what it posted to the main thread.
		for (int i = 0; i < 300 && record.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, record.getVisibility());
	}

	private void replay(int row) throws InterruptedException {
		menu(0);
		// Cleared after the menu opens, so played holds only the replay's sounds.
		played.clear();
		clickRow(ShadowDialog.getLatestDialog(), R.id.listView1, row, R.id.btnRowPlay);
		// The record button hides as soon as play is clicked, before the replay has run.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivBtnRecordAudio).getVisibility());
		waitForReplay();
	}

	@Test
	public void startShowsTheScreenAndReadsTheSongs() {
		int[] pictures = { R.id.ivOuterTal_1, R.id.ivMiddleTal_2, R.id.ivInnerTal_3,
				R.id.ivOuterTal_A, R.id.ivMiddleTal_B, R.id.ivInnerTal_C, R.id.ivBtnLeft_Top,
				R.id.ivBtnRight_Top, R.id.ivBtnLeft_Center, R.id.ivBtnRight_Center,
				R.id.ivBtnLeft_Bottom, R.id.ivBtnRight_Bottom, R.id.btnSetVoice,
				R.id.ivBtnSetting, R.id.ivBtnRecordAudio };
		for (int id : pictures) {
			assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlTablaFirstTop).getVisibility());
		// The bottom layout and the right center button already have an animation set when the
		// activity starts.
		assertNotNull(activity.findViewById(R.id.rlTablaSecoundBottom).getAnimation());
		assertNotNull(activity.findViewById(R.id.ivBtnRight_Center).getAnimation());
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongsProvider.queried);
	}

	@Test
	public void padPlaysItsSoundAndCutsOffTheLast() {
		tap(R.id.ivOuterTal_1);
		assertEquals(raw(R.raw.tbf_1), lastPlayed());
		assertNotNull(activity.findViewById(R.id.ivOuterTal_1).getAnimation());
		tap(R.id.ivBtnRight_Bottom);
		assertEquals(raw(R.raw.darbuka5), lastPlayed());
		// The second pad's sound stops the first pad's player.
		assertTrue(players.get(0).isPlaying() == false && players.get(1).isPlaying());
	}

	@Test
	public void toggleSwitchesTheBank() {
		tap(R.id.btnSetVoice);
		// getCreatedFromResId shows which drawable the toggle now displays; one tap switches it to
		// low_unpress.
		assertEquals(R.drawable.low_unpress, shadowOf(((ImageView) activity
				.findViewById(R.id.btnSetVoice)).getDrawable()).getCreatedFromResId());
		tap(R.id.ivOuterTal_1);
		// In the other bank the same pad plays another sound; a second toggle gives
		// ivBtnRight_Bottom its first-bank sound again.
		assertEquals(raw(R.raw.tabla_big_outer), lastPlayed());
		tap(R.id.btnSetVoice);
		tap(R.id.ivBtnRight_Bottom);
		assertEquals(raw(R.raw.darbuka5), lastPlayed());
	}

	@Test
	public void recordAndYesStoresTheTaps() {
		tap(R.id.ivBtnRecordAudio);
		elapse(30);
		tap(R.id.ivOuterTal_1);
		tap(R.id.btnSetVoice);
		// The toggle stores no tap. The two gaps, 30 ms and 74970 ms, add up to 75000 ms, which
		// the saved name shows as 1:15 after its digits.
		elapse(74970);
		tap(R.id.ivBtnLeft_Bottom);
		tap(R.id.ivBtnRecordAudio);
		TextView message = (TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tvSubTitleForSaveConfirmDialog);
		assertEquals(activity.getString(R.string.saveRecordingDialogmsg), message.getText());
		clickDialog(R.id.btnYesForSaveConformDialog);

		List<RecordItem> saved = recordings();
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).getArrayName().matches("Rec_\\d+1:15"));
		List<RecordItem> taps = taps(saved.get(0).getArrayId());
		// Each tap reads as pad code, bank and track id; the tap after the toggle carries bank L.
		assertEquals("11Hn 22Ln", describe(taps));
		assertEquals("30", taps.get(0).getTimeIntervalValue());
		assertEquals("74970", taps.get(1).getTimeIntervalValue());
	}

	@Test
	public void recordAndNoStoresNothing() {
		tap(R.id.ivBtnRecordAudio);
		tap(R.id.ivOuterTal_1);
		tap(R.id.ivBtnRecordAudio);
		clickDialog(R.id.btnNoForSaveConformDailog);
		assertTrue(recordings().isEmpty());

		tap(R.id.ivBtnRecordAudio);
		tap(R.id.ivOuterTal_1);
		tap(R.id.ivBtnRecordAudio);
		// Back cancels the save dialog; later(1) runs the dismissal work that the dialog posts to
		// the main looper.
		ShadowDialog.getLatestDialog().onBackPressed();
		later(1);
		recordAndSave(20, R.id.ivInnerTal_3);
		// Only the new take's tap is stored, so neither discarded take left rows behind.
		assertEquals("13Hn", describe(taps(recordings().get(0).getArrayId())));
	}

	@Test
	public void settingsShowsThePopupAtOnce() {
		tap(R.id.ivBtnSetting);
		assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void backWhileRecordingAsksToSaveThenLeaves() {
		tap(R.id.ivBtnRecordAudio);
		tap(R.id.ivMiddleTal_B);
		// While recording, the first back opens the save dialog instead of leaving the activity.
		activity.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnYesForSaveConformDialog));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsTheTrackAndTheReplay() throws InterruptedException {
		// With 300 ms gaps the replay is still running when pause comes.
		recordAndSave(300, R.id.ivOuterTal_1, R.id.ivOuterTal_A);
		menu(1);
		clickRow(ShadowDialog.getLatestDialog(), R.id.listView1, 0, R.id.btnRowPlay);
		MediaPlayer track = players.get(players.size() - 1);
		controller.pause();
		// END is the state a player enters after release(), so pausing releases the track's
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(track).getState());
		controller.resume();
		menu(0);
		clickRow(ShadowDialog.getLatestDialog(), R.id.listView1, 0, R.id.btnRowPlay);
		played.clear();
		controller.pause();
		waitForReplay();
		// Fewer sounds than the recording's two taps show that pause stopped the replay before its
		// end.
		assertTrue(played.size() < 2);
	}

	@Test
	public void recordingListShowsTheSavedNames() {
		menu(0);
		// With no recordings saved, the list opens no dialog and a toast appears instead.
		assertEquals(activity.getString(R.string.toastRecordingListEmplty),
				ShadowToast.getTextOfLatestToast());
		recordAndSave(20, R.id.ivOuterTal_1);
		recordAndSave(20, R.id.ivInnerTal_3);
		menu(0);
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		assertEquals(Arrays.asList(recordings().get(0).getArrayName(),
				recordings().get(1).getArrayName()), rows(list, R.id.listView1));
	}

	@Test
	public void replayPlaysTheTapsWithTheirBanks() throws InterruptedException {
		recordAndSave(20, R.id.ivOuterTal_1);
		// The second take taps ivMiddleTal_2 at once, switches bank, waits 1000 ms and taps
		// ivInnerTal_C, so replay gives tbf_2 and then the low-bank tabla_small_inner.
		tap(R.id.ivBtnRecordAudio);
		tap(R.id.ivMiddleTal_2);
		tap(R.id.btnSetVoice);
		elapse(1000);
		tap(R.id.ivInnerTal_C);
		tap(R.id.ivBtnRecordAudio);
		clickDialog(R.id.btnYesForSaveConformDialog);
		replay(1);
		assertEquals(Arrays.asList(raw(R.raw.tbf_2), raw(R.raw.tabla_small_inner)), played);

		// A replay chosen while another waits for its next tap plays its own taps.
		menu(0);
		played.clear();
		// The loop waits until this replay's first tap has sounded, leaving it inside its 1000 ms
		// wait for the next tap.
		clickRow(ShadowDialog.getLatestDialog(), R.id.listView1, 1, R.id.btnRowPlay);
		while (!played.contains(raw(R.raw.tbf_2))) {
			Thread.sleep(10);
			later(5);
		}
		// The first sound of the new replay is its own tbf_1. The loop after it waits until the
		// earlier replay still plays its second tap.
		replay(0);
		assertEquals(raw(R.raw.tbf_1), played.get(0));
		while (!played.contains(raw(R.raw.tabla_small_inner))) {
			Thread.sleep(10);
			later(5);
		}
		// Lets the first replay post its closing step before the test ends.
		Thread.sleep(50);
		later(5);
	}

	@Test
	public void deleteNoKeepsYesRemoves() {
		recordAndSave(20, R.id.ivOuterTal_1);
		recordAndSave(20, R.id.ivInnerTal_3, R.id.ivInnerTal_C);
		String second = recordings().get(1).getArrayId();
		menu(0);
		Dialog list = ShadowDialog.getLatestDialog();
		// On a recording row, the second control opens the delete confirmation.
		clickRow(list, R.id.listView1, 1, R.id.btnRowSecond);
		clickDialog(R.id.btnNoForDeleteConfirmDailog);
		assertEquals(2, recordings().size());

		clickRow(list, R.id.listView1, 1, R.id.btnRowSecond);
		clickDialog(R.id.btnYesForDeleteCofirmDialog);
		assertEquals(1, recordings().size());
		assertTrue(taps(second).isEmpty());
		// The open list drops the deleted row at once.
		assertEquals(1, rows(list, R.id.listView1).size());
		clickRow(list, R.id.listView1, 0, R.id.btnRowSecond);
		clickDialog(R.id.btnYesForDeleteCofirmDialog);
		assertTrue(recordings().isEmpty());
		// Deleting the last recording also closes the list.
		assertFalse(list.isShowing());
	}

	@Test
	public void trackPlaysAndHidesRecordUntilItEnds() {
		menu(1);
		Dialog list = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Track_1", "Track_2", "Track_3"), rows(list, R.id.listView1));
		clickRow(list, R.id.listView1, 1, R.id.btnRowPlay);
		assertEquals(raw(R.raw.track_2), lastPlayed());
		// Playing a track closes the list and hides the record button. The 100 ms duration from
		// setUp means later(200) passes the track's end, which shows the button again.
		assertFalse(list.isShowing());
		View record = activity.findViewById(R.id.ivBtnRecordAudio);
		assertEquals(View.INVISIBLE, record.getVisibility());
		later(200);
		assertEquals(View.VISIBLE, record.getVisibility());
	}

	@Test
	public void recordOverATrackLogsItsStartForTheReplay() throws InterruptedException {
		menu(1);
		// On a track row, the second control starts that track and a recording together.
		clickRow(ShadowDialog.getLatestDialog(), R.id.listView1, 2, R.id.btnRowSecond);
		assertEquals(raw(R.raw.track_3), lastPlayed());
		tap(R.id.ivOuterTal_1);
		activity.onBackPressed();
		clickDialog(R.id.btnYesForSaveConformDialog);
		// The recording begins with an entry of code 0, logged when the track starts, and both
		// entries carry the same track id. The replay therefore starts the track before the pad's
		// tap.
		assertEquals("0Hc 11Hc", describe(taps(recordings().get(0).getArrayId())));
		replay(0);
		assertEquals(Arrays.asList(raw(R.raw.track_3), raw(R.raw.tbf_1)), played);
	}

	@Test
	public void deviceSongsListPlayAndRecord() throws InterruptedException {
		menu(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.rlSelectSong).performClick();
		Dialog songs = ShadowDialog.getLatestDialog();
		// Titles come from SongsProvider's rows, in the order the cursor returns them.
		assertEquals(Arrays.asList("Alpha", "Beta"), rows(songs, R.id.listViewALLSong));
		clickRow(songs, R.id.listViewALLSong, 1, R.id.btnRowPlay);
		assertEquals(DataSource.toDataSource("/music/beta.mp3"), lastPlayed());
		// addException makes setting that path on a player throw IOException; the song list still
		// closes after the failed play.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/beta.mp3"), new IOException());
		menu(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.rlSelectSong).performClick();
		Dialog failing = ShadowDialog.getLatestDialog();
		clickRow(failing, R.id.listViewALLSong, 1, R.id.btnRowPlay);
		assertFalse(failing.isShowing());

		menu(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.rlSelectSong).performClick();
		clickRow(ShadowDialog.getLatestDialog(), R.id.listViewALLSong, 0, R.id.btnRowSecond);
		activity.onBackPressed();
		clickDialog(R.id.btnYesForSaveConformDialog);
		// For a device song, the stored track id is the song's path, and the replay plays that
		// file again.
		assertEquals("0H/music/alpha.mp3", describe(taps(recordings().get(0).getArrayId())));
		replay(0);
		assertEquals(Arrays.asList(DataSource.toDataSource("/music/alpha.mp3")), played);
	}
}
