/*
 * Lists a merchant's service items filtered by one of four categories chosen with radio buttons.
 * onCreate sets up the shared list and its adapter. initialize registers this fragment as the
 * group's listener and then checks the first button, which fires onCheckedChanged and starts the
 * first load. Each button maps to a class id from "1" to "4" that loadData requests.
 * mCurrentClassId lets only the newest request's response touch the list.
 */
package com.norberen.jiayuclient.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.SubjectsController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.SimpleSubjectModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.adapter.SimpleSubjectListviewAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MerchantHomeSubjectFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private String mMerchantId = "";

    /**
     * Holds the class id of the most recent request; each response compares its own id against it.
     */
    private String mCurrentClassId;

    private RadioGroup rbCategory;
    private ListView lvSubjects;
    private List<SimpleSubjectModel> mDataSet;
    private SimpleSubjectListviewAdapter mCategoryAdapter;

    private LoadingView loadingView;

    private RadioButton rbMeirong;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMerchantId = getArguments().getString("BUNDLE_KEY_MERCHANT_ID");
        mDataSet = new ArrayList<>();
        mCategoryAdapter = new SimpleSubjectListviewAdapter(getActivity(), mDataSet, mMerchantId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_ph_subject_details, container, false);
        loadingView = new LoadingView((RelativeLayout) v.findViewById(R.id.rlContent));
        initialize(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initialize(View v) {

        rbCategory = (RadioGroup) v.findViewById(R.id.rbCategory);
        lvSubjects = (ListView) v.findViewById(R.id.lvSubjects);

        rbMeirong = (RadioButton) v.findViewById(R.id.rbMeirong);

        // The listener must be attached before the check below, so that the initial selection
        // loads category "1"; in the reverse order the list would stay empty until a tap.
        rbCategory.setOnCheckedChangeListener(this);

        rbCategory.check(rbMeirong.getId());

        lvSubjects.setAdapter(mCategoryAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Each button maps to a class id: rbMeirong to "1", rbZhuangshi to "2", rbWeixiu to "3",
        // rbGaizhuang to "4". Any other id, including -1 for a cleared group, loads nothing.
        switch (checkedId) {
            case R.id.rbMeirong:
                loadData("1");
                break;
            case R.id.rbZhuangshi:
                loadData("2");
                break;
            case R.id.rbWeixiu:
                loadData("3");
                break;
            case R.id.rbGaizhuang:
                loadData("4");
                break;
        }
    }

    /**
     * Each selection starts its own request and earlier ones keep running, but only the response
     * for the latest selection updates the list.
     */
    public void loadData(String classId) {

        // Example: tapping rbZhuangshi and then rbWeixiu leaves this at "3", so the late response
        // for "2" returns early and is ignored.
        mCurrentClassId = classId;

        new BaseNetworkTask(loadingView, false) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {

                if (!classId.equals(mCurrentClassId)) {
                    return;
                }

                if (isSuccess) {

                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();

                    // A successful response without "list" leaves the entries already shown, even
                    // if they belong to the previous category.
                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type listType = new TypeToken<ArrayList<SimpleSubjectModel>>() {
                        }.getType();
                        List<SimpleSubjectModel> listData = new Gson().fromJson(jsonArray, listType);
                        mDataSet.clear();
                        mDataSet.addAll(listData);
                        mCategoryAdapter.notifyDataSetChanged();
                    }

                } else {
                    // On failure the list is emptied, so items from an earlier category are not
                    // shown beside the no-data status.
                    loadingView.setStatus(R.string.promote_no_data, LoadingView.TYPE_NO_DATA);
                    mDataSet.clear();
                    mCategoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {

                return SubjectsController.getInstance().getSimpleSubject(mMerchantId, classId);
            }
        }.execute();

    }

}
