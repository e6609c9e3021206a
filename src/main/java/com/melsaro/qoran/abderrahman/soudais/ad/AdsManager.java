/*
 * Schedules full-screen interstitial ads that alternate between AdMob and RevMob, and manages a
 * RevMob exit fullscreen, two links and a banner. A request posts a delayed runnable on a
 * per-network Handler. That runnable loads an ad whose listener shows it at once on success; on
 * failure it schedules the other network, unless that network has reached max_successive_errors.
 * renquestNewAd picks the next network from lastCalledNetwork and waits a delay from
 * getTrancheInterval, which is chosen by totalImpression. initRevmob must run before any RevMob
 * feature, and its session-start callback preloads the exit fullscreen and both links.
 */
package com.melsaro.qoran.abderrahman.soudais.ad;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melsaro.qoran.abderrahman.soudais.MyApp;
import com.melsaro.qoran.abderrahman.soudais.R;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.interstitial.RevMobFullscreen;
import com.revmob.ads.link.RevMobLink;

public class AdsManager {
	/**
	 * Cast to Activity by the RevMob calls and by exitApp, so it must be an Activity on those
	 * paths.
	 */
	private Context context;
	private InterstitialAd interstitial;
	private RevMobFullscreen fullscreen, exitFullscreen;
	/**
	 * Static, so one RevMob session is shared by every AdsManager; most RevMob methods do nothing
	 * while it is null, but showBanner dereferences it without a check.
	 */
	public static RevMob revmob;
	private Handler adMobinterstitialHandler,revMobInterstitialHandler;
	/**
	 * Counts interstitials actually shown on either network; getTrancheInterval reads it to pick
	 * the delay before the next request.
	 */
	private int totalImpression = 0;
	/**
	 * Static counts of successive failures per network, shared by all instances and reset to zero
	 * by that network's next shown ad; each failover compares the other network's count with
	 * max_successive_errors.
	 */
	public static int admobNbErrors = 0,revmobNbErrors = 0;
	/**
	 * Set after every load result, success or failure, and read by renquestNewAd to alternate
	 * networks; null means no result has arrived yet.
	 */
	public AdNetwork lastCalledNetwork = null;
	private boolean isSessionStarted = false;
	/**
	 * This flag and the three after it are written only by the matching listeners below and gate
	 * the IfNotDone reload methods.
	 */
	private boolean isExitFullscreenLoaded = false;
	private boolean isSurpriseLinkLoaded = false;
	private boolean isMoreAppsLinkLoaded = false;
	private boolean isBannerLinkLoaded = false;
	private RevMobLink linkSurprise;
	private RevMobLink linkMoreApss;
	private RevMobBanner banner;

	private Runnable refreshInterstitialRunnable = 
			new Runnable() {
		@Override
		public void run() {
			AdRequest adRequest = new AdRequest.Builder().build();
			// Re-creates the ad after stopInterstitialAds has cleared it, so a run always has an
			// interstitial to load.
			if(interstitial == null) initAdmobInterstitial();
			interstitial.loadAd(adRequest);	
		}
	};

	private Runnable refreshRevMobInterstitialRunnable = 
			new Runnable() {
		@Override
		public void run() {
			if(revmob == null) initRevmob();
			// Assigning a fresh non-null fullscreen also re-enables the retry in
			// onRevMobAdNotReceived, which returns early while fullscreen is null.
			fullscreen = revmob.createFullscreen((Activity)context, revmobListener);
		}
	};

