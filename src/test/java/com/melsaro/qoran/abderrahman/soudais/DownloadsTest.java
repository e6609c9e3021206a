/*
 * Exercises the downloads tab with two songs placed in the Ringtones folder: listing and local
 * playback, setting the phone's or a contact's ringtone, and deletion. A fake contacts provider
 * returns two fixed contacts and records the update. The last test checks that the threads started
 * by another Main instance end after it is destroyed.
 */
package com.melsaro.qoran.abderrahman.soudais;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DownloadsTest extends AppRunner {

	/**
	 * Written into one downloaded file so the media-store copy can be compared byte for byte.
	 */
	static final byte[] AUDIO = { 'I', 'D', '3', 4, 0 };

	DownloadsActivity downloads;
	ListView list;
	File fatiha, yaSin;

	@Before
	public void downloadTwoSongs() throws Exception {
		// Songs 0 and 2 become downloaded: Al-Fatiha gets content and Ya-Sin stays empty;
		// createNewFile asserts that Ya-Sin's file did not exist before.
		fatiha = Main.listSong.get(0).getFile();
		yaSin = Main.listSong.get(2).getFile();
		fatiha.getParentFile().mkdirs();
		Files.write(fatiha.toPath(), AUDIO);
		assertTrue(yaSin.createNewFile());
		// The tab is opened only after the files exist, so its list finds both.
		downloads = tab(2);
		list = downloads.findViewById(R.id.list);
	}

	@After
	public void deleteThem() {
		// The files sit on the shared Ringtones path, so they are removed to keep later tests from
		// seeing them as downloaded.
		fatiha.delete();
		yaSin.delete();
	}

	@Test
	public void listsExactlyTheDownloadedSongsAndPlaysTheFile() {
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ya-Sin", DownloadsActivity.listSong.get(1).getName());
		// Row 1 is Ya-Sin because the list keeps the shipped order; the data source must be the
		// local path, not the url.
		click(list, 1, R.id.play);
		assertTrue(Main.mp.isPlaying());
		assertEquals(DataSource.toDataSource(yaSin.getPath()), shadowOf(Main.mp).getDataSource());
	}

	private void chooseTarget(int target) {
		// Row 0 is Al-Fatiha, which assertIsTheFileAsRingtone expects.
		click(list, 0, R.id.set_ringtone);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(target);
		idle();
	}

	private void assertIsTheFileAsRingtone(Uri ringtone) throws Exception {
		Cursor cursor = main.getContentResolver().query(ringtone, new String[] {
				MediaStore.MediaColumns.TITLE, MediaStore.Audio.Media.IS_RINGTONE }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Al-Fatiha", cursor.getString(0));
		assertEquals(1, cursor.getInt(1));
		cursor.close();
		InputStream in = main.getContentResolver().openInputStream(ringtone);
		// The buffer is larger than the five bytes written, so a single read must return exactly
		// AUDIO.length.
		byte[] content = new byte[16];
		assertEquals(AUDIO.length, in.read(content));
		in.close();
		assertArrayEquals(AUDIO, Arrays.copyOf(content, AUDIO.length));
	}

	@Test
	public void setAsThePhoneRingtone() throws Exception {
		chooseTarget(0);
		assertIsTheFileAsRingtone(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void setAsAContactsRingtone() throws Exception {
		// Registers the fake provider under the contacts authority so chooseContact's query and
		// update reach it.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		chooseTarget(1);
		// Item 1 is Yusuf, id 8, because the provider returns Amina (5) then Yusuf (8), so the
		// updated uri must end in /8.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/8", contacts.updated.toString());
		assertIsTheFileAsRingtone(Uri.parse(contacts.values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE)));
	}

	@Test
	public void deleteRemovesTheFileAndTheRow() {
		// Row 0 is Al-Fatiha; after its file goes only Ya-Sin remains.
		click(list, 0, R.id.delete);
		assertFalse(fatiha.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ya-Sin", DownloadsActivity.listSong.get(0).getName());
	}

	/** Two contacts, as the phone's contacts provider would list them; records the update. */
	public static class Contacts extends ContentProvider {
		Uri updated;
		ContentValues values;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor uses the caller's projection, so the two values fill whatever columns
			// chooseContact asks for, id then name.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 5L, "Amina" });
			cursor.addRow(new Object[] { 8L, "Yusuf" });
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			updated = uri;
			this.values = values;
			return 1;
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
	}

	@Test
	public void closingTheAppEndsTheBannerThreadsOfItsScreens() throws InterruptedException {
		// Threads present before the second Main is built are excluded, leaving only the ones it
		// and its downloads tab start.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<Main> other = Robolectric.buildActivity(Main.class).setup();
		other.get().getTabHost().setCurrentTab(2);
		idle();
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		other.pause().stop().destroy();
		for (Thread thread : started) {
			// Each new thread gets up to five seconds to end after destroy before the test fails
			// with its name.
			thread.join(5000);
			assertFalse(thread.getName(), thread.isAlive());
		}
	}
}
