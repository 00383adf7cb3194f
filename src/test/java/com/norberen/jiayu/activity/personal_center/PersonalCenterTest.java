/*
 * Runs the personal-centre screens end to end against the test server. Each test logs a member in
 * and seeds rows through server.store or the app's controllers. It then opens an activity with the
 * extras a caller passes and drives it with clicks, dialog choices and hand-fed activity results.
 * The screens load and save asynchronously, so every check first waits with waitUntil for a loaded
 * field, a toast or the screen finishing. Only then does it read the rows the screen wrote back
 * into the store.
 */
package com.norberen.jiayu.activity.personal_center;

import static com.norberen.jiayu.JiaYuScreens.open;
import static com.norberen.jiayu.JiaYuScreens.text;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.CarController;
import com.norberen.jiayuclient.controller.DemandsController;
import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuServerUrl;
import com.norberen.jiayuclient.persistence.CarModel;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The other version's personal centre screens, each started with the extras its caller passes. */
public class PersonalCenterTest extends AppTest {

    /**
     * Reads fields as name/value pairs two at a time, so it needs an even count: an odd count
     * makes fields[i + 1] run past the end. It inserts the object into the named table and returns
     * what insert gives back, from which callers read the new row's "id".
     */
    private JsonObject row(String table, String... fields) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            o.addProperty(fields[i], fields[i + 1]);
        }
        return server.store.insert(table, o);
    }

    @Test
    public void theProfileIsEditedAndGetsANewAvatar() throws Exception {
        UserModel member = TestServer.login("13814000001");
        PersonalInfoActivity screen = open(PersonalInfoActivity.class);
        EditText nick = (EditText) screen.findViewById(R.id.nick_name_detail);
        // The nickname box fills only once the profile has loaded, so waiting for a non-empty
        // length keeps the edits below from racing that load.
        waitUntil(() -> nick.length() > 0);
        assertEquals("男", text(screen, R.id.sex_name_detail));
        nick.setText("小李");
        screen.findViewById(R.id.drive_name_detail).performClick();
        // Picks the zero-based item 3 of the list opened from drive_name_detail; that choice is
        // what later shows up as driving_exp in the profile row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        screen.findViewById(R.id.person_save).performClick();
        waitUntil(() -> ShadowToast.showedToast("修改成功！"));
        JsonObject profile = server.store.first("profiles", "system_user_id", member.id);
        assertEquals("小李", server.store.first("members", "id", member.id).get("name").getAsString());
        assertEquals("二年", profile.get("driving_exp").getAsString());
        assertEquals("1", profile.get("gender").getAsString()); // kept, though not picked again

        screen.findViewById(R.id.img_head_person).performClick();
        // Item 1 of the avatar dialog starts an activity to pick an image. The test returns its
        // result by hand, with a content Uri as the data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/1")));
        Bitmap photo = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        // After the Uri comes back, the screen starts a second activity. Its result carries a
        // 180×180 bitmap under the "data" extra, and that bitmap is what gets uploaded.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The screen finishes only after the upload and save complete, so the header check below
        // reads the updated member row.
        waitUntil(screen::isFinishing);
        assertTrue(server.store.first("members", "id", member.id).get("header").getAsString().matches(".*/img/\\d+_ZhiCheng\\d+\\.jpg"));
    }

    @Test
    public void aCarIsAddedThenEdited() throws Exception {
        UserModel member = TestServer.login("13814000010");
        // The "carid" extra "addCar" opens the form empty for a new car; the edit step below
        // passes a real car id instead.
        CarDetailActivity add = open(CarDetailActivity.class, "carid", "addCar");
        add.findViewById(R.id.rl_carmodel).performClick();
        CarModel picked = new CarModel();
        picked.brand_id = "4";
        picked.carsview_id = "41";
        picked.model_id = "411";
        // Returns the chosen brand, series and model ids as the model picker's result; model_id
        // 411 is later resolved to the model name shown in edit mode.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("CarModel", picked));
        add.findViewById(R.id.buy_time_detail).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 is why the stored carttime reads
        // month 03.
        date.updateDate(2015, 2, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the date callback posted to the main looper, so buy_time_detail holds the
        // chosen date before the form is saved.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) add.findViewById(R.id.read_center_detail)).setChecked(true);
        // The read_center_detail box is ticked before each save in this test.
        add.findViewById(R.id.bt_cardetail_save).performClick();
        waitUntil(add::isFinishing);
        JsonObject car = server.store.first("cars", "member_id", member.id);
        assertEquals("2015-03-01", car.get("carttime").getAsString());

        // Passing the stored id instead of "addCar" opens the same screen in edit mode. The test
        // then waits for the saved date to be loaded back into the form.
        CarDetailActivity edit = open(CarDetailActivity.class, "carid", car.get("id").getAsString());
        waitUntil(() -> text(edit, R.id.buy_time_detail).equals("2015-03-01"));
        assertEquals("朗逸 2016款 1.6L 自动舒适版", text(edit, R.id.carmodel_name_detail));
        ((EditText) edit.findViewById(R.id.carnumber_detail)).setText("浙A20020");
        ((CheckBox) edit.findViewById(R.id.read_center_detail)).setChecked(true);
        edit.findViewById(R.id.bt_cardetail_save).performClick();
        waitUntil(edit::isFinishing);
        // These checks read the object fetched before the edit, so they rely on the store updating
        // that same object in place. model_id stays 411 because the edit changed only the plate
        // number.
        assertEquals("浙A20020", car.get("car_number").getAsString());
        assertEquals("411", car.get("model_id").getAsString());
    }

    /**
     * Polls the activity's fragments until one of the given class has a view that is a ListView
     * with at least one row, then returns it. A one-slot array carries the match out of the
     * lambda; if several fragments match, the last one found wins.
     */
    private static ListView page(MyCollectActivity screen, Class<? extends Fragment> page) {
        ListView[] list = new ListView[1];
        waitUntil(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null && ((ListView) f.getView()).getCount() > 0) {
                    list[0] = (ListView) f.getView();
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    @Test
    public void collectedMerchantsAndAnswersAreListed() throws Exception {
        UserModel member = TestServer.login("13814000020");
        // Type "1" with obj_id 1 makes a merchant favourite for merchant 1, whose name the
        // merchants page shows below.
        row("favourites", "member_id", member.id, "obj_id", "1", "type", "1");
        String question = row("questions", "title", "冬天怎么保养电瓶？").get("id").getAsString();
        String answer = row("answers", "issue_id", question, "reply_content", "常启动").get("id").getAsString();
        // Type "3" favourites the answer, not the question. That one row is the "(1)" in the
        // collected count, and the laud row below is the "(1)" in the approval count.
        row("favourites", "member_id", member.id, "obj_id", answer, "type", "3");
        row("lauds", "answer_id", answer);

        MyCollectActivity screen = open(MyCollectActivity.class);
        ListView merchants = page(screen, CollectMercahntFragment.class);
        assertEquals("西湖车美汇", text(merchants.getAdapter().getView(0, null, merchants), R.id.tv_Mlist_MName));
        // A null view is enough here because only the position is used to choose the merchant
        // whose id goes into the "mId" extra.
        merchants.performItemClick(null, 0, 0);
        assertEquals("1", Screens.nextIntent().getStringExtra("mId"));
        ListView answers = page(screen, CollectQuestionFragment.class);
        View row = answers.getAdapter().getView(0, null, answers);
        assertEquals("冬天怎么保养电瓶？", text(row, R.id.tv_Question));
        assertEquals("赞同(1)", text(row, R.id.tv_Approval));
        assertEquals("收藏(1)", text(row, R.id.tv_collected));
        answers.performItemClick(null, 0, 0);
        // Tapping a collected answer opens its question, so the "id" extra holds the question id,
        // not the answer id.
        assertEquals(question, Screens.nextIntent().getStringExtra("id"));
    }

    @Test
    public void aDemandIsShownThenItsQuoteAndTheMerchantChosen() throws Exception {
        UserModel member = TestServer.login("13814000030");
        // addCar's response body is JSON whose car_id the demand below refers to.
        String car = JsonParser.parseString(CarController.getInstance().addCar(member.member_session_id, "4", "41", "411", "")
                .response).getAsJsonObject().get("car_id").getAsString();
        // Releases a demand for categories 5 and 6 on that car, with longitude 120.15, latitude
        // 30.27 and one photo. The detail screen later shows the two category names joined and the
        // photo's URL.
        DemandsController.getInstance().releaseDeamnd(member.member_session_id, "5,6", car, "2026-01-10 10:00", "车门有划痕",
                120.15, 30.27, null, 0, Collections.singletonList(new File("stubs/server/data/img/shop_a.png")));
        String demand = server.store.first("demands", "member_id", member.id).get("id").getAsString();
        UnquoteNeedsDetailActivity unquoted = open(UnquoteNeedsDetailActivity.class, "id", demand);
        waitUntil(() -> text(unquoted, R.id.unpay_item).equals("精致洗车、打蜡抛光"));
        assertEquals("车门有划痕", text(unquoted, R.id.message_detail));
        GridView photos = (GridView) unquoted.findViewById(R.id.rl_unpayprice_img);
        assertTrue(((String) photos.getItemAtPosition(0)).matches("http://.*shop_a\\.png"));

        // A merchant quote lists a price and time per category in the same order as category_ids.
        // In "30,-1" and "40,-1", the -1 for category 6 is what the quote table later shows as its
        // no-service text at row 3.
        Map<String, String> quote = new HashMap<>();
        quote.put("id", demand);
        quote.put("category_ids", "5,6");
        quote.put("prices", "30,-1");
        quote.put("times", "40,-1");
        // The quote is posted with a merchant's session. That login replaces the member's, so the
        // member logs in again on the next line before opening the quoted screen.
        JiaYuHttpClient.postHttp(JiaYuServerUrl.MERCHANT_OFFER_PRICE, quote, TestServer.login("13900000001").member_session_id);
        TestServer.login("13814000030");
        // merchantid "1" picks which merchant's quote the screen shows for this demand.
        QuotedNeedsDetailActivity screen = open(QuotedNeedsDetailActivity.class, "id", demand, "merchantid", "1");
        ViewGroup table = (ViewGroup) screen.findViewById(R.id.tbl_payprice);
        waitUntil(() -> table.getChildCount() > 0);
        assertEquals("西湖车美汇", text(screen, R.id.tv_payprice_nick));
        assertEquals("车型:大众 朗逸 2016款 1.6L 自动舒适版", text(screen, R.id.tv_car_payprice));
        assertEquals("没有这个服务", text(table.getChildAt(3), R.id.tv_Row_Time));
        screen.findViewById(R.id.tv_circle_choice).performClick();
        waitUntil(() -> ShadowToast.showedToast("选择成功"));
        // Choosing the merchant moves demand_status to "1".
        assertEquals("1", server.store.first("demands", "id", demand).get("demand_status").getAsString());
    }
}
