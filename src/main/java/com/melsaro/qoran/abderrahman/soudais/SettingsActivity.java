package com.melsaro.qoran.abderrahman.soudais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Opens Android's image picker. The chosen image's uri is stored as backgroundUri in appSettings
 * and REFRESH_BACKGROUND_IMAGE tells the tabs to reload it; cancelling changes nothing.
 */
public class SettingsActivity extends Activity {

	private static final int PICK_IMAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			getSharedPreferences("appSettings", MODE_PRIVATE).edit()
			.putString("backgroundUri", data.getData().toString()).commit();
			sendBroadcast(new Intent("REFRESH_BACKGROUND_IMAGE"));
		}
		finish();
	}
}
