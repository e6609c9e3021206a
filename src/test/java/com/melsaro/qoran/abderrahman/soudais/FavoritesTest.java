/*
 * Exercises the favourites tab with songs 1 and 3 marked and saved: the list shows exactly those
 * two, download queues a DownloadManager request aimed at the Ringtones folder, remove clears the
 * saved flag, and the ad banner is placed in its container. Checks use Robolectric's shadow
 * DownloadManager and toast records.
 */
package com.melsaro.qoran.abderrahman.soudais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsaro.qoran.abderrahman.soudais.direct.SongInfo;
import com.melsaro.qoran.abderrahman.soudais.start.Util;
import com.revmob.ads.banner.RevMobBanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class FavoritesTest extends AppRunner {

	FavoritesActivity favorites;
	ListView list;

	@Before
	public void markTwoFavourites() {
		// Marking and saving before the tab opens lets the favourites tab load both songs.
		Main.listSong.get(1).setFavorite(true);
		Main.listSong.get(3).setFavorite(true);
		Util.saveFavorites(main);
		favorites = tab(1);
		list = favorites.findViewById(R.id.list);
	}

	@Test
	public void listsExactlyTheFavourites() {
		assertEquals(2, list.getAdapter().getCount());
		// Favourites keep the shipped order, Al-Kahf (index 1) before Ar-Rahman (index 3).
		assertEquals("Al-Kahf", FavoritesActivity.listSong.get(0).getName());
		assertEquals("Ar-Rahman", FavoritesActivity.listSong.get(1).getName());
	}

	@Test
	public void downloadSavesToTheRingtonesFolderAndTheSongThenShowsInDownloads() throws Exception {
		click(list, 0, R.id.download);
		SongInfo song = Main.listSong.get(1);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals(song.getUrl(), request.getUri().toString());
		// Compared as paths, so both sides use the same file-uri form of the song's Ringtones
		// file.
		assertEquals(song.getFile().toURI().getPath(), request.getDestination().getPath());
		assertEquals(main.getString(R.string.downloading, "Al-Kahf"), ShadowToast.getTextOfLatestToast());

		// Creating the file by hand makes the song count as downloaded, since isDownloaded only
		// checks that the file exists.
		assertTrue(song.getFile().getParentFile().isDirectory() && song.getFile().createNewFile());
		tab(2);
		assertEquals(1, DownloadsActivity.listSong.size());
		assertEquals("Al-Kahf", DownloadsActivity.listSong.get(0).getName());
		song.getFile().delete();
	}

	@Test
	public void removeTakesTheSongOutOfTheFavourites() {
		click(list, 0, R.id.remove);
		assertFalse(Main.listSong.get(1).isFavorite());
		// Reloading from JSON checks that the saved preference changed too, not only the song in
		// memory.
		assertFalse(new Util().getAllSongFromJson(main).get(1).isFavorite());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ar-Rahman", FavoritesActivity.listSong.get(0).getName());
	}

	@Test
	public void theBannerShowsInItsContainer() {
		ViewGroup banner = favorites.findViewById(R.id.banner);
		// Exactly one child is expected, and it must be the RevMob banner view.
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof RevMobBanner);
	}
}
