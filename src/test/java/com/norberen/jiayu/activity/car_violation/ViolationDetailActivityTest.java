/*
 * Checks that the violation detail screen builds its rows from the ViolationRecord held in
 * Violation's static slot. The first test parses a two-entry history, stores it, opens the screen
 * with a plate number, and checks the title and each row's fields. The second test clears the slot
 * and expects the screen to be finishing as soon as it opens.
 */
package com.norberen.jiayu.activity.car_violation;

import static com.norberen.jiayu.JiaYuScreens.open;
import static com.norberen.jiayu.JiaYuScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;

import org.junit.Test;

/** The other version's violation rows, from the record its Violation holder carries. */
public class ViolationDetailActivityTest extends AppTest {

    @Test
    public void theHeldRecordsRowsAreShown() {
        // The record is set before the screen opens, because the screen takes it from the holder
        // and not from the server.
        Violation.setViolationRecord(JsonUtil.toObject("{\"historyList\":["
                + "{\"occur_date\":\"2016-04-02\",\"occur_area\":\"文三路\",\"info\":\"闯禁行\",\"money\":\"200\",\"fen\":\"3\",\"status\":\"N\"},"
                + "{\"occur_date\":\"2016-01-09\",\"occur_area\":\"天目山路\",\"info\":\"违停\",\"money\":\"150\",\"fen\":\"0\",\"status\":\"Y\"}]}",
                ViolationRecord.class));
        // The carNum extra becomes the screen's title button text.
        ViolationDetailActivity screen = open(ViolationDetailActivity.class, "carNum", "浙A12345");
        assertEquals("浙A12345", text(screen, R.id.bt_violationTitle));
        ListView list = (ListView) screen.findViewById(R.id.lv_violation);
        assertEquals(2, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("文三路", text(first, R.id.tv_violationLoad));
        // Money and points come back with unit suffixes, so "200" is shown as 200元 and "3" as 3分.
        assertEquals("200元", text(first, R.id.tv_violationMoney));
        assertEquals("3分", text(first, R.id.tv_violationScord));
        // A status of N gives the unhandled label. The second row's Y gives the handled label.
        assertEquals("未处理", text(first, R.id.tv_violationState));
        assertEquals("已处理", text(list.getAdapter().getView(1, null, list), R.id.tv_violationState));
    }

    @Test
    public void withoutAHeldRecordTheScreenCloses() {
        // With the slot null, opening the screen leaves it finishing.
        Violation.setViolationRecord(null);
        assertTrue(open(ViolationDetailActivity.class, "carNum", "浙A12345").isFinishing());
    }
}
