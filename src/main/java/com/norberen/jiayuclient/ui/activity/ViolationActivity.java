/*
 * Lists the cars saved for violation lookup for the current user, whose jid keys every load and
 * remove through ViolationController. Each row shows plate, last query time, city, violation
 * count, points and fine. Tapping a row opens its detail. The delete icon asks for confirmation
 * and then removes the car from the store and from the list. The add row opens
 * AddViolationCarActivity while fewer than three cars are saved. A QUERY_VIOLATION_SUCCESS string
 * on the EventBus reloads the list in place. The size field is resynced after each of these
 * changes.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.ViolationController;
import com.norberen.jiayuclient.persistence.JuHeCarModel;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.dialog.CommonAlertDialog;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ViolationActivity extends BaseActivity implements View.OnClickListener {

    private ListView list;
    private LinearLayout llpresstoadd;
    /**
     * Mirrors mDataSet.size() and drives the three-car limit in onClick.
     */
    private int size;
    private CommonAdapter mAdapter;
    /**
     * The current user's jid, used as the key for loading and removing saved cars.
     */
    private String system_user_id;

    private List<JuHeCarModel> mDataSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.violation);
        EventBus.getDefault().register(this);

        system_user_id = UserController.getInstance().getUserInfo(getApplicationContext()).jid;

        mDataSet = ViolationController.getInstance().getJuHeCarList(getApplicationContext(), system_user_id);

        // A null or empty result is replaced by a new ArrayList, so the adapter always holds a
        // list that later clear, remove and addAll calls can change in place.
        if (mDataSet != null && mDataSet.size() > 0) {
            size = mDataSet.size();
        } else {
            mDataSet = new ArrayList<>();
            size = 0;
        }

        // Views must be bound before initListener and initAdapter use them.
        initialize();
        initListener();
        initAdapter();
    }

    private void initAdapter() {

        mAdapter = new CommonAdapter<JuHeCarModel>(this, mDataSet, R.layout.item_violation_car_info) {
            @Override
            public void convert(ViewHolder helper, final JuHeCarModel item) {
                // The row position is captured when the row is bound. The delete confirmation
                // later uses it to remove the matching list entry.
                final int pos = helper.getPosition();
                helper.setText(R.id.tv_car_no, item.hphm);
                helper.setText(R.id.tv_last_time, item.last_query_time);
                helper.setText(R.id.tv_city, item.city_name);
                // Numbers are turned into text and followed by a unit string; for example, a count
                // of 2 shows as "2" and then the unit_count text.
                helper.setText(R.id.tv_count, String.valueOf(item.count) + getString(R.string.unit_count));
                helper.setText(R.id.tv_fen, String.valueOf(item.total_fen) + getString(R.string.unit_fen));
                helper.setText(R.id.tv_money, String.valueOf(item.total_money) + getString(R.string.unit_rmb));
                helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CommonAlertDialog(ViolationActivity.this, R.string.promote, getString(R.string.tip_delete_violation), new CommonAlertDialog.OnChoisenListener() {
                            @Override
                            public void onResult(boolean passive) {
                                // Removal happens only when the dialog reports true. The car is
                                // dropped from the controller's store first, then from the
                                // in-memory list at the captured position, before size and the
                                // adapter are refreshed.
                                if (passive) {
                                    ViolationController.getInstance().removeJuHeCar(getApplicationContext(), item, system_user_id);
                                    mDataSet.remove(pos);
                                    size = mDataSet.size();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }).show();
                    }
                });

            }
        };
        list.setAdapter(mAdapter);
    }

    private void initListener() {
        llpresstoadd.setOnClickListener(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list has no header views, so the click position indexes mDataSet directly.
                JuHeCarModel item = mDataSet.get(i);
                Intent intent = new Intent(ViolationActivity.this, ViolationDetailActivity.class);
                intent.putExtra("JuHeCarModel", item);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_violation;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no event reaches the activity while it is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initialize() {

        list = (ListView) findViewById(R.id.list);
        llpresstoadd = (LinearLayout) findViewById(R.id.ll_press_to_add);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_press_to_add:
                // With 0, 1 or 2 saved cars the add screen opens; at 3 or more a tip toast is
                // shown instead.
                if (size < 3) {
                    startActivity(new Intent(this, AddViolationCarActivity.class));
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.violation_tips);
                }
                break;
        }
    }

    public void onEventMainThread(String message) {
        DebugUtil.o(message);
        DebugUtil.o(message.equals("QUERY_VIOLATION_SUCCESS") + "");
        if (message.equals("QUERY_VIOLATION_SUCCESS")) {

            // The list is cleared and refilled rather than replaced, because the adapter keeps
            // this same list object. A null reload leaves it empty.
            mDataSet.clear();
            List<JuHeCarModel> temp = ViolationController.getInstance().getJuHeCarList(getApplicationContext(), system_user_id);
            if (temp != null) {
                mDataSet.addAll(temp);
                mAdapter.notifyDataSetChanged();
            } else {
                mDataSet.clear();
                mAdapter.notifyDataSetChanged();
            }
            // Keeps size in step with the reloaded list so the add limit uses the new count.
            size = mDataSet.size();
        }
    }

}
