/*
 * Loads the shipped song list from assets, keeps favourites as a set of song addresses in the
 * appSettings preferences, and reads images or checks content uris through the content resolver.
 * getAllSongFromJson marks songs as favourites from the saved set, and saveFavorites writes that
 * set back from Main.listSong.
 */
package com.melsaro.qoran.abderrahman.soudais.start;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.melsaro.qoran.abderrahman.soudais.Main;
import com.melsaro.qoran.abderrahman.soudais.direct.SongInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public class Util {

	/**
	 * Reads the song list shipped in assets/songs.json; the songs whose address is in the saved
	 * "favorites" set of appSettings come back as favourites.
	 */
	public ArrayList<SongInfo> getAllSongFromJson(Context context) {
		ArrayList<SongInfo> songs = new ArrayList<SongInfo>();
		Set<String> favorites = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE)
				.getStringSet("favorites", new HashSet<String>());
		try {
			// The \A delimiter makes next() return the whole asset as one token.
			Scanner scanner = new Scanner(context.getAssets().open("songs.json"), "UTF-8").useDelimiter("\\A");
			JSONArray array = new JSONArray(scanner.next());
			scanner.close();
			for (int i = 0; i < array.length(); i++) {
				JSONObject song = array.getJSONObject(i);
				String url = song.getString("url");
				// The loop index becomes the song's id, so each id equals its position in the
				// returned list.
				songs.add(new SongInfo(i, song.getString("name"), url, favorites.contains(url)));
			}
		} catch (Exception e) {
			// A missing asset or bad JSON is only logged; the songs read before the failure are
			// returned, possibly none.
			e.printStackTrace();
		}
		return songs;
	}

	/**
	 * Saves the addresses of Main.listSong's favourites as the "favorites" set of appSettings.
	 */
	public static void saveFavorites(Context context) {
		// The set is rebuilt from scratch each time, so songs no longer marked drop out; commit
		// writes it before returning.
		Set<String> favorites = new HashSet<String>();
		for (SongInfo song : Main.listSong) {
			if (song.isFavorite()) {
				favorites.add(song.getUrl());
			}
		}
		context.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putStringSet("favorites", favorites).commit();
	}

	/**
	 * Returns true only when the uri can be opened; a null stream or any exception gives false.
	 */
	public static boolean checkUriExists(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A stream that BitmapFactory cannot decode throws IOException; the stream is closed in
	 * finally on both paths.
	 */
	public static Bitmap decodeUri(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("Not an image: " + uri);
			}
			return bitmap;
		} finally {
			in.close();
		}
	}
}
