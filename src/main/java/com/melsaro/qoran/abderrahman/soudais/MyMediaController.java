package com.melsaro.qoran.abderrahman.soudais;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

/**
 * A MediaController that stays shown while a song is loaded (Main.nowPlaying) and hands the back
 * key to the given activity instead of only hiding itself.
 */
public class MyMediaController extends MediaController {

	private Activity activity;

	public MyMediaController(Context context, Activity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void hide() {
		if (Main.nowPlaying == null) {
			super.hide();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				activity.onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
