/*
 * Base for the app's Robolectric tests: before each test it resets Main's static player state,
 * builds a Main activity, and registers every shipped song's url and local file path as playable
 * media. Helpers switch tabs, build list rows and click their buttons, idling the main looper
 * after each step so that posted and delayed work runs.
 */
package com.melsaro.qoran.abderrahman.soudais;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melsaro.qoran.abderrahman.soudais.direct.SongInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Starts Main as the app does, with every shipped song playable by Robolectric's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {

	/**
	 * Tags of the tab activities, in tab order, used by tab to fetch each one from Main's
	 * LocalActivityManager.
	 */
	static final String[] TABS = { "tabRingtones", "tabFavorites", "tabDownloads" };

	ActivityController<Main> controller;
	Main main;

	@Before
	public void launch() {
		// These statics outlive a test, so each test starts with a fresh player and nothing marked
		// as playing.
		Main.mp = new MediaPlayer();
		Main.nowPlaying = null;
		Main.nowPlayingPosition = -1;
		Main.wasPlaying = false;
		Main.isRunningInBackground = false;
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		for (SongInfo song : Main.listSong) {
			// Both sources are registered because play uses the file path once a song is
			// downloaded and the url otherwise; each has a 60000 ms duration and a 100 ms prepare
			// delay.
			playable(song.getUrl());
			playable(song.getFile().getPath());
		}
		idle();
	}

	static void playable(String source) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 100));
	}

	static void idle() {
		// Advancing the looper clock by one second lets the 100 ms prepare delay pass, so
		// onPrepared runs before the test checks the player.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T tab(int index) {
		main.getTabHost().setCurrentTab(index);
		idle();
		return (T) main.getLocalActivityManager().getActivity(TABS[index]);
	}

	static View row(ListView list, int position) {
		// A null convertView makes getView inflate a new row bound to the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	static void click(ListView list, int position, int id) {
		row(list, position).findViewById(id).performClick();
		idle();
	}
}
