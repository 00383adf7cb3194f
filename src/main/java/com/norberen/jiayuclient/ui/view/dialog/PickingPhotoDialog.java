/*
 * Shows a dialog pinned to the bottom of the screen at full width that offers two choices, gallery
 * or camera, and hands the chosen one to the PhotoController singleton. The public constructors
 * store the launching Activity, the photos already selected, a selection limit and, optionally, a
 * result listener. onCreate then inflates the layout and wires the two text views. A click starts
 * the matching PhotoController flow with the stored Activity and dismisses the dialog, so any
 * result arrives through PhotoController rather than through this class.
 */
package com.norberen.jiayuclient.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;

import java.util.List;

public class PickingPhotoDialog extends Dialog implements View.OnClickListener
{
    private PickingPhotoDialog(Context context, int theme)
    {
        super(context, R.style.dialog_bottom);
    }

    /**
     * Without a listener, a gallery pick uses the PhotoController overload that takes no listener.
     */
    public PickingPhotoDialog(Activity context, List<SimplePhotoModel> mSelected, int max)
    {
        super(context, R.style.dialog_bottom);
        this.anchorActivity = context;
        this.mSelected = mSelected;
        this.maxSelect = max;
    }

    public PickingPhotoDialog(Activity context, List<SimplePhotoModel> mSelected, int max, PhotoController.OnResultListener listener)
    {
        super(context, R.style.dialog_bottom);
        this.anchorActivity = context;
        this.mSelected = mSelected;
        this.maxSelect = max;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_pick_image);
        // Applies the dialog_bottom style as the window animation, so the dialog enters and leaves
        // with that style's animations.
        getWindow().getAttributes().windowAnimations = R.style.dialog_bottom;
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Bottom gravity plus MATCH_PARENT width turn the dialog into a full-width bottom sheet;
        // setAttributes must follow for the changes to take effect.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        // Runs after setContentView, because findViewById in initialize needs the inflated layout.
        initialize();

    }

    private void initialize()
    {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvChoiceFromGallery = (TextView) findViewById(R.id.tvChoiceFromGallery);
        tvTakePhoto = (TextView) findViewById(R.id.tvTakePhoto);
        tvTakePhoto.setOnClickListener(this);
        tvChoiceFromGallery.setOnClickListener(this);
        // On devices that lack a camera, the take-photo option is hidden, so only the gallery
        // choice can be clicked.
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            tvTakePhoto.setVisibility(View.GONE);
        }
    }

    private Activity anchorActivity;
    private PhotoController.OnResultListener mListener;


    private TextView tvTitle;

    private TextView tvChoiceFromGallery;

    private TextView tvTakePhoto;


    private List<SimplePhotoModel> mSelected;

    /**
     * Passed unchanged to PhotoController as the upper limit for the gallery pick; the camera path
     * does not use it.
     */
    private int maxSelect;


    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.tvChoiceFromGallery:
                // The listener is forwarded only when one was given, choosing between the two
                // startPicking overloads.
                if (mListener != null)
                    PhotoController.getInstance().startPicking(anchorActivity, mSelected, maxSelect, mListener);
                else PhotoController.getInstance().startPicking(anchorActivity, mSelected, maxSelect);
                PickingPhotoDialog.this.dismiss();
                break;
            case R.id.tvTakePhoto:
                // The camera path passes only the Activity, ignoring the selected list, the limit
                // and the listener.
                PhotoController.getInstance().startTaken(anchorActivity);
                PickingPhotoDialog.this.dismiss();
                break;
            default:
                break;
        }
    }
}
