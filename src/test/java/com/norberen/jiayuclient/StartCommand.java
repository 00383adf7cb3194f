package com.norberen.jiayuclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norberen.jiayuclient.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): the backend replacement in-process, then the program from its
 * launcher intent, its Application first, as Android starts it. Each screen that the start
 * chain opens is started in turn (on a first launch the splash waits for a tap on its start
 * image, which is given); the screen reached is printed with its texts and written to
 * target/start.png. Run by name only: mvn -B test -Dtest=StartCommand
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        while (true) {
            System.out.println("screen: " + screen.getClass().getName() + " " + Screens.texts(screen));
            if (screen instanceof SplashActivity && !screen.isFinishing()) {
                // a first launch: the splash waits for a tap on its start image
                System.out.println("first launch: tapping the start image");
                screen.findViewById(R.id.ivStart).performClick();
            }
            Intent next;
            try {
                next = Screens.nextIntent();
            } catch (AssertionError e) {
                break; // the chain rests here
            }
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = screen.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("reached: " + screen.getClass().getName() + " " + Screens.texts(screen));
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
