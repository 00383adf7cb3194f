/*
 * Tests fragments hosted in a bare FragmentActivity and added under the tag "page". The first test
 * recreates each host and checks that a new fragment instance comes back with a view and with the
 * coordinates it was built with. The second removes two fragments before their requests answer,
 * then fires their error listeners by hand. Each error must still start the login screen.
 */
package com.norberen.jiayu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.Function;

/** The other version's pages that nothing hosts yet, each added to an activity as a host would add it. */
public class UnhostedFragmentsTest extends AppTest {

    /**
     * Finds the current fragment by its tag, so after recreation this returns the new instance,
     * not the one added first.
     */
    private static Fragment page(ActivityController<FragmentActivity> host) {
        return host.get().getSupportFragmentManager().findFragmentByTag("page");
    }

    /**
     * commitNow attaches the fragment at once, so page() can find it and its view as soon as this
     * returns.
     */
    private static ActivityController<FragmentActivity> host(Function<FragmentActivity, Fragment> page) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page.apply(host.get()), "page").commitNow();
        return host;
    }

    @Test
    public void eachPageComesBackWithItsPlaceWhenItsActivityIsRecreated() throws Exception {
        TestServer.login("13817000001");
        ActivityController<FragmentActivity> personal = host(a -> new PersonalFragment(a));
        // Longitude comes first and latitude second, which is why la below reads 30.2741.
        ActivityController<FragmentActivity> find = host(a -> new FindFragment(a, 120.1551, 30.2741));
        ActivityController<FragmentActivity> offers = host(a -> new AlreadyOfferFragment(a, 120.1551, 30.2741));
        for (ActivityController<FragmentActivity> host : List.of(personal, find, offers)) {
            Fragment before = page(host);
            host.recreate(); // as after a rotation
            // Recreation must give a new fragment instance that still builds its view.
            assertNotSame(before, page(host));
            assertNotNull(page(host).getView());
        }
        // A delta of 0 demands the exact coordinates passed to the constructors before recreation.
        assertEquals(30.2741, ((FindFragment) page(find)).la, 0);
        assertEquals(120.1551, ((AlreadyOfferFragment) page(offers)).lo, 0);
    }

    @Test
    public void aLoginAskedForAfterAPageIsLeftStillOpensTheLogin() throws Exception {
        TestServer.login("13817000002");
        ActivityController<FragmentActivity> personal = host(a -> new PersonalFragment(a));
        ActivityController<FragmentActivity> find = host(a -> new FindFragment(a, 120.1551, 30.2741));
        PersonalFragment me = (PersonalFragment) page(personal);
        FindFragment discover = (FindFragment) page(find);
        // each page is left before its answer comes
        personal.get().getSupportFragmentManager().beginTransaction().remove(me).commitNow();
        find.get().getSupportFragmentManager().beginTransaction().remove(discover).commitNow();
        // Fired after the fragment is removed, this error must still start the login screen; the
        // next line checks the started intent.
        me.errorListener.onErrorResponse(new VolleyError("请先登录"));
        assertEquals(LoginActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
        // The second page's error listener, also fired after removal, must likewise start the
        // login screen.
        discover.errorListener.onErrorResponse(new VolleyError("登录已过期"));
        assertEquals(LoginActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }
}
