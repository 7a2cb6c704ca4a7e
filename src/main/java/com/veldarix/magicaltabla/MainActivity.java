/*
 * Runs a tabla pad screen: each tap on a drum head or side button plays a short raw sound, and
 * while recording is on, each tap is stored with the milliseconds since the previous one. A
 * settings pop-up, shown after an interstitial ad when one is loaded, opens either the saved
 * recordings or a list of built-in tracks and device songs. The chosen recording is replayed by a
 * worker thread that sleeps each stored interval and posts the sound to the main thread. The
 * recording toggle (isClick/flag), the stop flag isStop, the sound bank flag flagVoice and the
 * accompaniment id trackOrSongId are shared by the tap handlers, the list listeners, the save
 * dialog, back handling and the replay thread. onCreate must bind the views before it attaches
 * listeners and starts animations, and it must create the song lists before selectSong fills them.
 */
package com.veldarix.magicaltabla;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import net.londatiga.android.QuickAction.OnActionItemClickListener;

/**
 * One click handler serves every pad and control; the switch in onClick tells them apart by view
 * id.
 */
public class MainActivity extends Activity implements OnClickListener {
	/**
	 * The first player plays one tap sound at a time and the second plays the backing track or
	 * song; each is released and set to null by its stop method, so the next play creates a fresh
	 * one.
	 */
	private MediaPlayer instru_TalMusic, instru_Track_Song_Music;
	private ImageView ivInnerTal_3, ivMiddleTal_2, ivOuterTal_1, ivOuterTal_A,
			ivMiddleTal_B, ivInnerTal_C;
	/**
	 * Time of the previous recorded tap, or of the start of recording, from which the next
	 * interval is measured.
	 */
	private long time1 = 0;
	private ImageButton ivBtnLeft_Top, ivBtnRight_Top, ivBtnLeft_Center,
			ivBtnRight_Center, ivBtnLeft_Bottom, ivBtnRight_Bottom,
			btnSetVoice, ivBtnSetting, ivBtnRecordAudio;
	private Animation tabla_scale, recording_alpha_anim, other_btn_scale,
			fade_In, move, move1;
	private NiftyDialogBuilder dialogBuilder;
	private Effectstype effect;
	/**
	 * Adapter for the saved recordings list; it is refreshed through setCursor after a delete.
	 */
	private ArrayAdapterItem adapter;
	ArrayAdapter<String> arrayAdapter;
	CountDownTimer counter;

	private SongAdapter songAdapter;
	private TrackAdepter trackAdepter;
	DatabaseAdapter dba;
	/**
	 * selectSong fills both lists with the same items; the song listeners use the view tag as an
	 * index into songsArray.
	 */
	private ArrayList<SongItem> songsArray, searchSongArray;

	private RelativeLayout rlTablaFirstTop, rlTablaSecoundBottom;
	long time2;
	/**
	 * True only while recording; addinDatainList stores nothing when it is false.
	 */
	boolean flag = false;
	/**
	 * Taps of the current recording, kept until the save dialog saves or discards them.
	 */
	ArrayList<RecordItem> recordArray = new ArrayList<RecordItem>();
	/**
	 * Saved recordings loaded from the database; list positions double as the tags of the play and
	 * delete buttons.
	 */
	ArrayList<RecordItem> alListOFArray = new ArrayList<RecordItem>();
	/**
	 * Taps of the recording chosen for replay, reloaded in playBtnlistener before each replay.
	 */
	ArrayList<RecordItem> alListOFArrayDataCalue = new ArrayList<RecordItem>();
	/**
	 * True when not recording, so the record button starts recording; false makes it stop.
	 */
	private boolean isClick = true;
	/**
	 * Chooses the sound bank: true uses first_Instr_Voice and stores "H", false uses
	 * first_Instr_Voice2 and stores "L".
	 */
	boolean flagVoice = true;
	/**
	 * Volatile because the replay thread polls it between taps; setting it true ends a replay at
	 * the next step.
	 */
	volatile boolean isStop = false;
	/**
	 * Lets only the first tap that carries an accompaniment id start the backing track during one
	 * replay; it is reset when the replay ends.
	 */
	private boolean trackSongPalyFlag = true;

	/**
	 * Slots 0 to 2 line up with trackName, with the list positions and with the ids "a", "b" and
	 * "c" stored in recordings.
	 */
	int[] trakList = { R.raw.track_1, R.raw.track_2, R.raw.track_3 };
	String[] trackName = { "Track_1", "Track_2", "Track_3" };
	private Thread thread;

	List<Integer> myList;
	private Handler handler;

