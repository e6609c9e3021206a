/*
 * Drives the ringtones tab through its song list and checks the playback state held in statics on
 * Main and RingtonesActivity: the media player, the name and position of the song now playing, and
 * the media controller. Each test starts from the list opened in openTab and clicks a row's button
 * through AppRunner's helpers. It then reads the player, a toast, a dialog, a notification or the
 * saved song list. Robolectric's shadows supply loading failures, call state and posted
 * notifications.
 */
package com.melsaro.qoran.abderrahman.soudais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.melsaro.qoran.abderrahman.soudais.start.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class RingtonesTest extends AppRunner {

	RingtonesActivity ringtones;
	ListView list;

	/**
	 * Runs before each test, so every test starts on the first tab's list, and the row helpers
	 * index into that list.
	 */
	@Before
	public void openTab() {
		ringtones = tab(0);
		list = ringtones.findViewById(R.id.list);
	}

	/**
	 * Reads the text of one row's play button, which tells whether that row shows Play or Pause.
	 */
	private String playLabel(int position) {
		return ((Button) row(list, position).findViewById(R.id.play)).getText().toString();
	}

	@Test
	public void playStreamsTheSongInTheMediaControllerAndPlayAgainPauses() {
		// Clicking row 0's play button loads the first song's URL, which the data-source assertion
		// compares with the player's shadow.
		click(list, 0, R.id.play);
		assertTrue(Main.mp.isPlaying());
		assertEquals("Al-Fatiha", Main.nowPlaying);
		assertEquals(0, Main.nowPlayingPosition);
		assertEquals(DataSource.toDataSource(Main.listSong.get(0).getUrl()), shadowOf(Main.mp).getDataSource());
		assertTrue(RingtonesActivity.mediaController.isShowing());
		assertEquals("Pause", playLabel(0));

		// The activity's own pause, seekTo and start act on the shared Main.mp; the position is
		// read only after idle.
		ringtones.pause();
		assertFalse(Main.mp.isPlaying());
		ringtones.seekTo(30000);
		idle();
		assertEquals(30000, ringtones.getCurrentPosition());
		ringtones.start();
		// A second click on the row that is playing pauses it instead of restarting it, and the
		// row's label goes back to Play.
		click(list, 0, R.id.play);
		assertFalse(Main.mp.isPlaying());
		assertEquals("Play", playLabel(0));
	}

	@Test
	public void aSongThatFailsToLoadSaysSoAndThePlayerStaysUsable() {
		// Registering an IOException for row 1's URL makes the shadow player fail when that source
		// is set, so the click takes the error path and shows the load_failed toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Main.listSong.get(1).getUrl()), new IOException());
		click(list, 1, R.id.play);
		assertEquals(main.getString(R.string.load_failed, "Al-Kahf"), ShadowToast.getTextOfLatestToast());
		assertFalse(Main.mp.isPlaying());

		// Row 2 still plays after the failure, so the failed load did not leave the shared player
		// unusable.
		click(list, 2, R.id.play);
		assertTrue(Main.mp.isPlaying());
		assertEquals("Ya-Sin", Main.nowPlaying);
	}

	@Test
	public void mediaControllerStaysShownWhileASongIsLoadedAndHandsBackToTheApp() {
		click(list, 0, R.id.play);
		// hide is called, yet the controller must still be showing while a song is loaded.
		RingtonesActivity.mediaController.hide();
		assertTrue(RingtonesActivity.mediaController.isShowing());

		// Back on the controller reaches the app, which answers with its exit-confirmation dialog.
		RingtonesActivity.mediaController.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.close_app_dialog_confirm),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void favouriteOnShowsInFavoritesAndSurvivesARestart() {
		// The favourite toggle must change both the list in memory and the list Util reads back
		// from JSON, which is what a restart would load.
		click(list, 2, R.id.favorite);
		assertTrue(Main.listSong.get(2).isFavorite());
		assertTrue(new Util().getAllSongFromJson(main).get(2).isFavorite());
		// Tab 1 then lists exactly one favourite, Ya-Sin.
		FavoritesActivity favorites = tab(1);
		ListView favoriteList = favorites.findViewById(R.id.list);
		assertEquals(1, favoriteList.getAdapter().getCount());
		assertEquals("Ya-Sin", FavoritesActivity.listSong.get(0).getName());
	}

	@Test
	public void leavingWhilePlayingPostsTheNotificationAndReturningClearsIt() {
		click(list, 3, R.id.play);
		// Pausing and stopping the host activity while row 3 plays must post the notification; the
		// later restart and resume must clear it.
		controller.pause().stop();
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is found by Main.NOTIFICATIN_ID, and its content intent must name Main,
		// so tapping it reopens the app.
		Notification notification = shadowOf(manager).getNotification(Main.NOTIFICATIN_ID);
		assertNotNull(notification);
		assertEquals("♫ Ar-Rahman", shadowOf(notification).getContentText().toString());
		assertEquals(Main.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		controller.restart().resume();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void aCallPausesPlaybackAndIdleResumesIt() {
		click(list, 0, R.id.play);
		TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// Changing the call state through the telephony shadow reaches the app; ringing pauses the
		// same player and idle resumes it.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(Main.mp.isPlaying());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(Main.mp.isPlaying());
	}
}
