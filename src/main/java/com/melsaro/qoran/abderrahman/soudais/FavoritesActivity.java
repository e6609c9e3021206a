/*
 * Shows the songs from Main.listSong that are marked as favorites, as a tab inside a TabActivity
 * parent whose Main host supplies an AdsManager for the banner and the surprise link. The list is
 * rebuilt on every resume and whenever a REMOVE_SONG or REFRESH_LIST broadcast arrives. The scroll
 * position is saved in index and top before each rebuild or pause and restored afterwards. A
 * REFRESH_BACKGROUND_IMAGE broadcast reloads the background image chosen in the appSettings
 * preferences.
 */
package com.melsaro.qoran.abderrahman.soudais;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.melsaro.qoran.abderrahman.soudais.direct.SongInfo;
import com.melsaro.qoran.abderrahman.soudais.start.Util;

import java.util.ArrayList;

public class FavoritesActivity extends Activity
{
	private static final int	PREFERENCES	= Menu.FIRST;
	private static final int	QUIT		= Menu.FIRST + 1;
	
	/**
	 * Filtered copy shared by all instances through the static field; each refreshList call
	 * replaces it.
	 */
	public static ArrayList<SongInfo> listSong;
	/**
	 * Set in onCreate from the system DOWNLOAD_SERVICE. It is static, so it holds whatever the
	 * last created instance fetched.
	 */
	public static DownloadManager mgr=null;
	private ListFavoritesAdapter adapter;
	/**
	 * Assigned in onCreate and read by the receivers and helpers, which therefore depend on
	 * onCreate having run.
	 */
	public static ListView	listView;
	private Button close;
	
	private IntentFilter intentFilter;
	private IntentFilter intentFilter2;
	
	private IntentFilter intentFilterBackground;

	private Util util = new Util();
	
	/**
	 * First visible row position, restored with setSelectionFromTop after each rebuild.
	 */
	private int index = 0;
	/**
	 * Pixel offset of that row from the list's top padding. Example: getTop() -8 with padding 4
	 * gives -12.
	 */
	private int top = 0;

	/**
	 * Shared by the REMOVE_SONG and REFRESH_LIST filters: it saves the scroll, rebuilds, then
	 * restores, because setAdapter resets the position.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
	        top = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
	        
			refreshList();
			listView.setSelectionFromTop(index, top);
		}
	};
	
	private BroadcastReceiver intentReceiverBackground = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateBackground();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtonelist_favorite);
		listView = (ListView) findViewById(R.id.list);
		mgr = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

		
		intentFilter = new IntentFilter();
		intentFilter.addAction("REMOVE_SONG");
		
		// Registered under two filters; the one unregisterReceiver call in onDestroy drops both.
		registerReceiver(intentReceiver, intentFilter);

		intentFilter2 = new IntentFilter();
		intentFilter2.addAction("REFRESH_LIST");
		
		registerReceiver(intentReceiver, intentFilter2);

		intentFilterBackground = new IntentFilter();
		intentFilterBackground.addAction("REFRESH_BACKGROUND_IMAGE");
		
		registerReceiver(intentReceiverBackground, intentFilterBackground);
		
		((Main)getParent()).getAdsManager().showBanner(this, (ViewGroup)findViewById(R.id.banner));
		
		Button settingsButton = (Button) findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(new View.OnClickListener()
		{
	
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(FavoritesActivity.this, SettingsActivity.class);
				FavoritesActivity.this.startActivity(intent);
			}
		});
		
		Button mainList = (Button) findViewById(R.id.main_list);
		// Tab 0 of the parent TabActivity.
		mainList.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				((TabActivity)getParent()).getTabHost().setCurrentTab(0);
			}
		});
		mainList.setBackgroundResource(R.drawable.onglet_btn_inactive);
		
		Button downloadList = (Button) findViewById(R.id.download_list);
		// Tab 2 is the downloads list.
		downloadList.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				((TabActivity)getParent()).getTabHost().setCurrentTab(2);
			}
		});
		downloadList.setBackgroundResource(R.drawable.onglet_btn_inactive);
		final ImageButton surprise_button = (ImageButton)findViewById(R.id.surprise_button);
		surprise_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isOnline()) {
					// Disables the button while the parent Main's AdsManager shows the link, then
					// after 700 ms loads the next link and re-enables it, which blocks double
					// taps.
					surprise_button.setEnabled(false);
					((Main)getParent()).getAdsManager().showSurpriseLink();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							((Main)getParent()).getAdsManager().loadSurpriseLink();
							surprise_button.setEnabled(true);
						}
					}, 700);
				} else {
					// When offline, only a toast is shown.
					Toast.makeText(FavoritesActivity.this, getString(R.string.ckeck_connection), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// When RingtonesActivity's media controller is showing at creation, the list gets 85 dp of
		// bottom padding. At density 2.0 this is 170 pixels. The check is made only in onCreate.
		if (RingtonesActivity.mediaController !=null && RingtonesActivity.mediaController.isShowing())
		{
			int paddingDp = 85;
			float density = getResources().getDisplayMetrics().density;
			int paddingPixel = (int)(paddingDp * density);
			listView.setPadding(0, 0, 0, paddingPixel);
		}
		// Applies the stored background once at start; later changes arrive through the broadcast.
		updateBackground();
	}
	
	@Override
	protected void onResume()
	{
		// Rebuilds the list, asks the AdsManager to reload the banner if it was not loaded, then
		// restores the scroll saved in onPause.
		super.onResume();
		
		refreshList();
		((Main)getParent()).getAdsManager().reloadBannerIfNotDone(this, (ViewGroup)findViewById(R.id.banner));
		listView.setSelectionFromTop(index, top);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Saved so the next onResume rebuild can return to this row.
		index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
        top = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(intentReceiver);
		unregisterReceiver(intentReceiverBackground);

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Only a Quit item is offered.
		menu.add(0, QUIT, 0, "Quit").setIcon(R.drawable.icon_delete);
		return true;
	}
	/**
	 * Delegates to the hosting TabActivity.
	 */
	@Override
	public void onBackPressed()
	{
		((TabActivity)getParent()).onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case QUIT:
				// System.exit(0) ends the whole process after finish.
				finish();
				System.exit(0);
				break;
		}

