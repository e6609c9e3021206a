package com.melsaro.qoran.abderrahman.soudais.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets Robolectric run the real TabSpec. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
