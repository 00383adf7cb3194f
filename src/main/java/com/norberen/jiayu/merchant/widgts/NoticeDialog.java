/*
 * Wraps AlertDialog.Builder for a two-button confirmation dialog. It stores the title, message,
 * button labels and two callbacks, then builds and shows the dialog when createDialog is called.
 * Each button forwards its click to the matching callback.
 */
package com.norberen.jiayu.merchant.widgts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class NoticeDialog {

    Context context;
    String title;
    String message;
    String positive;
    String negtive;
    AlertDialog.Builder builder;
    PositiveClickListener pcListener;
    NegtiveClickLitener ncListener;

    public interface PositiveClickListener{
        public void onPClick();
    }

    public interface NegtiveClickLitener{
        public void onNClick();
    }

    public NoticeDialog(Context context, String title, String message, String positive, String negtive, PositiveClickListener pcListener, NegtiveClickLitener ncListener) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negtive = negtive;
        this.pcListener = pcListener;
        this.ncListener = ncListener;
    }

    /**
     * Creates a fresh builder each time, so it can also be called on its own to prepare a dialog
     * without showing it.
     */
    public void initDialog(){

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, pListener);
        builder.setNegativeButton(negtive, nListener);
    }


    /**
     * The callback fields are read only at click time, so the listeners see the values set in the
     * constructor even though these initializers run before the constructor body.
     */
    private DialogInterface.OnClickListener pListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            pcListener.onPClick();
        }
    };

    private DialogInterface.OnClickListener nListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ncListener.onNClick();
        }
    };

    /**
     * Every call shows a new dialog, so calling it twice shows two dialogs.
     */
    public void createDialog(){

        initDialog();
        builder.show();
    }

}
