package com.melsaro.qoran.abderrahman.soudais;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.melsaro.qoran.abderrahman.soudais.direct.Contact;
import com.melsaro.qoran.abderrahman.soudais.direct.SongInfo;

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
				song.getFile().delete();
				context.sendBroadcast(new Intent("REMOVE_SONG"));
			}
		});
	}

	private void chooseRingtone(final SongInfo song)
	{
		new AlertDialog.Builder(context)
		.setTitle(song.getName())
		.setItems(R.array.ringtone_targets, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Uri ringtone = addToMediaStore(song);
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
	 * Registers the downloaded file as a ringtone with the media store, replacing an earlier entry
	 * of the same file.
	 */
	private Uri addToMediaStore(SongInfo song)
	{
		String path = song.getFile().getAbsolutePath();
		Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, song.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		return context.getContentResolver().insert(table, values);
	}

	private void chooseContact(final Uri ringtone)
	{
		final ArrayList<Contact> contacts = new ArrayList<Contact>();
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
				context.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						contacts.get(which).getId()), values, null, null);
				Toast.makeText(context, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
			}
		})
		.show();
	}
}