	// make tabla sound in array
	int[] first_Instr_Voice = { R.raw.tbf_1, R.raw.tbf_2, R.raw.tbf_3,
			R.raw.tabs_1, R.raw.tabs_2, R.raw.tabs_3, R.raw.sharnai_1,
			R.raw.sitarsound, R.raw.other_3, R.raw.dhol, R.raw.darbuka5,
			R.raw.khanjri1 };
	/**
	 * Both banks must keep twelve entries in the same slot order, because a stored code is
	 * replayed from slot code minus 11: code 11 plays slot 0 and code 22 plays slot 11.
	 */
	int[] first_Instr_Voice2 = { R.raw.tabla_big_outer, R.raw.tabla_big_mid,
			R.raw.tabla_big_inner, R.raw.tabla_small_outer, R.raw.tabla_small_mid,
			R.raw.tabla_small_inner, R.raw.sharnai_2, R.raw.sitarsound,
			R.raw.other_3, R.raw.dhol, R.raw.fill, R.raw.khanjri1 };

	private InterstitialAd interstitial;
	private int id;
	/**
	 * The settings button is kept here so the pop-up can be anchored to it later, from onAdClosed
	 * after the ad closes.
	 */
	private View view;
	private QuickAction quickAction;

	/**
	 * Start of the current recording, used for the duration part of the saved name.
	 */
	private long startTime;

	private long stoptime;

