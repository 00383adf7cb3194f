package com.norberen.jiayuclient.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the merchant screens' tests share: reading and pulling their lists, the homepage, navigation. */
abstract class MerchantScreens extends AppTest {

    /** The list's merchants, without the pull-to-refresh header and footer rows. */
    static List<MerchantModel> rows(ListView list) {
        List<MerchantModel> rows = new ArrayList<>();
        for (int i = 1; i < list.getCount() - 1; i++) {
            rows.add((MerchantModel) list.getItemAtPosition(i));
        }
        return rows;
    }

    /** A finger's drag on the list, from one height to another. */
    static void drag(PullToRefreshListView list, float fromY, float toY) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, fromY + Math.signum(toY - fromY) * 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The homepage as the merchant list opens it, once the location fix is stored. */
    static MerchantHomepageActivity open(String merchantId) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantHomepageActivity.class);
        return Robolectric.buildActivity(MerchantHomepageActivity.class, intent.putExtra("BUNDLE_MERCHANT_ID", merchantId)).setup().get();
    }

    /** The heart's image. */
    static int heart(MerchantHomepageActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.ivRight)).getDrawable()).getCreatedFromResId();
    }

    /** The navigator screen that the last navigate tap opened shows the route from the location fix to the merchant. */
    static void assertNavigatesTo(String address, String latitude, String longitude) {
        BNavigatorActivity navi = Screens.next(BNavigatorActivity.class);
        assertEquals("起点：浙江省杭州市\n纬度 30.274100，经度 120.155100", text(navi, R.id.tvStart));
        assertEquals("终点：" + address + "\n纬度 " + latitude + "，经度 " + longitude, text(navi, R.id.tvEnd));
    }
}
