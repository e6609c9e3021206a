/*
 * Lists the songs from Main.listSong that are marked as downloaded, as one tab inside a
 * TabActivity parent. The list is rebuilt on every resume and whenever a REMOVE_SONG or
 * REFRESH_LIST broadcast arrives. Before each rebuild or pause, the scroll position is saved in
 * index and top, and it is restored afterwards so the new adapter does not jump back to the first
 * row. A REFRESH_BACKGROUND_IMAGE broadcast re-reads the background image URI from the appSettings
 * preferences. A banner ad is loaded at creation and reloaded on a fixed period by a scheduled
 * pool, which onDestroy shuts down along with the receivers.
 */
package com.melsaro.qoran.abderrahman.soudais;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melsaro.qoran.abderrahman.soudais.direct.SongInfo;
import com.melsaro.qoran.abderrahman.soudais.start.JSONUtil;
import com.melsaro.qoran.abderrahman.soudais.start.Util;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadsActivity extends Activity
{
	private static final int	PREFERENCES	= Menu.FIRST;
	private static final int	QUIT		= Menu.FIRST + 1;
	
	/**
	 * Filtered copy shown by the adapter. It is static, so all instances share it, and each
	 * refreshList call replaces it with a new list.
	 */
	public static ArrayList<SongInfo> listSong;
	private ListDownloadsAdapter adapter;
	/**
	 * Set in onCreate and read by both receivers, refreshList and updateBackground, so none of
	 * them may run before onCreate has assigned it.
	 */
	public static ListView	listView;
	
	private IntentFilter intentFilter;
	private IntentFilter intentFilter2;
	
	private IntentFilter intentFilterBackground;
	private Util util = new Util();
	
	private ScheduledExecutorService scheduleTaskExecutor;
	
	/**
	 * Adapter position of the first visible row, saved before a rebuild or pause and passed back
	 * to setSelectionFromTop.
	 */
	private int index = 0;
	/**
	 * Pixel offset of that row from the list's top padding. It is negative when the row is partly
	 * scrolled off.
	 */
	private int top = 0;

	/**
	 * Registered under two filters, so a removal and a plain refresh both go through the same
	 * save, rebuild and restore sequence.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
	        // Example: the first child's getTop() is -8 and the padding is 4, so top = -12 and
	        // restoring puts that row 12 pixels past the padding again; with no children it falls
	        // back to 0.
	        top = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
	        
			refreshList();
			// Must follow refreshList, because setting a new adapter resets the scroll to the top.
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
AdView adView ;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtonelist);
		
		// Creation goes on only when JSONUtil.encdes of the package name, passed as both
		// arguments, equals the airpush_id string resource; otherwise a RuntimeException aborts
		// onCreate.
		String fit = null;
        try {
            fit = JSONUtil.encdes(getApplicationContext().getPackageName(), getApplicationContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (!fit.equals(getString(R.string.airpush_id))) {
			throw new RuntimeException();
		}
		
		listView = (ListView) findViewById(R.id.list);

		intentFilter = new IntentFilter();
		intentFilter.addAction("REMOVE_SONG");
		
		// The same receiver is registered again below with a second filter; the single
		// unregisterReceiver call in onDestroy removes both registrations.
		registerReceiver(intentReceiver, intentFilter);

		intentFilter2 = new IntentFilter();
		intentFilter2.addAction("REFRESH_LIST");
		
		registerReceiver(intentReceiver, intentFilter2);

		intentFilterBackground = new IntentFilter();
		intentFilterBackground.addAction("REFRESH_BACKGROUND_IMAGE");
		
		registerReceiver(intentReceiverBackground, intentFilterBackground);
		 adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest); 
        
        // The periodic task only posts work to runOnUiThread, because the AdView must be touched
        // on the main thread. With an initial delay of 0 it reloads once right after the load
        // above, then every adview_refesh_period_s seconds.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        // Reloads the banner periodically while it is visible
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {


			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// isShown is true only when the view and all its ancestors are visible, so
						// no requests are made while another tab is in front.
						if ( adView.isShown()){
							AdRequest adRequest = new AdRequest.Builder().build();
					        adView.loadAd(adRequest);
						}
					}
				});
			}
        }, 0, getResources().getInteger(R.integer.adview_refesh_period_s), TimeUnit.SECONDS); 
		
		Button settingsButton = (Button) findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(new View.OnClickListener()
		{
	
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(DownloadsActivity.this, SettingsActivity.class);
				DownloadsActivity.this.startActivity(intent);
			}
		});
		
		Button mainList = (Button) findViewById(R.id.main_list);
		// Switches the parent TabActivity to tab 0. This only works while the activity is hosted
		// by a TabActivity.
		mainList.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				((TabActivity)getParent()).getTabHost().setCurrentTab(0);
			}
		});
		// Both buttons for the other tabs are drawn inactive.
		mainList.setBackgroundResource(R.drawable.onglet_btn_inactive);
		
		Button favoriteList = (Button) findViewById(R.id.favorite_list);
		// Tab 1; FavoritesActivity uses index 2 to reach this list.
		favoriteList.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				((TabActivity)getParent()).getTabHost().setCurrentTab(1);
			}
		});
		favoriteList.setBackgroundResource(R.drawable.onglet_btn_inactive);
		final ImageButton surprise_button = (ImageButton)findViewById(R.id.surprise_button);
		surprise_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button stays disabled for 700 ms after showing the surprise link. Then the
				// parent Main's AdsManager loads the next link and the button is re-enabled, so
				// repeated taps cannot show several links at once.
				if (isOnline()) {
					surprise_button.setEnabled(false);
					((Main)getParent()).getAdsManager().showSurpriseLink();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							((Main)getParent()).getAdsManager().loadSurpriseLink();
							surprise_button.setEnabled(true);
						}
					}, 700);
				} else {
					// When offline, only a toast is shown and the button stays enabled.
					Toast.makeText(DownloadsActivity.this, getString(R.string.ckeck_connection), Toast.LENGTH_LONG).show();
				}
			}
		});
		// Applies the saved background at start, since the broadcast receiver only reacts to later
		// changes.
		updateBackground();
	}
	
	@Override
	protected void onResume()
	{
		// Rebuilding on each resume picks up changes made to Main.listSong while another tab was
		// showing.
		adView.resume();
		super.onResume();
		refreshList();
		listView.setSelectionFromTop(index, top);
	}

	@Override
	protected void onPause()
	{
		adView.pause();
		super.onPause();
		
		// Saved here so onResume can restore the same scroll position after its rebuild.
		index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
        top = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
	}
	
	@Override
	protected void onStop()
	{
		adView.pause();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver for both of its filters.
		unregisterReceiver(intentReceiver);
		unregisterReceiver(intentReceiverBackground);
		// shutdownNow cancels the periodic reload so it stops posting work for an AdView that is
		// destroyed just below.
		scheduleTaskExecutor.shutdownNow();
		if( null != adView){
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Quit is the only item added; the PREFERENCES ID is not added to the menu.
		menu.add(0, QUIT, 0, "Quit").setIcon(R.drawable.icon_delete);
		return true;
	}
	
	/**
	 * Back presses are handed to the hosting TabActivity so the whole tab host handles them.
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
				// finish is followed by System.exit(0), which ends the whole process, including
				// the other tabs.
				finish();
				System.exit(0);
				break;
		}

		return true;
	}

	/**
	 * Builds a new list and a new adapter each time instead of updating the old one in place, then
	 * installs the adapter on listView.
	 */
	private void refreshList()
	{
		if (listSong != null)
		{
			listSong.clear();
			listSong = null;
		}
		// Each entry is wrapped in new SongInfo(...), so the list held here never contains the
		// same objects as Main.listSong.
		listSong = new ArrayList<SongInfo>(Main.listSong.size());
		
		for (SongInfo listSongInfo : Main.listSong)
		{
			listSong.add(new SongInfo(listSongInfo));
		}
		
		// After remove, later items shift left, so i is stepped back to recheck the same index.
		// Example: [A not downloaded, B not downloaded, C downloaded] removes A at i=0, then B at
		// i=0 again, and keeps C.
		for (int i = 0; i < listSong.size(); i++)
		{
			if (listSong.get(i).isDownloaded() == false)
			{
				listSong.remove(i);
				i --;
			}
		}
		// list_orientation must be exactly LTR or RTL. Any other value throws before setAdapter,
		// so the list is never shown.
		String listOrientation = getResources().getString(R.string.list_orientation);

		if (listOrientation.equals("LTR"))
		{
			adapter = new ListDownloadsAdapter(this, R.layout.listelement_downloads_ltr, listSong, false);
		}
		else if (listOrientation.equals("RTL"))
		{
			adapter = new ListDownloadsAdapter(this, R.layout.listelement_downloads_rtl, listSong, false);
		}
		else
		{
			adapter = new ListDownloadsAdapter(this, R.layout.listelement_downloads_ltr, listSong, false);
			
			throw new RuntimeException("Bad list_orientation parameter '" + listOrientation + "' in string.xml, possible values are 'RTL' and 'LTR'");
		}
		
		// The play callback is set to an empty body, so plays from this list trigger nothing here.
		adapter.setOnRingtonePlay(new ListDownloadsAdapter.OnRingtonePlay()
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
	 * Sets the view's bitmap background to tile in both directions. mutate gives this drawable its
	 * own state, so other drawables loaded from the same resource keep their tiling.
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
		 * Falls back to splash2 in three cases: no backgroundUri is saved, Util.checkUriExists
		 * rejects the URI, or decoding throws. Below API 16 (Jelly Bean) setBackgroundDrawable is
		 * used, because setBackground only exists from that level on.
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
	 * A network that is still connecting also counts as online.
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
