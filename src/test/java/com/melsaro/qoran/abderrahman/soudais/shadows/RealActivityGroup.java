package com.melsaro.qoran.abderrahman.soudais.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Lets Robolectric run the real ActivityGroup, so that tab activities start inside it. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealParentActivity {
}
