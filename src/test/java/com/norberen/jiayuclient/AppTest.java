package com.norberen.jiayuclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;

import com.android.volley.RequestQueue;
import com.easemob.chat.EMChatManager;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.persistence.DBHelper;
import com.norberen.jiayuclient.utils.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * A test of the program as a fresh install sees it. Robolectric gives each test a new
 * Application, but the program's process-wide singletons outlive it within the test JVM: they
 * are let go here (the preferences and database that PrefUtil and DBHelper hold, EventBus's
 * subscribers, the cart, the chat login), and the backend replacement is started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    private final List<Activity> activities = new ArrayList<>();

    @Before
    public void freshInstall() throws Exception {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                activities.add(activity);
            }
        });
        // a fresh process: no VM policy that an earlier test's screen set, CloseGuard off as
        // Android's ActivityThread leaves it
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        EMChatManager.getInstance().logout();
        clear(PrefUtil.class, "mInstance");
        clear(DBHelper.class, "sqlhelper");
        clear(EventBus.class, "defaultInstance");
        CartController.cartItems.clear();
        // the device plays whatever sound it is given (Robolectric's player asks how long it is)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        server = TestServer.start();
    }

    /**
     * Lets the test's requests finish and stops its Volley queue, then takes its screens off the
     * window manager, as Android does when they are destroyed, so that a thread they started (a
     * countdown, a poll) changes no view in the next test.
     */
    @After
    public void closeScreens() throws Exception {
        // the test's requests answer now, not in the next test (a late reply would change its state)
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Screens.waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        Field volley = RequestQueueSingleton.class.getDeclaredField("instance");
        volley.setAccessible(true);
        RequestQueueSingleton queue = (RequestQueueSingleton) volley.get(null);
        if (queue != null) {
            Field requests = RequestQueueSingleton.class.getDeclaredField("requestQueue");
            requests.setAccessible(true);
            ((RequestQueue) requests.get(queue)).stop();
            volley.set(null, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity activity : activities) {
            View decor = activity.getWindow().getDecorView();
            if (decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
    }

    /** Lifecycle callbacks that do nothing but what a test overrides. */
    private abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
