/*
 * Hosts the app's three tabbed screens and owns the audio state that the whole app shares through
 * static fields: the song list, a single MediaPlayer, the playing flags and the background
 * notification. onCreate counts the session, sets up ads, loads the song list, builds the tabs,
 * starts listening to call state and starts CleanupService. A phone listener pauses playback on
 * ringing or an active call, and resumes it on idle when wasPlaying is set. When the activity
 * stops while audio plays, it posts a notification that reopens it, and onResume cancels that
 * notification again.
 */
package com.melsaro.qoran.abderrahman.soudais;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melsaro.qoran.abderrahman.soudais.ad.AdsManager;
import com.melsaro.qoran.abderrahman.soudais.direct.SongInfo;
import com.melsaro.qoran.abderrahman.soudais.service.CleanupService;
import com.melsaro.qoran.abderrahman.soudais.start.JSONUtil;
import com.melsaro.qoran.abderrahman.soudais.start.Util;

import java.util.ArrayList;

public class Main extends TabActivity {

	/**
	 * Shared with the rest of the app; onCreate replaces it on every creation with the list parsed
	 * by Util.getAllSongFromJson.
	 */
	public static ArrayList<SongInfo> listSong = new ArrayList<SongInfo>();
	/**
	 * Single player for the whole app; it becomes null after release when the user confirms exit,
	 * so every use here checks for null first.
	 */
	public static MediaPlayer mp = new MediaPlayer();
	/**
	 * Set when a call pauses playback or the activity stops mid-playback; the call listener
	 * restarts the player on idle only while this is true.
	 */
	public static boolean wasPlaying = false;
	public static int nowPlayingPosition = -1 ;
	/** those are controls for the notification bar */
	public static NotificationCompat.Builder notification ;
	private static PendingIntent pIntent ;
	private static Intent resultIntent ;
	TaskStackBuilder stackBuilder ;
	/**
	 * Fixed id, so each notify call replaces the one earlier notification instead of adding
	 * another.
	 */
	public static int NOTIFICATIN_ID = 203040 ;
	public static String nowPlaying= null ;
	/**
	 * True from an onStop with audio playing until the next onResume; it gates
	 * updateNotificationIfExist.
	 */
	public static boolean isRunningInBackground = false;
	/**
	 * Stays null until the first notification is posted, hence the null checks before cancelAll.
	 */
	public static NotificationManager manager;
	AdsManager adsManager;
	private boolean isSCycle = true ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setSessionNumber();
		isSCycle = false;
		adsManager = new AdsManager(this);
		if (isSCycle) {
			// this load interstitial regularly only if he is in the second cycle. 
			adsManager.initAdmobInterstitial();
			adsManager.initRevmob();
		} else {
			// this load interstitial only when he exit the app, only if he is in the first cycle.
			adsManager.initRevmob();
		}

