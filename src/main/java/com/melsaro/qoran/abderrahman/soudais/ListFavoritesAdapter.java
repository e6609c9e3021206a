package com.melsaro.qoran.abderrahman.soudais;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.melsaro.qoran.abderrahman.soudais.direct.SongInfo;

import java.util.ArrayList;

/**
 * A row per favourite: name, play/pause, download and remove from favourites.
 */
public class ListFavoritesAdapter extends ListRingtonesAdapter
{
	public ListFavoritesAdapter(Context context, int layout, ArrayList<SongInfo> objects, boolean flag)
	{
		super(context, layout, objects, flag);
	}

	@Override
	protected void bindControls(View row, final SongInfo song)
	{
		row.findViewById(R.id.download).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				download(song);
			}
		});
		row.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setFavorite(song, false);
			}
		});
	}

	/**
	 * Hands the song to DownloadManager, which saves it in the public Ringtones folder under its
	 * file name; from then on it counts as downloaded.
	 */
	private void download(SongInfo song)
	{
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(song.getUrl()));
		request.setTitle(song.getName());
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_RINGTONES, song.getFileName());
		FavoritesActivity.mgr.enqueue(request);
		Toast.makeText(context, context.getString(R.string.downloading, song.getName()), Toast.LENGTH_SHORT).show();
	}
}
