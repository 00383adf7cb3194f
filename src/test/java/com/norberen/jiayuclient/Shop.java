package com.norberen.jiayuclient;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.persistence.GoodsItemModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.ui.activity.HomePageActivity;
import com.norberen.jiayuclient.ui.activity.LandingPageActivity;

import org.robolectric.Robolectric;

/** For the shop tests: the home page as the program reaches it, the cart, views by their text. */
public final class Shop {

    /** The landing page (it saves the shop categories and the city), then the home page. */
    public static HomePageActivity home() {
        Robolectric.buildActivity(LandingPageActivity.class).setup();
        return Screens.next(HomePageActivity.class);
    }

    /** Puts the merchant's service into the cart as the shop screens' "+" does. */
    public static void add(Context context, String merchantId, String merchantName, String serverId, String name, double price) {
        MerchantModel merchant = new MerchantModel();
        merchant.merchant_id = merchantId;
        merchant.merchant_name = merchantName;
        GoodsItemModel item = new GoodsItemModel();
        item.server_id = serverId;
        item.name = name;
        item.price = price;
        CartController.getInstance().insertNewCartItem(context, merchant, item);
    }

    /** The shown text view with this text, or null. */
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

    /** The row (two levels up) of the text view with this text. */
    public static View row(View view, String text) {
        return (View) text(view, text).getParent().getParent();
    }
}