		Util util = new Util();
		listSong = util.getAllSongFromJson(this);
		setTabs();
		TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			// Instance field initialisers run before onCreate, so the listener already exists
			// here; it is removed with LISTEN_NONE in onDestroy.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		//Start Cleanup Service 
		Intent service = new Intent(this, CleanupService.class);
		// Stopped again in onDestroy and when the user confirms exit from the back dialog.
		startService(service);
	}

	private void setTabs() {
		addTab("Ringtones", R.drawable.tab_ringtones, RingtonesActivity.class);
		addTab("Favorites", R.drawable.tab_favorites, FavoritesActivity.class);
		addTab("Downloads", R.drawable.tab_favorites, DownloadsActivity.class);
		String tmp1 = null;
		try {
			// The package name is passed through JSONUtil.encdes and the result must equal the
			// airpush_id string resource; otherwise, including when tmp1 stays null, onCreate ends
			// with an exception.
			tmp1 = JSONUtil.encdes(getApplicationContext().getPackageName(), getApplicationContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!tmp1.equals(getString(R.string.airpush_id))) {
			throw new RuntimeException();
		} 
	}

	/**
	 * Each tab is tagged "tab" plus its label, e.g. "tabRingtones", and runs activity c as its
	 * content.
	 */
	private void addTab(String labelId, int drawableId, Class<?> c) {
		TabHost tabHost = getTabHost();
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);		
		// Inflated against the tab widget to get its layout params but not attached;
		// tabHost.addTab attaches it.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.close_app_dialog_title))
		.setMessage(getString(R.string.close_app_dialog_confirm))
		.setCancelable(true)
		.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Releasing and nulling the shared player makes the null checks in the call
				// listener and onStop skip it afterwards.
				Intent service = new Intent(Main.this, CleanupService.class);
				stopService(service);
				if (Main.mp != null) {
					Main.mp.release();
				}
				Main.mp = null;
				adsManager.showExitFullscreen();
			}
		})
		.setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// The No button leaves the app rather than staying in it: it sends the user to the
				// home screen, and this activity stays alive.
				Intent setIntent = new Intent (Intent.ACTION_MAIN);
				setIntent.addCategory (Intent.CATEGORY_HOME);
				setIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity (setIntent);
			}
		})
		.setIcon(R.drawable.ic_launcher)
		.show(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("DEB", "onResume called on Main TabActivity");
		// Back in the foreground, so updateNotificationIfExist stops reposting, and any playback
		// notification is cancelled below.
		isRunningInBackground = false ;
		if(isSCycle) {
			adsManager.initAdmobInterstitial();
			adsManager.initRevmob();
			adsManager.renquestNewAd();
		}
		adsManager.loadExitFullScreenIfNotDone();
		adsManager.loadSurpriseLinkIfNotDone();
		adsManager.loadMoreAppsLinkIfNotDone();
		if (manager!=null)
			manager.cancelAll();
	}

	@Override
	protected void onPause() {
		Log.e("DEB", "onPause called on Main TabActivity");
		if (isSCycle)
			adsManager.stopInterstitialAds();
		super.onPause();
	}
	@Override
	protected void onStop() {
		// A notification is posted only when audio is still playing and nowPlaying is set; with
		// nowPlaying null, the flags are still set but nothing is shown.
		if (mp!=null && mp.isPlaying()) {
			wasPlaying = true;
			if (nowPlaying!=null)
				startNotification(nowPlaying);
			isRunningInBackground = true ;
		}
		Log.e("DEB", "onStop called on Main TabActivity");
		if (isSCycle)
			adsManager.stopInterstitialAds();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (isSCycle)
			adsManager.stopInterstitialAds();
		Log.e("DEB", "onDestroy called on Main TabActivity");
		TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		Intent service = new Intent(this, CleanupService.class);
		stopService(service);
		super.onDestroy();
	}


	/** Track if the user is using a phone call or not. */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook both pause a playing player and remember that it was playing;
			// idle restarts it only if wasPlaying is set, e.g. ring while playing gives a pause,
			// and hanging up gives a start.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				// if MediaPlayer object exists
				if (mp!=null && mp.isPlaying()) {
					mp.pause();  
					wasPlaying = true;
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (mp!=null && wasPlaying){
					mp.start(); 
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (mp!=null && mp.isPlaying()) {
					mp.pause(); 
					wasPlaying = true;
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};	

	public AdsManager getAdsManager() {
		return adsManager;
	}

	public void setAdsManager(AdsManager adsManager) {
		this.adsManager = adsManager;
	}
	
	/**
	 * Static so it can be called without an activity instance, using MyApp.getAppContext for every
	 * context; it also stores the NotificationManager in manager for later cancelAll calls.
	 */
	protected static void startNotification(String songName) {
		// create a notification showing the song playing in background
		notification = new NotificationCompat.Builder(MyApp.getAppContext()) ;
		notification.setContentTitle(MyApp.getAppContext().getString(R.string.app_name));
		notification.setContentText("♫ "+songName);
		notification.setTicker("♫ "+songName);
		notification.setSmallIcon(R.drawable.ic_launcher);
		notification.setAutoCancel(true);
		// this intent to open the app when the notification is clicked
		resultIntent = new Intent(MyApp.getAppContext() , Main.class);
		// SINGLE_TOP reuses Main when it is already on top instead of stacking a new copy;
		// FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its intent.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pIntent = PendingIntent.getActivity(MyApp.getAppContext(), 0, resultIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(pIntent);
		manager = (NotificationManager) MyApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATIN_ID, notification.build());
	}

	/**
	 * Does nothing outside the background state, since onResume has already cleared the
	 * notification then.
	 */
	public static void updateNotificationIfExist(String songName) {
		if (isRunningInBackground) {
			if(manager!=null)
				manager.cancelAll();
			startNotification(songName);
		}
	}

	private void createShortcut() {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClassName(getPackageName(), SplashActivity.class.getName());
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getApplicationContext().getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
		addIntent.putExtra("duplicate", false);
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}

	/**
	 * Reads nbSession from the private "appSettings" preferences, with 0 when absent, and stores
	 * it plus one, so the first launch writes 1; commit writes synchronously.
	 */
	private void setSessionNumber () {
		// track the session number
		SharedPreferences prefs = getSharedPreferences("appSettings", MODE_PRIVATE);
		// getInt("key", default), and default is when nothing found.
		int nbSession = prefs.getInt("nbSession", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("nbSession", nbSession + 1);
		editor.commit();  
	}
}
