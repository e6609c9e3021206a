/*
 * Builds the rows of the downloads tab and binds the ringtone and delete buttons that replace the
 * base favourite box. Setting a ringtone shows a target dialog, registers the song's file with the
 * media store through addToMediaStore, then either makes that entry the phone's default ringtone
 * or opens a contact picker that writes it as the chosen contact's custom ringtone. Deleting
 * removes the file and broadcasts REMOVE_SONG. Play and the name come from
 * ListRingtonesAdapter.getView, which calls bindControls for each row.
 */
package com.melsaro.qoran.abderrahman.soudais;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.melsaro.qoran.abderrahman.soudais.direct.Contact;
import com.melsaro.qoran.abderrahman.soudais.direct.SongInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * A row per downloaded song: name, play/pause, set as the phone's or a contact's ringtone, delete.
 */
public class ListDownloadsAdapter extends ListRingtonesAdapter
{
	public ListDownloadsAdapter(Context context, int layout, ArrayList<SongInfo> objects, boolean flag)
	{
		super(context, layout, objects, flag);
	}

	/**
	 * Overrides the base binding, so download rows have no favourite checkbox; their layout must
	 * contain the set_ringtone and delete views.
	 */
	@Override
	protected void bindControls(View row, final SongInfo song)
	{
		row.findViewById(R.id.set_ringtone).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseRingtone(song);
			}
		});
		row.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The file is removed before the broadcast, so SongInfo.isDownloaded already
				// reports false for this song when REMOVE_SONG is sent.
				song.getFile().delete();
				context.sendBroadcast(new Intent("REMOVE_SONG"));
			}
		});
	}

	private void chooseRingtone(final SongInfo song)
	{
		// The dialog items come from R.array.ringtone_targets: index 0 sets the phone ringtone and
		// any other index leads to the contact picker.
		new AlertDialog.Builder(context)
		.setTitle(song.getName())
		.setItems(R.array.ringtone_targets, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Uri ringtone;
				try
				{
					// The entry is registered before branching, so both targets use the same
					// media-store entry; an IOException shows a toast and changes no setting.
					ringtone = addToMediaStore(song);
				}
				catch (IOException e)
				{
					Toast.makeText(context, R.string.ringtone_failed, Toast.LENGTH_LONG).show();
					return;
				}
				if (which == 0)
				{
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtone);
					Toast.makeText(context, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
				}
				else
				{
					chooseContact(ringtone);
				}
			}
		})
		.show();
	}

	/**
	 * Registers the downloaded file as a ringtone with the media store and gives back its entry.
	 * From Android 10 the media store takes a copy of the file instead of its path.
	 */
	private Uri addToMediaStore(SongInfo song) throws IOException
	{
		String path = song.getFile().getAbsolutePath();
		Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, song.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		// Before Android 10 the DATA column points at the existing file; deleting any row with
		// that path first means choosing the same song again replaces its entry instead of adding
		// a second one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
		{
			values.put(MediaStore.MediaColumns.DATA, path);
			resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
			return resolver.insert(table, values);
		}
		// From Android 10 the entry is placed under the Ringtones relative path with the song's
		// file name, and its bytes are copied in through the resolver's output stream.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, song.getFileName());
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
		Uri ringtone = resolver.insert(table, values);
		OutputStream out = resolver.openOutputStream(ringtone);
		try
		{
			Files.copy(song.getFile().toPath(), out);
		}
		finally
		{
			// Closing in finally releases the stream even when the copy throws; the exception
			// still reaches the dialog's catch.
			out.close();
		}
		return ringtone;
	}

	private void chooseContact(final Uri ringtone)
	{
		final ArrayList<Contact> contacts = new ArrayList<Contact>();
		// Contacts come sorted by display name, and columns 0 and 1 follow the projection order,
		// id then name; a null cursor leaves the list empty.
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				null, null, ContactsContract.Contacts.DISPLAY_NAME);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				contacts.add(new Contact(cursor.getLong(0), cursor.getString(1)));
			}
			cursor.close();
		}
		new AlertDialog.Builder(context)
		.setAdapter(new ListContactsAdapter(context, android.R.layout.simple_list_item_1, contacts), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ContentValues values = new ContentValues();
				values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone.toString());
				// which indexes the same contacts list that backs the dialog's adapter, so the row
				// tapped is the contact updated.
				context.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						contacts.get(which).getId()), values, null, null);
				Toast.makeText(context, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
			}
		})
		.show();
	}
}
