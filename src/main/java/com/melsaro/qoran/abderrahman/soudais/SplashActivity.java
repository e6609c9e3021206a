/*
 * Shows a full-screen image, then hands over to the tabbed main screen.
 */
package com.melsaro.qoran.abderrahman.soudais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

/**
 * The launcher: shows splash2 for SPLASH_MS, then opens Main and finishes.
 */
public class SplashActivity extends Activity {

	/**
	 * MainTest idles the main looper for two seconds to get past this delay.
	 */
	private static final int SPLASH_MS = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView splash = new ImageView(this);
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setImageResource(R.drawable.splash2);
		setContentView(splash);
		// Finishing right after starting Main takes the splash off the back stack, so back from
		// Main does not return to it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(SplashActivity.this, Main.class));
				finish();
			}
		}, SPLASH_MS);
	}
}
