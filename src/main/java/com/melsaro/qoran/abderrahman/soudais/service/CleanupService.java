package com.melsaro.qoran.abderrahman.soudais.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melsaro.qoran.abderrahman.soudais.Main;

/**
 * Runs while Main does. When the user removes the task, it stops the shared player and clears the
 * playing notification, which would otherwise outlive the app's screens.
 */
public class CleanupService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		if (Main.mp != null) {
			Main.mp.stop();
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Main.NOTIFICATIN_ID);
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}
}
