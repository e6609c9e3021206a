/*
 * Adapts a list of Contact objects into rows, each a newly built white TextView, 70 pixels high,
 * that shows the contact's name.
 */
package com.melsaro.qoran.abderrahman.soudais;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melsaro.qoran.abderrahman.soudais.direct.Contact;

import java.util.ArrayList;

public class ListContactsAdapter extends ArrayAdapter<Contact>
{
	private Context context;
	/**
	 * The same list handed to super, so positions in getView match the adapter's own items.
	 */
	private ArrayList<Contact> contacts;

	public ListContactsAdapter(Context context, int textViewResourceId, ArrayList<Contact> objects)
	{
		super(context, textViewResourceId, objects);

		this.context = context;
		this.contacts = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is never reused: a new TextView is built for each row, and the background
		// set here only affects the discarded view.
		if (convertView != null)
		{
			convertView.setBackgroundResource(R.drawable.list_selector);
		}

		TextView textView = getGenericView();
		textView.setBackgroundResource(R.drawable.list_selector);
		
		textView.setText(contacts.get(position).getName());

		return textView;
	}

	public TextView getGenericView()
	{
		// The height of 70 and the padding of 16 are raw pixels, not dp. setTextSize(18) is in
		// scaled pixels, and the shadow has radius 1 with a 1,1 offset.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 70);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(16, 0, 0, 0);
		textView.setTextSize(18);
		textView.setShadowLayer(1, 1, 1, Color.BLACK);
		textView.setTextColor(Color.WHITE);

		return textView;
	}
}
