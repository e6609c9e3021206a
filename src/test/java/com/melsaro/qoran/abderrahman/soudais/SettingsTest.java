/*
 * Checks the background-image setting from start to finish. The settings button on the ringtones
 * tab starts SettingsActivity, which asks for an image through ACTION_PICK. The picked URI is
 * stored in the appSettings preferences under backgroundUri and becomes the list's background. The
 * tests compare bitmap widths to tell which image is drawn. The last test skips the picker and
 * sends the REFRESH_BACKGROUND_IMAGE broadcast itself so that the list reloads from preferences.
 */
package com.melsaro.qoran.abderrahman.soudais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsTest extends AppRunner {

	/**
	 * Gives each test a fresh folder for its image files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	RingtonesActivity ringtones;
	ListView list;

	@Before
	public void openTab() {
		ringtones = tab(0);
		list = ringtones.findViewById(R.id.list);
	}

	/**
	 * Clicks the settings button, checks that the recorded intent targets SettingsActivity and
	 * builds that activity from it, because Robolectric only records activities that are started.
	 */
	private SettingsActivity openSettings() {
		ringtones.findViewById(R.id.settingsButton).performClick();
		Intent settings = shadowOf(ringtones).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
	}

	/**
	 * Answers the pending ACTION_PICK request with the given result and data, then requires
	 * settings to finish whether or not an image was chosen.
	 */
	private void pick(SettingsActivity settings, int result, Intent data) {
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(settings).receiveResult(picker, result, data);
		idle();
		assertTrue(settings.isFinishing());
	}

	private int backgroundWidth() {
		return ((BitmapDrawable) list.getBackground()).getBitmap().getWidth();
	}

	/**
	 * Gives null when nothing was stored, which the cancel test relies on.
	 */
	private String storedUri() {
		return main.getSharedPreferences("appSettings", Context.MODE_PRIVATE).getString("backgroundUri", null);
	}

	@Test
	public void aPickedImageBecomesTheBackgroundAtOnce() throws Exception {
		File image = folder.newFile("background.png");
		FileOutputStream out = new FileOutputStream(image);
		// A 7 by 5 PNG, so a width of 7 tells this image apart from the splash background.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		pick(openSettings(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertEquals(Uri.fromFile(image).toString(), storedUri());
		assertEquals(7, backgroundWidth());
	}

	@Test
	public void cancellingThePickerChangesNothing() {
		// The width of the background the list starts with, compared again after the picker is
		// cancelled.
		int splash = backgroundWidth();
		pick(openSettings(), Activity.RESULT_CANCELED, null);
		assertNull(storedUri());
		assertEquals(splash, backgroundWidth());
	}

	@Test
	public void aStoredImageThatIsGoneGivesSplash2() {
		int splash = backgroundWidth();
		// Clearing the background first means the width read later comes from the refresh and not
		// from an image already set.
		list.setBackground(null);
		// A URI to a file that was never created, so loading it fails and the splash image has to
		// be used.
		String gone = Uri.fromFile(new File(folder.getRoot(), "gone.png")).toString();
		main.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putString("backgroundUri", gone).commit();
		main.sendBroadcast(new Intent("REFRESH_BACKGROUND_IMAGE"));
		idle();
		assertEquals(splash, backgroundWidth());
	}
}
