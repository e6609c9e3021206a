package com.melsaro.qoran.abderrahman.soudais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppRunner {

	@Test
	public void launchShowsTheThreeTabsAndTheSongs() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(); idle(); idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		RingtonesActivity ringtones = tab(0);
		ListView list = ringtones.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Al-Fatiha", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
	}
}