	/**
	 * Accompaniment id stored with each tap: "n" for none, "a"/"b"/"c" for built-in tracks,
	 * otherwise a song file path.
	 */
	private String trackOrSongId = "n";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabla_main_layout_new2);
		AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Sets the music stream to its maximum; flag 0 changes it without showing the volume UI.
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC,
				mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		loadAd();
		// init must run before selectSong, because selectSong adds to lists that init creates.
		init();
		bindView();
		Listner();
		animation();

		selectSong();

	}

	private void init() {
		dba = new DatabaseAdapter(this);
		myList = new ArrayList<Integer>();
		handler = new Handler();
		songsArray = new ArrayList<SongItem>();
		searchSongArray = new ArrayList<SongItem>();
	}

	private void bindView() {
		btnSetVoice = (ImageButton) findViewById(R.id.btnSetVoice);
		// flagVoice starts true, so the high bank image is shown first.
		if (flagVoice) {
			btnSetVoice.setImageResource(R.drawable.high_unpress);
		} else {
			btnSetVoice.setImageResource(R.drawable.low_unpress);
		}

		ivBtnSetting = (ImageButton) findViewById(R.id.ivBtnSetting);
		ivBtnRecordAudio = (ImageButton) findViewById(R.id.ivBtnRecordAudio);

		ivOuterTal_1 = (ImageView) findViewById(R.id.ivOuterTal_1);
		ivMiddleTal_2 = (ImageView) findViewById(R.id.ivMiddleTal_2);
		ivInnerTal_3 = (ImageView) findViewById(R.id.ivInnerTal_3);
		ivOuterTal_A = (ImageView) findViewById(R.id.ivOuterTal_A);
		ivMiddleTal_B = (ImageView) findViewById(R.id.ivMiddleTal_B);
		ivInnerTal_C = (ImageView) findViewById(R.id.ivInnerTal_C);

		ivBtnLeft_Top = (ImageButton) findViewById(R.id.ivBtnLeft_Top);
		ivBtnRight_Top = (ImageButton) findViewById(R.id.ivBtnRight_Top);
		ivBtnLeft_Center = (ImageButton) findViewById(R.id.ivBtnLeft_Center);
		ivBtnRight_Center = (ImageButton) findViewById(R.id.ivBtnRight_Center);
		ivBtnLeft_Bottom = (ImageButton) findViewById(R.id.ivBtnLeft_Bottom);
		ivBtnRight_Bottom = (ImageButton) findViewById(R.id.ivBtnRight_Bottom);

		rlTablaFirstTop = (RelativeLayout) findViewById(R.id.rlTablaFirstTop);

		rlTablaSecoundBottom = (RelativeLayout) findViewById(R.id.rlTablaSecoundBottom);

		// ///////////////// Pop up Setting ///////////////////////
		ActionItem actionItem1 = new ActionItem(1, "RECORDING LIST");
		ActionItem actionItem3 = new ActionItem(2, "MUSIC LIST");
		// The action ids 1 and 2 given to the items above are the values the item click listener
		// switches on.
		quickAction = new QuickAction(this, 1);
		quickAction.addActionItem(actionItem1);
		quickAction.addActionItem(actionItem3);

	}

	private void Listner() {
		btnSetVoice.setOnClickListener(this);
		ivBtnRecordAudio.setOnClickListener(this);
		ivBtnSetting.setOnClickListener(this);

		ivOuterTal_1.setOnClickListener(this);
		ivMiddleTal_2.setOnClickListener(this);
		ivInnerTal_3.setOnClickListener(this);
		ivOuterTal_A.setOnClickListener(this);
		ivMiddleTal_B.setOnClickListener(this);
		ivInnerTal_C.setOnClickListener(this);

		ivBtnLeft_Top.setOnClickListener(this);
		ivBtnRight_Top.setOnClickListener(this);
		ivBtnLeft_Center.setOnClickListener(this);
		ivBtnRight_Center.setOnClickListener(this);
		ivBtnLeft_Bottom.setOnClickListener(this);
		ivBtnRight_Bottom.setOnClickListener(this);

		quickAction
				.setOnActionItemClickListener(new OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						ActionItem actionItem = quickAction.getActionItem(pos);
						// The switch uses the action id, not the position, so reordering the items
						// does not change what each one does.
						switch (actionItem.getActionId()) {
						case 1:
							dba.open();
							// The saved list is loaded each time, so deletes and new saves show
							// up; an empty list gives a toast instead of a dialog.
							alListOFArray = dba.getListofArray();
							if (alListOFArray.size() > 0) {
								dialogShow();
								dba.close();
							} else {
								dba.close();
								Toast.makeText(getApplicationContext(),
										getString(R.string.toastRecordingListEmplty),
										Toast.LENGTH_SHORT).show();
							}
							// Opening either list sets isStop, which ends any replay that is
							// running.
							isStop = true;
							break;
						case 2:
							dialogShowTrackList();
							isStop = true;
							break;
						}
					}
				});
	}

	/**
	 * A new interstitial is created and requested on each call; closing it opens the settings
	 * pop-up, so the ad sits between the settings tap and the pop-up.
	 */
	public void loadAd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadSetting();
			}
		});
	}

	private void animation() {
		tabla_scale = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.tabla_scale);
		recording_alpha_anim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.recording_alpha_anim);
		other_btn_scale = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.other_btn_scale);
		fade_In = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		move = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.move_img);
		move1 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.move_img1);

		// The tabla layouts are made visible here so the fade-in shows them.
		rlTablaFirstTop.setVisibility(View.VISIBLE);
		rlTablaFirstTop.startAnimation(fade_In);
		rlTablaSecoundBottom.setVisibility(View.VISIBLE);
		rlTablaSecoundBottom.startAnimation(fade_In);
		ivBtnLeft_Top.startAnimation(move);
		ivBtnRight_Top.startAnimation(move1);
		ivBtnLeft_Center.startAnimation(move1);
		ivBtnRight_Center.startAnimation(move);
	}

	public void startRecording() {
		ivBtnRecordAudio.setImageResource(R.drawable.record_press);
		ivBtnRecordAudio.startAnimation(recording_alpha_anim);
		isClick = false;
		flag = true;
		// time1 and startTime share the start moment, so the first tap's interval is measured from
		// the start of recording.
		time1 = System.currentTimeMillis();
		startTime = System.currentTimeMillis();
		// Settings is hidden while recording, so the lists cannot be opened until recording stops.
		ivBtnSetting.setVisibility(View.INVISIBLE);
	}

	public void stopRecording() {
		ivBtnRecordAudio.setImageResource(R.drawable.record_unpress);
		ivBtnRecordAudio.clearAnimation();
		isClick = true;
		flag = false;
		// isStop is cleared so the next back press stops playback again instead of leaving the
		// screen.
		isStop = false;
		stopPlayingtrack();
		stopPlaying();
		// The accompaniment id is reset before the save dialog; taps already stored keep the id
		// they were given.
		trackOrSongId = "n";
		saveRecordindDialog();
		ivBtnSetting.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		// The bank is chosen on every click, so switching it affects only taps that come after the
		// switch.
		int[] tempArray = first_Instr_Voice;
		if (flagVoice) {
			tempArray = first_Instr_Voice;

		} else {
			tempArray = first_Instr_Voice2;
		}

		switch (v.getId()) {
		case R.id.ivOuterTal_1:
			// Each pad releases the previous tap player first, so a new tap cuts off the sound
			// before it and uses a new player.
			stopPlaying();
			playTrack(tempArray[0]);
			ivOuterTal_1.startAnimation(tabla_scale);

			// Drum heads store codes 11 to 16 and side buttons 17 to 22; Task maps each code back
			// to the same slot and view.
			addinDatainList(11);
			break;
		case R.id.ivMiddleTal_2:
			stopPlaying();
			playTrack(tempArray[1]);

			ivMiddleTal_2.startAnimation(tabla_scale);

			addinDatainList(12);
			break;
		case R.id.ivInnerTal_3:
			stopPlaying();
			playTrack(tempArray[2]);

			ivInnerTal_3.startAnimation(tabla_scale);

			addinDatainList(13);
			break;
		case R.id.ivOuterTal_A:
			stopPlaying();
			playTrack(tempArray[3]);

			ivOuterTal_A.startAnimation(tabla_scale);

			addinDatainList(14);
			break;
		case R.id.ivMiddleTal_B:
			stopPlaying();
			playTrack(tempArray[4]);

			ivMiddleTal_B.startAnimation(tabla_scale);

			addinDatainList(15);
			break;
		case R.id.ivInnerTal_C:
			stopPlaying();
			playTrack(tempArray[5]);

			ivInnerTal_C.startAnimation(tabla_scale);

			addinDatainList(16);
			break;

		case R.id.ivBtnLeft_Top:
			stopPlaying();
			playTrack(tempArray[6]);

			ivBtnLeft_Top.startAnimation(other_btn_scale);

			addinDatainList(17);
			break;
		// The side buttons do not follow button order: left center is slot 8 and code 19, and
		// right top is slot 7 and code 18.
		case R.id.ivBtnLeft_Center:
			stopPlaying();
			playTrack(tempArray[8]);
			ivBtnLeft_Center.startAnimation(other_btn_scale);
			addinDatainList(19);
			break;
		case R.id.ivBtnRight_Center:
			stopPlaying();
			playTrack(tempArray[9]);
			ivBtnRight_Center.startAnimation(other_btn_scale);
			addinDatainList(20);
			break;
		case R.id.ivBtnRight_Top:
			stopPlaying();
			playTrack(tempArray[7]);
			ivBtnRight_Top.startAnimation(other_btn_scale);

			addinDatainList(18);
			break;
		case R.id.ivBtnLeft_Bottom:
			stopPlaying();
			playTrack(tempArray[11]);

			ivBtnLeft_Bottom.startAnimation(other_btn_scale);

			addinDatainList(22);
			break;
		case R.id.ivBtnRight_Bottom:
			stopPlaying();
			playTrack(tempArray[10]);
			ivBtnRight_Bottom.startAnimation(other_btn_scale);
			addinDatainList(21);
			break;

		case R.id.ivBtnRecordAudio:
			// The same button starts or stops recording, depending on isClick.
			if (isClick) {
				startRecording();
			} else {
				stopRecording();
			}
			break;
		case R.id.ivBtnSetting:
			view = v;
			id = R.id.ivBtnSetting;
			// With a loaded ad the pop-up waits for onAdClosed; otherwise it opens at once.
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			} else {
				loadSetting();
			}
			break;
		case R.id.btnSetVoice:
			// The button image shows the bank now in use: low image for first_Instr_Voice2, high
			// for first_Instr_Voice.
			if (flagVoice) {
				btnSetVoice.setImageResource(R.drawable.low_unpress);
				flagVoice = false;
			} else {
				btnSetVoice.setImageResource(R.drawable.high_unpress);
				flagVoice = true;
			}
			break;

		default:
			break;
		}
	}

	private void loadSetting() {
		// Anchors the pop-up to the settings view stored in onClick.
		quickAction.show(view);
	}

	private void playSongTrack(String path) {

		// With no player, one is created from the path as a Uri; otherwise the existing player is
		// given the path as its data source.
		if (instru_Track_Song_Music == null) {
			instru_Track_Song_Music = MediaPlayer.create(MainActivity.this,
					Uri.parse(path));
			// create gives null for a file that can't be opened, so nothing plays.
			if (instru_Track_Song_Music == null) {
				return;
			}

		} else {
			try {
				instru_Track_Song_Music.setDataSource(path);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		instru_Track_Song_Music.start();
		// The record button is hidden while the track plays, and the completion listener shows it
		// again.
		ivBtnRecordAudio.setVisibility(View.INVISIBLE);
		instru_Track_Song_Music
				.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						ivBtnRecordAudio.setVisibility(View.VISIBLE);
					}
				});
		// Clearing isStop means the next back press stops this track first rather than leaving the
		// screen.
		isStop = false;
	}

	private void playSongTrack(int id) {

		if (instru_Track_Song_Music == null) {
			// Same flow as the path version, using a raw resource id for the built-in tracks.
			instru_Track_Song_Music = MediaPlayer.create(MainActivity.this, id);

		} else {
			AssetFileDescriptor afd = getResources().openRawResourceFd(id);
			try {
				instru_Track_Song_Music.setDataSource(
						afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		instru_Track_Song_Music.start();
		ivBtnRecordAudio.setVisibility(View.INVISIBLE);
		instru_Track_Song_Music
				.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						ivBtnRecordAudio.setVisibility(View.VISIBLE);
					}
				});
		isStop = false;
	}

	/**
	 * Every caller runs stopPlaying first, so the create branch is the one used in practice.
	 */
	private void playTrack(int id) {
		if (instru_TalMusic == null) {
			instru_TalMusic = MediaPlayer.create(MainActivity.this, id);
		} else {
			AssetFileDescriptor afd = getResources().openRawResourceFd(id);
			try {
				instru_TalMusic.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		instru_TalMusic.start();
		isStop = false;
	}

	/**
	 * Example: recording starts at 1000 ms and a tap comes at 1350, so "350" is stored and time1
	 * becomes 1350; a tap at 1600 then stores "250".
	 */
	private void addinDatainList(int voiceCode) {
		if (flag) {
			time2 = System.currentTimeMillis();
			long interval = time2 - time1;
			time1 = time2;
			Log.i("tag", "List OF Click Time : " + interval);
			String timeInterval = String.valueOf(interval);
			String instruVoice = String.valueOf(voiceCode);
			RecordItem recordItem = new RecordItem(timeInterval, instruVoice);
			if (flagVoice) {
				recordItem.setHigh("H");
			} else {
				recordItem.setHigh("L");
			}
			// Code 0 is stored when a track or song starts with recording; on replay, 0 matches no
			// sound case, so only its accompaniment id acts.
			recordItem.setTrackOrSongId(trackOrSongId);
			recordArray.add(recordItem);
		}

	}

	private void stopPlaying() {
		if (instru_TalMusic != null) {
			instru_TalMusic.stop();
			// release frees the native player, and the null lets the next playTrack create a new
			// one.
			instru_TalMusic.release();
			instru_TalMusic = null;

		}
	}

	private void stopPlayingtrack() {
		if (instru_Track_Song_Music != null) {
			instru_Track_Song_Music.stop();
			instru_Track_Song_Music.release();
			instru_Track_Song_Music = null;

		}
	}

	public void dialogShow() {
		// The builder comes from getInstance, and each dialog method sets its own content and
		// effect before showing it.
		dialogBuilder = NiftyDialogBuilder.getInstance(this);
		if (alListOFArray.size() > 0) {
			effect = Effectstype.Flipv;
			dialogBuilder.setCustomView(R.layout.custom_view_recordinglist,
					this);
			adapter = new ArrayAdapterItem(this, playBtnlistener,
					deleteBtnListener);
			ListView lv = (ListView) dialogBuilder
					.findViewById(R.id.listView1);
			// setCursor is called before the adapter is attached, so the list has its rows when
			// the dialog opens.
			adapter.setCursor();
			lv.setAdapter(adapter);

			dialogBuilder
					.withTitle(getString(R.string.recordingList))
					.withDividerColor(getResources().getColor(R.color.divider))
					.withDialogColor(
							getResources().getColor(R.color.un_press))
					.withIcon(getResources().getDrawable(R.drawable.icon))
					.isCancelableOnTouchOutside(true).withDuration(700)
					.withEffect(effect).show();
		} else {
			// When there are no recordings the builder is dismissed instead of shown.
			dialogBuilder.dismiss();
		}
	}

	public void dialogShowTrackList() {
		dialogBuilder = NiftyDialogBuilder.getInstance(this);
		effect = Effectstype.Flipv;

		dialogBuilder.setCustomView(R.layout.custom_view_tracklist, this);

		RelativeLayout rlSelectSong = (RelativeLayout) dialogBuilder
				.findViewById(R.id.rlSelectSong);
		// The track list gets two listeners: play only, and play with recording.
		trackAdepter = new TrackAdepter(this, trackItemClick,
				trackItemRecordClick, trackName);

		ListView lv = (ListView) dialogBuilder.findViewById(R.id.listView1);
		lv.setAdapter(trackAdepter);

		dialogBuilder
				.withTitle(getString(R.string.trackAndSonglist))
				.withDividerColor(getResources().getColor(R.color.divider))
				.withDialogColor(getResources().getColor(R.color.un_press))
				.withIcon(getResources().getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(true).withDuration(700)
				.withEffect(effect).show();

		// The select-song row replaces the track list with the list of device songs.
		rlSelectSong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dilogshowAllSong();
			}
		});
	}

	protected void dilogshowAllSong() {

		dialogBuilder = NiftyDialogBuilder.getInstance(this);
		effect = Effectstype.Fliph;

		dialogBuilder.setCustomView(R.layout.custom_view_allsong, this);

		 // The song list shows songsArray, whose positions the song listeners read from the view
		 // tags.
		 songAdapter = new SongAdapter(MainActivity.this, songsArray,
				songItemClick, songItemRecordClick);

		ListView lv = (ListView) dialogBuilder
				.findViewById(R.id.listViewALLSong);

		lv.setAdapter(songAdapter);

		dialogBuilder.withTitle(getString(R.string.songList))
				.withDividerColor(getResources().getColor(R.color.divider))
				.withDialogColor(getResources().getColor(R.color.un_press))
				.withIcon(getResources().getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(true).withDuration(700)
				.withEffect(effect).show();
	}

	View.OnClickListener songItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The old backing track is released before the chosen song's path is played.
			stopPlayingtrack();
			Log.i("tag", "Track Item Click : " + v.getTag().toString());
			int songPosition = (Integer) v.getTag();
			String path = songsArray.get(songPosition).getPath();
			playSongTrack(path);

			dialogBuilder.dismiss();
		}
	};

	View.OnClickListener songItemRecordClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			stopPlayingtrack();
			int songPosition = (Integer) v.getTag();
			String path = songsArray.get(songPosition).getPath();
			playSongTrack(path);

			// Recording is started only if it is not already on; it must be on before
			// addinDatainList, which stores nothing otherwise.
			if (isClick) {
				startRecording();
			}
			// The path is set before the marker tap is added, so the code-0 item carries the song
			// path for replay.
			trackOrSongId = path;
			addinDatainList(0);
			dialogBuilder.dismiss();
		}
	};

	View.OnClickListener trackItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("tag", "Track Item Click : " + v.getTag().toString());

			int pos = (Integer) v.getTag();
			// Positions 0 to 2 play the matching built-in track; any other position plays nothing
			// and only closes the dialog.
			switch (pos) {
			case 0:
				stopPlayingtrack();
				playSongTrack(trakList[0]);
				break;
			case 1:
				stopPlayingtrack();
				playSongTrack(trakList[1]);
				break;
			case 2:
				stopPlayingtrack();
				playSongTrack(trakList[2]);

				break;
			}
			dialogBuilder.dismiss();
		}
	};

	View.OnClickListener trackItemRecordClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Log.i("tag", "Track Item Recording Click : " + v.getTag().toString());
			int pos = (Integer) v.getTag();

			switch (pos) {
			case 0:
				stopPlayingtrack();
				playSongTrack(trakList[0]);

				if (isClick) {
					startRecording();
				}
				// The letter is set before the code-0 marker is stored, so a replay can restart
				// the same built-in track.
				trackOrSongId = "a";
				addinDatainList(0);
				dialogBuilder.dismiss();
				break;
			case 1:
				stopPlayingtrack();
				playSongTrack(trakList[1]);

				if (isClick) {
					startRecording();
				}
				trackOrSongId = "b";
				addinDatainList(0);
				dialogBuilder.dismiss();
				break;
			case 2:
				stopPlayingtrack();
				playSongTrack(trakList[2]);

				if (isClick) {
					startRecording();
				}
				trackOrSongId = "c";
				addinDatainList(0);
				dialogBuilder.dismiss();

				break;
			}
		}
	};

	View.OnClickListener deleteBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row position in alListOFArray, which gives the database id of the
			// recording.
			int pos = (Integer) v.getTag();
			deletRecordingDialog(alListOFArray.get(pos).getArrayId(), pos);
		}
	};

	View.OnClickListener playBtnlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both players are stopped so the replay starts in silence.
			stopPlaying();
			stopPlayingtrack();
			Log.i("tag1", "Play click call " + v.getTag());
			int positon = (Integer) v.getTag();
			dba.open();

			// The list is reloaded for the chosen recording before the replay thread starts,
			// because Task copies this field when it is created.
			alListOFArrayDataCalue.clear();
			alListOFArrayDataCalue = dba.getListofArrayAvalue(
					alListOFArray.get(positon).getArrayId());
			dba.close();
			ivBtnRecordAudio.setVisibility(View.INVISIBLE);
			// isStop is cleared before the thread starts, or the replay loop would end at once.
			isStop = false;
			thread = new Thread(new Task());
			thread.start();
			// A new ad is requested while the replay runs.
			loadAd();
			dialogBuilder.dismiss();
		}
	};

	private void deletRecordingDialog(final String arrayId, final int pos) {
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		builder.setContentView(R.layout.delete_confirm_dailog);
		builder.show();

		Button btnYesForDeleteCofirmDialog = (Button) builder
				.findViewById(R.id.btnYesForDeleteCofirmDialog);
		btnYesForDeleteCofirmDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The recording row and its taps are deleted by id, and the in-memory list drops
				// the same position so the adapter rows stay in line.
				dba.open();
				dba.deleteRecordingArray(arrayId);
				alListOFArray.remove(pos);
				dba.deleteRecordingArrayValue(arrayId);

				dba.close();
				builder.dismiss();
				// When the last recording is deleted, the list dialog is closed as well.
				if (alListOFArray.size() == 0) {
					dialogBuilder.dismiss();
				}
				adapter.setCursor();
			}
		});
		final Button btnNoForDeleteConfirmDailog = (Button) builder
				.findViewById(R.id.btnNoForDeleteConfirmDailog);
		btnNoForDeleteConfirmDailog
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
	}

	/**
	 * Asks whether to keep the taps just recorded; Yes writes them to the database and No or a
	 * cancel drops them.
	 */
	private void saveRecordindDialog() {
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		builder.setContentView(R.layout.save_recording_confirm_dailog);
		builder.show();
		TextView tvSubTitleForSaveConfirmDialog = (TextView) builder
				.findViewById(R.id.tvSubTitleForSaveConfirmDialog);
		tvSubTitleForSaveConfirmDialog
				.setText(getString(R.string.saveRecordingDialogmsg));

		Button btnYesForSaveConformDialog = (Button) builder
				.findViewById(R.id.btnYesForSaveConformDialog);

		btnYesForSaveConformDialog.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// The name joins the current millis with the elapsed minutes and the seconds left
				// over: for 75000 ms this gives minutes 1 and seconds 15.
				stoptime = System.currentTimeMillis();
				if (recordArray.size() > 0) {

					long totalTime = stoptime - startTime;
					long minutes = TimeUnit.MILLISECONDS.toMinutes(totalTime);
					long seconds = TimeUnit.MILLISECONDS.toSeconds(totalTime) % 60;
					String arrayName = "Rec_" + System.currentTimeMillis()
							+ minutes + ":" + seconds;

					dba.open();
					// The name is inserted first and then looked up again to get its id, so the
					// name must match one row for the taps to attach to the right recording.
					if (dba.insertRecArrayNm(arrayName) > 0) {
						Log.i("tag", "Record Data Inserted");
					} else {
						Log.i("tag", "Record Data Not Inserted");
					}

					String id = dba.getRecordingId(arrayName);
					Log.i("tag1", "Insert Array Id : " + id);
					if (!id.equals("")) {
						// Each buffered tap is written with the recording id, in the order it was
						// played.
						for (int i = 0; i < recordArray.size(); i++) {
							long valueInsert = dba.insertRecArrayValue(
									recordArray.get(i), id);
							Log.d("tag", "Record Inserted : " + valueInsert);
						}
						// The buffer is cleared only after a successful save, or by No or a cancel
						// of the dialog, so an id lookup failure keeps the events in memory.
						recordArray.clear();
					} else {
						Toast.makeText(getApplicationContext(),
								"Id Not Found !",
								Toast.LENGTH_SHORT).show();
					}
					dba.close();
				} else {
					// With no taps nothing is written, and the dialog still closes.
					Log.i("tag", "Record Data Not Available");
				}
				builder.dismiss();
			}
		});
		final Button btnNoForSaveConformDailog = (Button) builder
				.findViewById(R.id.btnNoForSaveConformDailog);
		btnNoForSaveConformDailog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No drops the buffered taps, so they do not go into the next recording.
				recordArray.clear();
				builder.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancel, such as a back press on the dialog, drops the buffer the same way as
				// No.
				recordArray.clear();
			}
		});
	}

	// ///////////////////////// SELECT SONG ////////////////////
	private void selectSong() {
		// Only media rows flagged as music are queried, sorted by title.
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION };
		String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
		Cursor mSongsCursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				selection, null, sortOrder);

		while (mSongsCursor.moveToNext()) {
			// Columns 2, 3 and 5 are TITLE, DATA and DURATION from the projection; DATA is the
			// file path later passed to playSongTrack.
			songsArray.add(new SongItem(mSongsCursor.getString(2), mSongsCursor
					.getString(3), mSongsCursor.getString(5)));
			searchSongArray.add(new SongItem(mSongsCursor.getString(2),
					mSongsCursor.getString(3), mSongsCursor.getString(5)));
		}
		mSongsCursor.close();
	}

	@Override
	public void onBackPressed() {
		// Back works in two steps: the first press stops the backing track, ends any recording
		// with its save dialog, and sets isStop, which also halts a replay; the next press leaves
		// the screen.
		if (!isStop) {
			stopPlayingtrack();
			if (flag == true) {
				stopRecording();
			}
			isStop = true;
		} else {
			super.onBackPressed();
			finish();
			stopPlaying();
			stopPlayingtrack();
		}
		ivBtnRecordAudio.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing halts any replay and releases the backing track player; the tap player is left
		// as it is.
		isStop = true;
		if (instru_Track_Song_Music != null) {
			instru_Track_Song_Music.stop();
			instru_Track_Song_Music.release();
			instru_Track_Song_Music = null;
		}
	}

	// Replays a saved recording, waiting the recorded interval before each sound
	class Task implements Runnable {
		// Each replay keeps its own copy of the taps, so a replay started later does not change
		// the list that this one and its posted sounds read.
		private final ArrayList<RecordItem> alListOFArrayDataCalue = new ArrayList<RecordItem>(
				MainActivity.this.alListOFArrayDataCalue);

		@Override
		public void run() {
			// Example: stored intervals 350 and 250 play the first sound about 350 ms after the
			// start and the second about 250 ms after that.
			if (alListOFArrayDataCalue.size() > 0) {
				for (int i = 0; i < alListOFArrayDataCalue.size(); i++) {
					// isStop is checked before each wait, so a stop takes effect by the next tap.
					if (isStop) {
						break;
					} else {
						final int value = i;
						long Times;
						try {
							Times = Long
									.parseLong(alListOFArrayDataCalue.get(value)
											.getTimeIntervalValue());
							Log.i("tag", "time :" + Times);
							// The wait runs on the worker thread, so the UI stays responsive; if
							// it is interrupted, the sound is still posted.
							Thread.sleep(Times);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Players and views are used only on the main thread, through the handler
						// created in init.
						handler.post(new Runnable() {
							@Override
							public void run() {

								int instVoice = Integer
										.parseInt(alListOFArrayDataCalue.get(
												value).getInstruVoiceValue());

								Log.i("tag1", "instVoice voice : " + instVoice);

								String isHigh = alListOFArrayDataCalue.get(
										value).isHigh();
								int[] tempArray = first_Instr_Voice;
								// The bank stored with each tap is used, not the current
								// flagVoice, so a replay sounds as it was recorded.
								if (isHigh.equals("H")) {
									tempArray = first_Instr_Voice;
								} else {
									tempArray = first_Instr_Voice2;
								}

								String trackId = alListOFArrayDataCalue.get(
										value).getTrackOrSongId();
								Log.i("tag1", "trackId : " + trackId);
								// The first tap with an accompaniment id starts the track;
								// clearing the flag keeps later taps from restarting it.
								if (!trackId.equals("n")
										&& trackSongPalyFlag) {

									trackSongPalyFlag = false;
									if (trackId.equals("a")) {
										stopPlayingtrack();
										playSongTrack(trakList[0]);

									} else if (trackId.equals("b")) {
										stopPlayingtrack();
										playSongTrack(trakList[1]);
									} else if (trackId.equals("c")) {
										stopPlayingtrack();
										playSongTrack(trakList[2]);
									} else if (!trackId.equals(" ")) {
										playSongTrack(trackId);
									}
								}
								// Codes map to the same slots and views as in onClick; code 0 has
								// no case and plays no tap.
								switch (instVoice) {
								case 11:
									stopPlaying();
									playTrack(tempArray[0]);

									ivOuterTal_1.startAnimation(tabla_scale);

									break;
								case 12:
									stopPlaying();
									playTrack(tempArray[1]);

									ivMiddleTal_2.startAnimation(tabla_scale);

									break;
								case 13:
									stopPlaying();
									playTrack(tempArray[2]);

									ivInnerTal_3.startAnimation(tabla_scale);

									break;
								case 14:
									stopPlaying();
									playTrack(tempArray[3]);

									ivOuterTal_A.startAnimation(tabla_scale);

									break;
								case 15:
									stopPlaying();
									playTrack(tempArray[4]);

									ivMiddleTal_B.startAnimation(tabla_scale);

									break;
								case 16:
									stopPlaying();
									playTrack(tempArray[5]);

									ivInnerTal_C.startAnimation(tabla_scale);
									break;
								case 17:
									stopPlaying();
									playTrack(tempArray[6]);
									// Replay scales the side buttons with tabla_scale, while a
									// live tap uses other_btn_scale.
									ivBtnLeft_Top.startAnimation(tabla_scale);
									break;
								case 18:
									stopPlaying();
									playTrack(tempArray[7]);
									ivBtnRight_Top.startAnimation(tabla_scale);
									break;
								case 19:
									stopPlaying();
									playTrack(tempArray[8]);
									ivBtnLeft_Center.startAnimation(tabla_scale);
									break;
								case 20:
									stopPlaying();
									playTrack(tempArray[9]);
									ivBtnRight_Center
											.startAnimation(tabla_scale);
									break;
								case 21:
									stopPlaying();
									playTrack(tempArray[10]);
									ivBtnRight_Bottom.startAnimation(tabla_scale);
									break;
								case 22:
									stopPlaying();
									playTrack(tempArray[11]);
									ivBtnLeft_Bottom.startAnimation(tabla_scale);
									break;
								}
							}
						});
					}
				}
				// When the loop ends, finished or stopped, the accompaniment flag is reset for the
				// next replay, both players are released and the record button is shown again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						trackSongPalyFlag = true;
						stopPlayingtrack();
						stopPlaying();
						ivBtnRecordAudio.setVisibility(View.VISIBLE);
					}
				});
			} else {
				Log.i("tag", "No Record Found");
			}
		}
	}
}
