/*
 * Composes a new event from text and up to maxSelect photos and publishes it with the device
 * location. onCreate wires the title bar publish action, which only shows a toast while
 * threadRunning is set, and builds the photo grid, whose add and item taps open picking, preview
 * or delete dialogs. updateData needs a stored location; a background task then uploads the
 * content, the coordinates and the local photo files. onActivityResult feeds picker and camera
 * results back into mSelectedPhotos.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.DiscoverController;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.ImagePickingGridViewAdapter;
import com.norberen.jiayuclient.ui.view.dialog.PhotoActionDialog;
import com.norberen.jiayuclient.ui.view.dialog.PickingPhotoDialog;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishNewEventActivity extends BaseActivity {

    /**
     * Backing list of the grid adapter, also passed to the picking and preview dialogs; it is
     * changed in place so they all see the same entries.
     */
    private List<SimplePhotoModel> mSelectedPhotos;
    private int maxSelect = 8;

    private GridView gridView;
    private EditText etContent;
    /**
     * Set in updateData once a location is found, and cleared in onFinish whatever the outcome.
     */
    private boolean threadRunning = false;
    private ImagePickingGridViewAdapter mAdapter;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.publish_event).setRightTextViewRes(R.string.publish).
                setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (threadRunning) {
                            ToastUtil.showToast(getApplicationContext(),
                                    R.string.promote_network_busy_please_wait);
                        } else {
                            updateData();
                        }
                    }
                });
        gridView = (GridView) findViewById(R.id.gv);
        etContent = (EditText) findViewById(R.id.etContent);

        mSelectedPhotos = new ArrayList<>();
        mAdapter = new ImagePickingGridViewAdapter(getApplicationContext(), mSelectedPhotos, new ImagePickingGridViewAdapter.OnItemClickListener() {
            @Override public void onAddItemClick() {
                // size + 1 <= maxSelect: seven photos still open the picker, and eight show the
                // limit toast.
                if (mSelectedPhotos.size() + 1 <= maxSelect) {
                    PickingPhotoDialog dialog = new PickingPhotoDialog(PublishNewEventActivity.this, mSelectedPhotos, maxSelect);
                    dialog.show();
                } else {
                    ToastUtil.showToast(getApplicationContext(), "最多只能选择" + maxSelect + "张");
                }
            }
            @Override
            public void onNormalItemClick(final SimplePhotoModel simplePhotoModel, final int i) {
                PhotoActionDialog dialog = new PhotoActionDialog(PublishNewEventActivity.this, new PhotoActionDialog.OnResultListener() {
                    @Override public void onResult(int status) {
                        switch (status) {
                            case 0:// preview this photo
                                PhotoController.getInstance().startPreview(PublishNewEventActivity.this, mSelectedPhotos, i);
                                break;
                            case 1: {// delete this photo
                                // Removes by position i of the tapped item; after the grid
                                // refresh, later photos shift down one position.
                                mSelectedPhotos.remove(i);
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
                dialog.show();
            }
        }, 0x4);
        gridView.setHorizontalSpacing(5);
        gridView.setVerticalSpacing(5);
        gridView.setAdapter(mAdapter);
    }

    private void updateData() {
        final LocationModel gpsInfo = UserController.getInstance().getUserLoc(getApplicationContext());
        // Without a stored location no request is sent and threadRunning stays false, so the user
        // can tap again.
        if (gpsInfo == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
            return;
        }
        threadRunning = true;
        new BaseNetworkTask(getLoadingView(), this, true) {
            @Override protected void onFinish(JiaYuHttpResponse response, boolean isOk) {
                if (isOk) {
                    ToastUtil.showToast(getApplicationContext(), R.string.toast_publish_success);
                    // On success, listeners get the PUBLISH_NEW_EVENT string on EventBus before
                    // the activity closes.
                    EventBus.getDefault().post("PUBLISH_NEW_EVENT");
                    finish();
                }
                threadRunning = false;
            }

            // The files and the text are collected when the task runs, not when publish was
            // tapped. Only paths that do not start with http are uploaded.
            @Override protected JiaYuHttpResponse onWorking() {
                final List<File> files = new ArrayList<>();
                for (int i = 0; i < mSelectedPhotos.size(); i++) {
                    if (!mSelectedPhotos.get(i).path.startsWith("http"))
                        files.add(new File(mSelectedPhotos.get(i).path));
                }
                return DiscoverController.getInstance().publishEvent(UserController.getInstance().getUserInfo(
                        getApplicationContext()).member_session_id, etContent.getText().toString(),
                        String.valueOf(gpsInfo.lon), String.valueOf(gpsInfo.lat), files);
            }
        }.execute();
    }

    @Override public int getLayoutId() {
        return R.layout.ac_new_event;
    }

    /**
     * Request code 2 replaces the selection with PhotoController's selected list. Request code 1
     * with RESULT_OK announces the camera shot to the system gallery, then adds it to both
     * PhotoController and the grid.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x2){
            this.mSelectedPhotos.clear();
            this.mSelectedPhotos.addAll(PhotoController.getInstance().getSelectedModel());
            mAdapter.notifyDataSetChanged();
        }else if (requestCode == 1 && resultCode == RESULT_OK){
            File f = new File(PhotoController.getInstance().getTakenFileName());
            PhotoController.getInstance().notifySystemGalleryUpdate(getApplicationContext());
            SimplePhotoModel spm = new SimplePhotoModel();
            spm.name = f.getName();
            spm.path = f.getPath();
            PhotoController.getInstance().addSelected(spm);
            this.mSelectedPhotos.add(spm);
            mAdapter.notifyDataSetChanged();
        }
    }
}
