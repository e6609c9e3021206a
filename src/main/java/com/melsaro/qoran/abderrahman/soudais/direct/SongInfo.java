package com.melsaro.qoran.abderrahman.soudais.direct;

import android.os.Environment;

import java.io.File;

/**
 * One recitation of the shipped list. id is its index in Main.listSong; a song is downloaded once
 * its file is in the public Ringtones folder.
 */
public class SongInfo {

	private int id;
	private String name;
	private String url;
	private boolean favorite;

	public SongInfo(int id, String name, String url, boolean favorite) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.favorite = favorite;
	}

	public SongInfo(SongInfo songInfo) {
		this(songInfo.id, songInfo.name, songInfo.url, songInfo.favorite);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getFileName() {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public File getFile() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), getFileName());
	}

	public boolean isDownloaded() {
		return getFile().exists();
	}
}
