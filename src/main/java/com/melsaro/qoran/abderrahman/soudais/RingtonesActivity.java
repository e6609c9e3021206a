/*
 * Shows the app's list of recitations as ringtones inside a tab host, and acts as the
 * MediaPlayerControl for the shared player held in Main.mp. onCreate wires up the views, the ads,
 * the media controller and two broadcast receivers. onPause saves the list's scroll offset, and
 * onResume rebuilds the list from Main.listSong and restores that offset. The REFRESH_LIST
 * broadcast runs the same rebuild, and the REFRESH_BACKGROUND_IMAGE broadcast reloads the list's
 * background from preferences. The playback methods all forward to Main.mp and return neutral
 * values when it is null.
 */
package com.melsaro.qoran.abderrahman.soudais;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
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

public class RingtonesActivity extends Activity implements MediaController.MediaPlayerControl {
    /**
     * Static, so other classes reach the list and controller without a reference to this activity;
     * both are reassigned on every onCreate.
     */
    public static ListView listView;
    public static MyMediaController mediaController;

    public static String airPushId = null ;

    AdView adView ;
    private ScheduledExecutorService scheduleTaskExecutor;

    private ListRingtonesAdapter adapter;
    private IntentFilter intentFilter;
    private IntentFilter intentFilterBackground;

    private ImageView imgFreeApp = null;
    private TextView txtFreeApp = null;
    private Handler mHandler = new Handler();

    private Util util = new Util();

    private Handler handler = new Handler();
    private static final int PREFERENCES = Menu.FIRST;

    private static final int QUIT = Menu.FIRST + 1;

