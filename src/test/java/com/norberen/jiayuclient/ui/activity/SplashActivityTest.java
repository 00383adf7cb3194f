/*
 * Checks that the package's launch intent targets SplashActivity and the two splash paths: a first
 * launch shows the start image and waits for a tap before opening the landing page, while a later
 * launch opens the landing page and finishes at once. launch builds the activity with that same
 * launcher intent. The second launch depends on state the first one left behind, so the order
 * inside the test matters.
 */
package com.norberen.jiayuclient.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void theFirstLaunchWaitsOnTheStartImageAndALaterOneGoesStraightOn() {
        SplashActivity first = launch();
        assertTrue(first.findViewById(R.id.ivStart).isShown());
        // Nothing has been started yet, so the splash is waiting for the tap.
        assertNull(shadowOf(app).getNextStartedActivity());
        first.findViewById(R.id.ivStart).performClick();
        Screens.next(LandingPageActivity.class);
        assertTrue(first.isFinishing());

        SplashActivity second = launch();
        assertEquals(LandingPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
