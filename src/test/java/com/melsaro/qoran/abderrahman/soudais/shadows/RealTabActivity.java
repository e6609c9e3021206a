package com.melsaro.qoran.abderrahman.soudais.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets Robolectric run the real TabActivity, so that tab activities start inside it. */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
