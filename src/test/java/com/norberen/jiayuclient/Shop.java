package com.norberen.jiayuclient;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.persistence.GoodsItemModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.ui.activity.HomePageActivity;
import com.norberen.jiayuclient.ui.activity.LandingPageActivity;

import org.robolectric.Robolectric;

/** The shop tests' way in: a member logged in, started through the landing page to the home page. */
public final class Shop {

    /** Lets the landing page save the shop categories and the city, then opens the home page (logged in). */
    public static HomePageActivity home() {
        Robolectric.buildActivity(LandingPageActivity.class).setup();
        return Screens.next(HomePageActivity.class);
    }

    /** Puts the merchant's service into the cart as the shop screens' "+" does. */
    public static void add(Activity activity, String merchantId, String merchantName, String serverId, String name, double price) {
        MerchantModel merchant = new MerchantModel();
        merchant.merchant_id = merchantId;
        merchant.merchant_name = merchantName;
        GoodsItemModel item = new GoodsItemModel();
        item.server_id = serverId;
        item.name = name;
        item.price = price;
        CartController.getInstance().insertNewCartItem(activity, merchant, item);
    }

    /** The row (of a list, two levels up) that shows this text. */
    public static View row(View list, String text) {
        return (View) text(list, text).getParent().getParent();
    }

    /** The shown text view with this text under the view, or null. */
    public static View text(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }
}
