/*
 * Walks a demand release from the home tile through each refusal of the release button, then
 * checks the saved demand and its voice clip in the stub store. The form is filled in stages
 * (subjects, reach time, car, voice, remark, photos), and release is pressed between stages to see
 * which toast it raises. Results from child screens are passed back by hand with receive or
 * receiveResult. The Recorder shadow, registered through @Config, writes Demands.VOICE to the
 * recorder's output path on stop, so the uploaded voice can be compared byte for byte.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.view.spinnerwheel.AbstractWheel;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.Store;

@Config(shadows = ReleaseDemandsActivityTest.Recorder.class)
public class ReleaseDemandsActivityTest extends AppTest {
    /** Robolectric's recorder records no sound: this one leaves a voice file where the code reads it. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * The shadow's own stop runs first, then the file is written at whatever path the activity
         * set before recording; an IOException is rethrown unchecked because stop declares no
         * checked exceptions.
         */
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), Demands.VOICE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first view in the window whose text matches; FIND_VIEWS_WITH_TEXT matches
     * substrings ignoring case, so the first of several matches wins, and no match throws
     * IndexOutOfBoundsException.
     */
    private static void tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Hands the started activity's result code and data to the caller's onActivityResult, with the
     * started intent as the request; the child must already have set its result.
     */
    private static void receive(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Holds the record button until the duration shown reaches the given text. */
    private static void record(ReleaseDemandsActivity release, String until) {
        View button = release.findViewById(R.id.chRecord);
        // A raw press and a later release drive the button's touch handling; the wait between them
        // lets the shown duration reach the target before the finger lifts.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitUntil(() -> text(release, R.id.tvDuration).equals(until));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void theHomeTileReleasesADemandWithCarSubjectsTimeVoiceTextAndPhotosOnceNothingIsMissing() throws Exception {
        UserModel user = TestServer.login("13807000001");
        ReleaseDemandsActivity release = Demands.fromHomeTile(ReleaseDemandsActivity.class);
        waitUntil(() -> release.findViewById(R.id.tvSelectCarTip).isShown());
        // With nothing chosen, the first refusal is the missing subject, so subjects are checked
        // before the car.
        release.findViewById(R.id.tvReleaseNow).performClick();
        assertEquals(release.getString(R.string.toast_please_select_subject), ShadowToast.getTextOfLatestToast());

        release.findViewById(R.id.rlSubject).performClick();
        SelectSubjectsActivity select = Screens.next(SelectSubjectsActivity.class);
        waitUntil(() -> Screens.texts(select).contains("更换机油"));
        List<String> texts = Screens.texts(select); // each subject under its category
        // The order of the flattened texts stands in for layout: 更换机油 must fall after 维修 and
        // before 改装.
        assertTrue(texts.indexOf("维修") < texts.indexOf("更换机油") && texts.indexOf("更换机油") < texts.indexOf("改装"));
        tap(select, "精致洗车");
        tap(select, "更换机油");
        select.findViewById(R.id.tvRight).performClick();
        // The subject list's result reaches the release screen only through this call.
        receive(release, select);
        release.findViewById(R.id.ivCalendar).performClick(); // the wheels: tomorrow, 10:30
        Dialog wheels = ShadowDialog.getLatestDialog();
        int[] items = {1, 10, 30};
        for (int i = 0; i < 3; i++) {
            ((AbstractWheel) wheels.findViewById(0x1101 + i)).setCurrentItem(items[i]);
        }
        wheels.findViewById(R.id.tvRight).performClick();
        String reachTime = text(release, R.id.tvSelectReachTime);
        // Only the time part is checked exactly, since the date part depends on the day the test
        // runs.
        assertTrue(reachTime, reachTime.endsWith(" 10:30"));
        release.findViewById(R.id.tvReleaseNow).performClick();
        // With subjects and time set, the next refusal is the missing car, and no demand row
        // exists yet.
        assertEquals(release.getString(R.string.vaild_car_id_fail), ShadowToast.getTextOfLatestToast());
        Store store = TestServer.start().store;
        assertNull(store.first("demands", "member_id", user.id));

        // the arrow opens the car list; back from it, the default car is read again
        release.findViewById(R.id.ivSelectCar).performClick();
        Intent carList = Screens.nextIntent();
        assertEquals(CarListActivity.class.getName(), carList.getComponent().getClassName());
        // The car is created while the car list is open, and the return is RESULT_CANCELED, so the
        // car can only appear if the screen reloads it without a pick.
        JsonObject car = Demands.car(user);
        shadowOf(release).receiveResult(carList, Activity.RESULT_CANCELED, null);
        waitUntil(() -> text(release, R.id.tvCarType).equals("大众"));

        // A recording stopped at 0:0 is refused as too short; the next one, held to 0:2, is kept.
        record(release, "0:0");
        assertEquals(release.getString(R.string.voice_too_short), ShadowToast.getTextOfLatestToast());
        record(release, "0:2");
        // tvVoiceSecond shows the seconds before an apostrophe; that number must match
        // voice_second on the server.
        String seconds = text(release, R.id.tvVoiceSecond).split("'")[0];
        ((EditText) release.findViewById(R.id.etTextRemark)).setText("左前门有划痕");
        // Each image is inserted into MediaStore and then given real bytes at the DATA path the
        // provider assigned, creating the folder first because it may not exist.
        for (int i = 1; i <= 2; i++) { // the device's photos
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, "car" + i + ".png");
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = release.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            try (Cursor row = release.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                File file = new File(row.getString(0));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), ("photo " + i).getBytes());
            }
        }
        release.findViewById(R.id.tvAddPhoto).performClick();
        // Choosing the gallery in the add-photo dialog opens the in-app picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoiceFromGallery).performClick();
        ImagePickingActivity picking = Screens.next(ImagePickingActivity.class);
        GridView grid = picking.findViewById(R.id.gv);
        // Both inserted images must be laid out before the first two cells are selected.
        waitUntil(() -> grid.getChildCount() >= 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        picking.findViewById(R.id.tvRight).performClick();
        receive(release, picking);

        release.findViewById(R.id.tvReleaseNow).performClick();
        waitUntil(release::isFinishing);
        JsonObject demand = store.first("demands", "member_id", user.id);
        // The two chosen subjects are stored as a comma-joined id list.
        assertEquals("5,10", demand.get("category_ids").getAsString());
        // The chosen car's id is stored under cart_id.
        assertEquals(car.get("id"), demand.get("cart_id"));
        // reach_time is stored exactly as the screen showed it.
        assertEquals(reachTime, demand.get("reach_time").getAsString());
        assertEquals("左前门有划痕", demand.get("description").getAsString());
        assertEquals(2, demand.getAsJsonArray("pics").size());
        assertEquals(seconds, demand.get("voice_second").getAsString());
        // The voice lives in its own voices row keyed by demand id, Base64-encoded, and must
        // decode to the bytes the Recorder shadow wrote.
        String voice = store.first("voices", "demand_id", demand.get("id").getAsString()).get("voice").getAsString();
        assertArrayEquals(Demands.VOICE, Base64.getDecoder().decode(voice));
    }
}
