package com.norberen.jiayuclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.activity.ImagePickingActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Steps the chat, profile and discover tests share. */
public final class Social {

    /** Logs a member in (TestServer.login), then into the chat as LoginActivity does, and waits for it. */
    public static UserModel chatLogin(String mobile) throws Exception {
        UserModel user = TestServer.login(mobile);
        boolean[] done = new boolean[1];
        EMChatManager.getInstance().login(user.jid, "", new EMCallBack() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        Screens.waitUntil(() -> done[0]);
        return user;
    }

    /**
     * In the photo dialog the activity shows, chooses the gallery, and picks one picture there as
     * the picking screen hands it back.
     */
    public static void pickPhoto(Activity activity) {
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoiceFromGallery).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(activity).getNextStartedActivityForResult();
        SimplePhotoModel photo = new SimplePhotoModel();
        photo.path = new File("stubs/server/data/img/photo1.png").getAbsolutePath();
        PhotoController.getInstance().addSelected(photo);
        PhotoController.getInstance().onResult();
        shadowOf(activity).receiveResult(picking.intent, ImagePickingActivity.FLAG_PICKING_IMAGES, null);
    }
}
