/*
 * Covers app-wide behaviour: launch through the splash into the three tabs with the session count
 * and cleanup service, the start check against the package name, the back dialog's two outcomes,
 * the surprise button online and offline, quitting through System.exit, task removal stopping
 * playback and clearing the notification, and stopped interstitials showing no ad.
 */
package com.melsaro.qoran.abderrahman.soudais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.melsaro.qoran.abderrahman.soudais.ad.AdsManager;
import com.melsaro.qoran.abderrahman.soudais.service.CleanupService;
import com.melsaro.qoran.abderrahman.soudais.start.JSONUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

public class MainTest extends AppRunner {

	@Test
	public void launchGoesFromTheSplashToTheTabsAndCountsTheSession() {
		// The count is read before a second launch, so the new Main must raise it by exactly one.
		int sessions = main.getSharedPreferences("appSettings", Context.MODE_PRIVATE).getInt("nbSession", 0);
		Intent launch = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Two seconds covers SPLASH_MS, after which the splash has started Main and is finishing.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		Main next = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup().get();

		TabWidget tabs = next.getTabWidget();
		String[] labels = { "Ringtones", "Favorites", "Downloads" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
		}
		ListView list = ((RingtonesActivity) next.getLocalActivityManager().getActivity(TABS[0])).findViewById(R.id.list);
		// Five songs are expected in the shipped list, with Al-Fatiha first.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Al-Fatiha", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
		assertEquals(sessions + 1, next.getSharedPreferences("appSettings", Context.MODE_PRIVATE).getInt("nbSession", 0));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CleanupService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void theStartCheckHoldsForThisPackageOnly() throws Exception {
		String id = main.getString(R.string.airpush_id);
		// encdes of the package name keyed with itself must equal the airpush_id string, while
		// another package name must give a different result.
		assertEquals(id, JSONUtil.encdes(main.getPackageName(), main.getPackageName()));
		assertNotEquals(id, JSONUtil.encdes("com.example.other", "com.example.other"));
	}

	@Test
	public void backAsksToCloseNoGoesHomeYesLeavesThroughTheExitAd() {
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No sends the user home without finishing, and the shared player stays alive.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(shadowOf((Activity) main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertNotNull(Main.mp);
		assertFalse(main.isFinishing());

		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Yes clears Main.mp and stops CleanupService at once, while finishing can come later.
		assertNull(Main.mp);
		assertEquals(CleanupService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// Polls up to 100 times, sleeping 10 ms and idling each time, so background work has real
		// time to finish the activity.
		for (int i = 0; i < 100 && !main.isFinishing(); i++) {
			sleep();
			idle();
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void surpriseButtonWaitsOnlineAndAsksForAConnectionOffline() {
		RingtonesActivity ringtones = tab(0);
		ImageButton surprise = ringtones.findViewById(R.id.surprise_button);
		surprise.performClick();
		// The button stays disabled while the request is pending and is enabled again once the
		// looper has run it.
		assertFalse(surprise.isEnabled());
		idle();
		assertTrue(surprise.isEnabled());
		assertNull(ShadowToast.getLatestToast());

		// With no active network the click leaves the button enabled and asks for a connection.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		surprise.performClick();
		assertTrue(surprise.isEnabled());
		assertEquals(main.getString(R.string.ckeck_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitEndsTheApp() {
		RingtonesActivity ringtones = tab(0);
		SecurityManager before = System.getSecurityManager();
		// Permits everything except exit, which throws, so System.exit surfaces here as a
		// SecurityException carrying its status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Menu item 2 is expected to quit with status 0.
			shadowOf(ringtones).clickMenuItem(2);
			fail("the app did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(ringtones.isFinishing());
	}

	@Test
	public void removingTheTaskStopsThePlayerAndClearsTheNotification() {
		RingtonesActivity ringtones = tab(0);
		click((ListView) ringtones.findViewById(R.id.list), 0, R.id.play);
		// Sending Main to the background while a song plays is expected to leave exactly one
		// notification.
		controller.pause().stop();
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());

		// onTaskRemoved is called directly; the service only passes rootIntent on to super, so
		// null works here.
		Robolectric.buildService(CleanupService.class).create().get().onTaskRemoved(null);
		assertFalse(Main.mp.isPlaying());
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void stoppedInterstitialsShowNoAd() {
		final AdsManager ads = main.getAdsManager();
		ads.requestRevMobInterstitial(1000);
		// Both requests are stopped before their 1000 ms delay; two idles of one second each would
		// have let them show.
		ads.requestRevMobInterstitial(1000);
		ads.stopInterstitialAds();
		idle();
		idle();
		assertEquals(0, ads.getTotalImpression());

		ads.requestRevMobInterstitial(1000);
		// A stop scheduled at the same delay as the request must still prevent any impression.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				ads.stopInterstitialAds();
			}
		}, 1000);
		idle();
		idle();
		assertEquals(0, ads.getTotalImpression());
	}

	private static void sleep() {
		// Sleeps in real time so threads off the main looper can progress; an interruption fails
		// the test.
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
