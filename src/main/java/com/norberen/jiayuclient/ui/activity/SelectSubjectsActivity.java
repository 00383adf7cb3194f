/*
 * Shows a two-level list of subject categories fetched from the server, with each parent category
 * as a header followed by rows of three checkboxes for its children. The screen has two modes. By
 * default, tapping a child returns that category and child as the activity result and closes. When
 * launched with the action "requestForAdd", taps add or remove children in mSelect, which starts
 * from a JSON list in the SELECTED_ITEM extra, and the title bar buttons return the whole
 * selection as JSON. The order is onCreate, then initialize (which binds the container and seeds
 * mSelect), then loadData, whose onFinish builds the category tree into mData and calls fillUI.
 * getCheckBox reads mSelect for each box's starting checked state, so mSelect must be filled
 * before fillUI runs.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.SubjectsController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.SubjectCategoryModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 技能分类选择
 */
public class SelectSubjectsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 选中行为标识位
     */
    public final static int FLAG_SELECT_SUBJECT = 0X1001;

    /**
     * bundle传递的选中项目
     */
    public final static String SELECTED_ITEM = "SELECTED_ITEM";
    /**
     * bundle传递的技能分类
     */
    public static final String BUNDLE_KEY_SELECT_CATEGORY = "SELECT_CATEGORY";
    /**
     * bundle传递的技能分类里的子分类
     */
    public static final String BUNDLE_KEY_SELECT_CATEGORY_ITEM = "SELECT_CATEGORY_ITEM";
    /**
     * True only when the intent action is "requestForAdd". It switches checkbox taps from
     * pick-one-and-return to toggling a multi-selection, and it switches the title bar buttons
     * from a plain finish to returning the selection.
     */
    boolean isChoseAdd = false;
    /**
     * Parent categories, each holding its children, rebuilt in loadData's onFinish. Checkbox
     * listeners capture the indices i and j into this list, so its contents must not change
     * without calling fillUI again.
     */
    private List<SubjectCategoryModel> mData;
    /**
     * Children chosen so far. Entries are matched by id, not by object identity, both when marking
     * boxes checked and when removing entries.
     */
    private List<SubjectCategoryModel.SubjectCategoryItemModel> mSelect;
    private LinearLayout mLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //这里有很多魔数

        getTitleBar().setTitle(R.string.select_subjects).setRightTextViewRes(R.string.finish)
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, this)
                .setOnClickListener(TitleBar.TITLEBAR_LEFT_IMAGEVIEW, this);

        // Calling equals on the literal makes an intent with no action fall through to the default
        // mode instead of throwing.
        if ("requestForAdd".equals(getIntent().getAction())) {
            isChoseAdd = true;
        }
        initialize();
        // Passes false as BaseNetworkTask's showLoading argument for this first fetch.
        loadData(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.v_common_sv;
    }

    private void initialize() {
        mLinearLayout = (LinearLayout) findViewById(R.id.llContent);
        mData = new ArrayList<>();
        mSelect = new ArrayList<>();
        String selected=getIntent().getStringExtra(SELECTED_ITEM);
        // With no extra, mSelect stays the empty list created above. Otherwise the JSON array
        // replaces it with a list of the same item type.
        if(!StringUtils.isEmpty(selected)){
            Type listType =  new TypeToken<ArrayList<SubjectCategoryModel.SubjectCategoryItemModel>>() {}.getType();
            mSelect=new Gson().fromJson(selected, listType);
        }
    }

    private void fillUI() {
        // Clearing first lets fillUI be called again after a reload without adding a second copy
        // of every row.
        mLinearLayout.removeAllViews();

        LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //动态加载  subject_category_header
        int headerPadding = DeviceUtil.getDimentionFromResource(getApplicationContext(), R.dimen.space_m);

        // For each parent, adds a header TextView padded by space_m on all four sides, then one or
        // more horizontal rows of its children.
        for (int i = 0; i < mData.size(); i++) {
            View view =
                    LayoutInflater.from(this).inflate(R.layout.item_tv, null);
            TextView textView = (TextView) view.findViewById(R.id.tv);
            textView.setText(mData.get(i).name);
            textView.setPadding(headerPadding, headerPadding, headerPadding, headerPadding);
            mLinearLayout.addView(view);


            //加载行
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // lastRow is the row currently being filled. It moves on each time a new row is
            // started.
            LinearLayout lastRow = linearLayout;
            lastRow.setBackgroundColor(getResources().getColor(R.color.jy_white));
            // The first row is added even when the category has no children. It then gets three
            // invisible placeholders from the padding loop below.
            mLinearLayout.addView(linearLayout, lpHeader);
            //每行加载三个


            for (int j = 0; j < mData.get(i).child.size(); j++) {
                // Rows hold at most three boxes. For example, 7 children give rows of 3, 3 and 1,
                // and the last row is padded with 2 placeholders.
                if (lastRow.getChildCount() < 3) {
                    CheckBox v = getCheckBox(lastRow, i, j);
                    lastRow.addView(v);
                } else {
                    //加载一个新行
                    linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setBackgroundColor(getResources().getColor(R.color.jy_white));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    mLinearLayout.addView(linearLayout, lpHeader);
                    lastRow = linearLayout;
                    CheckBox v = getCheckBox(lastRow, i, j);
                    lastRow.addView(v);
                }
            }
            //补齐
            int b = lastRow.getChildCount();
            // Placeholders are INVISIBLE, not GONE, so they still take up space in the row. They
            // are also disabled so they cannot be tapped.
            for (; b < 3; b++) {
                CheckBox v = (CheckBox) LayoutInflater.from(getApplicationContext()).inflate(R.layout.v_simple_checkbox, lastRow, false);
                v.setVisibility(View.INVISIBLE);
                v.setEnabled(false);
                lastRow.addView(v);
            }

        }
    }

    /**
     * Builds the box for child j of category i. It inflates with lastRow as the parent only for
     * layout params and does not attach, because the caller adds the box itself.
     */
    private CheckBox getCheckBox(LinearLayout lastRow, final int i, final int j) {
        final CheckBox v = (CheckBox) LayoutInflater.from(getApplicationContext()).inflate(R.layout.v_simple_checkbox, lastRow, false);
        v.setText(mData.get(i).child.get(j).name);
        // The box starts checked if any selected entry has the same id as this child.
        for(SubjectCategoryModel.SubjectCategoryItemModel model:mSelect){
            if(mData.get(i).child.get(j).id.equals(model.id)){
                v.setChecked(true);
            }
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default mode: the first tap returns a result and closes the screen.
                if (!isChoseAdd) {
                    Intent intent = new Intent();
                    SubjectCategoryModel categoryModel = mData.get(i);
                    intent.putExtra(BUNDLE_KEY_SELECT_CATEGORY, categoryModel);
                    intent.putExtra(BUNDLE_KEY_SELECT_CATEGORY_ITEM, mData.get(i).child.get(j));
                    // The result code is FLAG_SELECT_SUBJECT, not RESULT_OK, so the caller must
                    // test for this value.
                    setResult(FLAG_SELECT_SUBJECT, intent);
                    finish();
                } else {
                    // The CheckBox has already toggled itself by the time onClick runs, so
                    // isChecked gives the state after the tap.
                    if(((CheckBox) v).isChecked()){
                        mSelect.add(mData.get(i).child.get(j));
                    }else{
                        // The iterator's remove drops every entry with this id, including
                        // duplicates, without a ConcurrentModificationException.
                        Iterator<SubjectCategoryModel.SubjectCategoryItemModel> it=mSelect.iterator();
                        while(it.hasNext()) {
                            SubjectCategoryModel.SubjectCategoryItemModel item = it.next();
                            if(item.id.equals(mData.get(i).child.get(j).id)){
                                it.remove();
                            }
                        }
                    }

                }
            }
        });
        return v;
    }

    public void loadData(boolean showLoading) {
        new BaseNetworkTask(getLoadingView(), SelectSubjectsActivity.this, showLoading) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                // On failure mData is left as it was, but fillUI still runs below, so a failed
                // first load shows an empty screen.
                if (isSuccess) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(response.response).getAsJsonObject();
                    if (object.has("list")) {
                        JsonArray jsonArray = object.get("list").getAsJsonArray();
                        Type listType = new TypeToken<ArrayList<SubjectCategoryModel.SubjectCategoryItemModel>>() {
                        }.getType();
                        List<SubjectCategoryModel.SubjectCategoryItemModel> listData = new Gson().fromJson(jsonArray, listType);
                        List<SubjectCategoryModel> parents = new ArrayList<>();
                        for (SubjectCategoryModel.SubjectCategoryItemModel model : listData) {
                            // Items with pid "0" are top-level categories. Each one is copied into
                            // a new parent model with an empty child list.
                            if (model.pid.equals("0")) {
                                SubjectCategoryModel item = new SubjectCategoryModel();
                                item.child = new ArrayList<SubjectCategoryModel.SubjectCategoryItemModel>();
                                item.id = model.id;
                                item.pid = "0";
                                item.name = model.name;
                                parents.add(item);
                            }
                        }

                        // The second pass attaches each item to the parent whose id equals its
                        // pid. Items whose pid is not a top-level id are never shown. For example,
                        // an item with pid "5" is dropped unless a top-level item has id "5".
                        for (SubjectCategoryModel.SubjectCategoryItemModel model : listData) {
                            for (SubjectCategoryModel parent : parents) {
                                if (parent.id.equals(model.pid)) {
                                    parent.child.add(model);
                                }
                            }
                        }

                        // Clearing and then adding keeps the same list instance that the listeners
                        // index into.
                        mData.clear();
                        mData.addAll(parents);
                    }
                }
                fillUI();
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // Requests the category list using the stored user's member_session_id.
                return SubjectsController.getInstance().getSubjectCategories(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The finish text and the back icon do the same thing.
            case R.id.tvRight:
            case R.id.ivLeft:
                if(!isChoseAdd) {
                    finish();
                }else{
                    DebugUtil.e(""+mSelect.size());
                    Intent intent=new Intent();
                    // The selection goes back as a JSON string under the same key that the default
                    // mode uses for a single item object, so the caller must know which mode it
                    // launched.
                    intent.putExtra(SelectSubjectsActivity.BUNDLE_KEY_SELECT_CATEGORY_ITEM,new Gson().toJson(mSelect));
                    setResult(SelectSubjectsActivity.FLAG_SELECT_SUBJECT, intent);
                    finish();
                }
                break;
        }

    }
}