		return true;
	}

	/**
	 * Builds a fresh favorites-only list and a new adapter on every call.
	 */
	private void refreshList()
	{
		if (listSong != null)
		{
			listSong.clear();
			listSong = null;
		}
		// Copies each entry with new SongInfo(...) into a new list sized to Main.listSong.
		listSong = new ArrayList<SongInfo>(Main.listSong.size());
		
		for (SongInfo listSongInfo : Main.listSong)
		{
			listSong.add(new SongInfo(listSongInfo));
		}
		
		// Steps i back after each removal because the remaining items shift left; consecutive
		// non-favorites are each rechecked at the same index.
		for (int i = 0; i < listSong.size(); i++)
		{
			if (listSong.get(i).isFavorite() == false)
			{
				listSong.remove(i);
				i --;
			}
		}
		// Only LTR and RTL are accepted. Any other value throws before setAdapter.
		String listOrientation = getResources().getString(R.string.list_orientation);

		if (listOrientation.equals("LTR"))
		{
			adapter = new ListFavoritesAdapter(this, R.layout.listelement_favorites_ltr, listSong, false);
		}
		else if (listOrientation.equals("RTL"))
		{
			adapter = new ListFavoritesAdapter(this, R.layout.listelement_favorites_rtl, listSong, false);
		}
		else
		{
			adapter = new ListFavoritesAdapter(this, R.layout.listelement_favorites_ltr, listSong, false);
			
			throw new RuntimeException("Bad list_orientation parameter '" + listOrientation + "' in string.xml, possible values are 'RTL' and 'LTR'");
		}
		
		adapter.setOnRingtonePlay(new ListFavoritesAdapter.OnRingtonePlay()
		{
			
			@Override
			public void onPlay()
			{
				
			}
		});
		
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Tiles a bitmap background in both directions. mutate keeps the change from reaching other
	 * drawables made from the same resource.
	 */
	public static void fixBackgroundRepeat(View view)
	{
		Drawable bg = view.getBackground();
	    
	    if (bg != null)
	    {
	        if (bg instanceof BitmapDrawable)
	        {
	            BitmapDrawable bmp = (BitmapDrawable) bg;
	            bmp.mutate(); // make sure that we aren't sharing state anymore
	            bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        }
	    }
	}
	/**
	 * Uses the saved image when its URI exists and decodes; otherwise, or when nothing is saved,
	 * it uses splash2. setBackgroundDrawable is used below API 16, where setBackground is not
	 * available.
	 */
	private void updateBackground()
	{
		String backgroundUriStr = getSharedPreferences("appSettings", MODE_PRIVATE).getString("backgroundUri", null);
		if (backgroundUriStr != null)
		{
			Uri backgroundUri = Uri.parse(backgroundUriStr);
			if (Util.checkUriExists(this, backgroundUri))
			{
				try
				{
					Bitmap backgroundBitmap = Util.decodeUri(this, backgroundUri);
					Drawable backgroundDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					listView.setBackgroundDrawable(backgroundDrawable);
					else 
						listView.setBackground(backgroundDrawable);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.splash2));
					else 
						listView.setBackground(getResources().getDrawable(R.drawable.splash2));
				}
			}
			else
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.splash2));
				else 
					listView.setBackground(getResources().getDrawable(R.drawable.splash2));
			}
		}
		else
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.splash2));
			else 
				listView.setBackground(getResources().getDrawable(R.drawable.splash2));
		}
		
	}
	
	/**
	 * Returns true for a connected network and also for one that is still connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
		    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		    return true;
		}
		return false;
	}
	}