    /**
     * First visible row and its pixel offset, saved in onPause and the refresh receiver, then
     * given back to setSelectionFromTop after the adapter is replaced.
     */
    private int index=0;
    private int top=0;
    /**
     * Per-screen copy of Main.listSong, rebuilt on every refreshList and handed to the adapter.
     */
    public static ArrayList<SongInfo> listSong;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtonelist);

        airPushId = getApplicationContext().getString(R.string.airpush_id);

        listView = (ListView) findViewById(R.id.list);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // The task fires at once and then every adview_refesh_period_s seconds; the inner
        // runOnUiThread is needed because views may only be touched on the UI thread.
        scheduleTaskExecutor= Executors.newScheduledThreadPool(5);

        // Periodically reloads the ad while it is shown
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                RingtonesActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Skips the reload while the ad view is not on screen, for example when
                        // another tab is in front.
                        if (adView.isShown()) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.loadAd(adRequest);
                        }
                    }
                });
            }
        }, 0, getResources().getInteger(R.integer.adview_refesh_period_s), TimeUnit.SECONDS);

        // The controller anchors to the list and uses this activity as its player, so its buttons
        // call start, pause and seekTo below.
        mediaController = new MyMediaController(this, this);
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.list));
        mediaController.setEnabled(true);

        // Both receivers are registered here and unregistered in onDestroy; the pairing must stay,
        // or the broadcasts would reach a destroyed activity.
        intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_LIST");
        registerReceiver(intentReceiver, intentFilter);

        intentFilterBackground = new IntentFilter();
        intentFilterBackground.addAction("REFRESH_BACKGROUND_IMAGE");
        registerReceiver(intentReceiverBackground, intentFilterBackground);

        Button settingsButton = (Button) findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtonesActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        Button favoriteList = (Button) findViewById(R.id.favorite_list);
        favoriteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabActivity) getParent()).getTabHost().setCurrentTab(1);
            }
        });
        favoriteList.setBackgroundResource(R.drawable.onglet_btn_inactive);

        Button downloadList = (Button) findViewById(R.id.download_list);
        downloadList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabActivity) getParent()).getTabHost().setCurrentTab(2);
            }
        });
        downloadList.setBackgroundResource(R.drawable.onglet_btn_inactive);

        final ImageButton surprise_button = (ImageButton) findViewById(R.id.surprise_button);
        surprise_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the link is shown, and re-enabled 700 ms later
                // after the next link is loaded, so a second tap inside that window does nothing.
                if (isOnline()) {
                    surprise_button.setEnabled(false);
                    ((Main) getParent()).getAdsManager().showSurpriseLink();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Main) getParent()).getAdsManager().loadSurpriseLink();
                            surprise_button.setEnabled(true);
                        }
                    }, 700);
                } else {
                    Toast.makeText(RingtonesActivity.this, getString(R.string.ckeck_connection), Toast.LENGTH_LONG)
                            .show();
                }

            }
        });

        // Sets the background once at start; later changes arrive through the
        // REFRESH_BACKGROUND_IMAGE receiver.
        updateBackground();
    }

    @Override
    protected void onResume() {
        adView.resume();
        super.onResume();
        // The list is rebuilt on every resume so changes made in other tabs show up, and then the
        // saved scroll offset is applied.
        refreshList();
        listView.setSelectionFromTop(index, top);
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
        index=listView.getFirstVisiblePosition();
        View v=listView.getChildAt(0);
        // The offset is measured from the padding edge. A first child with top 40 and padding 10
        // gives top = 30, and an empty list gives 0.
        top=(v==null) ? 0 : (v.getTop()-listView.getPaddingTop());
    }

    @Override
    protected void onStop() {
        adView.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        scheduleTaskExecutor.shutdownNow();
        if( adView != null )
            adView.destroy();

        // Stops the shared player and calls cancelAll on Main.manager, so leaving this screen also
        // ends playback started from any tab.
        mediaController.setAnchorView(null);

        if (Main.mp != null) {
            Main.mp.stop();
        }
        if (Main.manager != null) {
            Main.manager.cancelAll();
        }

        unregisterReceiver(intentReceiver);
        unregisterReceiver(intentReceiverBackground);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, QUIT, 0, "Quit").setIcon(R.drawable.icon_delete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case QUIT:
                finish();
                // Ends the whole process after finishing, not just this activity.
                System.exit(0);
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        ((TabActivity) getParent()).onBackPressed();
    }

    private void refreshList() {
        // Builds a fresh ArrayList with a new SongInfo made from each entry of Main.listSong, so
        // the adapter does not hold Main's own list.
        listSong = new ArrayList<>(Main.listSong.size());
        for (SongInfo si : Main.listSong) {
            listSong.add(new SongInfo(si));
        }

        String listOrientation = getResources().getString(R.string.list_orientation);
        // list_orientation must be "LTR" or "RTL"; any other value throws a RuntimeException on
        // the first refresh.
        if (listOrientation.equals("LTR"))
            adapter = new ListRingtonesAdapter(this, R.layout.listelement_ltr, listSong, false);
        else if (listOrientation.equals("RTL"))
            adapter = new ListRingtonesAdapter(this, R.layout.listelement_rtl, listSong, false);
        else {
            adapter = new ListRingtonesAdapter(this, R.layout.listelement_ltr, listSong, false);
            throw new RuntimeException("Bad list_orientation parameter '"+listOrientation+
                    "' in string.xml, possible values are 'RTL' and 'LTR'");
        }

        adapter.setOnRingtonePlay(new ListRingtonesAdapter.OnRingtonePlay() {
            @Override
            public void onPlay() {
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        String tes = null ;
        try {
            // Derives a value from the package name through JSONUtil.encdes and throws a
            // RuntimeException when it differs from the airpush_id string resource.
            tes =  JSONUtil.encdes(getApplicationContext().getPackageName(), getApplicationContext().getPackageName());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (!tes.equals(getString(R.string.airpush_id))){
            throw new RuntimeException();
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // Reports playback progress rather than buffering. At 30000 ms of 120000 ms, 30000 * 100 /
        // 120000 = 25; a zero duration gives 0 to avoid dividing by zero.
        if (Main.mp != null) {
            if (Main.mp.getDuration() != 0)
                return Main.mp.getCurrentPosition() * 100 / Main.mp.getDuration();
            else
                return 0;
        }
        // Like the other getters, returns -1 when no player exists yet.
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (Main.mp != null) {
            return Main.mp.getCurrentPosition();
        }
        return -1;
    }

    @Override
    public int getDuration() {
        if (Main.mp != null) {
            return Main.mp.getDuration();
        }
        return -1;
    }

    @Override
    public boolean isPlaying() {
        if (Main.mp != null) {
            return Main.mp.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        if (Main.mp != null && Main.mp.isPlaying()) {
            Main.mp.pause();
            // wasPlaying is only changed when a running player is actually paused or started,
            // which keeps Main's flag in step with the player.
            Main.wasPlaying = false;
        }
    }

    @Override
    public void seekTo(int pos) {
        if (Main.mp != null) {
            Main.mp.seekTo(pos);
        }
    }

    @Override
    public void start() {
        if (Main.mp != null) {
            Main.mp.start();
            Main.wasPlaying = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public int getAudioSessionId() {
        if (Main.mp != null) {
            return Main.mp.getAudioSessionId();
        }
        return -1;
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Saves the scroll offset the same way onPause does, rebuilds the list, and then
            // restores the offset, so a refresh does not jump to the top.
            index=listView.getFirstVisiblePosition();
            View v=listView.getChildAt(0);
            top=(v==null) ? 0 : (v.getTop()-listView.getPaddingTop());
            refreshList();
            listView.setSelectionFromTop(index, top);
        }
    };

    private void updateBackground() {
        // Reads "backgroundUri" from the "appSettings" preferences. splash2 is used when the key
        // is absent, when the URI no longer resolves, or when decoding fails.
        SharedPreferences prefs = getSharedPreferences("appSettings", MODE_PRIVATE);
        String backgroundUriString = prefs.getString("backgroundUri", null);
        if (backgroundUriString != null) {
            Uri backgroundUri = Uri.parse(backgroundUriString);
            if (Util.checkUriExists(this, backgroundUri)) {
                try {
                    Bitmap bitmap = Util.decodeUri(this, backgroundUri);
                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    // Below API 16 only setBackgroundDrawable exists, so each branch picks the
                    // setter by SDK level.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        listView.setBackgroundDrawable(d);
                    else
                        listView.setBackground(d);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        listView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.splash2));
                    else
                        listView.setBackground(this.getResources().getDrawable(R.drawable.splash2));
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    listView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.splash2));
                else
                    listView.setBackground(this.getResources().getDrawable(R.drawable.splash2));
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                listView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.splash2));
            else
                listView.setBackground(this.getResources().getDrawable(R.drawable.splash2));
        }
    }

    private BroadcastReceiver intentReceiverBackground = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            updateBackground();
        }
    };

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as online; with no active network the method
        // returns false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
