/*
 * Holds the integer codes for wallet payment and record types behind a lazily created singleton
 * with a private constructor.
 */
package com.norberen.jiayuclient.controller;

public class WalletController {
    public static final int TYPE_NO_PAID = 0;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_CASH = 2;
    public static final int TYPE_VISA = 3;
    public static final int TYPE_VIP = 4;
    public static final int TYPE_ALL = 5;
    /**
     * Withdrawals use 10, apart from the consecutive codes 0 to 5.
     */
    public static final int TYPE_WITHDRAWALS = 10;

    private static WalletController mInstance;

    private WalletController() {

    }

    /**
     * Creates the one instance on its first call and returns that same object afterwards.
     */
    public static WalletController getInstance() {
        if (mInstance == null) {
            mInstance = new WalletController();
        }
        return mInstance;
    }
}
