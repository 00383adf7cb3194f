package com.norberen.jiayuclient;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its tab specs run their own code under the tests: Robolectric's stock shadow answers
 * getTabWidget() from the activity's window, which is null while a fragment builds its view,
 * where Android answers the host's own tab widget.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs keep their own indicators and contents, as on Android. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
