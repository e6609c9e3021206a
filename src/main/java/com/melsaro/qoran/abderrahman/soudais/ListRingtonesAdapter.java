package com.melsaro.qoran.abderrahman.soudais;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.melsaro.qoran.abderrahman.soudais.direct.SongInfo;
import com.melsaro.qoran.abderrahman.soudais.start.Util;

import java.util.ArrayList;

/**
 * A row per song: its name, play/pause and favourite on/off. The rows of the other tabs extend it
 * and bind their own controls in bindControls; all of them play through the shared Main.mp.
 */
public class ListRingtonesAdapter extends ArrayAdapter<SongInfo>
{
	public interface OnRingtonePlay
	{
		void onPlay();
	}

	protected Context context;
	private int layout;
	private OnRingtonePlay onRingtonePlay;

	/**
	 * Every caller passes false for flag; no row depends on it.
	 */
	public ListRingtonesAdapter(Context context, int layout, ArrayList<SongInfo> objects, boolean flag)
	{
		super(context, layout, objects);

		this.context = context;
		this.layout = layout;
	}

	public void setOnRingtonePlay(OnRingtonePlay onRingtonePlay)
	{
		this.onRingtonePlay = onRingtonePlay;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		final SongInfo song = getItem(position);

		((TextView) row.findViewById(R.id.name)).setText(song.getName());
		Button play = (Button) row.findViewById(R.id.play);
		boolean playing = Main.nowPlayingPosition == song.getId() && Main.mp != null && Main.mp.isPlaying();
		play.setText(playing ? R.string.pause : R.string.play);
		play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				play(song);
			}
		});
		bindControls(row, song);

		return row;
	}

	protected void bindControls(View row, final SongInfo song)
	{
		CheckBox favorite = (CheckBox) row.findViewById(R.id.favorite);
		favorite.setChecked(song.isFavorite());
		favorite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setFavorite(song, ((CheckBox) v).isChecked());
			}
		});
	}

	/**
	 * Pauses or resumes the loaded song; any other song is streamed (or read from its downloaded
	 * file) and shown in RingtonesActivity's media controller once it is prepared.
	 */
	protected void play(final SongInfo song)
	{
		if (Main.mp == null)
			return;
		if (Main.nowPlayingPosition == song.getId())
		{
			if (Main.mp.isPlaying())
			{
				Main.mp.pause();
				Main.wasPlaying = false;
			}
			else
			{
				Main.mp.start();
				Main.wasPlaying = true;
			}
			notifyDataSetChanged();
			return;
		}
		Main.mp.reset();
		Main.nowPlaying = null;
		Main.nowPlayingPosition = -1;
		try
		{
			Main.mp.setDataSource(song.isDownloaded() ? song.getFile().getPath() : song.getUrl());
			Main.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mp.start();
					Main.wasPlaying = true;
					Main.nowPlaying = song.getName();
					Main.nowPlayingPosition = song.getId();
					RingtonesActivity.mediaController.show(0);
					if (onRingtonePlay != null)
						onRingtonePlay.onPlay();
					Main.updateNotificationIfExist(song.getName());
					notifyDataSetChanged();
				}
			});
			Main.mp.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					loadFailed(song);
					return true;
				}
			});
			Main.mp.prepareAsync();
		}
		catch (Exception e)
		{
			loadFailed(song);
		}
	}

	private void loadFailed(SongInfo song)
	{
		Main.mp.reset();
		Main.nowPlaying = null;
		Main.nowPlayingPosition = -1;
		Toast.makeText(context, context.getString(R.string.load_failed, song.getName()), Toast.LENGTH_LONG).show();
		notifyDataSetChanged();
	}

	/**
	 * Changes the song's entry of Main.listSong, saves the favourites and refreshes the tabs.
	 */
	protected void setFavorite(SongInfo song, boolean favorite)
	{
		Main.listSong.get(song.getId()).setFavorite(favorite);
		Util.saveFavorites(context);
		context.sendBroadcast(new Intent("REFRESH_LIST"));
	}
}