	/** Classe Admob InterstitialAd Listener **/
	private AdListener admobInterstitialListener = new AdListener() {
		@Override
		public void onAdClosed() {
		}
		@Override
		public void onAdLoaded() {
			// The ad is shown as soon as it loads, so the delay passed to requestAdmobInterstitial
			// is the wait before loading starts, not before display.
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
				admobNbErrors = 0;
				totalImpression += 1;
			}
			lastCalledNetwork = AdNetwork.ADMOB;
		}
		@Override
		public void onAdFailedToLoad(int errorCode) {
			if(isOnline()) admobNbErrors++;
			lastCalledNetwork = AdNetwork.ADMOB;
			// Failover example: with max_successive_errors of 3 and revmobNbErrors at 3, RevMob is
			// skipped and AdMob is retried after onerror_inter_ms; at 2, RevMob is tried instead.
			if (revmobNbErrors < context.getResources().getInteger(R.integer.max_successive_errors)) {
				requestRevMobInterstitial(context.getResources().getInteger(R.integer.onerror_inter_ms));
			} else {
				requestAdmobInterstitial(context.getResources().getInteger(R.integer.onerror_inter_ms));				
			}
		}
	};

	/** RevMob Listener Class **/
	private RevMobAdsListener revmobListener = new RevMobAdsListener(){
		@Override
		public void onRevMobAdReceived() {
			if (fullscreen != null) {
				fullscreen.show();
				revmobNbErrors = 0;
				totalImpression += 1;
			} 
			lastCalledNetwork = AdNetwork.REVMOB;
		}
		@Override
		public void onRevMobAdNotReceived(String message) {
			// A failure counts only while the device is online, so losing the connection does not
			// push a network past the error limit.
			if(isOnline()) revmobNbErrors++;


			lastCalledNetwork = AdNetwork.REVMOB;
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (fullscreen == null) return;
					if (admobNbErrors < context.getResources().getInteger(R.integer.max_successive_errors)) {
						requestAdmobInterstitial(context.getResources().getInteger(R.integer.onerror_inter_ms));
					} else {
						requestRevMobInterstitial(context.getResources().getInteger(R.integer.onerror_inter_ms));
					}			
				}
			});
		}
		@Override
		public void onRevMobAdDisplayed() {
		}
		@Override
		public void onRevMobAdDismissed() {			
		}
		@Override
		public void onRevMobAdClicked() {
		}
		@Override
		public void onRevMobSessionIsStarted() {
			// This listener also gets the session callbacks from initRevmob; once the session is
			// up, the exit fullscreen and both links are preloaded.
			isSessionStarted = true;
			loadExitFullscreen();
			loadSurpriseLink();
			loadMoreAppsLink();
		}
		@Override
		public void onRevMobSessionNotStarted(String message) {
			isSessionStarted = false;
		}
	};

	/**
	 * Tracks whether the exit fullscreen is ready; showExitFullscreen reads isExitFullscreenLoaded
	 * to decide between showing it and closing at once.
	 */
	private RevMobAdsListener revmobExitListener = new RevMobAdsListener(){
		@Override
		public void onRevMobAdReceived() {
			isExitFullscreenLoaded = true;
		}		
		@Override
		public void onRevMobAdNotReceived(String message) {
			isExitFullscreenLoaded = false;
		}		
		@Override
		public void onRevMobAdDismissed() {
		}		
		@Override
		public void onRevMobAdDisplayed() {
			// The activity is finished as soon as the exit ad appears, so the ad is what remains
			// on screen.
			exitApp();
		}		
		@Override
		public void onRevMobAdClicked() {}
	};

	private RevMobAdsListener revmobSurpriseLinkListener = new RevMobAdsListener(){
		@Override
		public void onRevMobAdReceived() {
			isSurpriseLinkLoaded = true;
		}		
		@Override
		public void onRevMobAdNotReceived(String message) {
			isSurpriseLinkLoaded = false;
		}

	};

	private RevMobAdsListener revmobMoreLinkListener = new RevMobAdsListener(){
		@Override
		public void onRevMobAdReceived() {
			isMoreAppsLinkLoaded = true;
		}		
		@Override
		public void onRevMobAdNotReceived(String message) {
			isMoreAppsLinkLoaded = false;
		}

	};

	private RevMobAdsListener bannerListener = new RevMobAdsListener(){
		@Override
		public void onRevMobAdReceived() {
			isBannerLinkLoaded = true;
		}		
		@Override
		public void onRevMobAdNotReceived(String message) {
			isBannerLinkLoaded = false;
		}
	};


	/*********** Constructor and Methods ************/

	public AdsManager(Context context) {
		this.context = context;
	}

	public void initAdmobInterstitial(){ 
		if (context != null) {
			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(context.getResources().getString(R.string.interstitial_id));
			interstitial.setAdListener(admobInterstitialListener);
		}		
	}
	public void initRevmob(){
		if(context != null) {
			// The session is started with revmobListener, whose session callbacks trigger the
			// preloads.
			revmob = RevMob.startWithListener((Activity)context, revmobListener);
		}
	}

	/**----------------- ADMOB & REVMOB INTERSTITIALS ----------------------**/

	public void requestAdmobInterstitial(int delay){		
		// The Handler is created on the first call, bound to the calling thread's Looper, and kept,
		// so stopInterstitialAds removes every pending request.
		if (adMobinterstitialHandler == null) adMobinterstitialHandler = new Handler();
		adMobinterstitialHandler.postDelayed(refreshInterstitialRunnable, delay);		
	}	
	public void requestRevMobInterstitial(int delay){
		if (revMobInterstitialHandler == null) revMobInterstitialHandler = new Handler();
		revMobInterstitialHandler.postDelayed(refreshRevMobInterstitialRunnable,delay);		
	}

	/**---------------- REVMOB FULL SCREEN WHEN EXIT APP ------------------**/
	public void loadExitFullscreen() {
		if (revmob != null) {
			exitFullscreen = revmob.createFullscreen((Activity) context, revmobExitListener);
		}
	}

	public void loadExitFullScreenIfNotDone() {
		// Reloads only when the device is online and no exit ad is held, either because the ad
		// never loaded or because its last load failed.
		if (!isExitFullscreenLoaded && isOnline()) {
			loadExitFullscreen();
		}
	}

	public void showExitFullscreen() {
		// All three conditions are needed to show the ad; otherwise the activity is finished and
		// the process is ended at once.
		if (isExitFullscreenLoaded && (revmob != null) && isOnline()) {
			// The ad is shown from a background thread; revmobExitListener then finishes the
			// activity once it is displayed.
			new Thread(new Runnable(){
				@Override
				public void run() {
					exitFullscreen.show();	
				}				
			}).start();
		} else {
			exitApp(); 
			// Ends the whole process right after finish, so it does not outlive the closed
			// activity.
			System.exit(0);
		}
	}


	/**----- REVMOB LINKS: SURPRISE APP AND MORE APPS ----**/
	public void loadSurpriseLink() {
		if (revmob != null) linkSurprise = revmob.createLink((Activity) context, revmobSurpriseLinkListener);
	}
	
	public void loadSurpriseLinkIfNotDone() {
		if (!isSurpriseLinkLoaded && isOnline()) {
			loadSurpriseLink();
		}
	}
	
	public void showSurpriseLink() {
		// Does nothing if the session or the link was never created; open is called even if the
		// link's last load failed.
		if ((revmob != null) && linkSurprise != null) {
			linkSurprise.open();
		}
	}
	
	public void loadMoreAppsLink() {
		if (revmob != null) linkMoreApss = revmob.createLink((Activity) context, revmobMoreLinkListener);
	}
	
	public void loadMoreAppsLinkIfNotDone() {
		if (!isMoreAppsLinkLoaded && isOnline()) {
			loadMoreAppsLink();
		}
	}
	
	public void showMoreAppsLink() {
		if ((revmob != null) && linkMoreApss != null) {
			linkMoreApss.open();
		}
	}
	
	/*********** RevMob BannerLink *********/
	public void showBanner(Activity activity, final ViewGroup view) {
		// Requires initRevmob to have run first, since revmob is used here without a null check.
		banner = revmob.createBanner(activity, bannerListener);		
		// The banner is attached on the UI thread, as Android view changes require.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run(){
				view.addView(banner);
			}
		});
	}
	
	public void reloadBannerIfNotDone(Activity activity, ViewGroup view) {
		if (!isBannerLinkLoaded && isOnline()) {
			// Existing children are removed first, so the container holds only the new banner.
			view.removeAllViews();
			showBanner(activity, view);
		}
	}

	/**------------ INNTERSTITIALS TRANCHES GESTION --------------------**/

	public int getTrancheInterval(){
		// Picks the delay by impression count: below t1_impression gives t1_inter_ms, from t1 up
		// to t2_impression gives t2_inter_ms, from t2 up to t3_impression gives t3_inter_ms, and
		// any higher count gives t4_inter_ms. For example, with thresholds 5, 10 and 20 and 12
		// impressions, t3_inter_ms is returned.
		return ((totalImpression < context.getResources().getInteger(R.integer.t1_impression)) ? context.getResources()
				.getInteger(R.integer.t1_inter_ms) : (((totalImpression < context.getResources().getInteger(R.integer.t2_impression)) 
						&& (totalImpression >= context.getResources().getInteger(R.integer.t1_impression))) 
						? context.getResources().getInteger(R.integer.t2_inter_ms) 
								: (((totalImpression < context.getResources().getInteger(R.integer.t3_impression))
										&& (totalImpression >= context.getResources().getInteger(R.integer.t2_impression))) 
										? context.getResources().getInteger(R.integer.t3_inter_ms) : 
											context.getResources().getInteger(R.integer.t4_inter_ms))));
	}
	public void stopInterstitialAds() {
		if(interstitial != null)	{
			// The listener is detached before the field is cleared, so a load already in progress
			// cannot show an ad afterwards.
			interstitial.setAdListener(null);
			interstitial = null;
		}		
		// A RevMob fullscreen still in flight is then neither shown nor followed by a new request.
		fullscreen = null;
		if (adMobinterstitialHandler != null) {
			adMobinterstitialHandler.removeCallbacks(refreshInterstitialRunnable);
			// Also drops anything else queued on this handler, not just the refresh runnable.
			adMobinterstitialHandler.removeCallbacksAndMessages(null);
		}
		if (revMobInterstitialHandler != null) {
			revMobInterstitialHandler.removeCallbacks(refreshRevMobInterstitialRunnable);
			revMobInterstitialHandler.removeCallbacksAndMessages(null);
		}
	}

	public void renquestNewAd(){
		// The first request always goes to AdMob.
		if (lastCalledNetwork == null) requestAdmobInterstitial(getTrancheInterval());
		else {
			// Switches to the other network unless that network has reached max_successive_errors,
			// in which case the same network is asked again; the delay is always the current
			// tranche interval.
			switch (lastCalledNetwork) {
			case ADMOB:
				if (revmobNbErrors < context.getResources().getInteger(R.integer.max_successive_errors)) {
					requestRevMobInterstitial(getTrancheInterval());
				} else {
					requestAdmobInterstitial(getTrancheInterval());
				}
				break;
			case REVMOB:
				if (admobNbErrors < context.getResources().getInteger(R.integer.max_successive_errors)) {
					requestAdmobInterstitial(getTrancheInterval());
				} else {
					requestRevMobInterstitial(getTrancheInterval());
				}
				break;
			default: break;
			}
		}
	}

	/********* Getter & Setter totalImpression *****************/

	public int getTotalImpression() {
		return totalImpression;
	}

	public void setTotalImpression(int totalImpression) {
		// Changing the count can move the next request into a different tranche in
		// getTrancheInterval.
		this.totalImpression = totalImpression;
	}

	/*********** Test if there is connexion available ***********/

	private boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/*********** S cycle check */
	public static boolean isSCycle(){
		// Reads the cycle parameters and the stored session count, which defaults to 1 when
		// nbSession has never been saved.
		int IB = MyApp.getAppContext().getResources().getInteger(R.integer.bs_cycle_ib);
		int IS = MyApp.getAppContext().getResources().getInteger(R.integer.bs_cycle_is);
		int B = MyApp.getAppContext().getResources().getInteger(R.integer.bs_cycle_b);
		int S = MyApp.getAppContext().getResources().getInteger(R.integer.bs_cycle_s);
		int nbSession = MyApp.getAppContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE)
		.getInt("nbSession", 1); 
		boolean res;
		int I,alpha;
		I = IB + IS;
		int cycleDuration = B + S;
		// Sessions 1 to IB give false and the next IS give true; after that, alpha = (nbSession -
		// I) % (B + S), and the result is false below B and true otherwise. For example, with
		// IB=2, IS=1, B=3 and S=2, sessions 1 and 2 are false, 3 is true, 4 and 5 are false (alpha
		// 1 and 2), 6 and 7 are true (alpha 3 and 4), and 8 is false (alpha 0).
		if(nbSession<=IB) {
			res = false;
		} else if((nbSession>IB) && (nbSession<=I)){
			res = true;
		} else {
			alpha = (nbSession - I)%cycleDuration;
			if(alpha<B){
				res = false; 	
			} else {
				res = true;
			}
		}
		return res;
	}


	/*********** Closing Application ***********/
	private void exitApp(){
		((Activity) context).setResult(Activity.RESULT_CANCELED);
		((Activity) context).finish();
	}

}
